/*
 * Shows a paged list of forum posts and opens the post editor and post details. initview starts a
 * worker thread that requests page pageno, trying a cached copy first unless refresh is set. A
 * Handler on the main thread then builds the adapter through setData. When scrolling stops on the
 * last row, pageno goes up, the shown rows are saved in dataSaveList and setNextDataView runs; its
 * handler appends the new page and rebuilds the adapter through setNextData. Coming back from the
 * editor resets paging and reloads page one with refresh set, and refresh stays set for later
 * pages.
 */
package vietnam.unicom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

import vietnam.unicom.async.BBSPostListAdapter;
import vietnam.unicom.util.KeyValueBean;

public class BBSPostListActivity extends CommonActivity {
	private ListView listView;
	private BBSPostListAdapter adapter;
	private ProgressBar pBar;
	private LinearLayout loadingLayout;
	/**
	 * Request code for the editor; onActivityResult reloads the list for it whatever the result
	 * code is.
	 */
	private static final int REQ_CODE = 1200;
	/**
	 * dataList holds the rows currently shown; while another page loads it is overwritten by that
	 * page, so dataSaveList keeps the earlier rows to append to.
	 */
	private List<Map<String,Object>> dataList = null;
	private List<Map<String,Object>> dataSaveList = null;
	/**
	 * Page number sent as pageno, starting at 1; each scroll-triggered load raises it by one and a
	 * reload after editing resets it to 1.
	 */
	private int pageno = 1;
	private boolean isLastPage=false;
	private boolean isLoading = false;
	/**
	 * Set after returning from the editor; when true the workers skip the cached copy and call
	 * conMinaServer2, and nothing here clears it again.
	 */
	private boolean refresh =false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		showPD(this);
		super.onCreate(savedInstanceState);
    	//去掉标题栏
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	// The window feature request has to come before setContentView, because Android rejects it
    	// once content has been added.
    	setContentView(R.layout.toptype_page);
    	Bundle bundle = getIntent().getExtras();
    	TextView t1 = (TextView)findViewById(R.id.t1);
    	// The starting intent must carry extras with a title; without extras, bundle is null and
    	// this line throws.
    	t1.setText(bundle.getString("title"));
    	this.titleButtonManage(this,true, true,R.string.titleButtonNewPost,new OnClickListener()
		{
	    		public void onClick(View view)
	    		{
	    			// Only users with a non-empty userId may open the editor, in add mode and for
	    			// a result; others get the login toast.
	    			if(!isEmpty(userId)){
	    				Intent intent = new Intent();
	    		    	Bundle bundle = new Bundle();
	    		    	bundle.putString("posttype", "add");
	    		    	intent.putExtras(bundle);
	    		    	intent.setClass(BBSPostListActivity.this,BBSPostEditActivity.class);
	    		    	startActivityForResult(intent,REQ_CODE);
	    			 }else{
	    				 Toast.makeText(BBSPostListActivity.this,R.string.login,Toast.LENGTH_SHORT).show();
	    			 }
	    			
	    		}
		});
    	initview();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Any result code counts, so cancelling the editor also reloads page one.
		if(requestCode==REQ_CODE){
			refresh=true;
			pageno=1;
			isLastPage=false;
			dataList=null;
			initview();
		}
	}
	
	private void initview(){
		// Created on the calling main thread, so handleMessage, setData and the dialog dismissal
		// run there while the worker only fetches.
		Handler msgHandle =new Handler(){
    		@Override
    		public void handleMessage(Message msg) {
    			// A non-null dataList here means the worker already filled it from the cache, so
    			// the server reply in msg is not used.
    			if(dataList == null)dataList = getMinaDataList(msg);
    			setData();
    			progress.dismiss();
    			super.handleMessage(msg);
    		}
    	};
    	Thread mythread = new Thread() {
            public void run() {
            	List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
       	        listparam.add(getIdSource());
       	        listparam.add(getIdlangid());
       	        listparam.add(getIdcity());
       	        listparam.add(getParam("pagesize",getResources().getString(R.string.pagesize)));
       	        listparam.add(getParam("pageno",String.valueOf(pageno)));
       	        if(!refresh){
       	        dataList = getLocalDataList2("SiteBbs","viewPostList",listparam);
        	    conMinaServer("SiteBbs","viewPostList",listparam,msgHandle);
        	    }else{
        	     conMinaServer2("SiteBbs","viewPostList",listparam,msgHandle);
        	}
           
          }
    	};
    	mythread.start();
	}
	private void setData(){
		if (!isListEmpty(dataList)){
			listView=(ListView)this.findViewById(R.id.common_list_id);
			// A reload after an edit drops the footer the earlier first page added.
			listView.removeFooterView(loadingLayout);
			// A page exactly pagesize long suggests more rows, so a spinner footer is added. With
			// pagesize 20, 20 rows add it and 7 rows do not; on a first load pBar then stays null
			// and scrolling never pages.
			if(dataList.size() ==Integer.parseInt(getResources().getString(R.string.pagesize))){
				loadingLayout=new LinearLayout(this);
	        	pBar = new ProgressBar(this);          
	        	pBar.setVisibility(View.VISIBLE);
	        	loadingLayout.addView(pBar);
	        	loadingLayout.setGravity(Gravity.CENTER);
			   	listView.addFooterView(loadingLayout, null, false);
			}
		    adapter = new BBSPostListAdapter(this,
		    		dataList,
		    		R.layout.bbs_post_list_item,
		    		new String[] {"posttitle","usernicename","maxtime"}, 
		    		new int[] {R.id.bbsposttitle,R.id.bbsposter,R.id.bbsmaxtime},
		    		10);
		    listView.setAdapter(adapter);
		    listView.setOnItemClickListener(new ItemClickListener());
		    listView.setOnScrollListener(new ScrollListener());
		}else{
			// An empty or missing first page is treated as a network failure.
			showIsNotNetworkDialog(this);
		}
		
	}
	private void setNextDataView(){
		Handler msgHandle =new Handler(){
    		@Override
    		public void handleMessage(Message msg) {
    			// Cleared first so that a later scroll can request again.
    			isLoading=false;
    			if(dataList == null)dataList = getMinaDataList(msg);
    			// New rows are appended to the rows saved at scroll time; for example, 20 saved
    			// rows plus 20 new rows give 40.
    			if(dataSaveList!=null&&!isListEmpty(dataList)){
    				for(Map<String,Object> map :dataList){
    					dataSaveList.add(map);	
    				}
    				dataList=dataSaveList;
    				setNextData();
    			}else{
    				// An empty or missing page ends paging: the saved rows are restored and the
    				// spinner footer is removed.
    				isLastPage=true;
    				dataList=dataSaveList;
    				setNextData();
    				listView.removeFooterView(loadingLayout);
    			}
    			super.handleMessage(msg);
    		}
    	};
    	Thread mythread = new Thread() {
            public void run() {
            	List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
       	        listparam.add(getIdSource());
       	        listparam.add(getIdlangid());
       	        listparam.add(getIdcity());
       	        listparam.add(getParam("pagesize",getResources().getString(R.string.pagesize)));
       	        listparam.add(getParam("pageno",String.valueOf(pageno)));
       	        // The cached page is read into dataList first (not after an edit, when the server
       	        // is asked directly); if it is non-null, the handler keeps it and never uses the
       	        // reply carried by the message.
       	        dataList = refresh?null:getLocalDataList2("SiteBbs","viewPostList",listparam);
       	        if(!refresh){
        	     conMinaServer("SiteBbs","viewPostList",listparam,msgHandle);
       	        }else{
        	     conMinaServer2("SiteBbs","viewPostList",listparam,msgHandle);
       	        }
           
          }
    	};
    	mythread.start();
	}
	
	private void setNextData(){
		if (!isListEmpty(dataList)){
		    adapter = new BBSPostListAdapter(this,
		    		dataList,
		    		R.layout.bbs_post_list_item,
		    		new String[] {"posttitle","usernicename","maxtime"}, 
		    		new int[] {R.id.bbsposttitle,R.id.bbsposter,R.id.bbsmaxtime},
		    		10);
		    listView.setAdapter(adapter);
		    // Selects the first of the last pagesize rows; with 40 rows and pagesize 20 that is
		    // row 20, the first appended row.
		    listView.setSelection(dataList.size()-Integer.parseInt(getResources().getString(R.string.pagesize)));
		}
	}
	
	private class ItemClickListener implements OnItemClickListener
	{
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		      Log.d("parent clicked","parentclicked");
		      ListView listView = (ListView) parent;
		      // Each row map is read as String to String; postid and postuserid identify the
		      // clicked post.
		      HashMap<String,String> data =  (HashMap<String,String>) listView.getItemAtPosition(position);
		      Intent intent = new Intent();
		      Bundle bundle = new Bundle();
		      bundle.putString("postparentid",data.get("postid"));
		      bundle.putString("postuserid",data.get("postuserid"));
		      bundle.putInt("tagIndx",MainActivity.currentTab);
		      bundle.putString("obj", "BBSPostDetailActivity");
		      // Falls back to the saved rows while dataList is null during a load.
		      bundle.putStringArray("dataArray",getIdobjectArr(dataList == null ? dataSaveList:dataList));
		      intent.putExtras(bundle);
		      // The detail screen is opened through MainActivity, with obj naming it and tagIndx
		      // giving the current tab.
		      intent.setClass(BBSPostListActivity.this, vietnam.unicom.activity.MainActivity.class);
		      startActivity(intent);
		}
	}
	
	private class ScrollListener implements OnScrollListener
	{

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState){
			//   当不滚动时 
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE)
			{
				// Paging fires only when scrolling stops on the last row; pBar is non-null only
				// once a full first page added the loading footer, isLastPage stops further
				// requests after an empty page and isLoading while a page is on its way.
				if(!isLoading&&!isLastPage&&pBar!=null&&view.getLastVisiblePosition() == view.getCount() - 1){
					isLoading=true;
					pageno++;
					// Saves the shown rows before setNextDataView's worker overwrites dataList
					// with the next page.
					dataSaveList=dataList;
					setNextDataView();
				}
				
			}
		}
		
	}
	
	/**
	 * Only logs; nothing in this class calls it.
	 */
	public void onItemBtnClick(){
		Log.d("button","click");
	}
	
	

}
