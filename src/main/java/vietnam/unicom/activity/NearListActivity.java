/*
 * Lists stores near a latitude and longitude passed in the intent, filtered by a distance spinner
 * and a business-time spinner, and loads them one page at a time. Spinner selections reset paging
 * and call initview, which reads the extras and starts a thread that builds the request in
 * putDataList; the reply reaches a Handler that renders page one through setData. Scrolling to the
 * footer row increments pageno and runs setNextDataView, whose Handler appends the new rows to
 * dataSaveList and redraws through setNextData. pageno, dataList, dataSaveList, isLoading,
 * isLastPage and the footer views are shared by all these steps, and each request is built from
 * their current values.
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

public class NearListActivity extends CommonActivity
{
    private Spinner spaceSpinner;//距离
    private Spinner timeSpinner;//营业时间
    private ListView listView;
    private MySimpleAdapter adapter;
    private String stcondition;
    private String longitude;//经度
    private String latitude;//纬度
    private LinearLayout loadingLayout;
    private String idobjtype;
    private ProgressBar pBar;//加载下一页时的进度条
    /**
     * Request values sent as distance and businesstime, taken from spinDistanceValue and
     * spinTimeValue at the selected position; they stay empty until a spinner reports a selection.
     */
    private String distance="";
    private String businesstime="";    //距离和时间的选择值

        /**
         * Rows of the latest response: putDataList overwrites it on the request thread with the
         * getLocalDataList2 result, and the handlers read getMinaDataList only when that result is
         * null.
         */
        private List<Map<String,Object>> dataList = null;   //新数据集合
        /**
         * Rows gathered across pages; setNextDataView appends to it, and a spinner change swaps in
         * a new empty list so that a pending page reply can be recognised as stale.
         */
        private List<Map<String,Object>> dataSaveList = null; //上一页数据集合
        /**
         * Page number sent with each request; a spinner change resets it to 1, and each next-page
         * load increments it first.
         */
        private int pageno=1;
        /**
         * Set when a next-page reply is empty; it blocks further scroll loads until a spinner
         * change clears it.
         */
        private boolean isLastPage=false;  //是否最后一页数据
        /**
         * True from the scroll trigger until the next-page handler runs, so a second idle scroll
         * starts no request and the click listener reads dataSaveList instead.
         */
        private boolean isLoading = false;
        /**
         * Zero until the first spinner callback; spinnerChange uses it to let exactly one callback
         * pass without loading.
         */
        private int flag=0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        showPD(this);
        super.onCreate(savedInstanceState);
        // 去掉Activity上面的标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.near_type_page);
        titleButtonManage(this,true,false,"");
        // No request is made here; loading starts from the spinner selection callbacks through
        // spinnerChange.
        setspinner();
    }

     /*
        读取传入参数并加载第一页数据
     */
    private void initview()
    {
        // getExtras is dereferenced directly, so the intent must carry extras; the four values are
        // read again on each reload because spinnerChange calls this method every time.
        Bundle  bundle=this.getIntent().getExtras();
        latitude=bundle.getString("latitude");
        longitude=bundle.getString("longitude");
        stcondition=bundle.getString("stcondition");
        idobjtype=bundle.getString("idobjtype");

        TextView t1=(TextView)findViewById(R.id.t1);
        t1.setText(getResources().getString(R.string.near_tenant));

        // Created on the UI thread, so handleMessage runs there: it renders the response and then
        // dismisses the progress dialog shown by showPD or spinnerChange.
        final Handler msgHandle=new Handler()
        {
            public void handleMessage(Message msg)
            {
                // A non-null dataList here is the getLocalDataList2 result stored by putDataList;
                // the rows come from the message only when that result is null.
                if(dataList==null)
                    dataList = getMinaDataList(msg);

                setData();
                progress.dismiss();//进度条消失
                super.handleMessage(msg);
            }
        };

        // The request runs off the UI thread, and the reply comes back through msgHandle.
        new Thread()
        {
            public void run()
            {
                listView=(ListView)findViewById(R.id.near_list_id);
                putDataList(distance, businesstime, msgHandle);  //第一次加载
            }
        }.start();
    }

    /**
     * 向服务端请求数据-准备工作
     * @param distance
     * @param businesstime
     */
    private void putDataList(String distance, String businesstime,Handler msgHandle){
        // Parameters are built from the current field values, so pageno and both filters must be
        // set before this runs; the same list goes to the local lookup and to the server call.
        List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
        listparam.add(getIdSource());
        listparam.add(getIdlangid());//语言
        listparam.add(getIdcity());
        listparam.add(getParam("stcondition", stcondition));
        listparam.add(getParam("pagesize",getResources().getString(R.string.pagesize)));
        listparam.add(getParam("pageno", String.valueOf(pageno)));
        listparam.add(getParam("lat", latitude));
        listparam.add(getParam("lng", longitude));
        listparam.add(getParam("distance", distance));
        listparam.add(getParam("businesstime", businesstime));
        listparam.add(getParam("idobjtype", idobjtype));
        // dataList is assigned before the server call, so the handler sees this value and prefers
        // it to the server reply whenever it is not null.
        dataList = getLocalDataList2("StoreList", "viewStoreList", listparam);
        conMinaServer("StoreList", "viewStoreList", listparam, msgHandle);
    }
    /**
     *  渲染选中页面数据
     */
    private void setData()
    {
        listView = (ListView) findViewById(R.id.near_list_id);

        if(!(isListEmpty(dataList)))
        {
            //返回条数==pagesize时可能还有下一页，先移除旧的进度条再加上新的
            if(dataList.size() == Integer.parseInt(getResources().getString(R.string.pagesize))){
                if(loadingLayout != null){
                    listView.removeFooterView(loadingLayout);
                }
                //如果pagesize有请求到数据，那么就开始进度条
                loadingLayout = new LinearLayout(this);
                pBar = new ProgressBar(this);
                pBar.setVisibility(View.VISIBLE);
                loadingLayout.addView(pBar);
                loadingLayout.setGravity(Gravity.CENTER);
                // The false argument makes the footer unselectable, but it still counts in
                // getCount, and ScrollListener depends on that.
                listView.addFooterView(loadingLayout, null, false);
            }else{
                if(loadingLayout != null){
                    listView.removeFooterView(loadingLayout);
                }
            }

            // Keys and view ids are paired by position: the five row-map keys fill near_list_img
            // through near_list_distance in the order written.
            adapter = new MySimpleAdapter(this, dataList, R.layout.near_list_item,
                    new String[]{"strestimage","strestnationalname","smgeneralstar","stnationaladdress","distance"}, new int[]{R.id.near_list_img,R.id.near_list_name,R.id.near_list_rb,R.id.near_list_address,R.id.near_list_distance},10);

            listView.setAdapter(adapter);
            //点击事件监听器
            listView.setOnItemClickListener(new ItemClickListener());
            //上拉加载下一页
            listView.setOnScrollListener(new ScrollListener());

        }else{
            // An empty list still gets its own adapter, which clears the rows of a previous filter
            // from the screen.
            adapter = new MySimpleAdapter(this, new ArrayList<Map<String,Object>>(), R.layout.near_list_item,
                    new String[]{"strestimage","strestnationalname","smgeneralstar","stnationaladdress","distance"}, new int[]{R.id.near_list_img,R.id.near_list_name,R.id.near_list_rb,R.id.near_list_address,R.id.near_list_distance},10);
            listView.setAdapter(adapter);
            //去掉进度条
            if(loadingLayout != null){
                listView.removeFooterView(loadingLayout);
            }
            //提示没有符合条件的数据
            Toast.makeText(this, getResources().getString(R.string.no_matchcondition_data), Toast.LENGTH_SHORT).show();
            // A null or empty reply always brings both the no-match toast and
            // showIsNotNetworkDialog.
            showIsNotNetworkDialog(this);
        }
    }

    /**
     * 滚动到列表底部时加载下一页
     */
    private class ScrollListener implements AbsListView.OnScrollListener{
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // pBar is non-null only after a full page has created a footer, so a first page
            // shorter than pagesize never starts paging.
            if (scrollState == SCROLL_STATE_IDLE && !isLoading && !isLastPage && pBar != null) {
                // getCount includes the footer, so this fires when the footer row is the last
                // visible position.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    isLoading = true;
                    pageno ++;
                    // The rows shown so far are kept here before the request thread replaces
                    // dataList.
                    dataSaveList = dataList;
                    setNextDataView();
                }
            }
        }
    }

    /**
     * 当spinner值改变就触发此事件
     */
    private void spinnerChange(){
       // Each spinner reports its initial selection once the layout is shown; the first callback
       // only sets flag, so the next one does the first load, and each later one shows the
       // progress dialog and reloads page one.
       if(flag > 0){
            progress.show();
            initview();
        }else{
            flag = 1;
        }
    }

   //初始化Spinner并设置其监听事件
    private void setspinner(){
        spaceSpinner = (Spinner)findViewById(R.id.near_spinner_scope);
        timeSpinner = (Spinner)findViewById(R.id.near_spinner_businesshours);
        ArrayAdapter<String> spaceAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.spinDistanceLable));
        ArrayAdapter<String> timeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.spinTimeLable));
        spaceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spaceSpinner.setAdapter(spaceAdapter);
        timeSpinner.setAdapter(timeAdapter);
        spaceSpinner.setOnItemSelectedListener(new SpaceSpinnerSelectedListener());
        timeSpinner.setOnItemSelectedListener(new TimeSpinnerSelectedListener());
        spaceSpinner.setVisibility(View.VISIBLE);
        timeSpinner.setVisibility(View.VISIBLE);
    }

    /**
     * 监听Spinner
     *
     */
    class SpaceSpinnerSelectedListener implements AdapterView.OnItemSelectedListener{

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            // The label read here is replaced at once by the entry at the same position in
            // spinDistanceValue, so that array must follow the order of spinDistanceLable and be
            // at least as long.
            distance = spaceSpinner.getSelectedItem().toString();  //spinDistanceLable 中的显示文字
            String[] distanceArr = getResources().getStringArray(R.array.spinDistanceValue);
            distance = distanceArr[position];//传递请求distance参数
            // Paging state is reset before spinnerChange, so the reload asks for page 1, starts a
            // new accumulator and re-enables scroll loading.
            pageno=1;
            dataSaveList = new ArrayList<Map<String,Object>>();//当spinner值改变时，保存第一页数据重置为空
            isLastPage=false;   //当spinner值改变时，以前的最后一页标志重置
            spinnerChange();
        }
        public void onNothingSelected(AdapterView<?> parent)
        {
        }
    }

    class TimeSpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Same steps as the distance listener, pairing spinTimeLable positions with
            // spinTimeValue.
            businesstime = timeSpinner.getSelectedItem().toString();
            String[] businesstimeArr = getResources().getStringArray(R.array.spinTimeValue);
            businesstime = businesstimeArr[position];
            pageno=1;
            dataSaveList = new ArrayList<Map<String,Object>>();
            isLastPage=false;
            spinnerChange();
        }
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    //监听事件
    private class ItemClickListener implements AdapterView.OnItemClickListener
    {
        public void onItemClick(AdapterView<?> parent, View view, int position,   long id)
        {
            ListView listView = (ListView) parent;
            //data中存的是以每行为单位的Map,我们将position适配器得到每行数据的Map取出
            @SuppressWarnings("unchecked")
            HashMap<String, String> data = (HashMap<String, String>) listView.getItemAtPosition(position);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("idobject", data.get("idobject"));
            bundle.putString("idobjtype", data.get("idobjtype"));
            bundle.putString("lat", latitude);
            bundle.putString("lng", longitude);

            // Falls back to the saved rows while a page loads (dataList is then null or the next
            // page alone), so the detail screen still gets the list of ids.
            List<Map<String,Object>> tempDataList = (isLoading || dataList == null) ? dataSaveList:dataList;

            if(tempDataList != null){
                // The whole row list, not only the clicked row, is passed to getIdobjectArr to
                // build the dataArray extra.
                bundle.putStringArray("dataArray", getIdobjectArr(tempDataList));
            }

            // The target is MainActivity, with obj naming DetailActivity and tagIndx set to 1; the
            // ids and coordinates travel in the same bundle.
            bundle.putString("obj", "DetailActivity");
            bundle.putInt("tagIndx", 1);
            intent.putExtras(bundle);
            intent.setClass(NearListActivity.this,
                    MainActivity.class);
            startActivity(intent);
        }
    }

    private void setNextDataView(){

        // A spinner change while this page loads gives dataSaveList a new list; the reply is then
        // the old filter's and is dropped.
        final List<Map<String,Object>> saveList = dataSaveList;
        final Handler msgHandle=new Handler()
        {
            public void handleMessage(Message msg)
            {
               // isLoading is cleared before the stale check, so a dropped reply still lets a
               // later scroll start a new load.
               isLoading = false;
               if(saveList != dataSaveList)
                   return;
               // As in initview, a non-null dataList is the local result stored by putDataList.
               if(dataList==null)  //本地没有缓存数据时，取服务端返回的数据
                   dataList = getMinaDataList(msg);
                // Example with a pagesize of 10: 10 saved rows plus a 10-row reply give 20 rows in
                // dataSaveList, which becomes dataList; an empty reply instead marks the last
                // page, redraws the saved rows and removes the footer.
                if(dataSaveList!=null && !(isListEmpty(dataList)))
                {
                    //把新数据增加到大数据集合中
                    for(Map<String,Object> map : dataList){
                        dataSaveList.add(map);
                    }
                    //保存在dataList中，作为界面渲染数据
                    dataList = dataSaveList;
                    //渲染数据
                    setNextData();
                }else{
                    isLastPage = true;
                    dataList = dataSaveList;
                    setNextData();
                    // This runs after setNextData has set a new adapter; with isLastPage set, no
                    // later scroll adds the footer back.
                    listView.removeFooterView(loadingLayout);
                }
                super.handleMessage(msg);
            }
        };
       new Thread()
       {
           public void run()
           {
               putDataList(distance, businesstime, msgHandle);
           }
       }.start();
    }

    private void setNextData(){
        if(!(isListEmpty(dataList)) && dataList.size() > 0){
         //如果pagesize有请求到数据，那么就开始进度条
        if(dataList.size() == Integer.parseInt(getResources().getString(R.string.pagesize))){
            // A footer is added only when none is present, so a second progress footer is never
            // stacked.
            int fvcnt=listView.getFooterViewsCount();
            if(fvcnt==0){
                loadingLayout = new LinearLayout(this);
                pBar = new ProgressBar(this);
                pBar.setVisibility(View.VISIBLE);
                loadingLayout.addView(pBar);
                loadingLayout.setGravity(Gravity.CENTER);
                listView.addFooterView(loadingLayout, null, false);
               }
            }
            adapter = new MySimpleAdapter(this, dataList, R.layout.near_list_item,
                    new String[]{"strestimage","strestnationalname","smgeneralstar","stnationaladdress","distance"}, new int[]{R.id.near_list_img,R.id.near_list_name,R.id.near_list_rb,R.id.near_list_address,R.id.near_list_distance},10);

            listView.setAdapter(adapter);//setAdapter以后 刷新效果显示在当前屏幕

            //定位到新加载数据附近的位置
            listView.setSelection(dataList.size() - Integer.parseInt(getResources().getString(R.string.pagesize)));

        }else{
            //提示没有符合条件的数据
            Toast.makeText(this, getResources().getString(R.string.no_matchcondition_data), Toast.LENGTH_SHORT).show();
        }
    }
}
