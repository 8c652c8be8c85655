/*
 * Shows the third tab of a travel line's detail: the sign-up text and important notice, plus
 * phone, share and feedback buttons. The parent tab activity calls loadLayout when this tab is
 * selected. It shows a progress dialog, then a worker thread loads viewBookInfo for the line from
 * the local store and also sends the request to the server through conMinaServer, with msgHandle
 * as the callback. The handler parses the server message only if the local lookup left dataList
 * null, then calls setData and dismisses the dialog.
 */
package vietnam.unicom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import vietnam.unicom.util.KeyValueBean;

/**
 * 旅游线路详情界面的tab3页
 * 
 */
public class LineDetailThreeActivity extends CommonActivity{
	/**
	 * Written by the worker thread in loadLayout and read by the handler and setData.
	 */
	private List<Map<String,Object>> dataList = null;
	/**
	 * Set in onCreate, so this activity must be hosted inside LineDetailTabActivity before
	 * loadLayout runs.
	 */
	private LineDetailTabActivity ldta = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.line_detail_three_page);
		ldta = (LineDetailTabActivity)getParent();		
	}
	
	/**
	 * 刷新该界面的内容
	 * 
	 */
	public void loadLayout() {		
		// idtravalline comes from the extras the parent copied onto this tab's intent.
		final Bundle bundle = this.getIntent().getExtras();
		showPD(LineDetailThreeActivity.this);
			// 线程间的消息传递
    	final Handler msgHandle=new Handler(){
        	@Override
        	public void handleMessage(final Message msg) {
        		// A local result already stored by the worker thread takes priority, so the server
        		// message is parsed only when that lookup gave null.
        		if(dataList==null){
        			dataList = getMinaDataList(msg);
        		}
				setData();
            	progress.dismiss();
        		super.handleMessage(msg);
        	}
        };
        new Thread (){
        	@Override
            public void run() {
        		List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
        	    listparam.add(getIdSource());
        	    listparam.add(getIdlangid());
        	    listparam.add(getIdcity());
        	    listparam.add(getParam("idtravalline",bundle.getString("idtravalline")));
        	    // Local data is stored before the server request, so the handler finds it already
        	    // set when the store has it.
        	    dataList = getLocalDataList2("Tripline", "viewBookInfo", listparam);
        	    conMinaServer("Tripline", "viewBookInfo", listparam, msgHandle);
        	}
        }.start();// 开启线程

    }
		
	/**
	 * 设置前面展示内容
	 * 
	 */
	private void setData() {
		String tripName = null;
		// Only the first record is displayed.
		if(!isListEmpty(dataList)&&dataList.size()>0){
			// 添加数据到map对象
			final Map<String,Object> data = dataList.get(0);
			TextView stsignTv = (TextView) findViewById(R.id.stsign);
			stsignTv.setText((String) data.get("stsign"));
			TextView stimportantnoticeTv = (TextView) findViewById(R.id.stimportantnotice);
			stimportantnoticeTv.setText((String) data.get("stimportantnotice"));
			// 对线路进行预订的电话按钮事件处理 
			Button phonenumBtn = (Button) findViewById(R.id.phonenum);
			// Phone number and line name are taken from the parent tab activity, not from this
			// tab's data.
			final String telNum = ldta.phonenum;
			tripName = (String)ldta.tripnameTv.getText();
			// The click listener is attached only when a number exists; otherwise an error toast
			// is shown and the button does nothing new.
			if (telNum != null && telNum.length() > 0) {
				phonenumBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showTelDialog(telNum,"5",(String) data.get("idtravalline"));// 调用顶部显示拨号界面的方法
					}
				});
			} else {
				Toast.makeText(LineDetailThreeActivity.this, R.string.error_tel,
					Toast.LENGTH_SHORT).show();
			}
		}else{
			// 显示错误信息
			Toast.makeText(LineDetailThreeActivity.this, R.string.no_matchcondition_data,
				Toast.LENGTH_SHORT).show();
			// The no-data branch also shows the no-network dialog.
			showIsNotNetworkDialog(LineDetailThreeActivity.this);
		}
		// Share and feedback are wired whether or not data arrived.
		Button shareBtn = (Button) findViewById(R.id.share);
		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				showMenu();
			}
		});		
		final String name = tripName;
		Button feedBackBtn = (Button) findViewById(R.id.feedback);
		feedBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty userId sends the user to the login screen with empty object ids;
				// otherwise the feedback screen opens with the line name.
				if(userId.equals("")){
					// 调用网络判断方法
					if (isNetworkAvailable(LineDetailThreeActivity.this)) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("obj", "LineDetailTabActivity");
						bundle.putString("idobject", "");
						bundle.putString("idobjtype", "");
						bundle.putStringArray("dataArray",new String[1]);
						intent.putExtras(bundle);
						intent.setClass(LineDetailThreeActivity.this,MoreLoginActivity.class);
						startActivity(intent);
					}else{
						showIsNotNetworkDialog(LineDetailThreeActivity.this);
					}				
				}else{
					// 调用网络判断方法
					if (isNetworkAvailable(LineDetailThreeActivity.this)) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("obj", "LineDetailTabActivity");
						bundle.putString("strestname", name!=null?name:"");
						intent.putExtras(bundle);
						intent.setClass(LineDetailThreeActivity.this,MoreFeedBackActivity.class);
						startActivity(intent);
					}else{
						showIsNotNetworkDialog(LineDetailThreeActivity.this);
					}
				}	
			}
		});

	}
}
