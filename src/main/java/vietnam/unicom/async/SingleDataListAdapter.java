/*
 * Binds each row of a list of maps into a single text view, joining every field named in the from
 * array into one space-separated string, with the method type shown by name and the name field
 * bracketed and followed by a colon. getView goes through createViewFromResource, which inflates
 * each position once into viewMap and calls bindView on every request. Inside a
 * BBSPostDetailActivity only the row at position 3 can be selected. The image helpers and
 * downLoadImg work as in PublicSquareAdapter.
 */
package vietnam.unicom.async;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import vietnam.unicom.activity.R;

public class SingleDataListAdapter extends SimpleAdapter{
	private int mResource;
    private int mDropDownResource;
    private LayoutInflater mInflater;
    private List<? extends Map<String, ?>> mData;
    private String[] mFrom;
    private int[] mTo;
    /**
     * Row views by position, added once and never removed.
     */
    private Map<Integer, View> viewMap;
    
    private AsyncImageLoader imageLoader;
    private Context context;
    
	public SingleDataListAdapter(Context context, List<? extends Map<String, ?>> data, int resource,String[] from, int[] to,int cout) {
		super(context, data, resource, from, to);
	
		imageLoader = new AsyncImageLoader();
		viewMap = new HashMap<Integer, View>();
		
		this.context = context;
		mData = data;
        // setmDropDownResource returns the id it stores, filling both fields in one statement.
        mResource = setmDropDownResource(resource);
        mFrom = from;
        mTo = to;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Disables every row except position 3 when hosted by a BBSPostDetailActivity; elsewhere
		// the superclass decides.
		if(context instanceof BBSPostDetailActivity && position != 3){
			return false;
		}else{
			return super.isEnabled(position);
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

    private View createViewFromResource(int position, View convertView,ViewGroup parent, int resource) {
    	View v = viewMap.get(position);
    	// Each position is inflated only once. After that the cached view is returned and bound
    	// again, so changes to mData for that position are shown.
    	if(v == null){
            v = mInflater.inflate(resource, parent, false);
            final int[] to = mTo;
            final int count = to.length;	
                
            // Child views found by the ids in mTo; binding only ever uses holder[0].
            final View[] holder = new View[count];
            for (int i = 0; i < count; i++) {
                holder[i] = v.findViewById(to[i]);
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
        // Loops over the from keys, not the to ids, because every value goes into the first view.
        final int count = from.length;  
        // 所有字段拼接后显示在第一个view中
        StringBuffer dataStr = new StringBuffer();
        for (int i = 0; i < count; i++) {
            // When the first child is missing, nothing is appended and the row keeps its inflated
            // content.
            final View v = holder[0];
            if (v != null) {
                final Object data = dataSet.get(from[i]);
                String text = data == null ? "" : data.toString();
                
                if("methodtype".equals(from[i])){
                	String[]  methodTypes = context.getResources().getStringArray(R.array.methodTypeArr);               	
                	// The value must be a number from 1 to the type array's length, e.g. '2' shows
                	// entry 1; an empty or non-numeric value throws.
                	text = methodTypes[Integer.valueOf(text)-1];
            	}else if("stvpname".equals(from[i])){
                	if(text != null && !"".equals(text)){
                		// 'news' becomes '[news]:'; an empty value adds only the separating space.
                		text = "["+text+"]:";
                	}else{
                		text = "";
                	}
                }
                dataStr.append(text);
                // Every field, even an empty one, is followed by a space, so values 'a' and 'b'
                // show as 'a b ' with a trailing space.
                dataStr.append(" ");
            }
        }
        boolean bound = false;

        if (binder != null) {
            // The binder receives the StringBuffer itself as data plus its text; returning true
            // skips the default.
            bound = binder.setViewValue(holder[0], dataStr, dataStr.toString());
        }

        if (!bound) {
        	// Only a TextView first child is filled by default; other view kinds are left as they
        	// are.
        	if (holder[0] instanceof TextView) {
                setViewText((TextView) holder[0], dataStr.toString());
            } 
        }
    }    

    @Override
    public void setViewImage(ImageView v, int value) {
        v.setImageResource(value);
    }
    /**
     * 评分条
     */
    public void setRatingBar(RatingBar v, float value) {
        v.setRating(value);
    }
    
    /**
     * 异步加载图片，加载完成后设置到ImageView
     */
    @Override
    public void setViewImage(final ImageView v, String url) {
    	// The callback sets the image later, and only for a non-null drawable with positive width.
    	imageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
			
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				//远程加载图片图片
                if(imageDrawable != null && imageDrawable.getIntrinsicWidth() > 0){
                	v.setImageDrawable(imageDrawable);
                	
                }
			}
		});
    }
    public void setViewImageFromFile(ImageView v, String url) {
		BitmapFactory.Options options=new BitmapFactory.Options();
		// A file that cannot be decoded gives null, which clears the view's image.
		Bitmap bm = BitmapFactory.decodeFile(url, options);
        v.setImageBitmap(bm);
    }

    /**
	 * @param mDropDownResource the mDropDownResource to set
	 */
	public int setmDropDownResource(int mDropDownResource) {
		this.mDropDownResource = mDropDownResource;
		// Returns the stored value so the constructor can assign mResource in the same statement.
		return this.mDropDownResource;
	}

	/**
	 * @return the mDropDownResource
	 */
	public int getmDropDownResource() {
		return mDropDownResource;
	}
	public class ViewHolder {
        /**
         * 记录rowView 对应的tag值一般为textview 这样字定义的view即可定员对应的view了
         */
        public int viewId = -1;
        /**
         * 数据绑定
         */
        Object data;
        /**
         * 已加载过的view
         */
        public View view;
                
        /**
         * 获取绑定数据
         * 
         * @return 当前view绑定的数据
         */
        public Object getTag() {
                return data;
        }

        /**
         * 设置绑定数据
         * 
         * @param data
         *            Object 要绑定的数据
         */
        public void setTag(Object data) {
                this.data = data;
        }
    }

	/**
	 * Canonical paths resolve '..' and links; the added separator stops a sibling like base plus
	 * '2' from matching.
	 */
	private static boolean isWithinDir(File baseDir, File file) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.equals(basePath) || filePath.startsWith(prefix);
	}

