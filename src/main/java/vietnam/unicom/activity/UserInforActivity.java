/*
 * Shows one user's profile with a follow or unfollow title button and that user's recent activity
 * list. onCreate picks the shown user from the "attuserid" extra and falls back to the signed-in
 * userId. initview starts a worker that loads a local list and then sends
 * "UserManager"/"viewUserPage". The UI-thread handler sets the title button from the "num" flag
 * and builds the id, nickname and activity rows. attuser and cancelattuser send "addAttUser" and
 * "dropAttUser" the same way, and their handlers swap the button between AddClicked and
 * DropClicked. A row tap opens a detail screen, a post screen or the full activity list through
 * MainActivity.
 */
package vietnam.unicom.activity;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import vietnam.unicom.dialogs.UserInfoDialog;
import vietnam.unicom.util.KeyValueBean;

/**
 * User info access
 */
public class UserInforActivity extends CommonActivity {

	private List<Map<String, Object>> dataList = null;
	private String uid = "";
	private String unicename = "";
	// 0 is not be attention,1 is be attentionned
	private String attflag = "0";
	/**
	 * The inner handlers and listeners use this reference to reach the activity.
	 */
	private UserInforActivity context = this;
	/**
	 * The user this screen shows, set in onCreate; each open copy of the screen keeps its own.
	 */
	private String attuserId = "";
	/**
	 * Kept so that row clicks can read the "fIndx" value this screen was opened with.
	 */
	private Bundle theBundle;
	/**
	 * Whenever the activity is created, do the following
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.setProperty("java.net.preferIPv6Addresses", "false");
		showPD(this);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userinfor_page);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		Bundle bundle = getIntent().getExtras();
		theBundle = bundle;
		TextView t1 = (TextView) findViewById(R.id.t1);
		t1.setText(R.string.titleUserInfo);
		String auid = bundle.getString("attuserid");
		// A missing or empty extra means the signed-in user's own page is shown.
		if (auid != null && !"".equals(auid)) {
			attuserId = auid;
		} else {
			attuserId = userId;
		}
		initview();

	}

	/**
	 * attention the user
	 */
	private void attuser() {
		final Handler msgHandle = new Handler() {
			public void handleMessage(Message msg) {
				// Reply codes: "0" is failure, "2" means already followed, and any other value
				// counts as success.
				String resp = getSingleValueFromResponse(msg, "addAttUserFlag");
				if("0".equals(resp)) {
					Toast.makeText(context, R.string.toastAttentionUserFailure, Toast.LENGTH_SHORT).show();
				} else if("2".equals(resp)) {
					Toast.makeText(context, R.string.toastAttentionUserAlready, Toast.LENGTH_SHORT).show();
				} else {
					// On success the title button switches to unfollow, so the next tap calls
					// cancelattuser.
					titleButtonManage(context, true, true,R.string.titleButtonDropAttentionUser,new DropClicked());
					Toast.makeText(context, R.string.toastAttentionUserSuccess, Toast.LENGTH_SHORT).show();
				}
				progress.dismiss();
				super.handleMessage(msg);
			}
		};
		new Thread() {
			public void run() {
				List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
				listparam.add(getIdSource());
				listparam.add(getIdlangid());
				listparam.add(getIdcity());
				// Both the signed-in user's id and the shown user's id are sent; the server call
				// uses the same five parameters for follow, unfollow and page load.
				listparam.add(getParam("id", userId));
				listparam.add(getParam("attuserid", attuserId));
				conMinaServer2("UserManager", "addAttUser", listparam,msgHandle);
			}
		}.start();
	}

	/**
	 * cancel to attention the user
	 */
	private void cancelattuser() {
		final Handler msgHandle = new Handler() {
			public void handleMessage(Message msg) {
				String resp = getSingleValueFromResponse(msg, "dropAttUserFlag");
				// Only "0" counts as failure; any other reply switches the button back to follow.
				if ("0".equals(resp)) {
					Toast.makeText(context, R.string.toastCancelAttentionUserFailure, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, R.string.toastCancelAttentionUserSuccess, Toast.LENGTH_SHORT).show();
					titleButtonManage(context, true, true, R.string.titleButtonAttentionUser, new AddClicked());
				}
				progress.dismiss();
				super.handleMessage(msg);
			}
		};
		new Thread() {
			public void run() {
				List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
				listparam.add(getIdSource());
				listparam.add(getIdlangid());
				listparam.add(getIdcity());
				listparam.add(getParam("id", userId));
				listparam.add(getParam("attuserid", attuserId));
				conMinaServer2("UserManager", "dropAttUser", listparam,msgHandle);
			}
		}.start();

	}

