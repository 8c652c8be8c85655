/*
 * Shows the top-list categories grouped under parent headings, and each child row opens its own
 * ranked list. onCreate shows the progress dialog, sets the title from the "title" extra and calls
 * initview. initview starts a worker thread that fills dataList from getLocalDataList2 and then
 * sends a "Top"/"viewTop" request through conMinaServer. The reply reaches a Handler on the UI
 * thread, which builds the views with setData and dismisses the dialog. Tapping a child row starts
 * MainActivity with the extras that TopTypeActivity reads.
 */
package vietnam.unicom.activity;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import vietnam.unicom.util.KeyValueBean;

/**
 * Top info access
 */
public class TopActivity extends CommonActivity {

	/**
	 * Written by the worker thread and read by the UI-thread handler; null means neither the local
	 * read nor the reply has supplied rows yet.
	 */
	private List<Map<String, Object>> dataList = null;

	/**
	 * Whenever the activity is created, do the following
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// This is a JVM-wide networking setting that makes lookups prefer IPv4 addresses. It is
		// set before any request thread starts.
		System.setProperty("java.net.preferIPv6Addresses", "false");
		showPD(this);
		super.onCreate(savedInstanceState);
		// Android only accepts requestWindowFeature before setContentView, so these two calls must
		// stay in this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.top_page);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		Bundle bundle = getIntent().getExtras();
		TextView t1 = (TextView) findViewById(R.id.t1);
		// The starting intent must carry extras. A null bundle would throw here.
		t1.setText(bundle.getString("title"));
		titleButtonManage(this, true, false, "");
		initview();

	}

	/**
	 * init
	 */
	private void initview() {

		// The no-argument Handler binds to the looper of the thread that creates it, which is the
		// UI thread here, so handleMessage may touch views.
		final Handler msgHandle = new Handler() {
			
			public void handleMessage(Message msg) {
				// A non-null list from the local read takes priority; only when that gave null is
				// the list taken from the server message.
				if (dataList == null) {
					dataList = getMinaDataList(msg);
				}
				setData();
				progress.dismiss();
				super.handleMessage(msg);
			}

		};
		// The local read and the server call both run off the UI thread; the handler receives the
		// result.
		new Thread() {
			
			public void run() {
				List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
				listparam.add(getIdSource());
				listparam.add(getIdlangid());
				listparam.add(getIdcity());
				dataList = getLocalDataList2("Top", "viewTop", listparam);
				conMinaServer("Top", "viewTop", listparam, msgHandle);
			}
		}.start();

	}

	/**
	 * data display
	 */
	private void setData() {
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainView);
		LayoutInflater mInflater = getLayoutInflater();
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout itemLayout = null;
		if (!isListEmpty(dataList)) {
			// getKeyList supplies the distinct stparentname values; each value becomes one headed
			// group box.
			List<String> keyList = getKeyList(dataList, "stparentname");
			for (int i = 0; i < keyList.size(); i++) {
				LinearLayout topTypeBigLayout = (LinearLayout) mInflater.inflate(R.layout.common_typeb_item, null);
				TextView typebNameView = (TextView) topTypeBigLayout.findViewById(R.id.top_typeb_name_id);
				typebNameView.setText(keyList.get(i));
				int index = 0;
				for (Map<String, Object> map : dataList) {
					// Rows are matched to the group by equal stparentname, so a row appears only
					// under its own heading.
					if (map.get("stparentname").equals(keyList.get(i))) {
						itemLayout = (LinearLayout) mInflater.inflate(R.layout.common_types_item, null);
						// The same params object is also used when the group box is added, so
						// every row and every group gets the half-dip top margin.
						params.topMargin = dipTopx(this, 0.5);
						TextView typesView = (TextView) itemLayout.findViewById(R.id.name);
						typesView.setText((String) map.get("stchildname"));
						topTypeBigLayout.addView(itemLayout, params);
						// The first row of a group gets the top style and every later row the
						// center style; the last row is restyled after the loop.
						if (index == 0) {
							itemLayout.setBackgroundDrawable(getResources().getDrawable(R.layout.style_commonitem_top));
						} else {
							itemLayout.setBackgroundDrawable(getResources().getDrawable(R.layout.style_commonitem_center));
						}
						index++;
						itemLayout.setOnClickListener(new ItemClickListener((String) map.get("idtoprecommend"),(String) map.get("stchildname")));
					}
				}
				// Example: a group with three rows ends top, center, bottom, while a group with
				// one row ends with the single "one" style instead of top.
				if (index == 1) {
					itemLayout.setBackgroundDrawable(getResources().getDrawable(R.layout.style_commonitem_one));
				} else {
					itemLayout.setBackgroundDrawable(getResources().getDrawable(R.layout.style_commonitem_bottom));
				}
				mainLayout.addView(topTypeBigLayout, params);
			}
		} else {
			// An empty or null list shows a toast and the no-network dialog instead of any groups.
			Toast.makeText(this, R.string.no_data, Toast.LENGTH_SHORT).show();
			showIsNotNetworkDialog(this);
		}
	}

	/**
	 * Add the event listener for item
	 *
	 */
	private class ItemClickListener implements OnClickListener {

		private String idtoprecommend = "";
		private String title = "";

		private ItemClickListener(String idtoprecommend,String title) {
			this.idtoprecommend = idtoprecommend;
			this.title = title;

		}

		public void onClick(View v) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("idtoprecommend", idtoprecommend);
			bundle.putString("title", title);
			// "obj" names the screen MainActivity should show; TopTypeActivity reads
			// "idtoprecommend" and "title" from this bundle.
			bundle.putString("obj", "TopTypeActivity");
			intent.putExtras(bundle);
			intent.setClass(TopActivity.this, MainActivity.class);
			startActivity(intent);

		}
	}
}
