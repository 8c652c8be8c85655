/*
 * Shows a list of message rows from a list of maps, filling each row's views from the keys in
 * mFrom into the view ids in mTo. getView hands each position to createViewFromResource, which
 * inflates or reuses a row and then calls bindView to copy that row's values in. Clicking a row's
 * "usernicename" view opens a SimpleUserInfoDialog for that row's map. isEnabled reads the shared
 * CommonActivity.userId, and downLoadImg and filePathName map an image URL to a local file path
 * built from the imgUrl and imgPath string resources.
 */
package vietnam.unicom.async;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vietnam.unicom.activity.BBSPostDetailActivity;
import vietnam.unicom.activity.CommonActivity;
import vietnam.unicom.activity.R;
import vietnam.unicom.dialogs.SimpleUserInfoDialog;

/**
 * Caches one inflated row per position in viewMap; a cached row is bound again each time it is
 * served, so later data changes at that position show.
 */
public class SiteMsgListAdapter extends SimpleAdapter {

	private int mDropDownResource;
	private int mResource;
	private List<? extends Map<String, ?>> mData;
	private String[] mFrom;
	private int[] mTo;

	private LayoutInflater mInflater;

	private AsyncImageLoader imageLoader = new AsyncImageLoader();
	private Context context;
	private Map<Integer, View> viewMap = new HashMap<Integer, View>();

