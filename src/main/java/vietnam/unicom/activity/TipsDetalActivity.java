/*
 * Shows one tip. initview reads tipsid from the intent extras, and a worker thread loads the
 * cached "Tips"/"viewTipsDetail" rows into dataList before requesting the same rows from the
 * server. The UI-thread handler then fills the title and body via setData and dismisses the
 * progress dialog.
 */
package vietnam.unicom.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import vietnam.unicom.util.KeyValueBean;

/**
 * 贴士详情页面
 */
public class TipsDetalActivity extends CommonActivity {
	
	private List<Map<String, Object>> dataList = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		showPD(this);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tips_detail_page);
		
		//按钮管理
		titleButtonManage(this,true,false,"");
		 
			initview();
		
		
		
	}
	
	
	
	private void initview(){
		Bundle bundle = this.getIntent().getExtras();
		final String tipsid = bundle.getString("tipsid");
		final Handler msgHandle = new Handler() {
			public void handleMessage(Message msg) {
				
				// Cached rows take precedence; the server reply is parsed only when the cache
				// lookup returned null.
				if(dataList==null){ 
					dataList = getMinaDataList(msg);
				}

				setData(tipsid);
				progress.dismiss();
				
				super.handleMessage(msg);
			}
		};		

		new Thread() {
			
			public void run() {
					List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
					
					listparam.add(getParam("tipsid", tipsid));
					listparam.add(getIdSource());  //终端类型ID
					listparam.add(getIdlangid());
					listparam.add(getIdcity());
					
					dataList = getLocalDataList2("Tips", "viewTipsDetail",listparam);
					conMinaServer("Tips", "viewTipsDetail", listparam,msgHandle);
					
			}
		}.start();
	}
	
	private void setData(String tipsid){

		if(!isListEmpty(dataList)){

			TextView t1 = (TextView) this.findViewById(R.id.t1);
			// Only the first row is used: its tipsname becomes the header title and its tipsdesc
			// the body text.
			t1.setText((String)dataList.get(0).get("tipsname"));
			
			String description = (String) dataList.get(0).get("tipsdesc");
			TextView tview = (TextView)this.findViewById(R.id.tview);
			tview.setText(description);
		}else{
			// With no rows, a no-data toast and the no-network dialog are shown and the page stays
			// blank.
			Toast.makeText(this, R.string.no_data,Toast.LENGTH_SHORT).show();
		
			showIsNotNetworkDialog(this);
			
		}
		

	}
	
	
	
}
