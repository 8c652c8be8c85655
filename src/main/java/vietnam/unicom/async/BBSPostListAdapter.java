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
import vietnam.unicom.dialogs.UserInfoDialog;

/**
 * List adapter for board posts that caches one inflated row per position and binds each row
 * itself, using the from/to pairs as the plain SimpleAdapter would.
 */
public class BBSPostListAdapter extends SimpleAdapter {
	private List<? extends Map<String, ?>> mData;
	private LayoutInflater mInflater;
	private int[] mTo;
	private String[] mFrom;
	private int mResource;
	private int mDropDownResource;
	private Context context;
	private AsyncImageLoader imageLoader=new AsyncImageLoader();
	/**
	 * Maps a row position to the view built for it. Rows at positions 0 to 4 are inflated again on
	 * every call, and later rows are built once and then reused from here. A row reused from here
	 * is bound again, so changes to mData after its first display show in it.
	 */
	private Map<Integer,View> viewMap=new HashMap<Integer,View>();
	/**
	 * Constructor
	 * 
	 * @param context
	 *            The context where the View associated with this SimpleAdapter
	 *            is running
	 * @param data
	 *            A List of Maps. Each entry in the List corresponds to one row
	 *            in the list. The Maps contain the data for each row, and
	 *            should include all the entries specified in "from"
	 * @param resource
	 *            Resource identifier of a view layout that defines the views
	 *            for this list item. The layout file should include at least
	 *            those named views defined in "to"
	 * @param from
	 *            A list of column names that will be added to the Map
	 *            associated with each item.
	 * @param to
	 *            The views that should display column in the "from" parameter.
	 *            The first N views in this list
	 *            are given the values of the first N columns in the from
	 *            parameter.
	 */
	public BBSPostListAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to,int cout) {
		super(context, data, resource, from, to);

		this.context = context;
		mData = data;
		// The layout is stored both as the row resource and as the drop-down resource; the setter
		// returns its argument so it can feed both.
		mResource =  setmDropDownResource(resource);
		mFrom = from;
		mTo = to;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Read before the context check, so the row map must exist at every position the list asks
		// about.
		String postuserid = (String)mData.get(position).get("postuserid");
		// Inside BBSPostDetailActivity only the current user's own posts can be selected.
		// Everywhere else the parent's rule applies.
		if(!(this.context instanceof BBSPostDetailActivity)){
			return super.isEnabled(position);
		}
		// CommonActivity.userId must not be null here, or this throws; a row without "postuserid"
		// is disabled.
		if(CommonActivity.userId.equals(postuserid)){
			return super.isEnabled(position);
		}else{
			return false;
		}
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		return createViewFromResource(position, convertView, parent, mResource);
	}

	/**
	 * convertView is ignored. Rows come from viewMap or are inflated fresh, so the list's
	 * recycling has no effect here.
	 */
	private View createViewFromResource(int position, View convertView,
			ViewGroup parent, int resource) {
			View v = viewMap.get(position);
			// True for every position below 5, and for later positions only when nothing is cached
			// yet.
			if((position>4 && v==null) || position < 5){
				v = mInflater.inflate(resource, parent, false);
				int[] to = mTo;
				int count = to.length;
				View[] holder = new View[count];
				
				for (int i = 0; i < count; i++) {
					holder[i] = v.findViewById(to[i]);
					// mFrom and mTo are walked by the same index, so from must have at least as
					// many entries as to.
					if("usernicename".equals(mFrom[i])){
						// The layout must contain this view, otherwise holder[i] is null and this
						// call throws.
						holder[i].setOnClickListener(new PublicSquareOnClickListener(position));
					}
				}

				v.setTag(holder);
				// The holder array has to be tagged on the row before bindView runs, since
				// bindView reads it back from the tag.
				bindView(position, v);
				viewMap.put(position, v);
			}else{
				bindView(position, v);
			}
		return v;
	}

	private void bindView(int position, View view) {
		final Map dataSet = mData.get(position);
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
				// A missing column is treated as the empty string, so the prefixes below still get
				// added.
				String text = data == null ? "" : data.toString();
				if("usernicename".equals(from[i])){
					text = "@"+text;
					v.setOnClickListener(new PublicSquareOnClickListener(position));
				}else if("stvpname".equals(from[i])){
					text = "["+text+"]:";
				}else if("methodtype".equals(from[i])){
					CharSequence[] methodTypes = context.getResources().getTextArray(R.array.methodTypeArr);
					// The value is a 1-based index into methodTypeArr; for example, "2" selects
					// the second entry. A non-numeric value throws NumberFormatException, and 0 or
					// a value past the end throws an index error.
					text = methodTypes[Integer.valueOf(text).intValue()-1].toString();
				}else if("posttime".equals(from[i])){
					text = context.getResources().getString(R.string.posttimeStr)+text;
				}
				boolean bound = false;
				if (binder != null) {
					bound = binder.setViewValue(v, data, text);
				}
				if (!bound) {
					// A Checkable view with a null value also throws, on data.getClass().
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
					   // only the current user's own rows keep this image visible
					   if(!CommonActivity.userId.equals(text)){
						   // It is only hidden and never made visible again, which matters for
						   // cached rows.
						   v.setVisibility(View.INVISIBLE);   
					   }
					} else {
						throw new IllegalStateException(v.getClass().getName()
								+ " is not a "
								+ " view that can be bounds by this SimpleAdapter");
					}
				}
			}
		}
	}

	/**
	 * <p>
	 * Sets the view image resource
	 * 
	 * @param v
	 *            ImageView to receive an image *
	 * @param resId
	 *            the resource identifier of the drawable *
	 */
	public void setViewImage(ImageView v, int resId) {
		v.setImageResource(resId);
	}

	public void setRatingBar(RatingBar v, float value) {
		v.setRating(value);
	}

	/**
	 * <p>
	 * Loads the image asynchronously and sets it on the view
	 * 
	 * @param v
	 *            ImageView to receive an image
	 * @param value
	 *            the URL of the image
	 */
	public void setViewImage(final ImageView v, String value) {
		// The callback may come after the row has gone off screen, but it still writes to the
		// ImageView it captured.
		imageLoader.loadDrawable(value, new AsyncImageLoader.ImageCallback() { 
            public void imageLoaded(Drawable imageDrawable, String imageUrl) { 
              if(imageDrawable!=null){
            	// Images with no intrinsic width are skipped, so the view keeps whatever it showed
            	// before.
            	if(imageDrawable.getIntrinsicWidth()>0){
            		v.setImageDrawable(imageDrawable);
            	}
              }
            } 
          }); 
		
	}
	public void setViewImageFromFile(ImageView v,String value){
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// This decodes the whole file at full size on the calling thread. decodeFile returns null
		// on failure, which leaves the view blank.
		Bitmap bm = BitmapFactory.decodeFile(value,opts);
		v.setImageBitmap(bm);
	}

	public int setmDropDownResource(int dropDownResource) {
		this.mDropDownResource = dropDownResource;
		return dropDownResource;
	}

	public int getmDropDownResource() {
		return mDropDownResource;
	}
	/**
	 * Saves the image at url under imgPath, mirroring the part of the URL that follows imgUrl. For
	 * example, imgUrl + "a/b.png" becomes imgPath + "a/" + "/" + "b.png".
	 */
	public void downLoadImg(String url){
		HttpURLConnection conn=null;
		InputStream is=null;
		FileOutputStream out=null;
		File filenm=null;
		String imgUrl= context.getResources().getString(R.string.imgUrl);
		String imgPath= context.getResources().getString(R.string.imgPath);
		String filename=url.substring(url.lastIndexOf("/")+1);
		// Only the part before the file name is kept, so a directory name that contains the file
		// name stays whole.
		String filedir=url.substring(0, url.lastIndexOf("/")+1).replace(imgUrl, "");
		try{
			File dirfile=new File(imgPath+filedir);
			filenm=new File(imgPath+filedir+"/"+filename);
			// Nothing is fetched or written unless both the directory and the file resolve to a
			// path under imgPath.
			if(!isInImageDir(imgPath, dirfile) || !isInImageDir(imgPath, filenm)){
				return;
			}
			URL urlc= new URL(url);
			conn= (HttpURLConnection)urlc.openConnection();
			is = conn.getInputStream();
			conn.connect();
			
			int fileSize = conn.getContentLength();
			// When the server reports no length, getContentLength returns -1 and nothing is saved.
			if(fileSize>0 && is!=null){
				if(!dirfile.exists()){
					dirfile.mkdirs();
				}
				if(!filenm.exists()){
					filenm.createNewFile();
				}
				out=new FileOutputStream(filenm);
				byte bs[]=new byte[fileSize / 10 + 1];
				while(true){
					int nRead= is.read(bs, 0, bs.length);
					if(nRead==-1){
						break;
					}
					out.write(bs, 0, nRead);
					
				}
				out.flush();
			}
		}catch (IOException e) {
			System.out.println(e.toString());
			// a partly written file would be taken for the image by filePathName
			if (out != null) filenm.delete();
		} finally{
			try{
				if (is != null) is.close();
				if (out != null) out.close();
			}catch(Exception e) {}
		}
	}
	/**
	 * Returns the cached path only when the file exists and lies under imgPath, and null
	 * otherwise.
	 */
	private String filePathName(String url){
		String imgUrl= context.getResources().getString(R.string.imgUrl);
		String imgPath= context.getResources().getString(R.string.imgPath);
		
		String filename=url.substring(url.lastIndexOf("/")+1);
		String filedir=url.substring(0, url.lastIndexOf("/")+1).replace(imgUrl, "");
		
		File filenm=new File(imgPath+filedir+"/"+filename);
		try{
			if(!isInImageDir(imgPath, filenm)){
				return null;
			}
		}catch(IOException e){
			return null;
		}
		if(filenm.exists()){
			// This path has no separator between filedir and filename, unlike the file that was
			// just checked. The two differ whenever filedir does not end in "/".
			return imgPath+filedir+filename;
		}else{
			return null;
		}
	}

	/**
	 * Both paths are made canonical, so ".." segments and symbolic links cannot step outside
	 * imgPath. The separator is added so that, for example, "/img2" does not count as being inside
	 * "/img".
	 */
	private boolean isInImageDir(String imgPath, File file) throws IOException {
		String basePath = new File(imgPath).getCanonicalPath();
		String path = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return path.equals(basePath) || path.startsWith(prefix);
	}
	
	private class PublicSquareOnClickListener implements View.OnClickListener {
		private int index ;
		public PublicSquareOnClickListener(int index){
			this.index = index;
		}
		
		@Override
		public void onClick(View v) {
			Map<String, Object> data=(Map)mData.get(index);
			// The context must be a CommonActivity, otherwise this cast throws.
			CommonActivity ctx =(CommonActivity)context;
			UserInfoDialog dialog =new UserInfoDialog(ctx,data);
			dialog.show();
		}
		
	};

	public class ViewHolder {
		public View view;
		public int viewId = -1;
		Object data;

		public Object getTag() {
			return data;
		}

		public void setTag(Object data) {
			this.data = data;
		}

	}

}
