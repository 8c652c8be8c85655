/*
 * Shows a paged list of tips that loads more rows as the user scrolls to the end. initview
 * requests page 1, first from the cache via getLocalDataList2 and then from the server via
 * conMinaServer, and setData binds it, adding a spinner footer only when the page came back full.
 * When the user reaches the last row while idle, ScrollListener advances pageno and calls
 * setNextDataView. That method appends the next page to the saved rows and rebinds through
 * setNextData, or marks the last page and drops the footer when nothing comes back. Tapping a tip
 * either shows a phone dialog or opens TipsDetalActivity.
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

/**
* 贴士列表页面，滚动到底部时分页加载
*/
public class TipsActivity extends CommonActivity {
	private ListView listView ;
	private MySimpleAdapter adapter;
	
	private ProgressBar pBar;
	private LinearLayout loadingLayout;
	
	/**
	 * Holds the rows shown. Each worker thread overwrites it with that request's cache lookup, so
	 * the accumulated rows are kept in dataSaveList while a page loads.
	 */
	private List<Map<String, Object>> dataList = null;
	private List<Map<String, Object>> dataSaveList = null;
	
	/**
	 * 1-based page index sent as pageno; it is advanced before each next-page request.
	 */
	private int pageno = 1;
	private boolean isLastPage = false;
	/**
	 * isLoading blocks a second page request while one is in flight; isLastPage stops paging once
	 * a page returns no rows.
	 */
	private boolean isLoading = false;
	/**
	 * Rows per page; a first page of exactly this size is taken to mean more rows may follow.
	 */
	private int pagesize = 12;
	
