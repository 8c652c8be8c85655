/*
 * Shows a paged list of businesses from a search whose filter options and starting condition
 * arrive in the launching intent. initview splits the filter entries into a district spinner and a
 * channel spinner, and a third spinner picks a business time; a user pick on any of them starts a
 * fresh search from page 1. Each fetch runs selectDataLst on a worker thread and hands the result
 * to a Handler, which renders it through setData for a new search or setNextDataView for the next
 * page. The handlers and listeners share dataList, dataSaveList, pageno, isLoading, isLastPage and
 * firstFlag, while selectDataLst reads the filter fields and writes dataList from the worker
 * thread.
 */
package vietnam.unicom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vietnam.unicom.async.MySimpleAdapter;
import vietnam.unicom.util.KeyValueBean;
import vietnam.unicom.util.PullXmlUtil;

public class BusinessListActivity extends CommonActivity{

	private ListView listView;
	/**
	 * Set once an empty next page comes back; it stops scroll-triggered fetches until a spinner
	 * starts a new search.
	 */
	private boolean isLastPage=false;
	/**
	 * True from the scroll trigger until the next-page reply arrives, so only one next-page fetch
	 * is in flight at a time.
	 */
	private boolean isLoading = false;
	/**
	 * Rows from the latest fetch; after a next-page reply it holds every row loaded so far.
	 */
	private List<Map<String,Object>> dataList = null;
	/**
	 * Rows shown before a next-page fetch started; it also marks the current search, since each
	 * spinner pick replaces it with a new list.
	 */
	private List<Map<String,Object>> dataSaveList = null;
	private MySimpleAdapter adapter;
	private LinearLayout loadingLayout;
	private ProgressBar pBar = null;
	/**
	 * Page number sent with each request, starting at 1; the scroll listener advances it and every
	 * spinner pick resets it.
	 */
	private int pageno = 1;
	private List<Map<String,Object>> districtList=new ArrayList<Map<String,Object>>();
	private List<Map<String,Object>> channelList=new ArrayList<Map<String,Object>>();
	/**
	 * Empty until the time spinner picks a value from spinTimeValue.
	 */
	private String businesstime = "";
	private String stcondition = "";
	private String nameoraddress = "";
	private String idobjtype = "";
	/**
	 * While non-empty, spinner selection callbacks are ignored, and a touch on any spinner clears
	 * it so the user's next pick runs a search. It starts with the intent's value; if that is
	 * non-empty, the callbacks fired by setSpinnerData's setSelection calls do not start a search.
	 */
	private String firstFlag;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The progress dialog is raised before super.onCreate so it is up while the first search
		// runs; viewSearch(false) relies on it being there.
		super.showPD(this);
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, so this order must be kept.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.business_list_page);
		initview();
		TextView t1=(TextView)findViewById(R.id.t1);
		t1.setText(getResources().getString(R.string.title_business_list));
		titleButtonManage(BusinessListActivity.this,true,false,"");
	}
	
	private void initview(){
		// The extras carry the raw XML of the filter options plus the current stcondition,
		// firstFlag, idobjtype and nameoraddress.
		Bundle bundle=this.getIntent().getExtras();
		
		listView = (ListView) findViewById(R.id.business_list);
		// The first entry's stparentname names the district group; every entry whose stparentname
		// differs goes to the channel list. If the XML yields nothing, both lists stay empty.
		List<Map<String,Object>> list=PullXmlUtil.getXmlForList(bundle.getString("xml"),"Search");
		if(list!=null && list.size()>0){
			districtList=new ArrayList<Map<String,Object>>();
			channelList=new ArrayList<Map<String,Object>>();
			String type=(String)list.get(0).get("stparentname");
			for(Map<String,Object> map:list){
				if(type.equals(map.get("stparentname"))){
					districtList.add(map);
				}else{
					channelList.add(map);
				}
			}
		}
		stcondition = bundle.getString("stcondition");
		firstFlag = bundle.getString("firstFlag");
		idobjtype = bundle.getString("idobjtype");
		nameoraddress = bundle.getString("nameoraddress");
		// Spinners are built only after the fields are read, because setSpinnerData preselects
		// entries by stcondition.
		setSpinnerData(stcondition);
		this.viewSearch(false);
	}
	/**
	 * Runs on the worker thread started by viewSearch or setNextDataView. It builds the request
	 * from the current filter fields and pageno, fills dataList with getLocalDataList2's result,
	 * then passes the same parameters and the handler to conMinaServer. The handlers parse the
	 * server message only when dataList is still null.
	 */
	public void selectDataLst(Handler msgHandle){
		List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
		listparam.add(getParam("stcondition",stcondition));
		listparam.add(getIdSource());
		listparam.add(getIdlangid());
		listparam.add(getIdcity());
		listparam.add(getParam("pagesize",getResources().getString(R.string.pagesize)));
		listparam.add(getParam("pageno",pageno));
		listparam.add(getParam("idobjtype",idobjtype));
		listparam.add(getParam("nameoraddress",nameoraddress));
		listparam.add(getParam("businesstime",businesstime));
		dataList = getLocalDataList2("Search","viewSearch",listparam);
		conMinaServer("Search","viewSearch",listparam,msgHandle);
	}
	/**
	 * showProgress is false on first load, where showPD already put up the progress dialog.
	 */
	private void viewSearch(boolean showProgress){
		if(!progress.isShowing() && showProgress){
			progress.show();
		}
		// Created on the main thread, so handleMessage runs there and may touch the list view.
		Handler msgHandle = new Handler() {
			@Override
			public void handleMessage(Message msg){
				if(dataList==null){
					dataList = getMinaDataList(msg);
				}
				setData();
				progress.dismiss();
				super.handleMessage(msg);
			}
		};
		Thread t1 = new Thread() {
			public void run() {
				selectDataLst(msgHandle);
			}
		};
		t1.start();
	}
	
	

	/**
	 * condition is the incoming stcondition; the entry that matches it is preselected. Index 0 of
	 * each spinner is the "all" entry, so list item i appears at position i+1, and the listeners
	 * map idx back with idx-1.
	 */
	private void setSpinnerData(String condition) {
		// One extra slot holds the "all" entry at index 0.
		String[] districtArr = new String[districtList.size()+1];
		districtArr[0] = getResources().getString(R.string.full_district);
		int sDistrictIndex=0;
		// The spinner prompt is the group name from stparentname; it is null when the group has no
		// entries.
		String districtTitle = districtList.isEmpty()?null:(String)districtList.get(0).get("stparentname");
		for (int i = 0; i < districtList.size(); i++) {
			if(condition.equals(districtList.get(i).get("stcondition"))){
				sDistrictIndex=i+1;
			}
			districtArr[i+1] = (String)districtList.get(i).get("stchildname");
		}
		
		ArrayAdapter<String> adapter_district = new ArrayAdapter<String>(this,R.layout.myspinner, districtArr);
        adapter_district.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spinner_district = (Spinner) findViewById(R.id.spinner_district);
		spinner_district.setPrompt(districtTitle);
		spinner_district.setVisibility(View.VISIBLE);
		spinner_district.setAdapter(adapter_district);
		spinner_district.setSelection(sDistrictIndex);
		
		String[] channelArr = new String[channelList.size()+1];
		channelArr[0] = getResources().getString(R.string.full_channel);
		int sChannelIndex=0;
		String channelTitle = channelList.isEmpty()?null:(String)channelList.get(0).get("stparentname");
		for (int i = 0; i < channelList.size(); i++) {
			// Channel conditions may still hold the escaped "&gt;", so it is turned back into ">"
			// before comparing with condition.
			if(condition.equals(((String)channelList.get(i).get("stcondition")).replace("&gt;", ">"))){
				sChannelIndex=i+1;
			}
			channelArr[i+1] = (String)channelList.get(i).get("stchildname");
		}
		
		// The time spinner has no "all" offset: its labels come from spinTimeLable, and
		// TimeItemSelectedListener reads the value at the same index from spinTimeValue.
		String[] shoptimesStr = getResources().getStringArray(R.array.spinTimeLable);
		ArrayAdapter<String> adapter_channel = new ArrayAdapter<String>(this,R.layout.myspinner, channelArr);
		adapter_channel.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spinner_channel = (Spinner) findViewById(R.id.spinner_channel);
		spinner_channel.setPrompt(channelTitle);
		spinner_channel.setVisibility(View.VISIBLE);
		spinner_channel.setAdapter(adapter_channel);
		spinner_channel.setSelection(sChannelIndex);
		// Each selection listener gets the other spinner so it can reset that one to "all" after a
		// pick; a district condition and a channel condition replace each other rather than
		// combine.
		spinner_channel.setOnItemSelectedListener(new ChannelItemSelectedListener(spinner_district));
		spinner_district.setOnItemSelectedListener(new DistrictItemSelectedListener(spinner_channel));
		spinner_district.setOnTouchListener(new SpinnerTouchListener());
		spinner_channel.setOnTouchListener(new SpinnerTouchListener());
        
        ArrayAdapter<String> adapter_time = new ArrayAdapter<String>(this,R.layout.myspinner, shoptimesStr);
        adapter_time.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spinner_time = (Spinner) findViewById(R.id.spinner_time);
		spinner_time.setPrompt(getResources().getString(R.string.businesstime_title));
		spinner_time.setVisibility(View.VISIBLE);
		spinner_time.setAdapter(adapter_time);
		spinner_time.setOnItemSelectedListener(new TimeItemSelectedListener());
		spinner_time.setOnTouchListener(new SpinnerTouchListener());
	}
	
	
	/**
	 * Renders the first page of a search. With no rows it installs an empty adapter, drops any
	 * footer, shows a toast and calls showIsNotNetworkDialog.
	 */
	private void setData(){
		if (CommonActivity.isListEmpty(dataList)) {
			adapter = new MySimpleAdapter(this, new ArrayList<Map<String,Object>>(), R.layout.near_list_item,
					new String[]{"img","storename", "smgeneralstar", "address", "distance"},
					new int[]{R.id.near_list_img, R.id.near_list_name, R.id.near_list_rb, R.id.near_list_address, R.id.near_list_distance}, 10);
			listView.setAdapter(adapter);
			if(loadingLayout!=null){
				listView.removeFooterView(loadingLayout);
			}
			Toast.makeText(BusinessListActivity.this,R.string.no_matchcondition_data, 
					Toast.LENGTH_SHORT).show();
			showIsNotNetworkDialog(this);
		}else{
			// a full page means more pages may follow, so show the loading footer
			if(dataList.size()==Integer.parseInt(getResources().getString(R.string.pagesize))){
				// The old footer is removed first so a repeated search never stacks two footers,
				// e.g. pagesize "10" with 10 rows adds exactly one.
				if(loadingLayout!=null){
					listView.removeFooterView(loadingLayout);
				}
				loadingLayout = new LinearLayout(this);  
				pBar = new ProgressBar(this);
				pBar.setVisibility(View.VISIBLE);
                loadingLayout.addView(pBar);
				loadingLayout.setGravity(Gravity.CENTER);
				// The footer cannot be selected; setting pBar here meets one of the conditions
				// ScrollListener checks before fetching.
				listView.addFooterView(loadingLayout, null, false);
			}else{
				if(loadingLayout!=null){
					listView.removeFooterView(loadingLayout);
				}
			}
			adapter = new MySimpleAdapter(this, dataList, R.layout.near_list_item,
					new String[]{"img","storename", "smgeneralstar", "address", "distance"},
					new int[]{R.id.near_list_img, R.id.near_list_name, R.id.near_list_rb, R.id.near_list_address, R.id.near_list_distance}, 10);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new ItemClickListener());
			listView.setOnScrollListener(new ScrollListener());
		}
	}
	
	/**
	 * On reply, appends the new page to the rows kept in dataSaveList. An empty page marks the
	 * end: isLastPage stops further fetches and the footer is removed. A spinner change while the
	 * page loads gives dataSaveList a new list; the reply is then the old search's and is dropped.
	 */
	private void setNextDataView(){
		// Captured so the handler can tell whether the search changed while this page loaded.
		final List<Map<String,Object>> saveList = dataSaveList;
		Handler msgHandle = new Handler() {
			@Override
			public void handleMessage(Message msg){
				isLoading=false;
				if(saveList!=dataSaveList){
					return;
				}
				if(dataList==null){
					dataList = getMinaDataList(msg);
				}
				// Appending in place grows the same list that dataSaveList, and dataList after
				// this step, both refer to.
				if(dataSaveList!=null && !CommonActivity.isListEmpty(dataList)){
					for(Map<String,Object> item:dataList){
						dataSaveList.add(item);
					}
					dataList=dataSaveList;
					setNextData();
				}else{
					// An empty page, or no kept list, stops paging and redraws with the rows
					// already kept.
					isLastPage=true;
					dataList=dataSaveList;
					setNextData();
					listView.removeFooterView(loadingLayout);
				}
				super.handleMessage(msg);
			}
		};
		Thread t1 = new Thread() {
			public void run() {
				selectDataLst(msgHandle);
			}
		};
		t1.start();
	}
	
	/**
	 * Redraws the accumulated rows and selects position size minus pagesize; with 20 rows and
	 * pagesize 10 that is position 10, the first row of the second page.
	 */
	private void setNextData(){
		if (!CommonActivity.isListEmpty(dataList)) {
			adapter = new MySimpleAdapter(this, dataList, R.layout.near_list_item,
					new String[]{"img","storename", "smgeneralstar", "address", "distance"},
					new int[]{R.id.near_list_img, R.id.near_list_name, R.id.near_list_rb, R.id.near_list_address, R.id.near_list_distance}, 10);
			listView.setAdapter(adapter);
			listView.setSelection((dataList.size()-Integer.parseInt(getResources().getString(R.string.pagesize))));
		}
	}
	
	/**
	 * Opens the detail screen for a tapped row through MainActivity, passing the row's ids and the
	 * ids of every loaded row.
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			ListView listView = (ListView) parent;
			// Rows are read back as string maps to get idobject and idobjtype.
			HashMap<String, String> data = (HashMap<String, String>) listView.getItemAtPosition(position);
			Intent intent=new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("idobject", data.get("idobject"));
			// Coordinates are passed only when their sum is positive, so zero values are left out.
			if((CommonActivity.myLat+CommonActivity.myLng)>0){
				bundle.putString("lat", String.valueOf(CommonActivity.myLat));
				bundle.putString("lng", String.valueOf(CommonActivity.myLng));
			}
			bundle.putString("idobjtype", data.get("idobjtype"));
			// While a fetch is running dataList is null or holds the next page alone, so
			// dataSaveList supplies the ids in that case.
			bundle.putStringArray("dataArray", getIdobjectArr(isLoading||dataList==null?dataSaveList:dataList));
			bundle.putString("obj", "DetailActivity");
			bundle.putInt("tagIndx", 2);
			intent.putExtras(bundle);
			intent.setClass(BusinessListActivity.this, MainActivity.class);
			BusinessListActivity.this.startActivity(intent);
		}
	}
	
	/**
	 * Only the idle state is used; onScroll does nothing.
	 */
	private class ScrollListener implements AbsListView.OnScrollListener{
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount){
			
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// load the next page once scrolling stops at the last item
			if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& !isLoading && !isLastPage && pBar!=null && view.getLastVisiblePosition() == view.getCount()-1){
				isLoading=true;
				pageno=pageno+1;
				// Keeps the shown rows, because selectDataLst overwrites dataList with the next
				// page.
				dataSaveList=dataList;
				setNextDataView();
			}
		}
	}
	
	/**
	 * Returning false lets the spinner still handle the touch and open its drop-down.
	 */
	private class SpinnerTouchListener implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			firstFlag ="";
			return false;
		}
	}
	
	/**
	 * Applies a district pick as the search condition; index 0 clears the condition.
	 */
	private class DistrictItemSelectedListener implements AdapterView.OnItemSelectedListener{
		private Spinner spinner;
		
		public DistrictItemSelectedListener(Spinner spinner){
			this.spinner = spinner;
		}
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,int idx, long id) {
			if(firstFlag.equals("")){
				if(idx>0){
					stcondition=(String)districtList.get(idx-1).get("stcondition");
				}else{
					stcondition="";
				}
				pageno=1;
				// After the new search starts, dataSaveList gets a fresh list, so any next-page
				// reply still pending sees a different list and is dropped.
				viewSearch(true);
				dataSaveList=new ArrayList<Map<String,Object>>();
				isLastPage=false;
				// Set before the other spinner is reset, so the callback that reset fires is
				// ignored and does not start a second search.
				firstFlag ="firstFlag";
				spinner.setSelection(0);
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	}
	
	/**
	 * Same as the district listener but reads channelList; the district spinner is reset to "all".
	 */
	private class ChannelItemSelectedListener implements AdapterView.OnItemSelectedListener{
		private Spinner spinner;
		
		public ChannelItemSelectedListener(Spinner spinner){
			this.spinner = spinner;
		}
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,int idx, long id) {
			if(firstFlag.equals("")){
				if(idx>0){
					stcondition=(String)channelList.get(idx-1).get("stcondition");
				}else{
					stcondition="";
				}
				pageno=1;
				viewSearch(true);
				dataSaveList=new ArrayList<Map<String,Object>>();
				isLastPage=false;
				firstFlag ="firstFlag";
				spinner.setSelection(0);
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	}
	
	/**
	 * idx maps straight into spinTimeValue; the district and channel spinners keep their
	 * selections.
	 */
	private class TimeItemSelectedListener implements AdapterView.OnItemSelectedListener{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,int idx, long id) {
			if(firstFlag.equals("")){
				businesstime=getResources().getStringArray(R.array.spinTimeValue)[idx];
				pageno=1;
				viewSearch(true);
				dataSaveList=new ArrayList<Map<String,Object>>();
				isLastPage=false;
				firstFlag ="firstFlag";
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	}
}
