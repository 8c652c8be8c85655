/*
 * Shows the public square feed in a paged list: a worker thread requests a page, a main-thread
 * Handler fills dataList and sets up PublicSquareAdapter, and reaching the footer requests the
 * next page and appends it to dataSaveList. The candrag flag serves as the loading flag: cleared
 * when a page is requested and set again once the longer list is shown, it blocks a second request
 * and keeps the title button inactive while a load is under way. The title and back buttons both
 * go through MainActivity, and a tap opens an item detail or a forum post depending on the row's
 * methodtype.
 */
package vietnam.unicom.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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

import vietnam.unicom.async.PublicSquareAdapter;
import vietnam.unicom.util.KeyValueBean;

public class PublicSquareActivity extends CommonActivity {

	private ListView listView;
	private PublicSquareAdapter adapter;	    	
	private LinearLayout loadingLayout;	
	private ProgressBar pBar;
	private List<Map<String, Object>> dataList = null;
	/**
	 * Holds the rows shown before a next-page request; it is the same list object as dataList
	 * then, so appending to it grows the shown list in place.
	 */
	private List<Map<String, Object>> dataSaveList = null;
	private int pageno=1;
	/**
	 * Set once a next page comes back empty; from then on scrolling never asks for more.
	 */
	private boolean isLastPage=false;
	/**
	 * True while no page request is pending; ScrollListener clears it before asking for a page,
	 * and setNextData or the not-at-bottom branch sets it back.
	 */
	private Boolean candrag=true;
	
    /**
     * The progress dialog is shown first and closed by the first reply in initview.
     */
    public void onCreate(Bundle savedInstanceState) {
    	//进度条
    	showPD(PublicSquareActivity.this);
    	
        super.onCreate(savedInstanceState);  
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.toptype_page);

        TextView t1=(TextView)findViewById(R.id.t1);
        t1.setText(R.string.titleButtonPublicSquare);
        
        // The title button asks MainActivity for PublicSquareMySquareActivity on tab 0, but only
        // while no page is loading. It also switches IndexActivity's square button image and
        // stores that choice in a static field, so IndexActivity.theActivity must already be set.
        titleButtonManage(PublicSquareActivity.this,true,true,R.string.titleMySquare,
				new View.OnClickListener(){
					public void onClick(View v){
						if(candrag){
					    	IndexActivity indexpage=IndexActivity.theActivity;
							Intent intent = new Intent();
						    Bundle bundle = new Bundle();  
						    bundle.putString("obj", "PublicSquareMySquareActivity");
						    bundle.putInt("tagIndx", 0);
						    intent.putExtras(bundle);
						   
						    intent.setClass(PublicSquareActivity.this,MainActivity.class);
						    indexpage.getPublicsquarebutton().setBackgroundResource(R.drawable.mysquare);
						    IndexActivity.publicSquareButtonStyle = R.drawable.mysquare;
						    startActivity(intent);							
						}

					}
				});        
        
