/*
 * Shows the site messages received by the current user as a paged list. onCreate calls showPD,
 * sets the layout and a compose button, then initview fetches page one on a worker thread. That
 * thread reads a local list first and then calls the server with a Handler, which fills dataList
 * if it is still null and calls setData. Scrolling to the footer makes the scroll listener raise
 * pageno, save the shown rows in dataSaveList and call setNextDataView. That method fetches the
 * same way, appends the new rows and rebuilds the adapter through setNextData, while isLoading and
 * isLastPage gate these requests.
 */
package vietnam.unicom.activity;

import android.content.Intent;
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
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vietnam.unicom.async.SiteMsgListAdapter;
import vietnam.unicom.util.KeyValueBean;

public class MessageListActivity extends CommonActivity {
	/**
	 * Rows that currently back the adapter; each worker thread overwrites it with the local lookup
	 * result, and the handlers may replace it with the parsed server reply.
	 */
	private List<Map<String, Object>> dataList = null;
	/**
	 * Rows already on screen when a next page is requested; new rows are appended to this same
	 * list, which then becomes dataList again.
	 */
	private List<Map<String, Object>> dataSaveList = null;
	/**
	 * One-based page index sent as the pageno parameter; the scroll listener increments it before
	 * each next-page request.
	 */
	private int pageno=1;
	/**
	 * Set once a next-page reply yields no rows; after that, scrolling to the end requests nothing
	 * more.
	 */
	private boolean isLastPage=false;
	/**
	 * True from the start of a next-page request until its handler runs, so another idle scroll
	 * can't start an overlapping request.
	 */
	private boolean isLoading=false;
	
	private ListView listView;
	
	private ProgressBar pBar;
	/**
	 * Footer holding pBar, added only when the first page is full and removed once the last page
	 * is reached; while pBar stays null the list never loads further pages.
	 */
	private LinearLayout loadingLayout;
	
	private SiteMsgListAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before the first page is requested; the handler in initview later calls
		// progress.dismiss() once that page is handled.
		super.showPD(this);
		super.onCreate(savedInstanceState);
		
		// Must precede setContentView, since Android rejects window features requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.toptype_page);   
        
        TextView t = (TextView) findViewById(R.id.t1);
        t.setText(R.string.titleMessage);
        
