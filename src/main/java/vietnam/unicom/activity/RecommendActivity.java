/*
 * Shows a list of recommended stores. onCreate sets the header from the "title" extra and calls
 * initview, whose worker thread fills dataList from the cached "Suggest"/"viewSuggest" rows and
 * then asks the server through conMinaServer with the same parameters. The server's reply arrives
 * as a Message on msgHandle, created on the UI thread; it binds the rows in setData and then
 * dismisses the progress dialog opened by showPD. Tapping a row opens DetailActivity for that
 * store and also passes the idobject array built from dataList by getIdobjectArr.
 */
package vietnam.unicom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vietnam.unicom.async.MySimpleAdapter;
import vietnam.unicom.util.KeyValueBean;

/**
 * 推荐列表页面
 */
public class RecommendActivity extends CommonActivity {
	
	/**
	 * Rows of the list as key/value maps; the worker thread sets them first from the local cache,
	 * then the UI-thread handler and the click listener read them.
	 */
	private List<Map<String, Object>> dataList = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The progress dialog is shown before any layout exists and stays up until msgHandle
		// receives the server reply.
		showPD(this);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recommend_page);
		
		final Bundle bundle = this.getIntent().getExtras();
		
		final TextView t1 = (TextView) this.findViewById(R.id.t1);
		t1.setText(bundle.getString("title"));
		
		 
			initview();
		
		
		
	}
	
	
	
	private void initview(){
		final Handler msgHandle = new Handler() {
			public void handleMessage(Message msg) {
				
				// The worker has already filled dataList from the cache, so the server reply in
				// msg is parsed only when that cache lookup returned null; cached rows take
				// precedence.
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
					
					
					dataList = getLocalDataList2("Suggest", "viewSuggest",listparam);
					conMinaServer("Suggest", "viewSuggest", listparam,msgHandle);
			}
		}.start();
	}
	
	private void setData(){

		ListView view = (ListView)this.findViewById(R.id.recommend_list_id);
		
		
		if(!isListEmpty(dataList)){
			TextView t1 = (TextView) this.findViewById(R.id.t1);
			// The header is replaced by the suggesttype of the first row, overriding the title
			// passed in the extras.
			t1.setText((String)dataList.get(0).get("suggesttype"));
			
	        ListView listView = (ListView)this.findViewById(R.id.recommend_list_id);
	        MySimpleAdapter adapter = new MySimpleAdapter(this, dataList,
	                R.layout.common_list_item,
	                new String[]{"img","storename","smgeneralstar","address"},
	                new int[]{R.id.img,R.id.name,R.id.rb,R.id.address},
	                20);
	        listView.setAdapter(adapter);
	        listView.setOnItemClickListener(new ItemClickListener());
		}else{
			// With no rows from either cache or server, no adapter is set and the no-network
			// dialog is shown instead.
			showIsNotNetworkDialog(this);
			
		}
		

	}
	/**
	 * 列表项点击后打开详情页面
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener {
		
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			
				ListView listView = (ListView) parent;
				// The adapter item is the row map from dataList, cast to a String map, so
				// storename, idobject and idobjtype are read as strings.
				HashMap<String, String> data = (HashMap<String, String>) listView
						.getItemAtPosition(position);
					
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("title", data.get("storename"));
					bundle.putString("idobject",data.get("idobject"));
					bundle.putString("idobjtype", data.get("idobjtype"));
					bundle.putStringArray("dataArray", getIdobjectArr(dataList));
					intent.putExtras(bundle);
					intent.setClass(RecommendActivity.this,DetailActivity.class);
					startActivity(intent);
			
		}
		
	}
	

	

}
