/*
 * Shows suggested trip lines in a list that loads one page at a time. initview fetches page 1 on a
 * worker thread; its Handler adds localized day and price suffixes, then setData binds the adapter
 * and adds a spinner footer only when the page is full. When scrolling stops on the last row,
 * ScrollListener snapshots the rows into dataSaveList, bumps pageno and calls setNextDataView.
 * That Handler appends the new rows, rebinds through setNextData, or marks the last page and drops
 * the footer. isLoading and isLastPage keep only one request in flight and stop paging after an
 * empty page.
 */
package vietnam.unicom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vietnam.unicom.async.MySimpleAdapter;
import vietnam.unicom.util.KeyValueBean;

public class LineActivity extends CommonActivity {
	private ListView listView;
	private MySimpleAdapter adapter;
	/**
	 * Holds the latest fetched page while a request runs, then the merged list of every page
	 * shown.
	 */
	private List<Map<String, Object>> dataList = null;
	/**
	 * Snapshot of all rows shown so far, taken just before a next-page request overwrites
	 * dataList; new rows are appended to it.
	 */
	private List<Map<String, Object>> dataSaveList = null;
	/**
	 * One-based page number sent as "pageno"; raised before each next-page request and used by
	 * setNextData to pick the scroll position.
	 */
	private int pageno = 1;
	private LinearLayout loadingLayout;
	private ProgressBar pBar;
	private boolean isLastPage = false;
	private boolean isLoading = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPD(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.line_page);// 加载页面
		// Expects extras with a "title", as IndexActivity sends; a launch without extras makes
		// bundle null.
		Bundle bundle = getIntent().getExtras();
		TextView t1 = (TextView) findViewById(R.id.t1);
		t1.setText(bundle.getString("title"));// 设置标题
		titleButtonManage(this, true, false, "");// 调用公共方法设置按钮状态&事件
		initview();// 加载页面数据
	}

	private void initview() {
		final Handler msgHandle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A list already set by the worker thread is used as is; only rows taken from the
				// message get the unit suffixes.
				if (dataList == null) {
					dataList = getMinaDataList(msg);
					setNewDataList();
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
				listparam.add(getParam("pagesize",
						getResources().getString(R.string.pagesize)));
				listparam.add(getParam("pageno", String.valueOf(pageno)));
				dataList = getLocalDataList2("Tripline", "viewSugTripline",
						listparam);
				conMinaServer("Tripline", "viewSugTripline", listparam,
						msgHandle);
			}
		}.start();
	}

	private void setNewDataList() {
		// Appends localized units to each row in place, e.g. "smlinedays" 3 becomes "3" followed
		// by R.string.day; ItemClickListener strips the day suffix again.
		if (isListEmpty(dataList) || dataList.size() <= 0) {
			return;
		}
		for (Map<String, Object> map : dataList) {
			map.put("smlinedays",
					map.get("smlinedays") + getResources().getString(R.string.day));
			map.put("smlimeprice", map.get("smlimeprice")
					+ getResources().getString(R.string.priceUnits));
		}
	}

	private void setData() {
		// Empty result: a toast and the network dialog, with no adapter bound and no scroll
		// listener, so paging never starts.
		if (isListEmpty(dataList)) {
			Toast.makeText(this, getResources().getString(R.string.no_data),
					Toast.LENGTH_SHORT).show();
			showIsNotNetworkDialog(this);
			return;
		}
		listView = (ListView) findViewById(R.id.line_list_id);
		// The footer is added only for a full page, e.g. 10 rows with pagesize 10; with fewer rows
		// pBar stays null, which ScrollListener treats as no further pages.
		if (dataList.size() == Integer.parseInt(getResources().getString(
				R.string.pagesize))) {
			loadingLayout = new LinearLayout(this);
			pBar = new ProgressBar(this);
			pBar.setVisibility(View.VISIBLE);// 將ProgressBar設定為顯示狀態(Visible)
			loadingLayout.addView(pBar);
			loadingLayout.setGravity(Gravity.CENTER);

			listView.addFooterView(loadingLayout, null, false);// 加入LinearLayout至Listview的最後一行
		}
		// The four keys bind, in order, to the image, name, day count and price views of each row.
		adapter = new MySimpleAdapter(this, dataList, R.layout.line_list_item,
				new String[] { "stsignpath1", "sttravalline", "smlinedays",
						"smlimeprice" }, new int[] { R.id.img, R.id.name,
						R.id.dayNum, R.id.price }, 10);
		listView.setAdapter(adapter);// listView設置適配器
		listView.setOnItemClickListener(new ItemClickListener());// item事件
		listView.setOnScrollListener(new ScrollListener());// 併加入捲軸事件
	}

	private class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ListView listView = (ListView) parent;// 这里的view是ListView
			@SuppressWarnings("unchecked")
			HashMap<String, String> data = (HashMap<String, String>) listView
					.getItemAtPosition(position);// listView.getItemAtPosition就可以得到该Item数据项的对象了
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// Sends the day count without its suffix and the image path with "_si" replaced by
			// "_mi" to the detail tab screen.
			bundle.putString("idtravalline", data.get("idtravalline"));
			bundle.putString("smlinedays", data.get("smlinedays")
					.replace(getResources().getString(R.string.day), ""));
			bundle.putString("sttravalline", data.get("sttravalline"));
			bundle.putString("stsignpath1", data.get("stsignpath1").replace(
					"_si", "_mi"));
			intent.putExtras(bundle);
			intent.setClass(LineActivity.this, LineDetailTabActivity.class);
			startActivity(intent);
		}
	}

	private void setNextDataView() {
		final Handler msgHandle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Cleared first, so a later scroll can start the next request whichever branch
				// runs below.
				isLoading = false;
				if (dataList == null) {
					dataList = getMinaDataList(msg);
					setNewDataList();
				}
				// New rows are appended to the snapshot and rebound; an empty page instead
				// restores the snapshot, sets isLastPage and removes the spinner footer.
				if (dataSaveList != null && !isListEmpty(dataList)) {
					for (Map<String, Object> map : dataList) {
						dataSaveList.add(map);
					}
					dataList = dataSaveList;
					setNextData();
				} else {
					isLastPage = true;
					dataList = dataSaveList;
					setNextData();
					listView.removeFooterView(loadingLayout);
				}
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
				listparam.add(getParam("pagesize",
						getResources().getString(R.string.pagesize)));
				listparam.add(getParam("pageno", pageno));
				dataList = getLocalDataList2("Tripline", "viewSugTripline",
						listparam);
				conMinaServer("Tripline", "viewSugTripline", listparam,
						msgHandle);
			}
		}.start();
	}

	private void setNextData() {
		if (isListEmpty(dataList)) {
			return;
		}

		// A new adapter replaces the old one, which moves the list back to the top; the
		// setSelection below restores the scroll position.
		adapter = new MySimpleAdapter(this, dataList, R.layout.line_list_item,
				new String[] { "stsignpath1", "sttravalline", "smlinedays",
						"smlimeprice" }, new int[] { R.id.img, R.id.name,
						R.id.dayNum, R.id.price }, 10);
		listView.setAdapter(adapter);
		// Scrolls to the first row of the new page, e.g. page 3 with pagesize 10 gives position
		// 20; after an empty page it stays on the last row.
		listView.setSelection(Math.min((pageno - 1)
				* Integer.parseInt(getResources().getString(R.string.pagesize)), dataList.size() - 1));
	}

	private class ScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Acts only when scrolling stops and the last visible position is the final one;
			// getCount includes the footer row.
			if (scrollState == SCROLL_STATE_IDLE) {
				if (!isLoading && !isLastPage && pBar != null) {
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						pageno = pageno + 1;
						// Kept before setNextDataView starts, because the worker thread reassigns
						// dataList.
						dataSaveList = dataList;
						isLoading = true;
						setNextDataView();
					}
				}
			}
		}
	}


}