    	titleButtonManage(this,true,true,R.string.titleButtonWriteMessage
    			,new View.OnClickListener(){
    				@Override
    				public void onClick(View v) {
    					// Composing needs a non-empty userId; without one only a login toast
    					// appears.
    					if (!isEmpty(userId)) {
    						Intent intent = new Intent();
    						Bundle bundle = new Bundle();
    						bundle.putString("method", getResources().getString(R.string.titleSendMessage));
    						intent.putExtras(bundle);
    		                intent.setClass(MessageListActivity.this, MessageEditActivity.class);
    		                startActivity(intent);
    					}else{
    						Toast.makeText(MessageListActivity.this, R.string.login,
    				      			   Toast.LENGTH_SHORT).show();
    					}
    				}
    	});
        initview();
	}

	private void initview() {
		// Created on the UI thread during onCreate, so handleMessage and the view work in setData
		// run there rather than on the worker thread.
		final Handler msgHandle = new Handler(){
		     public void handleMessage(Message msg){
		    		// The worker's local lookup may already have set dataList; the server reply is
		    		// parsed only when that lookup returned null.
		    		if (dataList == null) {
		    			dataList = getMinaDataList(msg);
		    		}
		    		setData();
		    		progress.dismiss();
		    		super.handleMessage(msg);
		     }
		};
		
		new Thread(){
        	@Override
			public void run() {
        		List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
        		listparam.add(getIdSource());
        		listparam.add(getIdlangid());
        		listparam.add(getIdcity());
        		listparam.add(getParam("recuserid", userId));
        		listparam.add(getParam("pagesize", getResources().getString(R.string.pagesize)));
        		listparam.add(getParam("pageno", String.valueOf(pageno)));
        		// The local lookup runs first and may fill dataList before the server call hands
        		// its reply to msgHandle.
        		dataList = getLocalDataList2("SiteMsg", "viewRecSiteMsgList",listparam);
        		conMinaServer("SiteMsg", "viewRecSiteMsgList",listparam,msgHandle);
			}
        }.start();
	}
	
	private void setData() {
		if (!isListEmpty(dataList)) {
			listView = (ListView)findViewById(R.id.common_list_id);
			
			// A full first page means more rows may exist, so a spinner footer is added. Example:
			// with pagesize 10, 10 rows adds it, while 7 rows leaves pBar null and disables
			// paging.
			if (dataList.size()==Integer.parseInt(getResources().getString(R.string.pagesize))) {
				loadingLayout = new LinearLayout(this);
				pBar = new ProgressBar(this);
				pBar.setVisibility(View.VISIBLE);
				loadingLayout.addView(pBar);
				loadingLayout.setGravity(Gravity.CENTER);
				// Added before setAdapter because older Android releases reject footers added
				// after an adapter is set; false keeps the footer from being selected or clicked.
				listView.addFooterView(loadingLayout, null, false);
			}
			
			Log.d("datalistsize", String.valueOf(dataList.size()));
			adapter = new SiteMsgListAdapter(
					this,
					dataList,
				    R.layout.message_list_item,
				    new String[] {"title", "usernicename", "sendtime"},
				    new int[] {R.id.bbsposttitle, R.id.bbsposter, R.id.bbsmaxtime},
				    10); 
			
			listView.setAdapter(adapter);
			
			listView.setOnItemClickListener(new ItemClickListener());
			listView.setOnScrollListener(new ScrollListener());
		}else{
			// When neither the local lookup nor the server gave rows, the no-network dialog is
			// shown instead of an empty list.
			showIsNotNetworkDialog(this);
		}
	}
	
	private void setNextDataView(){
		final Handler msgHandle = new Handler(){
			@SuppressWarnings("static-access")
			@Override
			public void handleMessage(Message msg) {
				// Cleared first so that a later idle scroll can start another request whatever
				// this reply holds.
				isLoading=false;
				if (dataList == null) {
					dataList = getMinaDataList(msg);
				}
				// Appends the new page onto the saved rows in place. Example: 10 saved rows plus
				// 10 new rows gives 20, and the list is rebuilt from all 20.
				if ((dataSaveList!=null)&&!isListEmpty(dataList)) {
					for(Map<String, Object> map:dataList){
						dataSaveList.add(map);
					}
					dataList = dataSaveList;
					setNextData();
				}else{
					// An empty page ends paging: isLastPage blocks the scroll listener, the saved
					// rows are shown again and the spinner footer is dropped.
					isLastPage=true;
					dataList = dataSaveList;
					setNextData();
					listView.removeFooterView(loadingLayout);
				}
				super.handleMessage(msg);
			}
		};
		
		new Thread(){
        	@Override
			public void run() {
        		List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
        		listparam.add(getIdSource());
        		listparam.add(getIdlangid());
        		listparam.add(getIdcity());
        		listparam.add(getParam("recuserid", userId));
        		listparam.add(getParam("pagesize", getResources().getString(R.string.pagesize)));
        		listparam.add(getParam("pageno", String.valueOf(pageno)));
        		dataList = getLocalDataList2("SiteMsg", "viewRecSiteMsgList",listparam);
        		conMinaServer("SiteMsg", "viewRecSiteMsgList",listparam,msgHandle);
			}
        }.start();
	}
	
	private void setNextData() {
		if (!isListEmpty(dataList)) {
			// A fresh adapter over the whole combined list replaces the old one, which resets the
			// scroll position that setSelection then restores.
			adapter = new SiteMsgListAdapter(
					this,
					dataList,
				    R.layout.message_list_item,
				    new String[] {"title", "usernicename", "sendtime"},
				    new int[] {R.id.bbsposttitle, R.id.bbsposter, R.id.bbsmaxtime},
				    10); 
			
			listView.setAdapter(adapter);
			
			// Keeps the first row of the new page in view. Example: page 2 with a page size of 10
			// selects position 10; after an empty page the last row stays in view.
			listView.setSelection(Math.min((pageno-1)*Integer.parseInt(getResources().getString(R.string.pagesize)),dataList.size()-1));
			
			
		}
	}
	
	private class ItemClickListener implements AdapterView.OnItemClickListener {
		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			ListView listView = (ListView) parent;
			// Rows are expected to be string maps with a msgid key; the detail screen gets that id
			// plus getIdobjectArr over all loaded rows.
			HashMap<String, String> data = (HashMap<String, String>) listView
					.getItemAtPosition(position);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();

			bundle.putString("msgid", data.get("msgid"));
			// Falls back to dataSaveList for the case where a next-page lookup has left dataList
			// null.
			bundle.putStringArray("dataArray", getIdobjectArr(dataList==null?dataSaveList:dataList));
			
			intent.putExtras(bundle);
			intent.setClass(MessageListActivity.this, MessageDetailActivity.class);
			startActivity(intent);
		}
	}
	
	public void onItemBtnClick() {
		Log.d("button", "click");
	}
	
	private class ScrollListener implements AbsListView.OnScrollListener{
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
				// Loads only when the list is idle, nothing is pending, the last page hasn't been
				// reached, a footer exists and the last position, the footer, is visible. Example:
				// 10 rows plus the footer gives getCount 11, so position 10 must be showing.
				if(!isLoading&&!isLastPage&&pBar!=null&&view.getLastVisiblePosition()==view.getCount()-1){
					// pageno rises before the request so the worker sends the new page number, and
					// dataList is saved first because the worker overwrites it with the new page.
					pageno++;
					dataSaveList = dataList;
					isLoading=true;
					setNextDataView();
				}
			}
		}
		
	}
}
