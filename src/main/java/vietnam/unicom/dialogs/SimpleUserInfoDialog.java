/*
 * Wraps a small styled dialog for one user's row map, with a profile button and a cancel button.
 * The profile button dismisses the dialog and starts MainActivity with extras telling it to show
 * that user's info.
 */
package vietnam.unicom.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.Map;

import vietnam.unicom.activity.CommonActivity;
import vietnam.unicom.activity.MainActivity;
import vietnam.unicom.activity.R;
import vietnam.unicom.util.ResUtil;

public class SimpleUserInfoDialog {
	private CommonActivity context;
	private Dialog dialog;
	private View cdview;
	private Map<String, Object> data;

	public SimpleUserInfoDialog(CommonActivity context, Map<String,Object> data) {
		this.context = context;
		this.data = data;
		
		// Sizes are given in dp and converted with the screen density, so at density 2.0 the
		// content is 600 by 360 pixels.
		float density = context.getResources().getDisplayMetrics().density;
		dialog = new Dialog(context, R.style.dialog);

		cdview = ResUtil.getView(context, R.layout.dialog_personal_simple_info);
		dialog.setContentView(cdview);
		cdview.getLayoutParams().width = (int) (300 * density);
		cdview.getLayoutParams().height = (int) (180 * density);

		Button profile = (Button) cdview.findViewById(R.id.dialog_user_info);
		// This dialog takes the user id only from "senduserid" and uses no fallback keys.
		String userid = (String) data.get("senduserid");
		profile.setOnClickListener(new View.OnClickListener() {
			final String targetid = userid;
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent it = new Intent();
				Bundle data = new Bundle();
				// MainActivity reads these extras; "obj" names the screen to open and "tagIndx" is
				// fixed at 4.
				data.putString("attuserid", targetid);
				data.putString("obj", "UserInforActivity");
				data.putInt("tagIndx", 4);
				it.putExtras(data);
				it.setClass(SimpleUserInfoDialog.this.context, MainActivity.class);
				SimpleUserInfoDialog.this.context.startActivity(it);
			}
		});
		// The cancel button is looked up through the dialog, which finds it in the content view
		// set above.
		Button mcancel = (Button) dialog.findViewById(R.id.mcancel);
		mcancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	public void viewPersonalInfo(View view) {
		dialog.dismiss();
	}

	public void mViewCollectStore(View view) {
		dialog.dismiss();
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
