/*
 * Shows the first detail tab of one trip line inside a LineDetailTabActivity parent. loadLayout
 * sends the "idtravalline" from the extras in a "viewProIntro" request on a worker thread; its
 * Handler fills dataList, calls setData and dismisses the progress dialog. setData fills the text
 * views, writes the phone number, line name and day count into the parent's fields, starts loadPic
 * and wires the call, share and feedback buttons. loadPic downloads the image on a worker thread
 * only when filePathName gives no local path, then decodes the file on the UI thread and hides the
 * spinner.
 */
package vietnam.unicom.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import vietnam.unicom.util.KeyValueBean;

public class LineDetailOneActivity extends CommonActivity {
	private List<Map<String, Object>> dataList = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.line_detail_one_page);
		loadLayout();
	}

	private void loadPic(final String picUrl) {
		final RelativeLayout bar = (RelativeLayout) findViewById(R.id.loadingId);
		final ImageView iv = (ImageView) findViewById(R.id.stsignpathId);
		final Handler picHandle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				Bitmap  bmp = BitmapFactory.decodeFile(filePathName(picUrl), options);
				iv.setImageBitmap(bmp);
				bar.setVisibility(View.GONE);
				super.handleMessage(msg);
			}

		};
		new Thread() {
			@Override
			public void run() {
				// Downloads only when no local path exists; the message is sent either way, so the
				// Handler always tries to decode.
				if(filePathName(picUrl) == null){
					downLoadImg(picUrl);
				}
				Message msg = new Message();
				picHandle.sendMessage(msg);
			}
		}.start();
	}

	public void loadLayout() {
		showPD(this);
		// Final so the worker thread can read "idtravalline" from it.
		final Bundle bundle = getIntent().getExtras();
		final Handler msgHandle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A list already set from local data by the worker thread takes precedence over
				// the reply message.
				if (dataList == null) {
					dataList = getMinaDataList(msg);
				}
				setData();
				progress.dismiss();
				super.handleMessage(msg);
			}

		};
		new Thread() {
			@Override
			public void run() {
				List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
				listparam.add(getIdSource());
				listparam.add(getIdlangid());
				listparam.add(getIdcity());
				listparam.add(getParam("idtravalline",
						bundle.getString("idtravalline")));
				dataList = getLocalDataList2("Tripline", "viewProIntro",
						listparam);
				conMinaServer("Tripline", "viewProIntro", listparam, msgHandle);
			}
		}.start();
	}

	private void setData() {
		final Map<String, Object> data;
		String sttravalline = null;
		// With no data a toast and network dialog appear, but the share and feedback buttons are
		// still wired below.
		if (isListEmpty(dataList) || dataList.size() <= 0) {
			Toast.makeText(this, R.string.no_matchcondition_data,
					Toast.LENGTH_SHORT).show();
			showIsNotNetworkDialog(this);
		} else {
			data = dataList.get(0);
			TextView stlinefeaturyTv = (TextView) findViewById(R.id.stlinefeatury);
			stlinefeaturyTv.setText((String) data.get("stlinefeatury"));
			TextView stfeeincludeTv = (TextView) findViewById(R.id.stfeeinclude);
			stfeeincludeTv.setText((String) data.get("stfeeinclude"));

			final Button phonenumBtn = (Button) findViewById(R.id.phonenum);
			final String telNum = (String) data.get("phonenum");
			// Swaps "_si" for "_mi" in the image path, as LineActivity does before opening this
			// screen.
			String picUrl = ((String)data.get("stsignpath1")).replace("_si", "_mi");
			sttravalline = (String) data.get("sttravalline");
			loadPic(picUrl);
			// The cast requires the parent to be LineDetailTabActivity; its phonenum, title view
			// and id_days are filled from this row.
			LineDetailTabActivity ldta = (LineDetailTabActivity) getParent();
			ldta.phonenum = telNum;
			ldta.tripnameTv.setText((String)data.get("sttravalline"));
			ldta.id_days = (String)data.get("smlinedays");
			// The call button gets a listener only for a non-empty number; otherwise it stays
			// inert and a toast reports the error.
			if (telNum != null && telNum.length() > 0) {
				phonenumBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Passes the number, the literal "5" and the line id of the same row.
						showTelDialog(telNum, "5",
								(String) data.get("idtravalline"));
					}
				});
			} else {
				Toast.makeText(this, R.string.error_tel, Toast.LENGTH_SHORT)
						.show();
			}
		}
		Button shareBtn = (Button) findViewById(R.id.share);
		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu();
			}
		});
		// Null when no data arrived; the logged-in branch then sends an empty "strestname".
		final  String name=sttravalline;
		Button feedBackBtn = (Button) findViewById(R.id.feedback);
		feedBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//判断登录状态
				if (userId.equals("")) {
					//如果未登录，判断网络状态
					if(isNetworkAvailable(LineDetailOneActivity.this)){
						//如果有网引入登录界面
						Intent intent = new Intent();
						// The login screen gets "obj" naming the tab screen, empty object id and
						// type, and a one-element array holding null.
						Bundle bundle = new Bundle();						
						bundle.putString("obj","LineDetailTabActivity");
						bundle.putString("idobject","");//点评对象id
						bundle.putString("idobjtype","");
						bundle.putStringArray("dataArray", new String[1]);						
						intent.putExtras(bundle);
						intent.setClass(LineDetailOneActivity.this, MoreLoginActivity.class);
						startActivity(intent);
					}else{
						//如果无网络，网络提示框提醒
						showIsNotNetworkDialog(LineDetailOneActivity.this);
					}
				}else{
					//如果已登录，判断网络状态
					if(isNetworkAvailable(LineDetailOneActivity.this)){
						//如果有网络，进入添加界面
						Intent intent = new Intent();
						// Only the screen name and the line name go to MoreFeedBackActivity.
						Bundle bundle = new Bundle();						
						bundle.putString("obj","LineDetailTabActivity");
						bundle.putString("strestname", name!=null?name:"");
						intent.putExtras(bundle);
						intent.setClass(LineDetailOneActivity.this, MoreFeedBackActivity.class);
						startActivity(intent);
					}else{
						//如果无网络，网络提示框提醒
						showIsNotNetworkDialog(LineDetailOneActivity.this);
					}
				}
			}
		});//end of feedBackListener
	}
}
