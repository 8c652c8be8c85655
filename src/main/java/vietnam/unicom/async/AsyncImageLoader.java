package vietnam.unicom.async;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads images by URL on a worker thread and keeps them in memory under soft references. The
 * callback always runs on the main thread, also when the image was already kept.
 */
public class AsyncImageLoader {
	/**
	 * Written from worker threads and read from callers, so every access locks the map itself. A
	 * cleared soft reference only costs a new fetch.
	 */
	private final Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Delivers the image of imageUrl to callback.imageLoaded on the main thread. A kept image is
	 * handed over as a new drawable of the same state, so two views never share one drawable; an
	 * image that cannot be fetched is delivered as null.
	 */
	public void loadDrawable(final String imageUrl, final ImageCallback callback) {
		Drawable kept = null;
		// The lock covers only the lookup, never the network fetch.
		synchronized (imageCache) {
			SoftReference<Drawable> ref = imageCache.get(imageUrl);
			if (ref != null) {
				kept = ref.get();
			}
		}
		if (kept != null) {
			deliver(copyOf(kept), imageUrl, callback);
			return;
		}
		// Two calls for one URL before the first fetch ends both fetch. The later put replaces the
		// earlier one.
		new Thread() {
			@Override
			public void run() {
				Drawable drawable = loadImageFromUrl(imageUrl);
				if (drawable != null) {
					synchronized (imageCache) {
						imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					}
					// The cache keeps the original; the caller gets a copy, as on a hit.
					drawable = copyOf(drawable);
				}
				// A failed fetch is still delivered, as null, so the callback always runs once.
				deliver(drawable, imageUrl, callback);
			}
		}.start();
	}

	private void deliver(final Drawable drawable, final String imageUrl, final ImageCallback callback) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.imageLoaded(drawable, imageUrl);
			}
		});
	}

	private static Drawable copyOf(Drawable drawable) {
		Drawable.ConstantState state = drawable.getConstantState();
		// With no constant state the kept drawable itself is handed out and may then be shared.
		return state != null ? state.newDrawable() : drawable;
	}

	/**
	 * Fetches and decodes one image; null when the URL is empty or cannot be read.
	 */
	private static Drawable loadImageFromUrl(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		InputStream in = null;
		try {
			in = new URL(url).openStream();
			return Drawable.createFromStream(in, "src");
		} catch (IOException e) {
			return null;
		} finally {
			try {
				if (in != null) in.close();
			} catch (IOException e) {}
		}
	}

	/**
	 * Receives a loaded image on the main thread.
	 */
	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
