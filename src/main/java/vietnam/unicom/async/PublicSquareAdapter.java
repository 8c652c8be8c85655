/*
 * Binds a list of maps to inflated row layouts, putting the value under each key of the from array
 * into the view at the same index of the to array, with extra formatting for the nickname,
 * bracketed name, method type and comment fields. getView hands each row to
 * createViewFromResource, which inflates or reuses the row stored for that position in viewMap,
 * keeps the found child views as the row's tag, and calls bindView to fill them. Nickname views
 * open a user dialog for their row when clicked, and image views load remote images through
 * AsyncImageLoader. downLoadImg separately copies an image URL into a file under the configured
 * image path.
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

import vietnam.unicom.activity.CommonActivity;
import vietnam.unicom.activity.R;
import vietnam.unicom.dialogs.UserInfoDialog;

public class PublicSquareAdapter extends SimpleAdapter{
	/**
	 * Layout inflated for every row; the constructor sets it through setmDropDownResource, so it
	 * starts equal to mDropDownResource.
	 */
	private int mResource;
    private int mDropDownResource;
    private LayoutInflater mInflater;
    /**
     * Same list handed to the superclass; getCount, bindView and the click listener read it
     * directly.
     */
    private List<? extends Map<String, ?>> mData;
    private String[] mFrom;
    private int[] mTo;
    /**
     * Row views keyed by list position; entries are only added or replaced, never removed, so each
     * row stays held for the adapter's life.
     */
    private Map<Integer, View> viewMap;
    private AsyncImageLoader imageLoader;
    private Context context;
    
	public PublicSquareAdapter(Context context, List<? extends Map<String, ?>> data, int resource,String[] from, int[] to,int cout) {
		super(context, data, resource, from, to);
		imageLoader = new AsyncImageLoader();
		viewMap = new HashMap<Integer, View>();
		
		this.context = context;
		mData = data;
        mResource = setmDropDownResource(resource);
        mFrom = from;
        mTo = to;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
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
     * Rows 0 to 6 are inflated and bound again on every call, and the stored view is replaced each
     * time. Rows from 7 on are inflated once, then served from viewMap and bound again, so later
     * changes to their data are shown.
     */
    private View createViewFromResource(int position, View convertView,ViewGroup parent, int resource) {
    	View v = viewMap.get(position);
    	// Equivalent to position < 7 or no stored view: the first seven rows are rebuilt on every
    	// call, later rows only the first time.
    	if((position > 6 && v == null) || position < 7){
            v = mInflater.inflate(resource, parent, false);
            final int[] to = mTo;
            final int count = to.length;	
                
            // holder[i] is the child with id to[i], or null when the layout lacks it; bindView
            // skips null entries.
            final View[] holder = new View[count];
            for (int i = 0; i < count; i++) {
                holder[i] = v.findViewById(to[i]);
                if("usernicename".equals(mFrom[i])){
                	// The listener captures this position, so a click opens the dialog for this
                	// row's data.
                	holder[i].setOnClickListener(new PublicSquareOnClickListener(position));
                }
            }
            // bindView reads this array back from the tag, so it must be set before binding.
            v.setTag(holder);
            bindView(position, v);
            
            viewMap.put(position, v);
    	}else{
    		bindView(position, v);
    	}
        return v;
    }

    private void bindView(int position, View view) {
        // A null row leaves the views as they are.
        final Map dataSet = mData.get(position);
        if (dataSet == null) {
            return;
        }

        final ViewBinder binder = getViewBinder();
        final View[] holder = (View[]) view.getTag();

        final String[] from = mFrom;
        final int[] to = mTo;
        final int count = to.length;  
        // Set when the methodtype field is bound and read by the stvpname and stcomment fields, so
        // those see the row's type only if methodtype comes earlier in the from array; otherwise
        // they use 1.
        int methodtype = 1;
        for (int i = 0; i < count; i++) {
            final View v = holder[i];
            if (v != null) {
                final Object data = dataSet.get(from[i]);
                // Missing values bind as empty text.
                String text = data == null ? "" : data.toString();
                if("usernicename".equals(from[i])){
                	// A value of 'an' shows as '@an'; the click listener is set again on each
                	// bind, replacing the one from inflation.
                	text = "@"+text;               
                	v.setOnClickListener(new PublicSquareOnClickListener(position));
                }else if("stvpname".equals(from[i])){
                	if(text != null && !"".equals(text)){
                		// 'news' becomes '[news]', or '[news]:' when the type read earlier is 2.
                		text = "["+text+"]";
                		if(methodtype == 2){
                			text += ":";
                		}
                	}else{
                		text = "";
                	}
                }else if("methodtype".equals(from[i])){
                	CharSequence[]  methodTypes = context.getResources().getTextArray(R.array.methodTypeArr);
                	String typeText = text;
                	text = "";
                	// A blank type leaves the text empty and methodtype unchanged; otherwise the
                	// value must be a number from 1 to the type array's length, e.g. '3' shows
                	// entry 2 and sets methodtype to 3.
                	if((!"".equals(typeText.trim()))){
                		methodtype = Integer.valueOf(typeText);
                		text = methodTypes[methodtype-1].toString();
                	}
            	}else if("stcomment".equals(from[i])){
            		TextView currentv = (TextView)v;
            		// Types above 2 draw the comment text blue, others black; the text itself is
            		// still bound below.
            		if(methodtype > 2){
            			currentv.setTextColor(context.getResources().getColor(R.color.blue));//改变文字颜色
            		}else{
            			currentv.setTextColor(context.getResources().getColor(R.color.black));//改变文字颜色
            		}
            	}
                boolean bound = false;

                if (binder != null) {
                    // A binder set on the adapter gets the first chance; returning true skips the
                    // default binding.
                    bound = binder.setViewValue(v, data, text);
                }

                if (!bound) {
                    // Checkable views need a Boolean value and throw otherwise; this is tried
                    // before the TextView case.
                    if (v instanceof Checkable) {
                        if (data instanceof Boolean) {
                            ((Checkable) v).setChecked((Boolean) data);
                        } else {
                            throw new IllegalStateException(v.getClass().getName() +
                                    " should be bound to a Boolean, not a " + data.getClass());
                        }
                    } else if (v instanceof TextView) {
                        setViewText((TextView) v, text);
                    } else if (v instanceof Button) {
                    	((Button) v).setText(text);
                    } else if (v instanceof ImageView) {
                    	// An Integer is taken as a drawable resource id; anything else is passed
                    	// as text to the URL loader.
                    	if (data instanceof Integer) {
                    		setViewImage((ImageView) v, (Integer) data);
                    	} else {
                    		setViewImage((ImageView) v, text);
                    	}
                    } else {
                        throw new IllegalStateException(v.getClass().getName() + " is not a " +
                                " view that can be bounds by this SimpleAdapter");
                    }
                }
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
    	// The image arrives later through the callback, which sets it only for a non-null drawable
    	// with positive width; otherwise the view keeps its current image.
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
		// BitmapFactory returns null when the file cannot be decoded, which clears the view's
		// image.
		Bitmap bm = BitmapFactory.decodeFile(url, options);
        v.setImageBitmap(bm);
    }

    /**
	 * @param mDropDownResource the mDropDownResource to set
	 */
	public int setmDropDownResource(int mDropDownResource) {
		this.mDropDownResource = mDropDownResource;
		// Returns the stored value so the constructor can assign it to mResource in the same
		// statement.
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
	 * Opens a UserInfoDialog for the row at index; the adapter's context must be a CommonActivity
	 * or the cast fails on click.
	 */
	private class PublicSquareOnClickListener implements View.OnClickListener {
		private int index;		
		public PublicSquareOnClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			// Reads the row at click time, so the dialog gets the map the list holds then.
			Map<String, Object> data = (Map<String, Object>) mData.get(index);
			CommonActivity ctx = (CommonActivity)context;
			UserInfoDialog dialog = new UserInfoDialog(ctx, data);
			dialog.setClearTops(false);
			dialog.show();
			return;
		}

		
	}
	
	/**
	 * Compares canonical paths, so '..' segments and links are resolved first; adding the
	 * separator stops a sibling like base plus '2' from passing as inside base.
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
		   // The text after the last slash is the file name and the rest, minus the imgUrl text,
		   // is the subfolder: imgUrl + 'a/b.png' gives folder 'a/' and file 'b.png'.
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
	       // An unknown or zero length stops before any file is created.
	       if(fileSize<=0 || inputStream==null)
	       {
	    	   return ;
	       }
	       File dirfile = new File(imgPath+filedir); 
	       filenm = new File(imgPath+filedir+"/"+filename);
	       File baseDir = new File(imgPath);
	       // Both the folder and the file must resolve inside imgPath, or nothing is written.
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
           // Any I/O failure is only printed, and the caller gets no sign of it. A partly written
           // file is deleted, so a later cache check does not take it for the image.
           System.out.println(io.toString());
           if(fos!=null){
        	   filenm.delete();
           }
       }
       finally
       {
	       // Closes both streams; errors while closing are ignored.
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