	/**
	 * 下载图片到相应路径
	 * @param urlStr 图片url
	 */
	public void downLoadImg(String urlStr){
	   InputStream inputStream=null;
	   FileOutputStream fos=null; 
	   File filenm=null;
       //长度
       int fileSize;
       String imgUrl = context.getResources().getString(R.string.imgUrl);
	   String imgPath = context.getResources().getString(R.string.imgPath);
	   try
       {
		   // Splits the URL at its last slash: the tail is the file name, the head minus the
		   // imgUrl text is the subfolder under imgPath.
		   int sPos = urlStr.lastIndexOf("/");
	       String filename = urlStr.substring(sPos+1);
	       String filedir = urlStr.substring(0, sPos+1).replace(imgUrl, ""); 
	       
	       URL url=new URL(urlStr);
	       HttpURLConnection conn=(HttpURLConnection)url.openConnection();
	       inputStream=conn.getInputStream();
	       //执行连接
	       conn.connect();
	       //获取长度
	       fileSize=conn.getContentLength();
	       // A length that is unknown or zero stops before any file is created.
	       if(fileSize<=0 || inputStream==null)
	       {
	    	   return ;
	       }
	       File dirfile = new File(imgPath+filedir); 
	       filenm = new File(imgPath+filedir+"/"+filename);
	       File baseDir = new File(imgPath);
	       // Writes only when both folder and file resolve inside imgPath.
	       if(!isWithinDir(baseDir, dirfile) || !isWithinDir(baseDir, filenm))
	       {
	    	   return ;
	       }
	       if(!dirfile.exists()){
		       dirfile.mkdirs();
	       }
	       if(!filenm.exists()){
	    	   filenm.createNewFile();
	       }
	       fos=new FileOutputStream(filenm);
	       //文件太大，每次读取固定的不读取全部
	       int chunkSize=Math.max(fileSize/10, 1);
	       byte[] buf=new byte[chunkSize];
	       int nRead=0;
	       while((nRead=inputStream.read(buf,0,chunkSize))!=-1)
	       {
	           fos.write(buf,0,nRead);
	       }
	       fos.flush();
       }
       catch(IOException io)
       {
           // Failures are only printed. A partly written file is deleted.
           System.out.println(io.toString());
           if(fos!=null){
        	   filenm.delete();
           }
       }
       finally
       {
	       // Errors while closing the streams are ignored.
	       try
	       {
	           if(inputStream!=null)
	           {
	               inputStream.close();
	           }
	           if(fos!=null)
	           {
	               fos.close();
	           }
	       }
	       catch(Exception e)
	       {
	
	       }
       }
   }

}
