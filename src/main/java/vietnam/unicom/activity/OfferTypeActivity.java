/*
 * Shows a paged list of offers under a title taken from the launching intent's "title" extra. Each
 * page is requested on a worker thread with source, language, city, page size and page number. The
 * reply reaches the main thread through a Handler, which fills dataList and builds the adapter.
 * Reaching the footer raises pageno, keeps the rows so far in dataSaveList and requests the next
 * page, whose rows are appended to that list before the adapter is rebuilt. isLoading and
 * isLastPage stop overlapping or further requests, and a tap opens DetailActivity.
 */
package vietnam.unicom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vietnam.unicom.async.MySimpleAdapter;
import vietnam.unicom.util.KeyValueBean;

public class OfferTypeActivity extends CommonActivity {
	private ListView listView;
	private MySimpleAdapter adapter;//自定义适配器  
	private LinearLayout loadingLayout;	
	private ProgressBar pBar;
	private List<Map<String, Object>> dataList = null;
	/**
	 * Holds the rows shown before a next-page request; it is the same list object as dataList at
	 * that moment, so appending to it grows the shown list in place.
	 */
	private List<Map<String, Object>> dataSaveList = null;
	/**
	 * Page to request, starting at 1 and raised by one each time the footer is reached.
	 */
	private int pageno=1;
	private boolean isLastPage=false;  
	/**
	 * True from the scroll that asks for a page until its reply is handled, so a second idle
	 * scroll can't start another request.
	 */
	private boolean isLoading = false;
    /**
     * The progress dialog is shown first and closed by the first reply in initview; the activity
     * must be started with an extras Bundle carrying "title".
     */
    public void onCreate(Bundle savedInstanceState) {
    	//进度条
    	showPD(OfferTypeActivity.this);
    	
        super.onCreate(savedInstanceState);  
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.toptype_page);
        
        Bundle  bundle = this.getIntent().getExtras();  
        TextView t1=(TextView)findViewById(R.id.t1);
        t1.setText(bundle.getString("title"));
        