	private List<Map<String, Object>> telDataList = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		showPD(this);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tips_page);
		
		Bundle bundle = this.getIntent().getExtras();
		
		TextView t1 = (TextView) this.findViewById(R.id.t1);
		t1.setText(bundle.getString("title"));
		
		//按钮管理
		titleButtonManage(this,true,false,"");
		 
			initview();
		
		
		
	}
	
	
	
	private void initview(){
		final Handler msgHandle = new Handler() {
			public void handleMessage(Message msg) {
				
				if(dataList==null){ 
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
					
					// Page size is passed as an int here but as a String in setNextDataView.
					listparam.add(getParam("pagesize", pagesize));
					listparam.add(getParam("pageno", String.valueOf(pageno)));     //页面索引第1页为1,第2页为2,依此类推
					listparam.add(getIdSource());// 终端类型ID
					listparam.add(getIdlangid());
					listparam.add(getIdcity());
					
					dataList = getLocalDataList2("Tips", "viewTipsList",listparam);
					conMinaServer("Tips", "viewTipsList", listparam,msgHandle);
			}
		}.start();
	}
	
	private void setData(){
		if(!isListEmpty(dataList)){
			listView = (ListView)this.findViewById(R.id.tips_list);
			// Only a full first page gets the footer. With, say, 7 rows no footer is added and
			// pBar stays null, so ScrollListener never pages.
			if(dataList.size()==pagesize){
				
				loadingLayout = new LinearLayout(this);
	    		pBar = new ProgressBar(this);
	    		pBar.setVisibility(View.VISIBLE);
	    		loadingLayout.addView(pBar);
	    		loadingLayout.setGravity(Gravity.CENTER);
	    		// The footer is added as not selectable (false), so taps on the spinner produce no
	    		// item click.
	    		listView.addFooterView(loadingLayout, null, false);
				
			}
			
			adapter = new MySimpleAdapter(this, dataList,
	        		R.layout.tips_list_item,
	                new String[]{"tipsname"},
	                new int[]{R.id.name},
	                20);
	        
	        listView.setAdapter(adapter);
	        listView.setOnItemClickListener(new ItemClickListener());
	        listView.setOnScrollListener(new ScrollListener());
			
		}else{
			
			Toast.makeText(this, R.string.no_data,Toast.LENGTH_SHORT).show();
			showIsNotNetworkDialog(this);
			
		}
		
	}
	
	/**
	 * 列表项点击：两位的tipsid弹出电话对话框，不超过三位的打开详情页面
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener {
		
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {		
			ListView listView = (ListView)parent;
			HashMap<String,String> data = (HashMap<String,String>) listView.getItemAtPosition(position);
			String tipsid =  data.get("tipsid");
			// Dispatch is by tipsid length: 2 characters fetches the tip detail and offers its
			// tipsdesc as a phone number, more than 3 does nothing, and 0, 1 or 3 characters open
			// the detail page.
			if(tipsid.length()==2){
				
				final Handler msgHandle = new Handler(){
					public void handleMessage(Message msg){
						// The worker set telDataList to this tip's cached detail, or null when
						// there is none; then the reply is read.
						if(telDataList==null){ 
							telDataList = getMinaDataList(msg);
						}
						if (!isListEmpty(telDataList)) {
							
							String telNum = (String)telDataList.get(0).get("tipsdesc");
						
							showTelDialog(telNum,"","");
						}else{
							showIsNotNetworkDialog(TipsActivity.this);
							
						}
						
						super.handleMessage(msg);
					}
				};
				
				new Thread() {
					public void run() {
						List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
						
						listparam.add(getParam("tipsid", tipsid));
						listparam.add(getIdSource());// 终端类型ID
						listparam.add(getIdlangid());
						listparam.add(getIdcity());
						
						// Reassigned on every such tap, so the handler never sees the previous
						// tip's data.
						telDataList = getLocalDataList2("Tips", "viewTipsDetail",listparam);
						conMinaServer("Tips", "viewTipsDetail", listparam,msgHandle);
						
						
					}
				}.start();
				
			}else if(tipsid.length()>3){
				 
				
			}else{
				Intent aintent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("tipsid", tipsid);
				
				aintent.putExtras(bundle);
				aintent.setClass(TipsActivity.this,TipsDetalActivity.class);
				startActivity(aintent);
				overridePendingTransition(R.anim.fade, R.anim.hold);
			}
			
		}
		
	}
	
	//监听滚动事件
	private class ScrollListener implements AbsListView.OnScrollListener{

		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
			// Paging is considered only once scrolling stops.
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
				
				if(!isLoading&&!isLastPage){
					if(pBar!=null){
						// getCount includes the footer row, so this fires when the spinner itself
						// is the last visible row. With 12 rows plus the footer the count is 13,
						// and the last visible position must be 12.
						if(view.getLastVisiblePosition() == (view.getCount() - 1)){	
							pageno= pageno+1; 
							// The current rows are kept here before the worker thread replaces
							// dataList with the next page's cache lookup.
							dataSaveList = dataList;
							isLoading=true;
							setNextDataView();
						}
					
					}
				}
				
			}
			
		}
		
	}
	
private void setNextDataView(){
		
		final Handler msgHandle = new Handler() {
			public void handleMessage(Message msg) {
				// isLoading is cleared first, so the next scroll can trigger another request
				// whatever this page returns.
				isLoading=false;
				if(dataList==null){ 
					dataList = getMinaDataList(msg);
				}
				
				// When the new page has rows, they are appended to the saved list, and the
				// combined list becomes dataList and is rebound.
				if((dataSaveList!=null)&&(!isListEmpty(dataList))){
					for (Map<String, Object> map : dataList) {
							dataSaveList.add(map);
					}
					dataList = dataSaveList;
					setNextData();
					
				}else{
					// An empty or missing page ends paging: the saved rows are restored and
					// rebound, and the spinner footer is removed.
					isLastPage=true;
					dataList =dataSaveList;
					setNextData();
					listView.removeFooterView(loadingLayout);
				}
				
				super.handleMessage(msg);
			}
		};		

		new Thread() {
			public void run() {
					List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
					
					listparam.add(getParam("pagesize", String.valueOf(pagesize)));
					listparam.add(getParam("pageno", String.valueOf(pageno)));     //页面索引第1页为1,第2页为2,依此类推
					listparam.add(getIdSource());// 终端类型ID
					listparam.add(getIdlangid());
					listparam.add(getIdcity());
					
					dataList = getLocalDataList2("Tips", "viewTipsList",listparam);
					conMinaServer("Tips", "viewTipsList", listparam,msgHandle);
			}
		}.start();
	}
	
	private void setNextData(){
		if(!isListEmpty(dataList)){
			// Each page builds a fresh adapter over the combined list, which is why the list must
			// then be scrolled back to the new page.
			adapter = new MySimpleAdapter(this, dataList,
	        		R.layout.tips_list_item,
	                new String[]{"tipsname"},
	                new int[]{R.id.name},
	                10);
	        listView.setAdapter(adapter);
	        // Scrolls to the first row of the new page: on page 2, position 12; after an empty
	        // page it stays on the last row.
	        listView.setSelection(Math.min((pageno-1)*pagesize,dataList.size()-1));
		
		}
		
	}
	
}
