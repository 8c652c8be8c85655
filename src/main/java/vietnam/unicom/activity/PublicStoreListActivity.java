/*
 * Shows corp "40"'s public stores as a paged list, loading page 1 on create and the next page when
 * scrolling stops on the last row. initview and setNextDataView build the same parameters on a
 * worker thread and differ only in pageno. With the cache on, getLocalDataList2 fills dataList
 * first and conMinaServer is called; otherwise conMinaServer2 is used. Each reply handler parses
 * the server reply only when dataList is still null. The scroll listener moves the shown rows to
 * dataSaveList and clears dataList, and the handler appends the new page to them. Returning from
 * the add screen reloads page 1 without the cache.
 */
package vietnam.unicom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

/**
 * 公共商店列表，体系、分类
 * 
 */

public class PublicStoreListActivity extends CommonActivity {
	/**
	 * Rebuilt with the whole list on every bind.
	 */
	private MySimpleAdapter adapter;// 数据适配器
	private ListView listView;// 列表部件
	/**
	 * Footer holding pBar; built only when a page comes back full.
	 */
	private LinearLayout loadingLayout;
	/**
	 * Non-null only after a full page; the scroll listener loads more only then.
	 */
	private ProgressBar pBar;
	/**
	 * Rows on screen; null means the next reply should be parsed into it.
	 */
	private List<Map<String, Object>> dataList = null;// 原始数据
	/**
	 * Rows already shown, held while the next page loads.
	 */
	private List<Map<String, Object>> dataSaveList = null;// 需要保存的数据
	
	private int pageno = 1;
	/**
	 * Set when a further page comes back empty; stops more loads.
	 */
	private boolean isLastPage = false; // 是否最后一页
	/**
	 * Stops a second page request while one is in flight.
	 */
	private boolean isLoading = false;
	private static final String ID_CORP = "40";
	private static final int REQ_CODE = 1510;
	/**
	 * Chooses the cache path for later pages; cleared after returning from the add screen.
	 */
	private boolean usech = true;

	/**
	 * Set once the footer is removed after an empty page; setData adds the footer again only while
	 * it is true, then clears it.
	 */
	private boolean allshowed = false;
	
	// create 初始化 Oncreate
	public void onCreate(Bundle savedInstanceState) {
		// Its dialog is dismissed in initview's reply handler.
		showPD(this);
		super.onCreate(savedInstanceState);

		// 隐藏不需要的标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.toptype_page);
		((TextView) findViewById(R.id.t1)).setText(R.string.titleAddStore);
		((TextView) findViewById(R.id.my_btn)).setMinWidth(60);
		titleButtonManage(this, true, true, R.string.titleButtonAddStore, new OnClickListener() {

			public void onClick(View v) {
				// Without a user id, only a login toast appears.
				if (isEmpty(userId)) {
					Toast.makeText(PublicStoreListActivity.this,
							R.string.login, Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();// 新Intent对象
					intent.setClass(PublicStoreListActivity.this,
							PublicStoreAddActivity.class);
					startActivityForResult(intent, REQ_CODE);
				}
			}		
		});
		initview(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result resets to page 1; dataList must be null so the reply is parsed, and initview
		// gets false directly, so setting usech afterwards is safe.
		if (requestCode == REQ_CODE) {
			dataList = null;
			pageno=1;
			initview(false);
			isLastPage = false;
			usech = false;
		}
	}

	/*
	 * 初始化控件
	 */
	private void initview(boolean usecache) {
		Handler msgHandle = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				// Cached rows, when present, win over the server reply.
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
				listparam.add(getParam("idcorp", ID_CORP));
				listparam.add(getIdSource());
				listparam.add(getIdlangid());
				listparam.add(getIdcity());
				listparam.add(getParam("pagesize",
						getResources().getString(R.string.pagesize)));
				listparam.add(getParam("pageno", String.valueOf(pageno)));
				
				// Uses the parameter, not usech, so the reload after adding skips the cache.
				if (usecache) {
					dataList = getLocalDataList2("PublicStore", "viewPublicStore", listparam);
					conMinaServer("PublicStore", "viewPublicStore", listparam, msgHandle);
				} else {
					conMinaServer2("PublicStore", "viewPublicStore", listparam, msgHandle);
				}
			}
		}.start();
	}

