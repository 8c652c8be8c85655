/*
 * Shows the second tab of a travel line's detail: the arrangement for one day of the line, paged
 * one day at a time. loadLayout takes the day count from the smlinedays extra, or from the
 * parent's id_days when that is 0. It shows a progress dialog and starts a worker thread that
 * loads viewTripDay for newDayNum from the local store and from the server. The handler then calls
 * setData, which fills the text, wires the phone, share and feedback buttons and sets the paging
 * arrows. LRClickListener moves newDayNum by one and calls loadLayout again.
 */
package vietnam.unicom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import vietnam.unicom.util.KeyValueBean;

/**
 * 旅游线路详情界面的tab2页
 * 
 */
public class LineDetailTwoActivity extends CommonActivity {
	/**
	 * Written by the worker thread and read by the handler; each loadLayout overwrites it with the
	 * local result for the current day.
	 */
	private List<Map<String,Object>> dataList = null;// 数据的集合
	/**
	 * Current day, 1-based; LRClickListener keeps it between 1 and totalDayNum.
	 */
	private int newDayNum = 1;
	/**
	 * Total days of the line, recomputed on each loadLayout and used as the upper paging bound.
	 */
	private int totalDayNum = 0;
	private LineDetailTabActivity ldta = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.line_detail_two_page);
		ldta = (LineDetailTabActivity)getParent();		
		newDayNum = 1; // 初始化显示第一天的行程安排
	}

	public void loadLayout() {
		// The parent is fetched again here, so a loadLayout reached through paging also sees the
		// tab activity.
		ldta = (LineDetailTabActivity)getParent();
		final Bundle bundle = this.getIntent().getExtras();
		// smlinedays must hold a decimal integer, or parseInt throws NumberFormatException.
		totalDayNum = Integer.parseInt(bundle.getString("smlinedays"));
		if (totalDayNum == 0){
			// The parent's id_days is used only when the extra is 0; it must also parse as an
			// integer.
			totalDayNum = Integer.parseInt(ldta.id_days);
		}
		showPD(LineDetailTwoActivity.this);
			// 线程间的消息传递
    	final Handler msgHandle=new Handler(){
        	@Override
        	public void handleMessage(final Message msg) {
        		// A non-null local list written by the worker thread is kept, and the server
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
        	    // newDayNum is read when the thread runs; LRClickListener changes it before
        	    // calling loadLayout, so the request is for the new day.
        	    listparam.add(getParam("iddays",newDayNum));
        	    dataList = getLocalDataList2("Tripline", "viewTripDay", listparam);
        	    conMinaServer("Tripline", "viewTripDay", listparam, msgHandle);
        	}
        }.start();// 开启线程

    }
	
	/**
	 * 设置前面展示内容
	 * 
	 */	
	private void setData() {
		String tripName = null;
		if(!isListEmpty(dataList)&&dataList.size()>0){
			// 添加数据到map对象
			final Map<String,Object> data = dataList.get(0);
			TextView starranintroduceTv = (TextView) findViewById(R.id.starranintroduce);
			starranintroduceTv.setText((String) data.get("starranintroduce"));
			TextView iddaysTv = (TextView) findViewById(R.id.iddays);
			// The heading combines the second lineArr label with the di and day strings around the
			// iddays value returned for this day.
			String info = getResources().getStringArray(R.array.lineArr)[1];
			String di = getResources().getString(R.string.di);
			String day = getResources().getString(R.string.day);
			 iddaysTv.setText(info+"\ufffd\ufffd"+di+data.get("iddays")+day);
			// 对线路进行预订的电话按钮事件处理 
			Button phonenumBtn = (Button) findViewById(R.id.phonenum);
			final String telNum = ldta.phonenum;
			tripName = (String)ldta.tripnameTv.getText();
			// The listener is attached only when the parent has a phone number; otherwise an error
			// toast is shown.
			if (telNum != null && telNum.length() > 0) {
				phonenumBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showTelDialog(telNum,"5",(String) data.get("idtravalline"));// 调用顶部显示拨号界面的方法
					}
				});
			} else {
				Toast.makeText(LineDetailTwoActivity.this, R.string.error_tel,
					Toast.LENGTH_SHORT).show();
			}
			// 获取翻页箭头按钮的控件
			final ImageView leftView = (ImageView)findViewById(R.id.left);
			final ImageView rightView = (ImageView)findViewById(R.id.right);
			final ImageView leftGrayview = (ImageView)findViewById(R.id.leftGray);
			final ImageView rightGrayview = (ImageView)findViewById(R.id.rightGray);
			
			// A one-day line hides all four arrows, since there is nothing to page.
			if (totalDayNum == 1){
				rightView.setVisibility(View.GONE);
				rightGrayview.setVisibility(View.GONE);
				leftGrayview.setVisibility(View.GONE);
				leftView.setVisibility(View.GONE);
			}else{

				// Traced with totalDayNum 3: on day 1 the active right and gray left arrows show;
				// on day 2 both active arrows show; on day 3 the active left and gray right arrows
				// show. Views not touched keep their earlier visibility.
				if (newDayNum < totalDayNum){
					// 右翻按钮显示
					rightView.setVisibility(View.VISIBLE);
					rightGrayview.setVisibility(View.GONE);
				}
				if (newDayNum > 1){
					// 左翻按钮显示
					leftGrayview.setVisibility(View.GONE);
					leftView.setVisibility(View.VISIBLE);
				}
				if (newDayNum == totalDayNum){
					rightView.setVisibility(View.GONE);
					rightGrayview.setVisibility(View.VISIBLE);
				}
				if (newDayNum == 1){
					leftGrayview.setVisibility(View.VISIBLE);
					leftView.setVisibility(View.GONE);
				}
				// 设置左翻按钮的点击事件
				leftView.setOnClickListener(new LRClickListener("left"));
				// 设置右翻按钮的点击事件
				rightView.setOnClickListener(new LRClickListener("right"));
				// setAlpha(int) takes 0 to 255, so 150 leaves the active arrows partly
				// transparent.
				leftView.setAlpha(150);
				rightView.setAlpha(150);
			}
		}else{
			// 显示错误信息
			Toast.makeText(LineDetailTwoActivity.this, R.string.no_matchcondition_data,
				Toast.LENGTH_SHORT).show();
			showIsNotNetworkDialog(LineDetailTwoActivity.this);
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
				// An empty userId leads to the login screen with empty object ids; otherwise the
				// feedback screen opens with the line name.
				if(userId.equals("")){
					// 调用网络判断方法
					if (isNetworkAvailable(LineDetailTwoActivity.this)) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("obj", "LineDetailTabActivity");
						bundle.putString("idobject", "");
						bundle.putString("idobjtype", "");
						bundle.putStringArray("dataArray",new String[1]);
						intent.putExtras(bundle);
						intent.setClass(LineDetailTwoActivity.this,MoreLoginActivity.class);
						startActivity(intent);
					}else{
						showIsNotNetworkDialog(LineDetailTwoActivity.this);
					}				
				}else{
					// 调用网络判断方法
					if (isNetworkAvailable(LineDetailTwoActivity.this)) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("obj", "LineDetailTabActivity");
						bundle.putString("strestname", name!=null?name:"");
						intent.putExtras(bundle);
						intent.setClass(LineDetailTwoActivity.this,MoreFeedBackActivity.class);
						startActivity(intent);
					}else{
						showIsNotNetworkDialog(LineDetailTwoActivity.this);
					}
				}	
			}
		});
	}
	
	/**
	 * 						左跳右跳的按钮事件处理
	 * 
	 */
	private class LRClickListener implements View.OnClickListener{
		/**
		 * Only "left" pages back; any other value pages forward.
		 */
		String direction = "";
		public LRClickListener(String direction){
			this.direction = direction;
		}
		@Override
		public void onClick(View v){
			if (direction.equals("left")){				
				// Bound check: clicking at day 1 (left) or at totalDayNum (right) changes nothing
				// and does not reload.
				if (newDayNum > 1){
					newDayNum = newDayNum - 1;
					// Reloading fetches and shows the new day's data and resets the arrows for it.
					loadLayout();
				}
			}else{				
				if (newDayNum < totalDayNum){
					newDayNum = newDayNum + 1;
					loadLayout();
				}
			}

		}
	}
}
