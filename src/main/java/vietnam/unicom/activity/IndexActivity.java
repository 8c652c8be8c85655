/*
 * Hosts the home screen inside a MainActivity parent: seven text links each start a new
 * MainActivity whose bundle carries a title from R.array.indexArr and an "obj" string naming the
 * screen to show. Only when the parent's tagIndx is 0, onCreate also runs a version check: a
 * worker thread builds the request parameters, takes any local list, then asks the server with a
 * Handler. The Handler passes the first row's "clientversion" and "updateurl" to
 * VsersionAutoUpdate. Back (first press, not repeats) exits the app.
 */
package vietnam.unicom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import vietnam.unicom.util.KeyValueBean;
import vietnam.unicom.util.VsersionAutoUpdate;

public class IndexActivity extends CommonActivity {
	/**
	 * Static, so it outlives this instance: it sets the public square link's background in
	 * loadLayout, and when it equals R.drawable.mysquare a click opens
	 * PublicSquareMySquareActivity instead of PublicSquareActivity.
	 */
	static public int publicSquareButtonStyle = R.drawable.publicsquare;
	private TextView publicsquarebutton;
	/**
	 * Assigned only when the public square link is clicked, giving other code a static handle to
	 * this instance.
	 */
	public static IndexActivity theActivity;

	/**
	 * Written by the worker thread from local data and, only if that left it null, by the Handler
	 * from the reply message.
	 */
	List<Map<String, Object>> dataList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadLayout();
		// The cast requires this activity to be hosted in a MainActivity; any other parent throws
		// ClassCastException.
		MainActivity ma = (MainActivity) getParent();
		if (ma.tagIndx == 0) {
			// Created on the main thread, so handleMessage runs on the UI thread even though the
			// request runs on the worker thread below.
			final Handler msgHandle = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (dataList == null) {
						dataList = getMinaDataList(msg);
					}
					// Reads only row 0; an empty list or a null first row skips the update check.
					if(!isListEmpty(dataList) &&dataList.get(0)!=null){
						new VsersionAutoUpdate(IndexActivity.this,(String) dataList.get(0).get("clientversion"),(String) dataList.get(0).get("updateurl"));
					}
					super.handleMessage(msg);
				}

			};

			new Thread() {
				@Override
				public void run() {
					List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
					listparam.add(getIdSource());
					// The package name is sent as the "deviceurl" parameter.
					listparam.add(getParam("deviceurl", getPackageName()));
					dataList = getLocalDataList2("VsersionControl",
							"viewVersion", listparam);
					conMinaServer("VsersionControl", "viewVersion", listparam,
							msgHandle);
				}
			}.start();
		}
	}

	public void loadLayout() {
		Log.d("indexload", "indexloaded" + this);
		setContentView(R.layout.index_page);
		TextView tv = (TextView) findViewById(R.id.t1);
		tv.setText(getResources().getString(R.string.indexinfo));

		TextView phb = (TextView) findViewById(R.id.indexlink_topInPage);
		// Each index must match both its position in R.array.indexArr and its branch in
		// ItemClickListener.onClick.
		View.OnClickListener phbListener = new ItemClickListener(0);
		phb.setOnClickListener(phbListener);

		TextView publicsquarel = (TextView) findViewById(R.id.indexlink_publicsquare);
		publicsquarel.setBackgroundResource(publicSquareButtonStyle);
		publicsquarebutton = publicsquarel;
		View.OnClickListener psListener = new ItemClickListener(1);
		publicsquarel.setOnClickListener(psListener);

		TextView bbs = (TextView) findViewById(R.id.indexlink_bbs);
		View.OnClickListener bbsListener = new ItemClickListener(2);
		bbs.setOnClickListener(bbsListener);

		TextView line = (TextView) findViewById(R.id.indexlink_line);
		View.OnClickListener lineListener = new ItemClickListener(3);
		line.setOnClickListener(lineListener);

		TextView publicStore = (TextView) findViewById(R.id.indexlink_publicstore);
		View.OnClickListener publicStoreListener = new ItemClickListener(4);
		publicStore.setOnClickListener(publicStoreListener);

		TextView notice = (TextView) findViewById(R.id.indexlink_notice);
		View.OnClickListener noticeListener = new ItemClickListener(5);
		notice.setOnClickListener(noticeListener);

		TextView buymore = (TextView) findViewById(R.id.indexlink_buymore);
		View.OnClickListener bmListener = new ItemClickListener(6);
		buymore.setOnClickListener(bmListener);
	}

	/**
	 * Turns a link index into a bundle; indices 0 to 5 each have a branch, and any other index
	 * falls through to MoreProductsActivity.
	 */
	private class ItemClickListener implements View.OnClickListener {

		private int index = 0;

		private ItemClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("title",
					getResources().getStringArray(R.array.indexArr)[index]);
			if (index == 0) {
				bundle.putString("obj", "TopActivity");
			} else if (index == 1) {
				if (publicSquareButtonStyle == R.drawable.mysquare) {
					bundle.putString("obj", "PublicSquareMySquareActivity");
				} else {
					bundle.putString("obj", "PublicSquareActivity");
				}
				theActivity = IndexActivity.this;
			} else if (index == 2) {
				bundle.putString("obj", "BBSPostListActivity");
			} else if (index == 3) {
				bundle.putString("obj", "LineActivity");
			} else if (index == 4) {
				bundle.putString("obj", "PublicStoreListActivity");
			} else if (index == 5) {
				bundle.putString("obj", "NoticeActivity");
			} else {
				bundle.putString("obj", "MoreProductsActivity");
			}
			intent.putExtras(bundle);
			intent.setClass(IndexActivity.this, MainActivity.class);
			startActivity(intent);
		}
	}

	// 监听Back键按下事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking repeat count 0 means holding Back calls exitApp once; every other key returns
		// false and is left unhandled here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			exitApp();// 退出应用
			return true;
		}
		return false;
	}

	public TextView getPublicsquarebutton() {
		return publicsquarebutton;
	}

	public void setPublicsquarebutton(TextView publicsquarebutton) {
		this.publicsquarebutton = publicsquarebutton;
	}

}