        initview();
    }
    
    /**
     * Back starts MainActivity asking for IndexActivity on tab 0.
     */
    @Override
    protected android.view.View.OnClickListener getBackButtonAction(
    		Context context){

    	return new View.OnClickListener(){
			public void onClick(View v) {
		        Intent intent = new Intent();
		        Bundle bundle = new Bundle();  
		        bundle.putString("obj", "IndexActivity");
		        bundle.putInt("tagIndx", 0);
		        intent.putExtras(bundle);
		        //return back
		        intent.setClass(PublicSquareActivity.this,MainActivity.class);
		        startActivity(intent);
			}
    	};
    }    
    
    private void initview(){
		// Runs on the main thread; the first page comes from getMinaDataList("square") when
		// dataList is still null, then the list is built and the dialog closed.
		Handler msgHandle=new Handler(){
			public void handleMessage(android.os.Message msg) {
				if(dataList == null){
					dataList= getMinaDataList("square");
				}
				setData(); //给页面内容赋值
				progress.dismiss();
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
				listparam.add(getParam("pageno",String.valueOf(pageno)));
				
	        	// Unlike setNextDataView, no getLocalDataList2 call is made here, so dataList is
	        	// filled only in the handler.
	        	conMinaServer("Square", "viewPublicSquare", listparam, finalHandler);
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
				loadingLayout = new LinearLayout(PublicSquareActivity.this);
				pBar = new ProgressBar(PublicSquareActivity.this);			
				pBar.setVisibility(View.VISIBLE);
				loadingLayout.addView(pBar);
				loadingLayout.setGravity(Gravity.CENTER);
				listView.addFooterView(loadingLayout, null, false);				
			}
			Log.d("datalistsize", String.valueOf(dataList.size()));
			// The five map keys bind in order to the five view ids of publicsquare_list_item.
			adapter = new PublicSquareAdapter(
								PublicSquareActivity.this,
								dataList,
								R.layout.publicsquare_list_item,new String[] {"dtdate","usernicename","methodtype", "stvpname","stcomment"},
								new int[] { R.id.sqdtdate,R.id.squsernickname,R.id.sqmethodname, R.id.sqstorename,R.id.sqstcomment }
										,10);

			listView.setAdapter(adapter);	
			listView.setOnItemClickListener(new ItemClickListener());
			listView.setOnScrollListener(new ScrollListener()); 
		}else{
			// An empty or missing first page sets up no list or listeners, so paging never starts.
			showIsNotNetworkDialog(PublicSquareActivity.this);
		}
	}	
	
	private void setNextDataView(){
		Handler msgHandle=new Handler(){
			// This reply leaves candrag alone; setNextData sets it back, and only when the
			// resulting list is non-empty.
			public void handleMessage(android.os.Message msg) {
				if(dataList == null){
					dataList= getMinaDataList("square");
				}

				// An empty next page, or no saved rows, marks the last page: saved rows are
				// restored, the list rebuilt and the footer removed.
				if(dataSaveList==null || isListEmpty(dataList)){
					isLastPage = true;
					dataList = dataSaveList;
					setNextData();
					listView.removeFooterView(loadingLayout);
				}else{					
					// Appends the new page to the saved rows, e.g. 10 plus 10 gives 20, which
					// becomes dataList again.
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
				listparam.add(getParam("pageno",String.valueOf(pageno)));
				
				// A non-null result here wins over the reply, since the handler calls
				// getMinaDataList only when dataList is null.
				dataList = getLocalDataList2("Square", "viewPublicSquare", listparam);
	        	conMinaServer("Square", "viewPublicSquare", listparam, finalHandler);
			}
		}.start();    	     	
	}		
		
	private void setNextData(){
		
		if(!isListEmpty(dataList)){
			
			adapter = new PublicSquareAdapter(
					PublicSquareActivity.this,
					dataList,
					R.layout.publicsquare_list_item,new String[] {"dtdate","usernicename","methodtype","stvpname","stcomment"},
					new int[] { R.id.sqdtdate,R.id.squsernickname,R.id.sqmethodname, R.id.sqstorename,R.id.sqstcomment }
									,10);					
												
			listView.setAdapter(adapter);
			
			// This keeps the view at the first row of the newly appended page. With pagesize 10
			// and page 2, that is row 10; after an empty page, the last row.
			int newSelectedIndex = Math.min((pageno-1)*Integer.parseInt(getResources().getString(R.string.pagesize)), dataList.size()-1);
			listView.setSelection(newSelectedIndex);
			// The load is finished, so scrolling may request again and the title button works
			// again.
			synchronized (candrag) {
				candrag=true;
			}
		}
	}

	
	private class ItemClickListener implements OnItemClickListener{
		
		@SuppressWarnings("unchecked")
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id){

				// This uses the field listView, not parent; the footer is added unselectable, so
				// only rows are read as data. Positions match because the list has no header.
				HashMap<String, String> data = (HashMap<String, String>) listView.getItemAtPosition(position);
		    	
				// methodtype "1" or "2" opens DetailActivity with the row's idobject and
				// idobjtype; any other value opens BBSPostDetailActivity with idobject as
				// postparentid and iduser as postuserid. Both go through MainActivity on the
				// current tab.
				if("1".equals(data.get("methodtype")) || "2".equals(data.get("methodtype"))){
			    	Intent intent = new Intent();
			    	Bundle bundle = new Bundle();
			    	bundle.putInt("tagIndx", MainActivity.currentTab);
			    	bundle.putString("obj", "DetailActivity");
			    	bundle.putString("idobject", data.get("idobject"));
			    	bundle.putString("idobjtype", data.get("idobjtype"));
			    	bundle.putStringArray("dataArray",getIdobjectArr(dataList==null?dataSaveList:dataList));
			    	intent.putExtras(bundle);				
			       
			    	intent.setClass(PublicSquareActivity.this,MainActivity.class);  
			    	startActivity(intent);
				}else{
			    	Intent intent = new Intent();
			    	Bundle bundle = new Bundle();
			    	bundle.putInt("tagIndx", MainActivity.currentTab);
			    	bundle.putString("obj", "BBSPostDetailActivity");  
			    	bundle.putString("postparentid", data.get("idobject"));
			    	bundle.putString("postuserid", data.get("iduser"));
			    	bundle.putStringArray("dataArray", getIdobjectArr(dataList==null?dataSaveList:dataList));
			    	intent.putExtras(bundle);				
			       
			    	intent.setClass(PublicSquareActivity.this,MainActivity.class);  
			    	startActivity(intent);					
				}    	

		}
	}
	
	private class ScrollListener implements OnScrollListener {
		
		public void onScrollStateChanged(AbsListView view, int scrollState) {	
			
			// Only idle scrolls with more pages possible and a footer present go on.
			if((scrollState==OnScrollListener.SCROLL_STATE_IDLE && !isLastPage &&
					pBar!=null)){
				
				// Checks and clears candrag in one block, so only one scroll can start a request
				// while it is false; any later one returns here.
				synchronized (candrag) {
					if(candrag){
						candrag=false;
					}else{
						return;
					}
				}
				
				// getCount counts the footer: 10 rows give 11, so the request starts once position
				// 10 is visible.
				if (view.getLastVisiblePosition() == view.getCount() -1 ){
					pageno=pageno+1;
	
					dataSaveList = dataList;
					

					setNextDataView();
				}else{
					synchronized (candrag) {
						candrag=true;
					}					

				}
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
			
		}		
	}
	
}
