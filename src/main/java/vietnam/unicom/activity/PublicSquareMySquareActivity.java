/*
 * Shows the current user's square feed as a paged list. A background thread asks the Mina server
 * for page pageno, and a main-thread Handler fills the ListView through a PublicSquareAdapter.
 * When the list stops scrolling at its last row, the next page is requested, appended to the saved
 * rows and the adapter is rebuilt. The candrag flag is shared by the scroll listener, the page
 * loader and the title button, so one page load runs at a time and tab navigation waits for it.
 */
package vietnam.unicom.activity;

import android.content.Context;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vietnam.unicom.async.PublicSquareAdapter;
import vietnam.unicom.util.KeyValueBean;

public class PublicSquareMySquareActivity extends CommonActivity{
	private ListView listView;
	private PublicSquareAdapter adapter;
	/**
	 * Rows of the latest response; after a next-page load it holds every row shown so far. When
	 * null, the handlers fall back to getMinaDataList("square").
	 */
	private List<Map<String, Object>> dataList=null; 
	/**
	 * Rows shown before the pending next-page request; new rows are appended to it and it then
	 * becomes dataList again.
	 */
	private List<Map<String, Object>> dataSaveList=null;
	private LinearLayout loadingLayout;
	/**
	 * Page number sent as pageno, starting at 1 and raised by one before each next-page request.
	 */
	private int pageno=1;
	/**
	 * Set once a next-page response brings no rows, after which scrolling never requests more.
	 */
	private boolean isLastPage=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The progress dialog opened here is dismissed by the first-page handler in initview.
		showPD(this);
		super.onCreate(savedInstanceState);
		//移除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.toptype_page);
		getIntent().getExtras();
		TextView titleView=(TextView) this.findViewById(R.id.t1);
    	titleView.setText(R.string.titleMySquare); 
    	titleButtonManage(this, true, true, R.string.titleButtonPublicSquare,new View.OnClickListener() {
    		public void onClick(View v) {
    			// Does nothing while candrag is false, that is while a next page is still loading.
    			if(candrag){
		    		Intent intent=new Intent();	
		    		Bundle bundle=new Bundle();
		    		bundle.putString("obj", "PublicSquareActivity");
		    		bundle.putInt("tagIndx", 0);
		    		intent.putExtras(bundle);
		    		intent.setClass(PublicSquareMySquareActivity.this, MainActivity.class);
		    		IndexActivity.publicSquareButtonStyle=R.drawable.publicsquare;
		    		startActivity(intent);
    			}
	    	}
	    });
		initview();
	}
	@Override
	protected View.OnClickListener getBackButtonAction(final Context context) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent();	
	    		Bundle bundle=new Bundle();
	    		bundle.putString("obj", "IndexActivity");
	    		bundle.putInt("tagIndx", 0);
	    		intent.putExtras(bundle);
	    		intent.setClass(PublicSquareMySquareActivity.this, MainActivity.class);
	    		startActivity(intent);
			}
		};
	}
	//从服务器获取广场门店列表并展示
	private void initview(){
    	// Created on the main thread, so handleMessage runs there and may touch views and the
    	// dialog.
    	final Handler msgHandle= new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(dataList==null)
					dataList=getMinaDataList("square");
				setData();
				progress.dismiss();
				super.handleMessage(msg);
			}
		};
        new Thread(){
        	@Override
			public void run() {
        			List<KeyValueBean> listparam=new ArrayList<KeyValueBean>();
        			listparam.add(getIdSource());
        			listparam.add(getIdlangid());
        			listparam.add(getIdcity());
        			listparam.add(getParam("pagesize",getResources().getString(R.string.pagesize)));
        			listparam.add(getParam("pageno",String.valueOf(pageno)));
        			listparam.add(getParam("userid", userId));
					conMinaServer("Square", "viewMySquare", listparam, msgHandle);
        	}
        }.start();
	}
	//加载数据
	private void setData(){
		if(!isListEmpty(dataList)){
			listView=(ListView)this.findViewById(R.id.common_list_id);
			// The loading footer appears only when the first page is full. pBar is created only
			// here, so if pagesize were 10 and 7 rows came back, pBar stays null and the scroll
			// listener never asks for page 2.
			if(dataList.size()==Integer.parseInt(getResources().getString(R.string.pagesize))){
				loadingLayout=new LinearLayout(this);
				pBar = new ProgressBar(this);
				pBar.setVisibility(View.VISIBLE);
				loadingLayout.addView(pBar);
				loadingLayout.setGravity(Gravity.CENTER);
				listView.addFooterView(loadingLayout, null, false);
			}
			Log.d("datalistsize", String.valueOf(dataList.size()));
			adapter=new PublicSquareAdapter(this, dataList, R.layout.publicsquare_list_item, new String[]{"dtdate","usernicename","methodtype","stvpname","stcomment"},
	        		new int[]{R.id.sqdtdate,R.id.squsernickname,R.id.sqmethodname,R.id.sqstorename,R.id.sqstcomment},10);
	        listView.setAdapter(adapter);
	        listView.setOnItemClickListener(new ItemClickListener());
	        listView.setOnScrollListener(new ScrollListener());
		}else{
			// A null or empty first page is reported as a network problem instead of showing a
			// list.
			showIsNotNetworkDialog(this);
		}
	}
	//此类用于点击列表之后查看详细内容
	private class ItemClickListener implements AdapterView.OnItemClickListener{
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
		  { 
			  @SuppressWarnings("unchecked")
			  HashMap<String, String> data=(HashMap<String, String>) listView.getItemAtPosition(position);
			  //加载中的底部视图没有数据
			  if(data==null){
				  return;
			  }
			  //判断点击进入详细内容的类型
			  if("1".equals(data.get("methodtype"))||"2".equals(data.get("methodtype"))){
				  Intent intent=new Intent();	
				  Bundle bundle=new Bundle();
				  bundle.putInt("tagIndx", MainActivity.currentTab);
				  bundle.putString("obj", "DetailActivity");
				  bundle.putString("idobject", data.get("idobject"));
				  bundle.putString("idobjtype", data.get("idobjtype"));
				  // Passes the ids of all loaded rows, falling back to the saved rows if dataList
				  // is null.
				  bundle.putStringArray("dataArray", getIdobjectArr(dataList==null?dataSaveList:dataList));
				  intent.putExtras(bundle);
				  intent.setClass(PublicSquareMySquareActivity.this, MainActivity.class);
				  startActivity(intent);
			  }else{
				  Intent intent=new Intent();	
	    		  Bundle bundle=new Bundle();
	    		  bundle.putInt("tagIndx", MainActivity.currentTab);
	    		  bundle.putString("obj", "BBSPostDetailActivity");
	    		  bundle.putString("postparentid", data.get("idobject"));
	    		  bundle.putString("postuserid", data.get("iduser"));
	    		  bundle.putStringArray("dataArray", getIdobjectArr(dataList==null?dataSaveList:dataList));
	    		  intent.putExtras(bundle);
	    		  intent.setClass(PublicSquareMySquareActivity.this, MainActivity.class);
	    		  startActivity(intent);
			  }
			  
		  } 
	}
	private ProgressBar pBar;
	//判断是否拖动从服务器拉取数据
	private Boolean candrag=true;
	//此类用以监听广场滚动
	private class ScrollListener implements AbsListView.OnScrollListener{

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Acts only when scrolling stops, more pages may exist and the footer exists.
			if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLastPage && pBar!=null ){
				// Test-and-clear of candrag lets only one next-page load start at a time.
				synchronized (candrag) {
					if (candrag){
						candrag= false;
					}else{
						return;
					}
				}
				// Loads only when the footer, the last item, is visible; otherwise the flag is
				// released so a later scroll can try again.
				if (view.getLastVisiblePosition() == view.getCount() - 1){
					pageno=pageno+1;
					// Keeps the rows shown so far so the handler can append the new page to them.
					dataSaveList=dataList;
					setNextDataView();
			    }else{
			    	synchronized (candrag) {
			    		candrag= true;
					}
			    }
			}
		}
	}
	//拖动列表加载显示下一页数据
	private void setNextDataView(){
		final Handler msgHandle= new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(dataList==null)
					dataList=getMinaDataList("square");
				// Appends the new page to the saved rows and shows the combined list.
				if(dataSaveList!=null && !isListEmpty(dataList)){
					for(Map<String, Object> map:dataList){
						dataSaveList.add(map);
					}
					dataList=dataSaveList;
					setNextData();
				}else{
					// No new rows: the saved rows are redisplayed, paging stops and the loading
					// footer is removed.
					isLastPage=true;
					dataList=dataSaveList;
					setNextData();
					listView.removeFooterView(loadingLayout);
				}
				super.handleMessage(msg);
			}
		};
        new Thread(){
        	@Override
			public void run() {
        			List<KeyValueBean> listparam=new ArrayList<KeyValueBean>();
        			listparam.add(getIdSource());
        			listparam.add(getIdlangid());
        			listparam.add(getIdcity());
        			listparam.add(getParam("pagesize",getResources().getString(R.string.pagesize)));
        			listparam.add(getParam("pageno",String.valueOf(pageno)));
        			listparam.add(getParam("userid", userId));
        			// If this local lookup returns a list, the handler uses it as the new page
        			// instead of calling getMinaDataList.
        			dataList=getLocalDataList2("Square", "viewMySquare", listparam);
        			conMinaServer("Square", "viewMySquare", listparam, msgHandle);
        	}
        }.start();
	}
	//把拉取结果加入适配器
	private void setNextData(){
		if(!isListEmpty(dataList)){
			adapter=new PublicSquareAdapter(this, dataList, R.layout.publicsquare_list_item, new String[]{"dtdate","usernicename","methodtype","stvpname","stcomment"},
	        		new int[]{R.id.sqdtdate,R.id.squsernickname,R.id.sqmethodname,R.id.sqstorename,R.id.sqstcomment},10);
	        listView.setAdapter(adapter);
	        // Scrolls to the first row of the newest page: with pagesize 10 and 20 rows it selects
	        // position 10. On the last-page path the list does not grow, so it selects the first
	        // row of the previous page.
	        listView.setSelection(dataList.size()-Integer.parseInt(getResources().getString(R.string.pagesize)));
	        // candrag is released only when the list is non-empty; otherwise it stays false.
	        synchronized (candrag) {
	        	candrag= true;
			}
		}
	}
}
