/*
 * Shows one page at a time of comments for the object named by the "idobjtype" and "idobject"
 * extras, fetched through conMinaServer2 on worker threads. Each request's reply comes back on a
 * Handler created on the UI thread, which fills dataList and rebuilds the ListView adapter. When
 * the first page is full, a spinner footer is added, and stopping a scroll at that footer requests
 * the next page. The rows already shown are kept in dataSaveList, and the new rows are appended to
 * them. An empty reply marks the last page. Tapping a row hands that comment's fields to
 * MainActivity.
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

public class CommentListActivity extends CommonActivity {
	private ListView listView;
	private LinearLayout loadingLayout;
	private ProgressBar pBar;
	/**
	 * Starts at 1 and is raised by ScrollListener before each next-page request; getDatas reads it
	 * at call time and sends it as "pageno".
	 */
	private int pageno=1;
	/**
	 * Set only when a next-page reply is empty; after that, ScrollListener starts no more loads.
	 */
	private boolean isLastPage=false;
	/**
	 * True from the scroll trigger until the next-page reply arrives, so repeated idle events
	 * cannot start overlapping requests.
	 */
	private boolean isLoading = false;
	private MySimpleAdapter adapter;
	private List<Map<String, Object>> dataList=new ArrayList<Map<String, Object>>();
	/**
	 * Points at the same list object as dataList when a next page is requested, so appending the
	 * new rows here also grows the list the adapter showed.
	 */
	private List<Map<String, Object>> dataSaveList=null;
	private String idobjtype;
	private String idobject;

	

	public void onCreate(Bundle savedInstanceState) {
		//显示进度条
		showPD(this);
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comment_list_page);
		titleButtonManage(CommentListActivity.this, true, false, "");
        
        initview();
	}
	
    //释放资源
    protected void onDestroy() {
    	listView=null;
        loadingLayout=null;
        pBar=null;
        adapter=null;
        
        dataList=null;
        dataSaveList=null;
        
        idobjtype=null;
        idobject=null;
       
        // Swapping to an empty layout before super.onDestroy lets the old view tree go with the
        // cleared fields; a reply that comes later finds dataList null and is dropped.
        setContentView(R.layout.view_null);
    	super.onDestroy();
    }
    
	private void initview(){
		Bundle bundle=this.getIntent().getExtras();
		TextView t1=(TextView)findViewById(R.id.t1);
		t1.setText(getResources().getString(R.string.title_comment_list));
		this.idobjtype=bundle.getString("idobjtype");
		this.idobject=bundle.getString("idobject");
		
		//接收服务器返回数据的handler
		Handler msgHandle=new Handler(){	
			public void handleMessage(Message msg){
				if(dataList==null)return;// the screen is gone (onDestroy)
				// The first page replaces the initial empty list.
				dataList=CommentListActivity.this.getMinaDataList(msg);				
				setData();
				progress.dismiss();
				super.handleMessage(msg);
			}	
		};
		
		//启动新线程，线程启动时会调用自己的run方法。
		new Thread(){
			//服务器通迅放在新的线程上去执行
			public void run(){				
				// Network work stays off the UI thread; the reply is delivered through msgHandle.
				getDatas(msgHandle);
			}
		}.start();		
	}
	
	/**
	 * Called from worker threads for every page; the same ids are sent each time, and only pageno
	 * changes between calls.
	 */
	public void getDatas(Handler msgHandle){
		//客户端向服务器传递的参数
		List<KeyValueBean>  listparam=new ArrayList<KeyValueBean>();
		listparam.add(this.getParam("idobjtype", idobjtype));
		listparam.add(this.getParam("idobject", idobject));
		// The same R.string.pagesize value is used by setData and setNextData, so all three must
		// agree on it.
		listparam.add(this.getParam("pagesize", getResources().getString(R.string.pagesize)));
		listparam.add(this.getParam("pageno", String.valueOf(pageno)));
		listparam.add(this.getIdSource());
		listparam.add(this.getIdlangid());
		listparam.add(this.getIdcity());
		//调用conMinaServer2()方法，通迅结果交给handler处理
		conMinaServer2("Comments", "viewComments", listparam,msgHandle);
	}
	
	/**
	 * A footer is added only for a full first page. For example, with pagesize 10, a reply of 10
	 * rows adds the spinner footer, while 7 rows adds none, so pBar stays null and ScrollListener
	 * never loads more.
	 */
	private void setData(){
		listView=(ListView)findViewById(R.id.comment_list_page_id);
		//判空
		if(!CommonActivity.isListEmpty(dataList)){
			//如果记录为MAX条		
			if(dataList.size()==Integer.parseInt(getResources().getString(R.string.pagesize))){	
					loadingLayout=new LinearLayout(this);     
					pBar=new ProgressBar(this);  
					pBar.setVisibility(View.VISIBLE); 
					loadingLayout.addView(pBar);
					loadingLayout.setGravity(Gravity.CENTER);
					// A false isSelectable keeps the spinner row from taking clicks, so
					// ItemClickListener only sees comment rows.
					listView.addFooterView(loadingLayout, null, false); 		
			}
			
			//取出data数据后，调用适配器对象。
			adapter =new MySimpleAdapter(this,dataList,R.layout.common_comment_item,
					new String[]{"usernicename","dtinsert","idstars","stcomment"},new int[]{R.id.detail_comment_person,R.id.detail_comment_time,R.id.detail_comment_rb,R.id.detail_comment_content},10);
				listView.setAdapter(adapter);				
			
			//添加监听事件,以及停止滑动监听
			listView.setOnItemClickListener(new ItemClickListener());	
			listView.setOnScrollListener(new ScrollListener());		
		}else{
			// On a null or empty first page, no adapter or listeners are set, so scrolling can
			// load nothing.
			Toast.makeText(this, R.string.no_data, Toast.LENGTH_SHORT).show();
			showIsNotNetworkDialog(CommentListActivity.this);
		}
		
	}
	
	/**
	 * 滑动到列表底部时加载下一页
	 */
	private void setNextDataView(){
		//接收服务器返回数据的handler
		Handler msgHandle=new Handler(){	
			public void handleMessage(Message msg){
				if(dataList==null)return;// the screen is gone (onDestroy)
				// Cleared first, so a later scroll can trigger the following page whatever this
				// reply holds.
				isLoading=false;
				dataList=CommentListActivity.this.getMinaDataList(msg);
				//如果List不为空，将主页上显示的内容和下一页取出的数据联合起来
				if(dataSaveList!=null && !CommonActivity.isListEmpty(dataList)){
					for(Map<String, Object> dt:dataList){
						dataSaveList.add(dt);
					}
					dataList=dataSaveList;
					
					setNextData();
					
				}else{
					// An empty reply keeps the rows already shown, stops further paging and drops
					// the spinner footer.
					isLastPage=true;
					dataList=dataSaveList;
					setNextData();
					listView.removeFooterView(loadingLayout);
				}	
				super.handleMessage(msg);
			}	
		};
		
		new Thread(){
			public void run(){				
				getDatas(msgHandle);
			}
		}.start();	
	}
	
	/**
	 * 包含下一页数据的处理方法
	 */
	private void setNextData(){
		// A new adapter is built over the whole combined list, which resets the scroll position;
		// setSelection restores it.
		if(!CommonActivity.isListEmpty(dataList)){
			//取出data数据后，调用适配器对象。
			adapter =new MySimpleAdapter(this,dataList,R.layout.common_comment_item,
					new String[]{"usernicename","dtinsert","idstars","stcomment"},new int[]{R.id.detail_comment_person,R.id.detail_comment_time,R.id.detail_comment_rb,R.id.detail_comment_content},10);
				listView.setAdapter(adapter);
				//显示刷新前的最下面一条数据
				listView.setSelection(dataList.size()-Integer.parseInt(getResources().getString(R.string.pagesize)));
		}
		
	}
	
	//監聽事件類
	//自定义监听器
	private class ItemClickListener implements AdapterView.OnItemClickListener
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{	
			ListView listView=(ListView)parent;
			// The item is the row map the adapter was built from, with keys such as "iduser" and
			// "stcomment".
			HashMap<String,String> data=(HashMap<String, String>)listView.getItemAtPosition(position);
			//客户的信息
			String iduser=data.get("iduser");
			String username=data.get("usernicename");
			String dtinsert=data.get("dtinsert");
			String idstars=data.get("idstars");
			String stcomment=data.get("stcomment");
			
			Intent intent=new Intent();
			Bundle bundle=new Bundle();
			
			bundle.putString("iduser", iduser);
			bundle.putString("name", username);
			bundle.putString("time", dtinsert);
			bundle.putString("rb", idstars);
			bundle.putString("content", stcomment);
			// Along with the row's fields, the bundle carries the current tab index and the "obj"
			// value, all handed to MainActivity.
			bundle.putInt("tagIndx", MainActivity.currentTab);
			bundle.putString("obj", "CommentItemActivity");
			intent.putExtras(bundle);

			intent.setClass(CommentListActivity.this,MainActivity.class);
			startActivity(intent);
			
			overridePendingTransition(R.anim.fade, R.anim.hold);
		}
	}

	//監聽在listView滑動停止的監聽事件類
	private class ScrollListener implements AbsListView.OnScrollListener{
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			int count=dataList.size();
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// pBar is non-null only when the first page was full. getCount includes the footer, so
			// the last visible position must be the spinner itself.
			if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE 
				&& CommentListActivity.this.isLastPage==false
				&& !isLoading
				&& CommentListActivity.this.pBar!=null 
				&& view.getLastVisiblePosition()==view.getCount()-1){
					isLoading=true;
					CommentListActivity.this.pageno=CommentListActivity.this.pageno+1;	
					// Keeps a reference to the displayed rows so the next-page handler can append
					// to them.
					dataSaveList=dataList;//原页面 已经显示出来的数据
					setNextDataView();
			}
		}	
	}

}
