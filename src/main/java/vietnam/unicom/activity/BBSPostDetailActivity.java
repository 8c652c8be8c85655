/*
 * Shows the posts of one forum thread as a paged list and lets the user reply to the thread or
 * edit a post. onCreate reads the thread id from the extras, wires the reply button and calls
 * initview. initview loads page 1 on a worker thread: it reads the local cache and then asks the
 * server, or asks only the server once refresh is set. A main-thread Handler fills dataList and
 * setData builds the list. Scrolling to the end while idle bumps pageno, and setNextDataView
 * appends the next page to the rows kept in dataSaveList. Returning from the editor resets the
 * paging state and reloads with refresh set.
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

public class BBSPostDetailActivity extends CommonActivity  {
	private BBSPostListAdapter adapter;
	private ListView listView;
	private ProgressBar pBar;
	private LinearLayout loadingLayout;
	/**
	 * Request code shared by the reply and edit launches, so onActivityResult reloads after
	 * either.
	 */
	private static final int REQ_CODE = 1201;
	private List<Map<String, Object>> dataList = null; 
	/**
	 * Holds the rows already shown while the next page loads, so the new page's rows can be
	 * appended to it.
	 */
	private List<Map<String, Object>> dataSaveList = null; 	
	private String postparentid = "0";
	
	private int pageno = 1;
	// set once a page comes back empty; stops further paging until a reload
	private boolean isLastPage = false;
	/**
	 * Set just before a next-page request and cleared when its reply is handled, so only one page
	 * fetch runs at a time.
	 */
	private boolean isLoading = false;
	/**
	 * Set to true after the editor returns, so later loads skip the cache. Nothing in this class
	 * sets it back to false.
	 */
	private boolean refresh = false;
	
    /**  Called  when  the  activity  is  first  created.  */
    @Override
    public  void  onCreate(Bundle  savedInstanceState)  {
    	showPD(this);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.toptype_page);
        
        Bundle bundle = this.getIntent().getExtras();
        TextView t1 = (TextView) findViewById(R.id.t1);
        t1.setText(R.string.titlePostDetail);
        
        // The thread id that every page request sends as "postparentid".
        postparentid  = bundle.getString("postparentid");
		titleButtonManage(BBSPostDetailActivity.this, true, true, R.string.titleButtonReply, new OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, Object> data = null;
				// The reply uses the first row for its title and parent id. If nothing has loaded
				// yet, the click does nothing.
				if (!isListEmpty(dataList) && dataList.size() > 0) data = dataList.get(0);
				if (data == null) return;
				
				String posttitle = getResources().getString(R.string.titleButtonReply)+"\ufffd\ufffd"+data.get("posttitle");
				if (!isEmpty(userId)) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("posttype", "replay");
					bundle.putString("posttitle", posttitle);
					bundle.putString("postparentid", (String) data.get("postparentid"));
					intent.putExtras(bundle);
					intent.setClass(BBSPostDetailActivity.this, BBSPostEditActivity.class);
					// When the editor finishes, control comes back through onActivityResult, which
					// reloads the list.
					startActivityForResult(intent, REQ_CODE);
				} else {
					Toast.makeText(BBSPostDetailActivity.this, R.string.login, Toast.LENGTH_SHORT).show();
				}
			}
		});
        initview();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code triggers a reload, so a failed or cancelled edit also refreshes the
        // list. Clearing dataList lets the load handler take the server reply.
        if (requestCode == REQ_CODE) {
        	pageno = 1;
        	isLastPage = false;
    		dataList = null;
    		refresh = true;
        	initview();
        }
    }
    
    /**
     * The Handler is built here on the main thread, so handleMessage runs on the UI thread while
     * the request runs on the worker thread.
     */
    private void initview() {				
		Handler msgHandle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The reply is parsed only while dataList is still null. If the cache call already
				// filled it, the cached rows are shown.
				if (dataList == null) dataList = getMinaDataList(msg);
				setData();
				progress.dismiss();
				super.handleMessage(msg);
			}
		};
	    Thread loadActual = new Thread() {
			public void run() {
				List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
				
				listparam.add(getIdSource());
		    	listparam.add(getIdlangid());
		    	listparam.add(getIdcity());
				listparam.add(getParam("postparentid", postparentid));
				listparam.add(getParam("pagesize", getResources().getString(R.string.pagesize)));
				listparam.add(getParam("pageno", String.valueOf(pageno)));
				
				// The worker thread writes dataList here, and the main-thread handler later reads
				// it.
				if (!refresh) {
					// local cache first, then the server
					dataList = getLocalDataList2("SiteBbs", "viewPost", listparam);
					conMinaServer("SiteBbs", "viewPost", listparam, msgHandle);
				} else {
					conMinaServer2("SiteBbs", "viewPost", listparam, msgHandle);
				}
		   }};
		loadActual.start();
	}	
	
    /**
     * An empty result, including a failed load, shows the no-network dialog instead of a list.
     */
    private void setData() {
    	if (!isListEmpty(dataList)) {
    		listView = (ListView) findViewById(R.id.common_list_id);	
    		// a reload after the editor drops the footer the earlier first page added
    		listView.removeFooterView(loadingLayout);
	    	// A footer spinner is added only when page 1 came back full. For example, with a
	    	// pagesize of 10, getting 10 rows adds the footer and getting 7 does not.
	    	if (dataList.size() == Integer.parseInt(getResources().getString(R.string.pagesize))) {
    			loadingLayout = new LinearLayout(this);
    			pBar = new ProgressBar(this);
    			pBar.setVisibility(View.VISIBLE);
    			loadingLayout.addView(pBar);
    			loadingLayout.setGravity(Gravity.CENTER);
    			listView.addFooterView(loadingLayout, null, false);	
	    	}
	    	Log.d("datalistsize", String.valueOf(dataList.size()));
    		adapter = new BBSPostListAdapter(this,
					dataList,
					R.layout.bbs_post_detail_list_item,
					new String[]{
							"usernicename",
							"posttime",
							"posttitle",
							"postcontent",
							"postuserid"
					},
					new int[]{
							R.id.postername,
							R.id.posttime,
							R.id.posttitle,
							R.id.postcontents,
							R.id.postselfindicator
					}, 10
	    		);   
		   listView.setAdapter(adapter);		
		   listView.setOnItemClickListener(new ItemClickListener());
		   listView.setOnScrollListener(new ScrollListener());
		   
    	} else {
    		showIsNotNetworkDialog(this);
    	}
    }   
	/**
	 * Triggers paging when the user stops scrolling at the last row.
	 */
	private class ScrollListener implements OnScrollListener {
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && !isLoading && !isLastPage)
			{
				// A null pBar means no page was ever full, so no further pages are fetched. The
				// last visible position equals count - 1 only when the footer or the last row is
				// on screen.
				if (pBar != null && view.getLastVisiblePosition() == view.getCount() - 1)
				{
					isLoading = true;
					pageno++;
					// Keeps the rows loaded so far, since setNextDataView may overwrite dataList
					// with the next page.
					dataSaveList = dataList;
					setNextDataView();
				}
			}
		}
	}       
	
	/**
	 * Uses the same request as initview, with the pageno already advanced by the scroll listener.
	 */
	private void setNextDataView() {		
		Handler msgHandle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				isLoading = false;
				// As in initview, the reply is parsed only if dataList was left null.
				if (dataList == null) dataList = getMinaDataList(msg);
				// A non-empty page is appended to the saved rows, and the merged list becomes
				// dataList.
				if (dataSaveList != null && !isListEmpty(dataList)) {
					for (Map<String, Object> map: dataList) {
						dataSaveList.add(map);
					}
					dataList = dataSaveList;
					setNextData();
				} else {
					// An empty page ends paging: the saved rows are restored and the footer
					// spinner is removed.
					isLastPage = true;
					dataList = dataSaveList;
					setNextData();
					listView.removeFooterView(loadingLayout);
				}
				super.handleMessage(msg);
			}
		};
	    Thread loadActual = new Thread() {
			public void run() {
				List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
				
				listparam.add(getIdSource());
		    	listparam.add(getIdlangid());
		    	listparam.add(getIdcity());
				listparam.add(getParam("postparentid", postparentid));
				listparam.add(getParam("pagesize", getResources().getString(R.string.pagesize)));
				listparam.add(getParam("pageno", String.valueOf(pageno)));
				
				if (!refresh) {
					// local cache first, then the server
					dataList = getLocalDataList2("SiteBbs", "viewPost", listparam);
					conMinaServer("SiteBbs", "viewPost", listparam, msgHandle);
				} else {
					// dataList is cleared so that the handler takes the reply
					dataList = null;
					conMinaServer2("SiteBbs", "viewPost", listparam, msgHandle);
				}
		   }};
		loadActual.start();
	}		
    /**
     * Rebuilds the adapter over the merged list and then scrolls back near the rows that were just
     * added.
     */
    private void setNextData() {
    	if (!isListEmpty(dataList)) {
    		adapter = new BBSPostListAdapter(this,
					dataList,
					R.layout.bbs_post_detail_list_item,
					new String[]{
							"usernicename",
							"posttime",
							"posttitle",
							"postcontent",
							"postuserid"
					},
					new int[]{
							R.id.postername,
							R.id.posttime,
							R.id.posttitle,
							R.id.postcontents,
							R.id.postselfindicator
					}, 10
	    		);   
		   listView.setAdapter(adapter);	
		   // For example, 20 rows with a pagesize of 10 selects row 10, which is the first row of
		   // the second page.
		   listView.setSelection(dataList.size() - Integer.parseInt(getResources().getString(R.string.pagesize)));		   
    	}
    }   	
    
	public void onItemBtnClick() {
		Log.d("button", "click");
	}
	/**
	 * Opens the tapped post in the editor in "edit" mode.
	 */
	private class ItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ListView listView = (ListView) parent;
			// Each row is read as a map of strings holding the post's title, content, id and
			// parent id.
			HashMap<String, String> data = (HashMap<String, String>) listView.getItemAtPosition(position);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			
			bundle.putString("posttype", "edit");
			bundle.putString("posttitle", data.get("posttitle"));
			bundle.putString("postcontent", data.get("postcontent"));
			bundle.putString("postid", data.get("postid"));
			bundle.putString("postparentid", data.get("postparentid"));
			intent.putExtras(bundle);
			intent.setClass(BBSPostDetailActivity.this, BBSPostEditActivity.class);
			// The same request code as the reply button, so saving an edit also reloads the list.
			startActivityForResult(intent, REQ_CODE);
		}		
	}     
}