	/*
	 * 绑定数据
	 */
	private void setData() {
		if (!isListEmpty(dataList)) {
			listView = (ListView) findViewById(R.id.common_list_id);
			// A full page suggests more: with pagesize 10, 10 rows create pBar and 7 rows do not,
			// so paging never starts.
			if (dataList.size() == Integer.parseInt(getResources().getString(R.string.pagesize))) {
				loadingLayout = new LinearLayout(this);
				pBar = new ProgressBar(this);
				pBar.setVisibility(View.VISIBLE);
				loadingLayout.addView(pBar);
				loadingLayout.setGravity(Gravity.CENTER);
				if (usech) {
					if (allshowed) {
						// Added as not selectable, so tapping the spinner opens nothing.
						listView.addFooterView(loadingLayout, null, false);
						allshowed = false;
					}
				}
			}
			adapter = new MySimpleAdapter(this, dataList,
					R.layout.common_list_item, new String[] { "img",
							"storename", "smgeneralstar", "address" },
					new int[] { R.id.img, R.id.name, R.id.rb, R.id.address }, 10);

			listView.setAdapter(adapter);

			listView.setOnItemClickListener(new ItemClickListener());
			listView.setOnScrollListener(new ScrollListener());
			
		} else {
			// An empty or missing list shows the no-network dialog instead of binding.
			showIsNotNetworkDialog(this);
		}
	}
	

	private void setNextDataView() {
		Handler msgHandle = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				// Cleared first so the next scroll can request again.
				isLoading=false;
				if (dataList == null) {
					dataList = getMinaDataList(msg);
				}

				// E.g. 10 saved rows plus 10 new ones make 20; an empty page keeps the saved rows,
				// ends paging and drops the footer.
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
					allshowed = true;
				}
				super.handleMessage(msg);
			}
		};

		new Thread() {
			public void run() {
				List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
				listparam.add(getParam("idcorp", ID_CORP));
				listparam.add(getIdSource());
				listparam.add(getIdlangid());
				listparam.add(getIdcity());
				listparam.add(getParam("pagesize",
						getResources().getString(R.string.pagesize)));
				// pageno was raised by the scroll listener before this call.
				listparam.add(getParam("pageno", pageno));

				if (usech) {
					dataList = getLocalDataList2("PublicStore",
							"viewPublicStore", listparam);
					conMinaServer("PublicStore", "viewPublicStore", listparam, msgHandle);
				} else {
					conMinaServer2("PublicStore", "viewPublicStore", listparam, msgHandle);
				}
			}
		}.start();
	}

	private void setNextData() {
		if (!isListEmpty(dataList)) {
			adapter = new MySimpleAdapter(this, dataList, R.layout.common_list_item, new String[] {
					"img", "storename", "smgeneralstar", "address" }, new int[] { R.id.img,
					R.id.name, R.id.rb, R.id.address }, 10);
			listView.setAdapter(adapter);
			// Scrolls to the first row of the newly appended page, e.g. page 3 with pagesize 10
			// selects row 20; after an empty page, to the last row.
			listView.setSelection(Math.min((pageno - 1) * Integer.parseInt(getResources().getString(R.string.pagesize)), dataList.size() - 1));
		}
	}
	
	private class ItemClickListener implements OnItemClickListener {
		@SuppressWarnings("unchecked")
		public void onItemClick(AdapterView<?> parent, View view, 
									int position, long id) {
			ListView listView = (ListView) parent;
			// Rows are read back as string maps to take idobject and idobjtype.
			HashMap<String, String> data = (HashMap<String, String>) 
					listView.getItemAtPosition(position);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("idobject", data.get("idobject"));
			bundle.putString("idobjtype", data.get("idobjtype"));
			// MainActivity receives the target screen name and the current tab index in the
			// bundle.
			bundle.putString("obj", "DetailActivity");
			bundle.putInt("tagIndx", MainActivity.currentTab);
			intent.putExtras(bundle);
			intent.setClass(PublicStoreListActivity.this, MainActivity.class);
			startActivity(intent);
		}
	}
	
	private class ScrollListener implements OnScrollListener {
		public void onScroll(AbsListView view, int firstVisibleItem, 
                int visibleItemCount, int totalItemCount) {
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Acts only when scrolling stops, not on each onScroll.
			if (scrollState == SCROLL_STATE_IDLE) {
				if (!isLoading&&!isLastPage && pBar != null) {
					// getCount includes the footer, so the footer must be the visible last row.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						isLoading=true;
						pageno++;
						// Keeps the shown rows so the reply handler can append to them.
						dataSaveList = dataList;
						dataList = null;
						setNextDataView();
					}
				}
			}
		}
	}
}
