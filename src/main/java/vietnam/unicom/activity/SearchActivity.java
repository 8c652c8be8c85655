/*
 * Shows search categories grouped under parent headings, plus a free-text search bar. loadLayout
 * sets the layout and title, then a worker thread fills dataList from the cached
 * "Search"/"viewSearchList" rows before requesting the same rows from the server. The UI-thread
 * handler builds the grouped rows in setData and dismisses the progress dialog.
 * isNetworkAvailableShow sets the same layout and title without loading anything, and onCreate
 * sets no layout itself. Tapping a category or submitting text starts a new screen that carries
 * dataList serialized as XML.
 */
package vietnam.unicom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import vietnam.unicom.util.KeyValueBean;
import vietnam.unicom.util.PullXmlUtil;

/**
 * 搜索页面
 */
public class SearchActivity extends CommonActivity {
	/**
	 * Starts as an empty list, so the handler's null check reads the server reply only when the
	 * worker's cache lookup returned null.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		showPD(this);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	//网络不可用时只显示页面并停止进度条
	public void isNetworkAvailableShow(){
		
		setContentView(R.layout.search_page);
		TextView t1 = (TextView) this.findViewById(R.id.t1);
		// The title is the third entry of the typeArr string array.
		t1.setText(getResources().getStringArray(R.array.typeArr)[2]);
		progress.dismiss();
		
	}
	
	public void loadLayout(){
		setContentView(R.layout.search_page);
		TextView t1 = (TextView) this.findViewById(R.id.t1);
		t1.setText(getResources().getStringArray(R.array.typeArr)[2]);
		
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
					
					
					listparam.add(getIdSource());// 终端类型ID
					listparam.add(getIdlangid());
					listparam.add(getIdcity());
					
					
					dataList = getLocalDataList2("Search", "viewSearchList",listparam);
					conMinaServer("Search", "viewSearchList", listparam,msgHandle);
			}
		}.start();
		
	}
	
	private void setData() {
		LinearLayout mainLayout =(LinearLayout) findViewById(R.id.main_search);
		LayoutInflater mInflater = getLayoutInflater();
		// Every group and row added below shares this one LayoutParams object, so the 0.5 dip top
		// margin set inside the loop also applies to the group layouts added to mainLayout.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		if(!isListEmpty(dataList)){
			LinearLayout topTypeBigLayout = null;
			LinearLayout itemLayout = null;

			// Each distinct stparentname value becomes one heading group; rows whose stparentname
			// is null are skipped and so appear in no group.
			List<String> keyList = getKeyList(dataList, "stparentname");
			for (int i = 0; i < keyList.size(); i++) {
				topTypeBigLayout = (LinearLayout) mInflater.inflate(
						R.layout.common_typeb_item, null);
				TextView typebNameView = (TextView) topTypeBigLayout
						.findViewById(R.id.top_typeb_name_id);
				typebNameView.setText(keyList.get(i));

				// index counts the rows placed in the current group and picks each row's
				// background: the first row gets the top shape and later rows get the center
				// shape.
				int index=0;
				// title下面的搜索列表
				for (Map<String, Object> map : dataList) {
					if (null == map.get("stparentname"))
						continue;
						
					if (map.get("stparentname").equals(keyList.get(i))) {
						itemLayout = (LinearLayout) mInflater.inflate(
								R.layout.common_types_item, null);
						params.topMargin = dipTopx(this,0.5);
						
						TextView typesView = (TextView) itemLayout
								.findViewById(R.id.name);
						typesView.setText((String) map.get("stchildname"));
						topTypeBigLayout.addView(itemLayout, params);
						if(index==0){
							itemLayout.setBackgroundDrawable(getResources().getDrawable(R.layout.style_commonitem_top));
						}else{
							itemLayout.setBackgroundDrawable(getResources().getDrawable(R.layout.style_commonitem_center));
						}
						index++;
						// Each row's listener keeps its own stcondition, stchildname and idobjtype
						// for when that row is tapped.
						itemLayout.setOnClickListener(new ItemClickListener((String) map.get("stcondition"),(String) map.get("stchildname"),(String) map.get("idobjtype")));
					}
				}
				// After the loop, itemLayout is the group's last row. A one-row group switches its
				// top shape to the single-row shape, and a three-row group ends up top, center,
				// bottom.
				if(index==1){
					itemLayout.setBackgroundDrawable(getResources().getDrawable(R.layout.style_commonitem_one));
				}else{
					itemLayout.setBackgroundDrawable(getResources().getDrawable(R.layout.style_commonitem_bottom));
				}
				mainLayout.addView(topTypeBigLayout,params);
				
				
			}
			
			TextView searchbtn = (TextView)findViewById(R.id.search_btn);
			// The search button gets its listener only when data was loaded; with no data it stays
			// unwired.
			searchbtn.setOnTouchListener(new BtnOnTouchListener());
			
			
		}else{
			
			Toast.makeText(this, R.string.no_data,Toast.LENGTH_SHORT).show();
			showIsNotNetworkDialog(this);
			
		}
		
	}

	/**
	 * 分类项点击后打开商家列表
	 */
	private class ItemClickListener implements View.OnClickListener  {

