/*
 * Shows the signed-in user's favourite places as a paged list fetched from the server, with
 * deletion and a map view. loadLayout either redirects to login or calls initview, which requests
 * page 1 on a worker thread; the reply handler stores it in dataList and setData builds the list.
 * When the list comes to rest on its last row, ScrollListener bumps pageno and calls
 * setNextDataView, which appends the next page to dataSaveList and rebuilds the adapter through
 * setNextData. A long press records selectedData, which the context menu and delData read; a
 * successful delete resets paging and reloads page 1. All paging state (pageno, isLastPage,
 * isLoading, dataList, dataSaveList) is shared between these callbacks.
 */
package vietnam.unicom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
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

public class FavoriteActivity extends CommonActivity{

	/** fileds */
	private ListView listView;
	private MySimpleAdapter adapter;
	private LinearLayout loadingLayout;
	private ProgressBar pBar;
	private List<Map<String, Object>> dataList = null;
	private List<Map<String, Object>> dataSaveList = null;
	private int pageno = 1;
	private boolean isLastPage = false;
	private boolean isLoading = false;
	private HashMap<String, String> selectedData;
	/**
	 * Builds the long-press menu; the header reads selectedData, which ItemLongClickListener sets
	 * just before the menu is created, and the single entry uses id 0, which onContextItemSelected
	 * maps to delete.
	 */
	View.OnCreateContextMenuListener menuListener= new View.OnCreateContextMenuListener() {  
        public void onCreateContextMenu(ContextMenu menu, View v,  
                ContextMenuInfo menuInfo) {  
        	menu.setHeaderTitle(selectedData.get("strestnationalname"));  
            menu.add(0, 0, 0, getResources().getString(R.string.deletefavorite));  
        }  
    };
	/** public functions */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.favorite_page);

		Bundle bundle = getIntent().getExtras();
		// With extras, loadLayout loads the list, or sends a logged-out user to the login screen;
		// otherwise only the title bar is set up.
		if (bundle!= null)
		{
			loadLayout();
		}
		
		titleButtonManage(FavoriteActivity.this, true, false, "");
	}

	/**
	 * Re-inflates the page so only the titled, empty layout remains, and closes the progress
	 * dialog.
	 */
	public void isNetworkAvailableShow()
	{
		setContentView(R.layout.favorite_page);
		final TextView tv =  (TextView)findViewById(R.id.t1);
		tv.setText(R.string.titleFavourite);
		progress.dismiss();
	}
	
	public void loadLayout()
	{
		
		// An empty userId sends the user to MoreLoginActivity with this screen's name and tab
		// index 3, then finishes this activity so it is not left on the back stack.
		if (userId.equals(""))
		{
			final Intent intent = new Intent();
			final  Bundle bundle = new Bundle();
			bundle.putString("obj", "FavoriteActivity");
			bundle.putInt("tagIndx", 3);
			intent.putExtras(bundle);
			intent.setClass(FavoriteActivity.this, MoreLoginActivity.class);
			startActivity(intent);
			finish();	
		}
		else
		{
			showPD(FavoriteActivity.this);	
			final TextView tv =  (TextView)findViewById(R.id.t1);
			tv.setText(R.string.titleFavourite);
			initview();
		}
	}
	
	
	/** private functions */
	private void initview() 
	{
		// Resetting paging here makes every call, including the reload after a delete, start again
		// from the first page.
		isLastPage = false;
		pageno = 1;
		
		// Created on the thread that calls initview, so the reply handled here touches views on
		// that thread; conMinaServer2 is handed this handler for the reply.
		final Handler msgHandle = new Handler() 
		{
			@Override
			public void handleMessage(final Message msg) 
			{	
				dataList = getMinaDataList(msg);
				setData();
				progress.dismiss();
				super.handleMessage(msg);
			}
		};

		new Thread() 
		{
			@Override
			public void run() 
			{
				listView = (ListView) findViewById(R.id.recommend_list_id);
				final List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
				listparam.add(getParam("iduser", userId));
				listparam.add(getIdSource());
				listparam.add(getIdlangid());
				listparam.add(getIdcity());		
				// The page size comes from a string resource, so it is parsed as an int wherever
				// pages are compared against it.
				listparam.add(getParam("pagesize", getResources().getString(R.string.pagesize)));	
				listparam.add(getParam("pageno", String.valueOf(pageno)));
			
				conMinaServer2("Favourites", "viewFavourites", listparam, msgHandle);
			}
		}.start();// begin thread
	}

	private void setData() 
	{
		final TextView nodataText = (TextView) findViewById(R.id.noData_text);
		this.listView = (ListView) findViewById(R.id.favorite_list);
		
		if(!isListEmpty(dataList))
		{	
			//ồ để coi map
			titleButtonManage(FavoriteActivity.this, true, true, R.string.titleButtonMapMode, 
			new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try{
						// Probes for the maps library; if the class is absent the map screen
						// cannot start, so the stack trace is logged and a toast is shown instead.
						Class.forName("com.google.android.maps.MapActivity");		
						final Intent intent = new Intent();
						final Bundle bundle = new Bundle();
						bundle.putStringArray("geodata", getDataListAsString(dataList));
						intent.putExtras(bundle);
						intent.setClass(FavoriteActivity.this, FavouriteMapModeActivity.class);
						startActivity(intent);
					}
					catch (ClassNotFoundException ee) {	
						StackTraceElement steArray[]=ee.getStackTrace();
						  for(StackTraceElement ste:steArray)
						  {
						    Log.e("EX",ste.toString());
						  }
						Toast.makeText(FavoriteActivity.this, R.string.toastCannotViewMap, Toast.LENGTH_SHORT).show();
					}	
				}
				
				// Flattens each row into one string of name, address, coordinate, object id and
				// object type joined by "&&&&", the order FavouriteMapModeActivity splits it back
				// in; a missing field becomes the text "null".
				private String[] getDataListAsString(List<Map<String, Object>> dataList)
				{
					String[] resultStringArray = new String[dataList.size()];
					
					for (int i = 0; i < resultStringArray.length; i++) {
						Map<String, Object> data = dataList.get(i);
						
						String storename = (String) data.get("strestnationalname");
						String address = (String) data.get("stnationaladdress");
						String latlng = (String) data.get("stgooglecoordinate");
						String idobject = (String) data.get("idobject");
						String idobjtype = (String) data.get("idobjtype");
											
						resultStringArray[i] = storename + "&&&&" + address + "&&&&" + latlng + "&&&&"
						  + idobject + "&&&&" + idobjtype;
					}
					
					return resultStringArray;
				}
			});	
			
			// A full page means more rows may exist, so a spinner footer is added to mark where
			// the next page will load; pBar is only created here, and ScrollListener loads more
			// only when it is non-null. Any old footer is removed first so two are never stacked.
			if(dataList.size() == Integer.parseInt(getResources().getString(R.string.pagesize))) 
			{
				if(this.loadingLayout != null)
					this.listView.removeFooterView(this.loadingLayout);
				
				this.loadingLayout=new LinearLayout(this);
		        this.pBar=new ProgressBar(this);
		        this.pBar.setVisibility(View.VISIBLE);
		        this.loadingLayout.addView(this.pBar);
		        this.loadingLayout.setGravity(Gravity.CENTER);
		        this.listView.addFooterView(this.loadingLayout, null, false);
			} 
			else 
			{
				if(this.loadingLayout != null)
					this.listView.removeFooterView(this.loadingLayout);
			}
				
			// A fresh adapter is built over dataList itself, so rows later appended to that same
			// list object appear once the adapter is replaced.
			adapter = new MySimpleAdapter(this, dataList,
					R.layout.common_list_item, 
					new String[] { "strestimage", "strestnationalname", "smgeneralstar", "stnationaladdress" },
					new int[] { R.id.img, R.id.name, R.id.rb, R.id.address },20);
		
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new ItemClickListener());
			listView.setOnScrollListener(new ScrollListener());
			listView.setOnItemLongClickListener(new ItemLongClickListener());
			listView.setOnCreateContextMenuListener(menuListener);
			listView.setVisibility(View.VISIBLE);
			nodataText.setVisibility(View.GONE);
		}	
		else
		{	
			// With no rows an empty adapter still replaces the old one, so stale rows and the
			// footer do not linger behind the no-data text.
			adapter = new MySimpleAdapter(this, new  ArrayList<Map<String, Object>>(),
					R.layout.near_list_item, new String[] { "strestimage", "strestnationalname", "smgeneralstar", "stnationaladdress", "distance" },
					new int[] { R.id.near_list_img, R.id.near_list_name, R.id.near_list_rb, R.id.near_list_address, R.id.near_list_distance },10);
			listView.setAdapter(adapter);
			if(this.loadingLayout != null)
				this.listView.removeFooterView(this.loadingLayout);
			
			listView.setVisibility(View.GONE);
			nodataText.setVisibility(View.VISIBLE);
		}
	}
	/**  Context Menu Item selected **/
	public boolean onContextItemSelected(MenuItem item){
		switch(item.getItemId()) {
			// Id 0 is the delete entry added by menuListener.
			case 0:
				delData();//dropfavouritesflag
				break;
		}
		return super.onContextItemSelected(item);
	}
	//Delete Favorite
	private void delData() {
		
		progress.show();
		final Handler msgHandle = new Handler() {
			@Override
			public void handleMessage(final Message msg) { // called back
				String dataStr = getMinaDataStr(msg, "dropfavouritesflag");
				// The server answers "1" on success; paging is then reset and page 1 is fetched
				// again, so the deleted row disappears.
				if("1".equals(dataStr)){
					// show success
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.dropFavourites_01), Toast.LENGTH_SHORT).show();
					//Redraw first page
					pageno = 1;
					dataSaveList=new ArrayList<Map<String, Object>>();
					isLastPage = false;
					initview();
				}else{
					// show failed
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.dropFavourites_03), Toast.LENGTH_SHORT).show();
				}
				progress.dismiss();
				super.handleMessage(msg);
			}
		};

		new Thread() {
			@Override
			public void run() {
				final List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
				// Uses the row recorded by the last long press; the delete targets that object's
				// type and id for this user.
				listparam.add(getParam("idobjtype", selectedData.get("idobjtype")));
				listparam.add(getParam("idobject", selectedData.get("idobject")));
				listparam.add(getParam("iduser", userId));
				listparam.add(getIdSource());
				listparam.add(getIdlangid());
				listparam.add(getIdcity());

				conMinaServer2("Favourites", "dropFavourites", listparam, msgHandle);
			}
		}.start();// begin thread
		
	}
	
	private void setNextDataView() 
	{
		Handler msgHandle = new Handler() {
			@Override
			public void handleMessage(final Message msg) { // called back
				// Cleared first so a later scroll can request another page whatever this reply
				// contains.
				isLoading = false;
				
				dataList = getMinaDataList(msg);
				
				// An empty reply, or no saved list to extend, marks the end: the rows already
				// shown are kept, and the footer is removed so no further loads are triggered.
				if(dataSaveList == null || isListEmpty(dataList)) 
				{
					isLastPage = true;
					dataList = dataSaveList;
					setNextData();
					// remove the footer view
					listView.removeFooterView(loadingLayout);
				} 
				else 
				{
					// Appends to dataSaveList, which ScrollListener set to the very list being
					// shown, so the merged list holds every page loaded so far.
					for(Map<String, Object> map: dataList) 
					{
						dataSaveList.add(map);					
					}
					dataList = dataSaveList;
					setNextData();
				}
				super.handleMessage(msg);
			}
		};
		
		new Thread() 
		{
			@Override
			public void run() 
			{
				final List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
				listparam.add(getParam("iduser", userId));
				listparam.add(getIdSource());
				listparam.add(getIdlangid());
				listparam.add(getIdcity());
				listparam.add(getParam("pagesize", getResources().getString(R.string.pagesize)));
				listparam.add(getParam("pageno", String.valueOf(pageno)));
			
				conMinaServer2("Favourites", "viewFavourites", listparam, msgHandle);
			}
		}.start();	// begin thread
	}
	
	
	private void setNextData() 
	{	
		if(!isListEmpty(dataList)) 
		{  
			adapter = new MySimpleAdapter(this, dataList,
							R.layout.common_list_item, 
							new String[] { "strestimage", "strestnationalname", "smgeneralstar", "stnationaladdress" },
							new int[] { R.id.img, R.id.name, R.id.rb, R.id.address },20);
			listView.setAdapter(adapter);
			
			// Scrolls to where the newest page begins: with a page size of 10 and 20 merged rows,
			// selection goes to row 10, the first row of the appended page.
			listView.setSelection(dataList.size()-Integer.parseInt(getResources().getString(R.string.pagesize)));
		}
	}
	
	/** inner class */
	private class ItemClickListener implements OnItemClickListener 
	{		
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) 
		{
			final ListView listView = (ListView) parent;
			final HashMap<String, String> data = (HashMap<String, String>) listView.getItemAtPosition(position);
			
			final Intent intent = new Intent();
			final Bundle bundle = new Bundle();
			bundle.putString("title", data.get("strestnationalname")); 
			bundle.putString("idobject", data.get("idobject"));
			bundle.putString("idobjtype", data.get("idobjtype"));
			// Passes the ids of all loaded rows, falling back to dataSaveList when dataList is
			// null.
			bundle.putStringArray("dataArray", getIdobjectArr((dataList== null) ? dataSaveList : dataList));
			bundle.putString("isfavorite", "Y");
			bundle.putString("obj", "DetailActivity");
			bundle.putInt("tagIndx", MainActivity.currentTab);

			intent.putExtras(bundle);
			
			intent.setClass(FavoriteActivity.this, MainActivity.class);
			
			startActivity(intent,FavoriteActivity.this);
			overridePendingTransition(R.anim.fade,R.anim.hold);
		}	
	}
	
	private class ItemLongClickListener implements OnItemLongClickListener 
	{
		public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) 
		{
			final ListView listView = (ListView) parent;
			final HashMap<String, String> data = (HashMap<String, String>) listView.getItemAtPosition(position);
			selectedData = data;
			// Returning false leaves the long press unconsumed, so the list goes on to show the
			// context menu built by menuListener.
			return false;
		}
	}
	
	private class ScrollListener implements OnScrollListener 
	{

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
		{
			
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) 
		{
			switch(scrollState) 
			{
				case OnScrollListener.SCROLL_STATE_IDLE:
					if(!isLastPage) 
					{
						// getCount includes the footer, so with 10 rows plus footer the count is
						// 11 and loading starts when the last visible index is 10, the spinner
						// row; isLoading blocks a second request until the reply arrives.
						if(!isLoading && pBar != null 
								&& view.getLastVisiblePosition() == view.getCount() - 1) 
						{
							isLoading = true;
							pageno = pageno + 1;
							// The pageno is advanced before the request so it fetches the next
							// page, and the shown list is saved as the base to append to.
							dataSaveList = dataList;
							setNextDataView(); // set next data
						}
					}
					break;
			}
		}
	}
}
