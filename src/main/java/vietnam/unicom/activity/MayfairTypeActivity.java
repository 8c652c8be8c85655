/*
 * Shows a list of store images one at a time, with arrows and a page counter. The list comes from
 * an "xml" extra parsed by PullXmlUtil, or else it is fetched on a worker thread whose handler
 * fills dataList and calls setData on the UI thread. The field id is the position being shown;
 * setData, the arrow listener and setRightImage all read and change it, and it is saved across
 * recreation. Tapping the image passes the list back as XML, with id, to MayfairActivity and
 * closes this screen.
 */
package vietnam.unicom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import vietnam.unicom.util.KeyValueBean;
import vietnam.unicom.util.PullXmlUtil;

/**
 * 
 * 类MayfairTypeActivity用于逐张浏览图片
 * 
 *
 */
public class MayfairTypeActivity  extends CommonActivity {
	
	/**
	 * The coloured arrows are the clickable ones; each gray twin stands in for its arrow while
	 * stepping that way is impossible.
	 */
	private ImageView rightView,leftView,rightGrayview,leftGrayview; 
	/**
	 * Each row's "img" value is the URL of its small image; the shown image uses the same URL with
	 * "_si" replaced by "_mi".
	 */
	private List<Map<String, Object>> dataList =null;
	/**
	 * Zero-based position in dataList; the counter shows id+1, so id 0 of 5 rows reads "1/5".
	 */
	private int id = 0;
	private ImageView iv=null;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//设置无标题
		setContentView(R.layout.mayfair_type_page);
		titleButtonManage(this, true, false, "");
		initview(savedInstanceState);
		
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the current position so initview can restore it when the screen is recreated.
        outState.putInt("id", id);
        // Closes any visible progress dialog before the screen is torn down.
        if(progress!=null&&progress.isShowing())progress.dismiss();
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        // This runs after onCreate; initview has already read the same index from the saved state.
        id=savedState.getInt("id");
    }
	private void initview(Bundle savedInstanceState){
		// The starting intent must carry extras, because the bundle is read without a null check.
		Bundle bundle = this.getIntent().getExtras();
		final String idobject = bundle.getString("idobject");
		final String idobjtype = bundle.getString("idobjtype");
		String xml = bundle.getString("xml");
		// When the screen is recreated, the index it had reached replaces the intent's one, so the
		// list below is shown at that index.
		id = savedInstanceState==null?bundle.getInt("id"):savedInstanceState.getInt("id");
		// An XML extra means the caller already holds the list, so there is no download and no
		// progress dialog.
		if(xml!=null&&!xml.equals("")){
			dataList = PullXmlUtil.getXmlForList(xml, "StoreDetail");
			setData();
		}else{			
			this.showPD(this);
			 // Created on the UI thread, so handleMessage runs there and may touch views.
			 Handler msgHandle = new Handler(){
			    	public void handleMessage(Message msg) {
			    		// A list already found by getLocalDataList2 on the worker thread wins over
			    		// the server reply.
			    		if(dataList==null){
			    			dataList = getMinaDataList(msg);
			    		}		    		
			    		setData();
						progress.dismiss();
			    		super.handleMessage(msg);
			    	};
			    };
			    
				new Thread(){
					public void run(){
						if(dataList==null){
					    	List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
							listparam.add(getParam("idobject", idobject));
							listparam.add(getIdSource());
							listparam.add(getIdlangid());			       	    	
							listparam.add(getIdcity());
							listparam.add(getParam("idobjtype", idobjtype));
							// The local lookup runs before the server call, so its result is in
							// dataList by the time the handler runs.
							dataList = getLocalDataList2("StoreDetail", "viewImgList",listparam);
					    	conMinaServer("StoreDetail", "viewImgList",listparam,msgHandle);
						}		    	
				    }
			    }.start();
		}
		    
	}
	 private void setData(){
		 // With a null or empty list nothing is bound, and the arrows keep their state from the
		 // layout.
		 if(!CommonActivity.isListEmpty(dataList)){	
			iv= (ImageView)findViewById(R.id.imageView);

			// For example, "shop_si.jpg" becomes "shop_mi.jpg"; id must be below dataList.size().
			final String url=((String) dataList.get(id).get("img")).replace("_si", "_mi");
			showImage(url, iv);
			//设置点击图片事件
		    TextView clickView = (TextView) findViewById(R.id.clickview); 
	        ImageClickListener listener = new ImageClickListener();
	        clickView.setOnClickListener(listener);
	        RelativeLayout rl=(RelativeLayout) findViewById(R.id.rl);
	        rl.getBackground().setAlpha(150);//设置灰色透明度
	        leftView =(ImageView) findViewById(R.id.left);
	        rightView =(ImageView) findViewById(R.id.right);
	        leftGrayview =(ImageView) findViewById(R.id.leftGray);
	        rightGrayview =(ImageView) findViewById(R.id.rightGray);
	        //列表中仅有一条数据不显示箭头
	        if(dataList.size()>1){
	        	rightView.setVisibility(View.VISIBLE);
	        	rightGrayview.setVisibility(View.GONE);
	        }
	        //不在第一条数据时,显示向前导航箭头
	        if(id>0){
	        	leftGrayview.setVisibility(View.GONE);
	        	leftView.setVisibility(View.VISIBLE);
	        }
	        //数据显示至最后一条，去掉向后导航箭头
	        if(id==dataList.size()-1){
	        	rightView.setVisibility(View.GONE);
	        	rightGrayview.setVisibility(View.VISIBLE);
	        }
	        LRClickListener llistener = new LRClickListener("left");        
	        leftView.setOnClickListener(llistener);
	        LRClickListener rlistener = new LRClickListener("right");        
	        rightView.setOnClickListener(rlistener);
	        leftView.setAlpha(150);
	        rightView.setAlpha(150);
	        //页码显示
	        TextView tvtile = (TextView)findViewById(R.id.t1);
	        // Example: id 2 of 4 rows shows "3/4".
	        tvtile.setText(id+1+"/"+dataList.size());
	     }
	 }
	 /**
	     *点击图片，跳转至MayfairActivity
	     */
	    private class ImageClickListener implements OnClickListener {

	        /**
	         * Clicking the image opens MayfairActivity at the same position and closes this
	         * screen.
	         */
	        public void onClick(android.view.View view) {
	        	Intent intent = new Intent();
	    		Bundle bundle = new Bundle();       
	    		bundle.putInt("id", id);
	    		// The list is turned back into XML so the next screen can rebuild it without a
	    		// request.
	    		bundle.putString("xml", PullXmlUtil.getListForXml(dataList, "StoreDetail"));
	    		intent.putExtras(bundle);
	    	     intent.setClass(MayfairTypeActivity.this, MayfairActivity.class); 
				startActivity(intent);  
				 //添加动画
	    		MayfairTypeActivity.this.overridePendingTransition(R.anim.fade, R.anim.hold);
	    		finish();
	        }

	        
	}
	    //左右箭头 点击
	    private class LRClickListener implements OnClickListener {
	    	String direction = "";
	    	public LRClickListener(String direction){
	    		this.direction=direction;
	    	}
	        /**
	         * Each step changes id first and then updates the arrows only when the new position
	         * reaches an end.
	         */
	        public void onClick(android.view.View view) {
	        	if(direction.equals("left")){
	        		if(id>0){
	        			id--;
	        			String url=((String) dataList.get(id).get("img")).replace("_si", "_mi");
	        			showImage(url, iv);
	        			TextView tvtile = (TextView)findViewById(R.id.t1);
		        		tvtile.setText(id+1+"/"+dataList.size());
		        		if(id==0){
		        			leftGrayview.setVisibility(View.VISIBLE);
		        			leftView.setVisibility(View.GONE);
		        		}
		        		// Stepping left from the last row re-enables the right arrow; with 3 rows,
		        		// going from 2 to 1 matches size-2.
		        		if(id==dataList.size()-2){
		        			rightView.setVisibility(View.VISIBLE);
		        			rightGrayview.setVisibility(View.GONE);
		        		}
	        		}
	        	}else{
	        		// A right step goes through setRightImage, which may download the image before
	        		// showing it.
	        		if(id<dataList.size()-1){
	        			id++;
	        			setRightImage();
	        			// Reaching index 1 means the user just left the first row, so the left
	        			// arrow comes back.
	        			if(id==1){
	        				leftGrayview.setVisibility(View.GONE);
	        				leftView.setVisibility(View.VISIBLE);
		        		}
		        		if(id==dataList.size()-1){
		        			rightView.setVisibility(View.GONE);
		        			rightGrayview.setVisibility(View.VISIBLE);
		        		}
	        		}
	        	}
	        	
	        	
	        }
	        
	}
	   
	    
	   
	    /**
	     * Shows the image and counter for the current id, first downloading the image when
	     * filePathName gives null for its URL.
	     */
	    private void setRightImage() {		
			final String url=((String) dataList.get(id).get("img")).replace("_si", "_mi");
			final TextView tvtile = (TextView)findViewById(R.id.t1);
			if(filePathName(url)==null){
				
				// Reuses the existing progress dialog where there is one, and creates it through
				// showPD otherwise.
				if(progress==null)
					this.showPD(this);
				else{
					if(!progress.isShowing()){
						progress.show();
					}
				}
				// The counter and image change only when the download thread posts its message, so
				// they stay on the old row until then.
				Handler msgHandle = new Handler(){
			    	public void handleMessage(Message msg) {
			    		tvtile.setText(id+1+"/"+dataList.size());
			    		showImage(url, iv);
						if(progress!=null&&progress.isShowing())progress.dismiss();
			    		super.handleMessage(msg);
			    	};
			    };
			    // downLoadImg runs off the UI thread; the empty message only signals that it has
			    // finished.
			    new Thread(){
					public void run(){
						
						downLoadImg(url);
						Message msg = new Message();
						msgHandle.sendMessage(msg);
				    }
			    }.start();
			}else{
				tvtile.setText(id+1+"/"+dataList.size());
				showImage(url, iv);
			}
		}
}