	/**
	 * init
	 */
	private void initview() {
		final Handler msgHandle = new Handler() {
			public void handleMessage(Message msg) {
				// The follow flag comes from getDataXml rather than from msg. "0" shows the follow
				// button, and any other value, including null, shows unfollow.
				attflag = context.getSingleValueFromResponse(context.getDataXml(),"num");
				if (dataList == null) {
					// As in the other screens, a list from the local read wins and the reply fills
					// dataList only when that read gave null.
					dataList = getMinaDataList(msg);
				}
				Log.d("attflag", " " + attflag);
				if ("0".equals(attflag)) {
					context.titleButtonManage(context, true, true,R.string.titleButtonAttentionUser, new AddClicked());
				} else {
					context.titleButtonManage(context, true, true,R.string.titleButtonDropAttentionUser, new DropClicked());
				}
				setData(msg);
				progress.dismiss();
				super.handleMessage(msg);
			}
		};
		new Thread() {
			public void run() {
				List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
				listparam.add(getIdSource());
				listparam.add(getIdlangid());
				listparam.add(getIdcity());
				listparam.add(getParam("id", userId));
				listparam.add(getParam("attuserid", attuserId));
				// The local list is loaded before the request is sent, so the handler can see it
				// by the time the reply arrives.
				dataList = getLocalDataList2("UserManager", "viewUserPage",listparam);
				conMinaServer2("UserManager", "viewUserPage", listparam,msgHandle);
			}
		}.start();

	}

	/**
	 * Data display
	 */
	private void setData(Message msg) {
		TextView uidv = (TextView) findViewById(R.id.stuid);
		TextView unicenamev = (TextView) findViewById(R.id.stunicename);
		// The id and nickname are read from the message first; getDataXml is used only for a value
		// that comes back empty.
		uid = getSingleValueFromResponse(msg, "id");
		unicename = getSingleValueFromResponse(msg, "usernicename");
		if (isEmpty(uid)) {
			uid = getSingleValueFromResponse(getDataXml(), "id");
		}
		if (isEmpty(unicename)) {
			unicename = getSingleValueFromResponse(getDataXml(), "usernicename");
		}
		// The id is shown in the form returned by getPaddedUId rather than as it was received.
		uidv.setText(getPaddedUId(uid));
		unicenamev.setText(unicename);
		setData();
	}
	
