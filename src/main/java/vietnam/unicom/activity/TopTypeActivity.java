/*
 * Shows the ranked entries of one top-list category, chosen by the "idtoprecommend" extra.
 * initview sets the title and starts a worker thread that fills dataList from getLocalDataList2
 * and sends a "Top"/"viewTopList" request. The UI-thread handler keeps the local list when there
 * is one and otherwise takes the list from the reply. setData then adds a rank badge to the first
 * ten rows and binds them to a ListView. A row tap opens the entry's detail screen through
 * MainActivity.
 */
package vietnam.unicom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vietnam.unicom.async.MySimpleAdapter;
import vietnam.unicom.util.KeyValueBean;

/**
 * Top info type access
 */
public class TopTypeActivity extends CommonActivity {

	private List<Map<String, Object>> dataList = null;

	/**
	 * Whenever the activity is created, do the following
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		System.setProperty("java.net.preferIPv6Addresses", "false");
		showPD(this);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.toptype_page);
		initview();

	}

	/**
	 * init
	 */
	private void initview() {
		Bundle bundle = getIntent().getExtras();
		TextView t1 = (TextView) findViewById(R.id.t1);
		t1.setText(bundle.getString("title"));
		titleButtonManage(this, true, false, "");
		// Declared final so the worker thread's anonymous class can capture it.
		final String idtoprecommend = bundle.getString("idtoprecommend");
		final Handler msgHandle = new Handler() {
			
			public void handleMessage(Message msg) {
				// Rows from the local read are kept; the reply's list is used only when that read
				// returned null.
				if (dataList == null) {
					dataList = getMinaDataList(msg);
				}
				setData();
				progress.dismiss();
				super.handleMessage(msg);
			}

		};
		new Thread() {
			
			public void run() {
				List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
				// The category id is sent first, ahead of the common source, language and city
				// parameters.
				listparam.add(getParam("idtoprecommend", idtoprecommend));
				listparam.add(getIdSource());
				listparam.add(getIdlangid());
				listparam.add(getIdcity());
				dataList = getLocalDataList2("Top", "viewTopList", listparam);
				conMinaServer("Top", "viewTopList", listparam, msgHandle);
			}
		}.start();

	}

	/**
	 * data display
	 */
	private void setData() {
		if (!isListEmpty(dataList)) {
			// Rank badges for positions 1 to 10; rows past the tenth get no badge.
			int[] imgArr = { R.drawable.list_1, R.drawable.list_2, R.drawable.list_3, R.drawable.list_4, R.drawable.list_5, R.drawable.list_6, R.drawable.list_7, R.drawable.list_8, R.drawable.list_9, R.drawable.list_10 };
			int idx = 0;
			// Badges go into the row maps themselves under "topnum", so the adapter binds them
			// like any other field.
			for (Map<String, Object> map : dataList) {
				if (idx < imgArr.length)
					map.put("topnum", imgArr[idx]);
				idx++;
			}
			ListView listView = (ListView) findViewById(R.id.common_list_id);
			// Each key in the from-array fills the view id at the same position, for example
			// "storename" fills R.id.name and "smgeneralstar" fills R.id.rb.
			MySimpleAdapter adapter = new MySimpleAdapter(this, dataList, R.layout.common_list_item, new String[] { "img", "topnum", "storename", "smgeneralstar", "address" }, new int[] { R.id.img, R.id.topnum, R.id.name, R.id.rb,R.id.address }, 10);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new ItemClickListener());
		} else {
			// With no rows, a toast and the no-network dialog are shown and no adapter is set.
			Toast.makeText(this, R.string.no_data, Toast.LENGTH_SHORT).show();
			showIsNotNetworkDialog(this);
		}
	}

	/**
	 * Add the event listener for item
	 *
	 */
	private class ItemClickListener implements OnItemClickListener {
		
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ListView listView = (ListView) parent;
			// The item at the position is the row map from dataList that the adapter was given.
			HashMap<String, String> data = (HashMap<String, String>) listView.getItemAtPosition(position);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("idobject", data.get("idobject"));
			bundle.putString("idobjtype", data.get("idobjtype"));
			// The ids of all rows are passed along with the chosen one, so the detail screen
			// receives the whole list.
			bundle.putStringArray("dataArray", getIdobjectArr(dataList));
			bundle.putString("obj", "DetailActivity");
			// A tab index of 0 is always sent from this screen.
			bundle.putInt("tagIndx", 0);
			intent.putExtras(bundle);
			intent.setClass(TopTypeActivity.this, MainActivity.class);
			startActivity(intent);
		}
	}
}
