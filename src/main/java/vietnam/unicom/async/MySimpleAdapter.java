package vietnam.unicom.async;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import vietnam.unicom.activity.CommonActivity;
import vietnam.unicom.activity.DetailActivity;
import vietnam.unicom.activity.R;
import vietnam.unicom.dialogs.SpecialUserInfoDialog;

/**
 * General list adapter that works like BBSPostListAdapter. The differences are that rows 0 to 3
 * are always reinflated (later rows are reused and bound again), and that images, rating bars and
 * an underlined nickname are also bound.
 */
public class MySimpleAdapter extends SimpleAdapter {
	private List<? extends Map<String, ?>> mData;
	private LayoutInflater mInflater;
	private int[] mTo;
	private String[] mFrom;
	private int mResource;
	private int mDropDownResource;
	private Context context;
	private AsyncImageLoader imageLoader=new AsyncImageLoader();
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
	public MySimpleAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to,int cout) {
		super(context, data, resource, from, to);

		this.context = context;
		mData = data;
		mResource =  setmDropDownResource(resource);
		mFrom = from;
		mTo = to;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		return createViewFromResource(position, convertView, parent, mResource);
	}

	private View createViewFromResource(int position, View convertView,
			ViewGroup parent, int resource) {
			View v = viewMap.get(position);
			// True for every position below 4, and for later positions only when nothing is cached
			// yet.
			if((position>3 && v==null) || position < 4){
				v = mInflater.inflate(resource, parent, false);
				int[] to = mTo;
				int count = to.length;
				View[] holder = new View[count];
				
				for (int i = 0; i < count; i++) {
					holder[i] = v.findViewById(to[i]);
					if("usernicename".equals(mFrom[i])){
						holder[i].setOnClickListener(new PublicSquareOnClickListener(position));
					}
				}
				v.setTag(holder);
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
				String text = data == null ? "" : data.toString();
				if("usernicename".equals(from[i])){
					text = "@"+text;
					v.setOnClickListener(new PublicSquareOnClickListener(position));
					// The nickname view is assumed to be a TextView, and it skips the ViewBinder.
					SpannableString spanString=new SpannableString(text);
					spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
					((TextView)v).setText(spanString);
				}else{
					boolean bound = false;
					if (binder != null) {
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
						} else if (v instanceof ImageView) {
							if (data instanceof Integer) {
								setViewImage((ImageView) v,
										((Integer) data).intValue());
							} else {
								// The extension is tested in lower case, but the original text is
								// used for loading and for the cache path.
								String imgurl =text.toLowerCase();
								Log.d("loadingimg",imgurl);
								
								if(imgurl.endsWith(".jpg") || imgurl.endsWith(".jpeg") || imgurl.endsWith(".png") 
										 || imgurl.endsWith(".gif") || imgurl.endsWith(".bmp") 
										 || imgurl.endsWith(".tiff") || imgurl.endsWith(".svg")){
									// filePathName is called once here and once again in the else branch,
									// so the existence check runs twice per cached image.
									if(filePathName(text)==null){
										// not cached locally: show it now and save a copy in the background
										setViewImage((ImageView) v, text);
										final  String urlT = text; 
										// The Handler is created on the thread that binds the row,
										// which needs a Looper, and its message carries nothing.
										final Handler msgHandle=new Handler(){
											@Override
											public void handleMessage(Message msg) {
												
												super.handleMessage(msg);
											}
										};
										// A new thread is started for every uncached image each
										// time the row is bound, so a row can download the same
										// file again.
										new Thread(){
											@Override
											public void run() {
												downLoadImg(urlT);
												Message msg=new Message();
												msgHandle.sendMessage(msg);
											}
										}.start();
									}else{
										setViewImageFromFile((ImageView)v,filePathName(text));
									}
								}
							}
						} else if (v instanceof RatingBar){
							// A value that is not a number throws NumberFormatException. A null or
							// empty value shows as 0.
							if(data!=null&&!"".equals(data)){
								setRatingBar(((RatingBar) v), Float.parseFloat(data+""));
							}else{
								setRatingBar(((RatingBar) v), 0);
							}
						} else {
							throw new IllegalStateException(v.getClass()
									.getName()
									+ " is not a "
									+ " view that can be bounds by this SimpleAdapter");
						}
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
			imageLoader.loadDrawable(value, new AsyncImageLoader.ImageCallback() { 
				
	            public void imageLoaded(Drawable imageDrawable, String imageUrl) { 
	              if(imageDrawable!=null && imageDrawable.getIntrinsicWidth()>0){
	            	  v.setImageDrawable(imageDrawable);
	              }
	            } 
	          }); 

		
	}
	public void setViewImageFromFile(ImageView v,String value){
		BitmapFactory.Options opts = new BitmapFactory.Options();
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
	public void downLoadImg(String url){
		HttpURLConnection conn=null;
		InputStream is=null;
		FileOutputStream out=null;
		File filenm=null;
		String imgUrl= context.getResources().getString(R.string.imgUrl);
		String imgPath= context.getResources().getString(R.string.imgPath);
		String filename=url.substring(url.lastIndexOf("/")+1);
		String filedir=url.substring(0, url.lastIndexOf("/")+1).replace(imgUrl, "");
		try{
			File dirfile=new File(imgPath+filedir);
			filenm=new File(imgPath+filedir+"/"+filename);
			if(!isInImageDir(imgPath, dirfile) || !isInImageDir(imgPath, filenm)){
				return;
			}
			URL urlc= new URL(url);
			conn= (HttpURLConnection)urlc.openConnection();
			is = conn.getInputStream();
			conn.connect();
			
			int fileSize = conn.getContentLength();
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
			CommonActivity ctx =(CommonActivity)context;
			// DetailActivity.currentActivity is passed along with the context, and the context
			// must be a CommonActivity.
			SpecialUserInfoDialog dialog =new SpecialUserInfoDialog(DetailActivity.currentActivity,ctx,data);
			dialog.show();
		}
		
	}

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