	private void setData() {
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainView);
		LayoutInflater mInflater = getLayoutInflater();
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout topTypeBigLayout = (LinearLayout) mInflater.inflate(R.layout.common_typeb_item, null);
		TextView typebNameView = (TextView) topTypeBigLayout.findViewById(R.id.top_typeb_name_id);
		typebNameView.setText(R.string.recentActivity);
		int index = 0;
		// A reply with no list leaves dataList null; it is shown as an empty one.
		if (dataList == null) {
			dataList = new ArrayList<Map<String, Object>>();
		}
		// Each activity row joins the date, the action name, an optional bracketed place name and
		// the comment into one text line.
		for (Map<String, Object> map : dataList) {
			String methodtype = (String) map.get("methodtype");
			String idobjtype = (String) map.get("idobjtype");
			String idobject = (String) map.get("idobject");
			String stcomment = (String) map.get("stcomment");
			String stvpname = (String) map.get("stvpname");
			String dtdate = (String) map.get("dtdate");
			String stvpimage = (String) map.get("stvpimage");
			String[] methodTypes = getResources().getStringArray(R.array.methodTypeArr);
			// methodtype is a 1-based index into methodTypeArr, so "1" picks element 0 and "3"
			// picks element 2. A value outside the array's range would throw here.
			methodtype = methodTypes[(Integer.valueOf(methodtype).intValue() - 1)];
			if(stvpname != null && !"".equals(stvpname)) {
				// Example: "Cafe" becomes "[Cafe]:", which is placed directly before the comment;
				// an empty or null name adds nothing.
				stvpname = "[" + stvpname + "]:";
			} else {
				stvpname = "";
			}
			String information = dtdate + " " + methodtype + " " + stvpname + stcomment;
			LinearLayout itemLayout = (LinearLayout) mInflater.inflate(R.layout.userinfor_item, null);
			params.topMargin = dipTopx(context, 0.5);
			TextView typesView = (TextView) itemLayout.findViewById(R.id.name);
			typesView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			typesView.setText(information);
			// The first row gets the top style and every later one the center style; the closing
			// row added after the loop supplies the bottom.
			if (index == 0) {
				itemLayout.setBackgroundDrawable(getResources().getDrawable(R.layout.style_commonitem_top));
			} else {
				itemLayout.setBackgroundDrawable(getResources().getDrawable(R.layout.style_commonitem_center));
			}
			index++;
			// Every row gets its own listener that holds that row's map, which decides where the
			// click leads.
			ItemClickListener thelistener = new ItemClickListener(
					"activity");
			thelistener.setData(map);
			itemLayout.setOnClickListener(thelistener);
			topTypeBigLayout.addView(itemLayout, params);
		}
		// A non-empty list ends with a "more" row that has the bottom style and opens the full
		// activity list.
		if (!isListEmpty(dataList)) {
			LinearLayout itemLayout = (LinearLayout) mInflater.inflate(R.layout.userinfor_item, null);
			params.topMargin = dipTopx(context, 0.5);
			TextView typesView = (TextView) itemLayout.findViewById(R.id.name);
			typesView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			typesView.setText(R.string.moreActivity);
			typesView.setGravity(Gravity.RIGHT);
			itemLayout.setBackgroundDrawable(getResources().getDrawable(R.layout.style_commonitem_bottom));
			topTypeBigLayout.addView(itemLayout, params);
			mainLayout.addView(topTypeBigLayout, params);
			itemLayout.setOnClickListener(new ItemClickListener("more"));
		} else {
			// An empty list gets one single-style row with the no-news text. Its link icon is
			// hidden and it has no click listener.
			LinearLayout itemLayout = (LinearLayout) mInflater.inflate(R.layout.userinfor_item, null);
			params.topMargin = dipTopx(context, 0.5);
			TextView typesView = (TextView) itemLayout.findViewById(R.id.name);
			typesView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			typesView.setText(R.string.textNoNewInfos);
			typesView.setGravity(Gravity.RIGHT);
			itemLayout.findViewById(R.id.link).setVisibility(View.INVISIBLE);
			itemLayout.setBackgroundDrawable(getResources().getDrawable(R.layout.style_commonitem_one));
			topTypeBigLayout.addView(itemLayout, params);
			mainLayout.addView(topTypeBigLayout, params);
		}
	}

	/**
	 * Add the event listener
	 *
	 */
	private class AddClicked implements OnClickListener {
		public void onClick(View v) {
			// Following needs a signed-in user and is refused for one's own page; only then is
			// attuser called.
			if (!isEmpty(userId)) {
				if (userId.equals(attuserId)) {
					Toast.makeText(context, R.string.toastAttentionSelfIsNotAnOption, Toast.LENGTH_SHORT).show();
				} else {
					attuser();
				}
			} else {
				Toast.makeText(context, R.string.login, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class DropClicked implements OnClickListener {
		/**
		 * Unfollowing sends the request without the sign-in and self checks that AddClicked makes.
		 */
		public void onClick(View v) {
			cancelattuser();
		}
	}

	/**
	 * Add the event listener for item
	 *
	 */
	private class ItemClickListener implements OnClickListener {

		private String type = "";
		private Map<String, Object> data = null;

		private ItemClickListener(String type) {
			this.type = type;
		}

		public void onClick(final View v) {
			int idx = 0;
			if(theBundle != null) {
				// The tab index this screen was opened with is passed on, as "fIndx" for the list
				// screen and as "tagIndx" for detail screens.
				idx = theBundle.getInt("fIndx");
			}
			if ("more".equals(type)) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				boolean loggedOut = "".equals(CommonActivity.userId);
				if (loggedOut) {
					String userId = CommonActivity.userId;
				}
				bundle.putString("attuserid", attuserId);
				bundle.putString("obj", "UserInforListActivity");
				bundle.putInt("fIndx", idx);
				intent.putExtras(bundle);
				intent.setClass(context, MainActivity.class);
				startActivity(intent);
				// The more path closes this screen after starting the list screen; the row paths
				// leave it open.
				UserInforActivity.this.finish();
			} else {
				// Action types "1" and "2" open a detail screen for the object; every other type
				// opens the post screen using the object id as the parent post.
				if ("1".equals(data.get("methodtype")) || "2".equals(data.get("methodtype"))){
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("tagIndx", idx);
					bundle.putString("obj", "DetailActivity");
					bundle.putString("idobject", (String) data.get("idobject"));
					bundle.putString("idobjtype", (String) data.get("idobjtype"));
					bundle.putStringArray("dataArray", getIdobjectArr(dataList));
					intent.putExtras(bundle);
					intent.setClass(UserInforActivity.this, MainActivity.class);
					// With CLEAR_TOP, any screens above an existing MainActivity in the task are
					// removed and the intent is delivered to it.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("tagIndx", idx);
					bundle.putString("obj", "BBSPostDetailActivity");
					bundle.putString("postparentid", (String) data.get("idobject"));
					bundle.putString("postuserid", (String) data.get("iduser"));
					bundle.putStringArray("dataArray", getIdobjectArr(dataList));
					intent.putExtras(bundle);
					intent.setClass(UserInforActivity.this, MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				// After a row click, the profile dialog activity is also closed if one is open,
				// and the static reference is cleared.
				if (UserInfoDialog.currentObj != null) {
					UserInfoDialog.currentObj.finish();
					UserInfoDialog.currentObj = null;
				}
			}
		}

		public Map<String, Object> getData() {
			return data;
		}

		public void setData(Map<String, Object> data) {
			this.data = data;
		}
	}
}
