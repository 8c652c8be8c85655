/*
 * Fetches one image off the main thread and shows it. doInBackground takes the URL, the view and
 * the progress bar from the execute arguments in that order, then onPostExecute, back on the main
 * thread, sets the bitmap and hides the bar.
 */
package vietnam.unicom.async;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Fetches an image off the main thread, then shows it and hides the progress bar.
 * execute(url, imageView, progressBar)
 */
public class ImageDownloadTask extends AsyncTask<Object, Void, Bitmap> {
	private ImageView imageView;
	private ProgressBar progressBar;

	@Override
	protected Bitmap doInBackground(Object... params) {
		// Kept so onPostExecute can reach them; the casts fail if the arguments come in another
		// order.
		imageView = (ImageView) params[1];
		progressBar = (ProgressBar) params[2];
		try {
			InputStream in = new URL((String) params[0]).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// On a failed fetch (null) the view is left as it was, but the bar is still hidden.
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			imageView.setVisibility(View.VISIBLE);
		}
		progressBar.setVisibility(View.GONE);
	}
}
