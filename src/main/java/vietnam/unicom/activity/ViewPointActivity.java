/*
 * Shows one object's image and mobile description, with the screen title, object id and object
 * type taken from the launching intent's extras. initview fetches the detail on a worker thread,
 * which stores getLocalDataList2's result in dataList and then calls conMinaServer with a
 * UI-thread Handler. That handler falls back to the message's data only when dataList is still
 * null, and then calls setData and dismisses the progress dialog opened in onCreate.
 */
package vietnam.unicom.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import vietnam.unicom.util.KeyValueBean;

public class ViewPointActivity extends CommonActivity{
	private List<Map<String,Object>> dataList = null;	//数据列表
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		showPD(ViewPointActivity.this);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.viewpoint_page);
		
		initview();
	}
	
	private void initview(){
		Bundle bundle = this.getIntent().getExtras();
		TextView title_t1 = (TextView)findViewById(R.id.t1);
		title_t1.setText(bundle.getString("title"));
		final String idobject = bundle.getString("idobject");
		final String idobjtype = bundle.getString("idobjtype");
		
		Handler msgHandle = new Handler() {
			public void handleMessage(Message msg) {
				if(dataList==null){
					dataList = getMinaDataList(msg);
				}
				setData();
				progress.dismiss();
				super.handleMessage(msg);
			}
		};
		
    	new Thread(){
    		public void run() {
    			List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
    			listparam.add(getParam("idobject", idobject));
    			listparam.add(getParam("idobjtype", idobjtype));
    			listparam.add(getIdSource());
    			listparam.add(getIdlangid());
    			listparam.add(getIdcity());
    			
    			dataList = getLocalDataList2("StoreDetail","viewStoreDetail",listparam);
    			conMinaServer("StoreDetail","viewStoreDetail",listparam,msgHandle);
    		}
    	}.start();
	}
	
	private void setData(){
		if(!CommonActivity.isListEmpty(dataList)){
			ImageView iv = (ImageView)findViewById(R.id.stvpimage);
			
			// Only the first row is used. "_si" in the image name is replaced by "_mi", so for
			// example "a_si.jpg" becomes "a_mi.jpg".
			String img = dataList.get(0).get("strestimage").toString().replace("_si", "_mi");
			img = filterNull(img);
			
			ProgressBar bar = (ProgressBar)findViewById(R.id.progress);
			
			String baseurl = getResources().getString(R.string.imgUrl);
			// The image is loaded only when the name is non-empty and, after trimming, differs
			// from the imgUrl base resource.
			if(!isEmpty(img) && !baseurl.equals(img.trim())){
				showImage(img,iv);
			}
			
			TextView tv = (TextView)findViewById(R.id.stdescformobile);
			tv.setText((String)dataList.get(0).get("stdescformobile"));
			
		}else{
			// A null or empty result shows both a short toast and the no-network dialog.
			Toast.makeText(this, R.string.no_data, Toast.LENGTH_SHORT).show();
			showIsNotNetworkDialog(ViewPointActivity.this);
		}
	}
}