        initview();
    }
    
    private void initview(){
		// Created on the main thread, so handleMessage runs there and may touch views; rows come
		// from the message only when the worker left dataList null.
		Handler msgHandle=new Handler(){
			public void handleMessage(android.os.Message msg) {
				if(dataList == null){
					dataList= getMinaDataList(msg);
				}
				setData(); //给页面内容赋值
				progress.dismiss();
				super.handleMessage(msg);
			}
		};
		
      final Handler finalHandler=msgHandle;
      new Thread(){
			public void run(){
				// The parameters are the same for every page apart from pageno.
				List<KeyValueBean> listparam=new ArrayList<KeyValueBean>();
				listparam.add(getIdSource());
				listparam.add(getIdlangid());
				listparam.add(getIdcity());
				
				listparam.add(getParam("pagesize",getResources().getString(R.string.pagesize)));
				listparam.add(getParam("pageno",String.valueOf(pageno)));
				
				dataList = getLocalDataList2("Offer", "viewOffer", listparam);
				conMinaServer("Offer", "viewOffer", listparam, finalHandler);
			}
		}.start();    	     	
	
    }
    
	/**
	 * 给页面内容赋值
	 */
	private void setData(){
		if (!isListEmpty(dataList)) {
			listView = (ListView) findViewById(R.id.common_list_id);
			
			/////加载数据view
			if (dataList.size() == Integer.parseInt(getResources().getString(R.string.pagesize))) {
				loadingLayout = new LinearLayout(OfferTypeActivity.this);
				pBar = new ProgressBar(OfferTypeActivity.this);			
				pBar.setVisibility(View.VISIBLE);
				loadingLayout.addView(pBar);
				loadingLayout.setGravity(Gravity.CENTER);
				listView.addFooterView(loadingLayout, null, false);				
			}

			// The four map keys bind in order to the four view ids of common_list_item.
			adapter = new MySimpleAdapter(
					OfferTypeActivity.this,
					dataList,
					R.layout.common_list_item, new String[] {
							"strestimage", "strestnationalname","smgeneralstar","stnationaladdress"},
					new int[] { R.id.img, R.id.name,R.id.rb,R.id.address },10);

			listView.setAdapter(adapter);	
			listView.setOnItemClickListener(new ItemClickListener());
			listView.setOnScrollListener(new ScrollListener()); 
		}else{
			// An empty or missing first page sets up no list or listeners, so paging never starts.
			showIsNotNetworkDialog(OfferTypeActivity.this);
		}
	}	
	
	private void setNextDataView(){
		Handler msgHandle=new Handler(){
			public void handleMessage(android.os.Message msg) {
				isLoading=false;
				if(dataList == null){
					dataList= getMinaDataList(msg);
				}

				// An empty next page, or no saved rows, marks the last page: the saved rows are
				// put back, the list rebuilt and the footer removed, so no more loads follow.
				if(dataSaveList==null || isListEmpty(dataList)){
					isLastPage = true;
					dataList = dataSaveList;
					setNextData();
					listView.removeFooterView(loadingLayout);
				}else{					
					// Appends the new page to the saved rows, e.g. 10 saved plus 10 new gives 20,
					// and that list becomes dataList again.
					for(Map<String, Object> map:dataList){
						dataSaveList.add(map);	
					}
					dataList = dataSaveList;
					setNextData();
					
				}	
				super.handleMessage(msg);
			}
		};
		
      final Handler finalHandler=msgHandle;
      new Thread(){
			public void run(){
				List<KeyValueBean> listparam=new ArrayList<KeyValueBean>();
				listparam.add(getIdSource());
				listparam.add(getIdlangid());
				listparam.add(getIdcity());
				
				listparam.add(getParam("pagesize",getResources().getString(R.string.pagesize)));
				listparam.add(getParam("pageno",pageno));

				dataList = getLocalDataList2("Offer", "viewOffer", listparam);
				conMinaServer("Offer", "viewOffer", listparam, finalHandler);
			}
		}.start();    	     	
	}		
		
	private void setNextData(){
		
		if(!isListEmpty(dataList)){
			
			adapter = new MySimpleAdapter(
					OfferTypeActivity.this,
					dataList,
					R.layout.common_list_item, new String[] {
							"strestimage", "strestnationalname","smgeneralstar","stnationaladdress"},
					new int[] { R.id.img, R.id.name,R.id.rb,R.id.address },10);
							
			listView.setAdapter(adapter);
			
			// For a full newest page this selects its first row: 20 rows with pagesize 10 gives
			// row 10.
			int newSelectedIndex = dataList.size() - Integer.parseInt(getResources().getString(R.string.pagesize));
			listView.setSelection(newSelectedIndex);			
		}
	}
	
	private class ScrollListener implements OnScrollListener {
		
		public void onScrollStateChanged(AbsListView view, int scrollState) {	
			

			// Paging needs an idle list, no request in flight, more pages possible and a footer,
			// since pBar is set only when the first page was full.
			if(scrollState==OnScrollListener.SCROLL_STATE_IDLE && !isLoading && !isLastPage && pBar!=null){
				
				// getCount includes the footer, so 10 rows give a count of 11 and the check passes
				// once position 10, the spinner, is visible.
				if (view.getLastVisiblePosition() == view.getCount() -1){
					isLoading=true;
					pageno=pageno+1;
	
					dataSaveList = dataList;
					

					setNextDataView();
					
				}
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
			
		}		
	}	
	
	/**
	 * 点击事件类
	 */
	@SuppressWarnings("unchecked")
	private class ItemClickListener implements OnItemClickListener{
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id){
				ListView listView = (ListView) parent;
				// The row's id is read under idrestaurant and its type under idobjtype; both go to
				// DetailActivity with the array getIdobjectArr builds from the loaded rows.
				HashMap<String, String> data = (HashMap<String, String>) listView.getItemAtPosition(position);  	
		    	Intent intent = new Intent();
		    	Bundle bundle = new Bundle(); 
		    	bundle.putString("idobject", data.get("idrestaurant"));
		    	bundle.putString("idobjtype", data.get("idobjtype"));
		    	// dataList can be null after a page came back null, and while a page loads the worker
		    	// thread replaces it with that page alone, so the saved list is used in those cases.
		    	bundle.putStringArray("dataArray", getIdobjectArr(isLoading||dataList==null?dataSaveList:dataList));
		    	intent.putExtras(bundle);
		    	intent.setClass(OfferTypeActivity.this,DetailActivity.class);
		    	startActivity(intent);				
		}
	}		
}
