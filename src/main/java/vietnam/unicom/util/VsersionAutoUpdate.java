/*
 * Self-update check. The constructor compares the server's version with the installed versionName
 * and asks the user only when the server's is newer. On yes, the file at updateurl is downloaded
 * on a worker thread into the app's files folder while a progress dialog shows. The result is
 * posted back to the thread that took the click, where the dialog is hidden and, on success, the
 * installer is opened on the file.
 */
package vietnam.unicom.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import vietnam.unicom.activity.CommonActivity;
import vietnam.unicom.activity.R;

/**
 * Version check: when the server's client version is newer than the installed one, asks the user
 * and, on yes, downloads updateurl and hands the file to the package installer.
 */
public class VsersionAutoUpdate {
	private CommonActivity activity;
	private String updateurl;

	/**
	 * Any failure here, such as no package info or a version part that isn't a number, is printed
	 * and no dialog shows.
	 */
	public VsersionAutoUpdate(CommonActivity activity, String clientversion, String updateurl) {
		this.activity = activity;
		this.updateurl = updateurl;
		try {
			String installed = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0).versionName;
			if (isNewer(clientversion, installed)) {
				showUpdateDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares dotted version numbers part by part, e.g. 1.10 is newer than 1.9.
	 */
	private static boolean isNewer(String version, String installed) {
		// split takes a regex, so the dot is escaped; an unescaped . matches every character.
		String[] v = version.trim().split("\\.");
		String[] i = installed.trim().split("\\.");
		// Missing parts count as 0, so 1.2 and 1.2.0 are equal. For 1.10 against 1.9 the first
		// parts are 1 and 1, then 10 > 9 gives true.
		for (int k = 0; k < Math.max(v.length, i.length); k++) {
			int a = k < v.length ? Integer.parseInt(v[k]) : 0;
			int b = k < i.length ? Integer.parseInt(i[k]) : 0;
			if (a != b) {
				return a > b;
			}
		}
		// Equal in every part counts as not newer, so no update is offered.
		return false;
	}

	private void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getResources().getString(R.string.prompt));
		builder.setMessage(activity.getResources().getString(R.string.vsersion_update_str));
		builder.setPositiveButton(activity.getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						download();
					}
				});
		// Cancel has no listener, so it only closes the dialog.
		builder.setNegativeButton(activity.getResources().getString(R.string.cancel), null);
		builder.create().show();
	}

	private void download() {
		activity.showPD(activity);
		// Made on the calling thread, the one that took the click, so the posted result runs there
		// and not on the download thread.
		final Handler handler = new Handler();
		new Thread() {
			@Override
			public void run() {
				// Named after the last path segment of updateurl, e.g. a URL ending in /app.apk
				// saves to files/app.apk.
				final File file = new File(activity.getFilesDir(),
						updateurl.substring(updateurl.lastIndexOf("/") + 1));
				boolean ok = false;
				try {
					InputStream in = new URL(updateurl).openStream();
					FileOutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
					out.close();
					in.close();
					// Set only after both streams have closed, so a download that throws never
					// opens the installer.
					ok = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
				final boolean downloaded = ok;
				handler.post(new Runnable() {
					public void run() {
						// Hides the progress dialog whatever the outcome.
						activity.hidePD();
						if (downloaded) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(file),
									"application/vnd.android.package-archive");
							activity.startActivity(intent);
						}
					}
				});
			}
		}.start();
	}
}
