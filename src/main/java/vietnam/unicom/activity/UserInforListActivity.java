/*
 * Shows a paged list of recent activity for the user id passed in the "attuserid" extra, and loads
 * further pages as the list is scrolled to its end. Each page is fetched on a worker thread, which
 * puts the result of getLocalDataList2 into dataList and then calls conMinaServer with a Handler.
 * That Handler's handleMessage runs on the UI thread and fills dataList from the message only when
 * it is still null. initview and setData build the first page, while ScrollListener,
 * setNextDataView and setNextData append later pages into the list kept in dataSaveList. The
 * fields pageno, isLoading, isLastPage and pBar decide when another page may be requested, and
 * tapping a row opens either a detail screen or a forum post.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import vietnam.unicom.async.SingleDataListAdapter;
import vietnam.unicom.dialogs.UserInfoDialog;
import vietnam.unicom.util.KeyValueBean;

public class UserInforListActivity extends CommonActivity{
	/**
	 * Written by worker threads and read on the UI thread; between a scroll-triggered fetch and
	 * its reply it holds only the newly fetched page.
	 */
	private List<Map<String,Object>> dataList = null;	//数据列表
	/**
	 * Set to the same list object as dataList before a next-page fetch, so appending to it grows
	 * the list the adapter shows.
	 */
	private List<Map<String,Object>> dataSaveList = null;	//数据列表
	private SingleDataListAdapter adapter;
	private ListView listView;
	private Bundle theBundle;
	/**
	 * Sent as "pageno" in every request; it is incremented before each next-page fetch and never
	 * reset.
	 */
	private int pageno = 1;					//当前页码
	/**
	 * Set only when a next-page fetch returns no rows, and it stops further scroll loading.
	 */
	private boolean isLastPage = false;		//是否最后一页
	/**
	 * True from the scroll that starts a fetch until that fetch's handler runs, so only one
	 * next-page fetch is in flight at a time.
	 */
	private boolean isLoading = false;
	private LinearLayout loadingLayout;
	/**
	 * Non-null only when the first page came back full, and the scroll listener loads more only in
	 * that case.
	 */
	private ProgressBar pBar;				//表尾
	private String attuserid = "";
	
	public void onCreate(Bundle savedInstanceState) {
		// The dialog shown here is dismissed by the first-page handler in initview.
		showPD(UserInforListActivity.this);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.toptype_page);
		
		Bundle bu = getIntent().getExtras();
		theBundle = bu;
        
        TextView title_t1 = (TextView)findViewById(R.id.t1);
        title_t1.setText(R.string.recentActivity);
        
        // The user id sent with every page request.
        attuserid = bu.getString("attuserid");
        titleButtonManage(UserInforListActivity.this,true,false,"");
        
        initview();
	}
	
	private void initview(){
		// Created on the UI thread so handleMessage runs there; a non-null result from the worker
		// thread wins over the data carried by the message.
		Handler msgHandle = new Handler() {
			public void handleMessage(Message msg) {
				if(dataList==null){
					dataList = getMinaDataList(msg);
				}
				setData();
				progress.dismiss();
				super.handleMessage(msg);
			}
		};
		
    	new Thread(){
    		public void run() {
    			List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
    			listparam.add(getIdSource());
    			listparam.add(getIdlangid());
    			listparam.add(getIdcity());
    			listparam.add(getParam("attuserid", attuserid));
    			listparam.add(getParam("pagesize", getResources().getString(R.string.pagesize)));
    			listparam.add(getParam("pageno", String.valueOf(pageno)));
    			
    			dataList = getLocalDataList2("UserManager","viewUserPageList",listparam);
    			conMinaServer("UserManager","viewUserPageList",listparam,msgHandle);
    		}
    	}.start();
	}
	
	private void setData(){
		if(!CommonActivity.isListEmpty(dataList)){
			listView = (ListView)this.findViewById(R.id.common_list_id);
			// A full first page suggests more rows exist, so a spinner footer is added. For
			// example, with pagesize 10, 10 rows get a footer, while 7 rows get none, which leaves
			// pBar null and paging off.
			if(dataList.size() == Integer.parseInt(getResources().getString(R.string.pagesize))){
				loadingLayout = new LinearLayout(UserInforListActivity.this);
				pBar = new ProgressBar(UserInforListActivity.this);
			    pBar.setVisibility(View.VISIBLE);
				loadingLayout.addView(pBar);
				loadingLayout.setGravity(Gravity.CENTER);
				// Added as not selectable, so the spinner row is not treated as a data row.
				listView.addFooterView(loadingLayout, null, false);
			}
			Log.d("datalistsize", String.valueOf(dataList.size()));
			adapter = new SingleDataListAdapter(this,
					dataList,
					R.layout.userinfo_activity_item,
					new String[]{"dtdate","methodtype","stvpname","stcomment"},
					new int[]{R.id.useractivitys},
					10);
			listView.setAdapter(adapter);
			
			listView.setOnItemClickListener(new ItemClickListener());
			listView.setOnScrollListener(new ScrollListener());
		}else{
			// Both a null and an empty first page end here.
			showIsNotNetworkDialog(UserInforListActivity.this);
		}
	}
	
	private class ScrollListener implements AbsListView.OnScrollListener{
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if(scrollState == SCROLL_STATE_IDLE && !isLastPage && !isLoading && pBar!=null){
				// getCount includes the footer, so this fires once the spinner row is the last
				// visible position.
				if(view.getLastVisiblePosition() == view.getCount()-1){
					isLoading = true;
					pageno++;
					dataSaveList = dataList;
					setNextDataView();
				}
			}
		}
	}
	
	private void setNextDataView(){
		Handler msgHandle = new Handler() {
			public void handleMessage(Message msg) {
				isLoading = false;
				if(dataList==null){
					dataList = getMinaDataList(msg);
				}
				// A non-empty page is appended in order. For example, 10 saved rows plus 4 new
				// ones give 14, and the footer stays, so only a later empty page ends paging.
				if(dataSaveList!=null && !CommonActivity.isListEmpty(dataList)){
					for(Map<String,Object> map : dataList){
						dataSaveList.add(map);
					}
					dataList = dataSaveList;
					setNextData();
				}else{
					// An empty or null reply marks the end, restores the accumulated list and
					// drops the spinner footer.
					isLastPage = true;
					dataList = dataSaveList;
					setNextData();
					listView.removeFooterView(loadingLayout);
				}
				super.handleMessage(msg);
			}
		};
		
    	new Thread(){
    		public void run() {
    			List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
    			listparam.add(getIdSource());
    			listparam.add(getIdlangid());
    			listparam.add(getIdcity());
    			listparam.add(getParam("attuserid", attuserid));
    			listparam.add(getParam("pagesize", getResources().getString(R.string.pagesize)));
    			listparam.add(getParam("pageno", String.valueOf(pageno)));
    			
    			dataList = getLocalDataList2("UserManager","viewUserPageList",listparam);
    			conMinaServer("UserManager","viewUserPageList",listparam,msgHandle);
    		}
    	}.start();
    }
	
	private void setNextData(){
		if(!CommonActivity.isListEmpty(dataList)){
			// A new adapter is built over the whole accumulated list each time a page arrives.
			adapter = new SingleDataListAdapter(this,
					dataList,
					R.layout.userinfo_activity_item,
					new String[]{"dtdate","methodtype","stvpname","stcomment"},
					new int[]{R.id.useractivitys},
					10);
			listView.setAdapter(adapter);
			// Scrolls to position size minus pagesize. With 20 rows and pagesize 10 this is row
			// 10, which is the first row of the appended page when that page was full.
			listView.setSelection(dataList.size()-Integer.parseInt(getResources().getString(R.string.pagesize)));
		}
    }
	
    private class ItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Taken from the launching extras as "fIndx" and forwarded as tagIndx; it stays 0 when
			// there are no extras.
			int idx = 0;
			if(theBundle!=null){
				idx = theBundle.getInt("fIndx");
			}
			
			// The row as the list shows it: while a further page loads, dataList holds that page.
			Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
			// Values "1" and "2" open MainActivity showing DetailActivity; any other value,
			// including a missing one, opens a forum post.
			if("1".equals(item.get("methodtype")) || "2".equals(item.get("methodtype"))){
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("idobject", (String)item.get("idobject"));
				bundle.putString("idobjtype",(String) item.get("idobjtype"));
				bundle.putString("obj", "DetailActivity");
				bundle.putInt("tagIndx",idx);
				// Falls back to dataSaveList when dataList is null.
				bundle.putStringArray("dataArray", getIdobjectArr(dataList==null?dataSaveList:dataList));
				intent.putExtras(bundle);
				intent.setClass(UserInforListActivity.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}else{	//论坛
				Intent intent = new Intent();
	            Bundle bundle = new Bundle();
	            bundle.putString("postparentid", (String)item.get("idobject"));
	            bundle.putString("postuserid", (String)item.get("iduser"));
	            bundle.putStringArray("dataArray", getIdobjectArr(dataList==null?dataSaveList:dataList));
	            bundle.putString("obj", "BBSPostDetailActivity");
	            bundle.putInt("tagIndx",idx);
	            intent.putExtras(bundle);
	            intent.setClass(UserInforListActivity.this, BBSPostDetailActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            startActivity(intent);
			}
			
			// After the next screen is launched, the activity recorded by UserInfoDialog is
			// finished, if there is one, and the record is cleared.
			if(UserInfoDialog.currentObj!=null){
				UserInfoDialog.currentObj.finish();
				UserInfoDialog.currentObj = null;
			}
		}
    }
    
    public void onItemBtnClick(){
    	// Only writes a debug log entry.
    	Log.d("button", "click");
    }
}
