/*
 * Shows a paged list of client products and opens an item's "updateurl" in a viewer when it is
 * tapped. Each page is fetched on a background thread: a locally cached list is tried first, then
 * the server, and a Handler updates the list on the UI thread. A loading footer is added only when
 * the first page is full. Scrolling to the end while that footer exists loads the next page, which
 * is appended to the rows already held. An empty next page marks the list as finished and removes
 * the footer.
 */
package vietnam.unicom.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vietnam.unicom.async.BBSPostListAdapter;
import vietnam.unicom.util.KeyValueBean;

public class MoreProductsActivity extends CommonActivity{
	
	private ListView listView;
	private BBSPostListAdapter adapter;
	/**
	 * Holds the rows currently shown. The worker thread also sets it from the local cache before
	 * the server reply arrives.
	 */
	private List<Map<String, Object>> dataList = null;
	/**
	 * Snapshot of the rows shown before a next-page request; the new rows are appended into this
	 * same list.
	 */
	private List<Map<String, Object>> dataSaveList = null;
	private LinearLayout loadingLayout;
	private ProgressBar pBar;
	private int pageno = 1;
	private boolean isLastPage = false;
	private boolean isLoading = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		showPD(this);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.toptype_page);
		((TextView)findViewById(R.id.t1)).setText(R.string.titleMoreProducts);
		titleButtonManage(this,true,false,"");
		initview();
	}
	
	private void initview(){
		// A list from the local cache takes priority, and the server reply is parsed only when the
		// cache gave null.
		Handler msgHandle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(dataList == null)
					dataList = getMinaDataList(msg);
				setData();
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
				listparam.add(getParam(
						"pagesize",getResources().getString(R.string.pagesize)));
				listparam.add(getParam(
						"pageno",String.valueOf(pageno)));
				dataList = getLocalDataList2("VsersionControl","viewAllClient",listparam);
				conMinaServer("VsersionControl","viewAllClient",listparam,msgHandle);
			}
		}.start();
	}
	
	private void setData(){
		if(!isListEmpty(dataList)){
			listView = (ListView)findViewById(R.id.common_list_id);
			// A full first page suggests more pages, so a progress footer is added. For example,
			// if pagesize were 10, 10 rows add the footer but 7 rows do not. Without the footer
			// pBar stays null and the scroll listener never loads more.
			if(dataList.size() == Integer.parseInt(getResources().getString(R.string.pagesize))){
				loadingLayout = new LinearLayout(this);
				pBar = new ProgressBar(this);
				pBar.setVisibility(View.VISIBLE);
				loadingLayout.addView(pBar);
				loadingLayout.setGravity(Gravity.CENTER);
				listView.addFooterView(loadingLayout, null, false);
			}
			Log.d("datalistsize",String.valueOf(dataList.size()));
			adapter = new BBSPostListAdapter(
					this, dataList, R.layout.more_products_item,
					new String[] {"clientname","clientintro"},
					new int[] { R.id.moreproductname,R.id.moreproductinfo },10);
			
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new ItemClickListener());
			listView.setOnScrollListener(new ScrollListener());
		}else{
			// An empty or missing first page is treated as a network problem.
			showIsNotNetworkDialog(this);
		}
	}
	
	
	private class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			Log.d("parent clicked","parentclicked");
			ListView listView = (ListView) parent;
			// Each row map is read as String values, and its "updateurl" becomes the data of a
			// VIEW intent.
			HashMap<String, String> data = (HashMap<String, String>) listView.getItemAtPosition(position);
			Intent intent = new Intent();
	        intent.setAction("android.intent.action.VIEW");
	        Uri content_url = Uri.parse(data.get("updateurl"));
	        intent.setData(content_url);
	          startActivity(intent);
		}
    }
	
	
	
	private class ScrollListener implements AbsListView.OnScrollListener{

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads only when scrolling has stopped, no request is in flight, more pages may exist and
		// the footer exists. The last visible position must equal count − 1, and the count
		// includes the footer.
		if(scrollState == SCROLL_STATE_IDLE&&!isLoading&&!isLastPage){
			if(pBar != null){
				if(view.getLastVisiblePosition() == view.getCount()-1){
					isLoading=true;
					pageno++;
					// Keeps the current rows, because the fetch below overwrites dataList with the
					// new page.
					dataSaveList = dataList;
					setNextDataView();
				}
			}
		}
	}
}
	
	
	private void setNextDataView(){
		Handler msgHandle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				isLoading=false;
				if(dataList == null)
					dataList = getMinaDataList(msg);
				// No new rows ends paging. The earlier rows are restored and the footer is
				// removed, so the listener stops loading.
				if(dataSaveList == null || isListEmpty(dataList)){
					isLastPage = true;
					dataList = dataSaveList;
					setNextData();
					listView.removeFooterView(loadingLayout);
				}else{
					for(Map<String, Object> map :dataList){
						dataSaveList.add(map);
					}
					dataList = dataSaveList;
					setNextData();
				}
				super.handleMessage(msg);
			}
		};
		new Thread() {
			public void run() {
				List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
				listparam.add(getIdSource());
				listparam.add(getIdlangid());
				listparam.add(getIdcity());
				listparam.add(getParam(
						"pagesize",getResources().getString(R.string.pagesize)));
				listparam.add(getParam(
						"pageno",String.valueOf(pageno)));
				dataList = getLocalDataList2("VsersionControl","viewAllClient",listparam);
				conMinaServer("VsersionControl","viewAllClient",listparam,msgHandle);
			}
		}.start();
	}
	
	private void setNextData(){
		if(!isListEmpty(dataList)){
			adapter = new BBSPostListAdapter(
					this, dataList, R.layout.more_products_item,
					new String[] {"clientname","clientintro"},
					new int[] { R.id.moreproductname,R.id.moreproductinfo },10);
			listView.setAdapter(adapter);
			// Jumps to the first row of the newest page, clamped to the last row. With a page size
			// of 10, pageno 2 and 15 rows, this gives min(10, 14) = 10. On an empty final page,
			// pageno 3 with 20 rows gives min(20, 19) = 19.
			listView.setSelection(Math.min((pageno-1)*Integer.parseInt(getResources().getString(R.string.pagesize)),dataList.size()-1));
		}
	}
	 
	/**
	 * Only writes a debug log entry.
	 */
	public void onItemBtnClick(){
		Log.d("button","click");
	}
}