	public SiteMsgListAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, int kbn) {
		super(context, data, resource, from, to);
		this.context = context;
		mData = data;
		// The setter stores resource as mDropDownResource and returns it, so both fields end up
		// holding the same layout id.
		mResource = setmDropDownResource(resource);
		mFrom = from;
		mTo = to;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 
	 * @see android.widget.ListAdapter#isEnabled(int)
	 */
	public boolean isEnabled(int i) {
		// Inside BBSPostDetailActivity a row is disabled unless its "postuserid" equals
		// CommonActivity.userId, so a row without that key is disabled there; any other context
		// falls back to SimpleAdapter.
		String postuserid = (String) mData.get(i).get("postuserid");
		if ((context instanceof BBSPostDetailActivity
				&& !CommonActivity.userId.equals(postuserid))) {
			return false;
		} else {
			return super.isEnabled(i);
		}

	}

	/**
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount() {
		return mData.size();
	}

	/**
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	public View getView(int position, View view, ViewGroup viewGroup) {
		return createViewFromResource(position, view, viewGroup, mResource);
	}

	/**
	 * The first six rows are always inflated anew; later rows are inflated
	 * once and then reused from viewMap and bound again.
	 */
	private View createViewFromResource(int position, View convertView,
			ViewGroup parent, int resource) {

		View v = viewMap.get(position);
		// convertView is never used; positions 0 to 5 get a new row each call, which replaces
		// their cache entry, while position 8 is inflated on its first call and served from
		// viewMap afterwards.
		if ((position > 5 && v == null) || position < 6) {
			v = mInflater.inflate(resource, parent, false);
			final int[] to = mTo;
			final int count = to.length;
			// holder[i] is the view for key mFrom[i], and an entry is null when the layout lacks
			// id mTo[i]; bindView reads this array back from the tag, so the tag must be set
			// before binding.
			final View[] holder = new View[count];
			for (int iCount = 0; iCount < count; iCount++) {
				holder[iCount] = v.findViewById(to[iCount]);
				// The listener keeps the position it was created for, which stays correct because
				// a cached row is only ever served again for that same position.
				if ("usernicename".equals(mFrom[iCount])) {
					holder[iCount]
							.setOnClickListener(new PublicSquareOnClickListener(
									position));
				}
			}
			v.setTag(holder);
			bindView(position, v);
			viewMap.put(position, v);
			return v;
		} else {
			bindView(position, v);
			return v;
		}
	}

	private void bindView(int position, View view) {
		final Map<?, ?> dataSet = mData.get(position);
		// A null map leaves the row showing whatever it held before.
		if (dataSet == null) {
			return;
		}

		final ViewBinder binder = getViewBinder();
		final View[] holder = (View[]) view.getTag();
		final String[] from = mFrom;
		final int[] to = mTo;
		final int count = to.length;

		for (int i = 0; i < count; i++) {
			final View v = holder[i];

			if (v != null) {
				final Object data = dataSet.get(from[i]);
				// A missing value binds as empty text, and the nickname gets an "@" prefix, so
				// "anh" shows as "@anh" and a missing nickname shows as "@".
				String text = data == null ? "" : data.toString();
				if ("usernicename".equals(from[i])) {
					text = "@" + text;
				}

				boolean bound = false;
				if (binder != null) {
					// A ViewBinder set on the adapter that returns true takes over the view, and
					// the default binding below is skipped.
					bound = binder.setViewValue(v, data, text);

				}

				if (!bound) {

					if (v instanceof Checkable) {
						if (data instanceof Boolean) {
							((Checkable) v).setChecked((Boolean) data);
						} else {
							throw new IllegalStateException(v.getClass()
									.getName()
									+ " should be bound to a Boolean, not a "
									+ data.getClass());
						}
					} else if (v instanceof TextView) {
						setViewText((TextView) v, text);
					} else if (v instanceof Button) {
						((Button) v).setText(text);

					} else if (v instanceof ImageView) {
						// An ImageView becomes invisible when its bound text is not the current
						// user's id; nothing here makes it visible again, so a reused row keeps it
						// hidden.
						final String uid = CommonActivity.userId;

						if (!uid.equals(text)) {
							v.setVisibility(View.INVISIBLE);
						}

					} else {
						// Any view type not handled above stops binding with an
						// IllegalStateException.
						throw new IllegalStateException(
								v.getClass().getName()
										+ " is not a "
										+ " view that can be bounds by this SimpleAdapter");
					}
				}
			}
		}
		return;
	}

	public void setViewImage(ImageView v, int value) {
		v.setImageResource(value);
	}

	public void setRatingBar(RatingBar v, float rating) {
		v.setRating(rating);
	}

	public void setViewImage(final ImageView v, String imgUrl) {
		imageLoader.loadDrawable(imgUrl,
				new AsyncImageLoader.ImageCallback() {

					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						// The drawable is only applied when it is non-null and has a positive
						// intrinsic width.
						if (imageDrawable != null
								&& imageDrawable.getIntrinsicWidth() > 0) {
							v.setImageDrawable(imageDrawable);
						}
					}
				});

	}

	public void setViewImageFromFile(ImageView v, String uri) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// decodeFile returns null when the file cannot be decoded, and setting a null bitmap
		// clears the image.
		Bitmap bm = BitmapFactory.decodeFile(uri, options);
		v.setImageBitmap(bm);
	}

	/**
	 * Returns its argument so the constructor can assign mResource in the same statement.
	 */
	public int setmDropDownResource(int mDropDownResource) {
		this.mDropDownResource = mDropDownResource;
		return mDropDownResource;
	}

	public int getmDropDownResource() {
		return mDropDownResource;
	}

	public class ViewHolder {
		public int viewId = -1;

		public View view;

		Object data;

		public Object getTag() {
			return data;
		}

		public void setTag(Object data) {
			this.data = data;
		}
	}

	public void downLoadImg(String uri) {

		InputStream inputStream = null;
		FileOutputStream fos = null;
		File filenm = null;
		String imgUrl = context.getResources().getString(R.string.imgUrl);
		String imgPath = context.getResources().getString(R.string.imgPath);
		try {

			// The file name is everything after the last "/", and the directory is everything up
			// to and including it with imgUrl removed; for uri = imgUrl + "a/b.png" that gives
			// "b.png" and "a/".
			String filename = uri.substring(uri.lastIndexOf("/") + 1);
			String filedir = uri.substring(0, uri.lastIndexOf("/") + 1).replace(imgUrl, "");

			URL url = new URL(uri);
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();

			inputStream = urlConn.getInputStream();

			urlConn.connect();

			/* 取得文件大小 */
			int fileSize = urlConn.getContentLength();

			// getContentLength is -1 when the server sends no length, and then nothing is saved.
			if (fileSize <= 0 || inputStream == null) {
				return;
			}

			File dirfile = new File(imgPath + filedir);
			filenm = new File(imgPath + filedir + "/" + filename);

			if (!dirfile.exists()) {
				dirfile.mkdirs();
			}

			if (!filenm.exists()) {
				filenm.createNewFile();
			}

			fos = new FileOutputStream(filenm);

			int nRead = 0;
			// The buffer is a tenth of the reported size, at least one byte: 5000 bytes gives 500,
			// and 7 bytes gives 1.
			int cacheLen = Math.max(fileSize / 10, 1);
			byte[] data = new byte[cacheLen];

			// Read file from input to data byte,then write to the file of output
			while ((nRead = inputStream.read(data, 0, cacheLen)) != -1) {
				fos.write(data, 0, nRead);
			}

			fos.flush();
		} catch (IOException e) {
			// Failures are only printed; a partly written file is deleted.
			System.out.println(e.toString());
			if (fos != null) {
				filenm.delete();
			}
		} finally {
			// Errors while closing the streams are ignored.
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Builds the same path as downLoadImg and returns it only if that file exists, otherwise null;
	 * filedir already ends in "/", so the returned path names the same file that was checked.
	 */
	private String filePathName(String uri) {

		String imgUrl = context.getResources().getString(R.string.imgUrl);
		String imgPath = context.getResources().getString(R.string.imgPath);
		String filename = uri.substring(uri.lastIndexOf("/") + 1);
		String filedir = uri.substring(0, uri.lastIndexOf("/") + 1).replace(imgUrl, "");

		File filenm = new File(imgPath + filedir + "/" + filename);

		if (filenm.exists()) {
			return imgPath + filedir + filename;
		} else {
			return null;
		}

	}

	private class PublicSquareOnClickListener implements View.OnClickListener {
		private int index;

		public PublicSquareOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			Map<String, Object> data = (Map<String, Object>) mData.get(index);
			// The adapter's context must be a CommonActivity, or this cast throws a
			// ClassCastException on click.
			CommonActivity activity = (CommonActivity) context;
			new SimpleUserInfoDialog(activity, data).show();
		}
	}

}