		private  String stcondition = "";
		private  String stchildname = "";
		private  String idobjtype = "";
		public ItemClickListener(String stcondition,String stchildname,String idobjtype){
			this.stcondition = stcondition;
			this.stchildname = stchildname;
			this.idobjtype = idobjtype;
		}


		public void onClick(View v) {

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The condition text has the XML apostrophe entity turned back into a quote before it
			// is passed on.
			bundle.putString("stcondition", stcondition.replace("&apos;","'"));
			bundle.putString("stchildname", stchildname);
			bundle.putString("idobjtype", idobjtype);
			bundle.putString("nameoraddress", "");
			bundle.putString("firstFlag", "firstFlag");
			// The whole category list travels as XML, together with obj and tagIndx, to
			// MainActivity rather than to a business list screen directly.
			bundle.putString("xml", PullXmlUtil.getListForXml(dataList,"Search"));
			bundle.putString("obj", "BusinessListActivity");
			bundle.putInt("tagIndx", 2);

			intent.putExtras(bundle);
			intent.setClass(SearchActivity.this, MainActivity.class);
			startActivity(intent);
			SearchActivity.this.overridePendingTransition(R.anim.fade, R.anim.hold);
		}

	}

	/**
	 * Gives the search button a pressed/released look and submits only on release.
	 */
	private class BtnOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// A press swaps the search bar to its highlighted background, and a release restores
			// it.
			if( event.getAction()== MotionEvent.ACTION_DOWN){
				((LinearLayout)SearchActivity.this.findViewById(R.id.search_layout)).setBackgroundDrawable(getResources().getDrawable(R.drawable.searchbar_bg_on));
			}
			
			if(event.getAction()== MotionEvent.ACTION_UP){
				((LinearLayout)SearchActivity.this.findViewById(R.id.search_layout)).setBackgroundDrawable(getResources().getDrawable(R.drawable.searchbar_bg));
				EditText searchinput = (EditText)SearchActivity.this.findViewById(R.id.search_input);
				String input = searchinput.getText().toString();
				// An empty query only restores the background; a non-empty one opens
				// BusinessListActivity with the text as nameoraddress and blank category filters.
				if(!"".equals(input)){
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("stcondition", "");
					bundle.putString("idobjtype", "");
					
					bundle.putString("xml", PullXmlUtil.getListForXml(dataList,
					"Search"));
					bundle.putString("nameoraddress", input);
					bundle.putString("firstFlag", "firstFlag");
					intent.putExtras(bundle);
					intent.setClass(SearchActivity.this,
					BusinessListActivity.class);
					startActivity(intent, SearchActivity.this);
					SearchActivity.this.overridePendingTransition(R.anim.fade, R.anim.hold);
				}
			}
			
			
			// Returning true consumes every touch event, so the view's own click handling never
			// runs.
			return true;
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Other keys, and repeated Back events, return false without reaching the superclass
		// handler.
		boolean retVal = false;
		// Only the first press of Back (no repeats) exits the app rather than just
		// closing this page.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (event.getRepeatCount() == 0) {
					exitApp();
					retVal = true;
				}
		} 
		
		return retVal;
	}
}
