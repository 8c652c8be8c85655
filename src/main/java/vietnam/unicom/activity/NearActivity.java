/*
 * Shows a grouped list of nearby categories and fills in the current address once it is known.
 * onCreate only opens the progress dialog; loadLayout sets the layout, calls initview and starts a
 * Timer whose AddressTask checks myAddress each second and, once set, posts it to MessageHandler,
 * which writes it into a text view. initview reads a cached list on a worker thread, then asks the
 * server, and its handler keeps the cached list if one was found before drawing with setData.
 * Tapping a row opens MainActivity with that row's id, title, condition, type and coordinates.
 */
package vietnam.unicom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import vietnam.unicom.util.KeyValueBean;

/**
 * 周边。
 */
public class NearActivity extends CommonActivity {

    /**
     * get current location.
     */
    private Handler messageHandler;

    /**
     * Holds the current row's condition while setData runs; each listener gets its own copy when
     * created.
     */
    private String stcondition;

    /**
     * Rows drawn by setData: the local cache if it returned a list, else the server reply.
     */
    private List<Map<String, Object>> dataList = null;

    /**
     * Kept so loadLayout and onDestroy can cancel the running address check.
     */
    private Timer timer = null;

    /**
     * @param savedInstanceState
     *            保存的数据
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
    	
    	// Opened before super.onCreate; dismissed by the list handler or by
    	// isNetworkAvailableShow.
    	showPD(NearActivity.this);

        super.onCreate(savedInstanceState);

        // 去除标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);

    }

    /**
     * Load Layout.
     */
    public void loadLayout() {

        // 加载布局
        setContentView(R.layout.near_page);

        TextView t1 = (TextView) findViewById(R.id.t1);
        t1.setText(getResources().getString(R.string.near));

        initview();

        // Looper of the thread calling loadLayout, so MessageHandler updates views there although
        // AddressTask runs on the timer thread.
        Looper looper = Looper.myLooper();
        messageHandler = new MessageHandler(looper);
        // Cancelling the earlier timer keeps a repeated loadLayout from leaving two checks
        // running.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();

        // 每秒检查一次当前地址，取得后显示
        AddressTask task = new AddressTask(timer);
        // The first run is immediate, then one runs every 1000 ms on the timer's own thread until
        // AddressTask, the next loadLayout or onDestroy cancels it.
        timer.schedule(task, 0, 1000);

    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 
     * 初始化界面.
     * 
     */
    private void initview() {

        // Created on the thread calling initview, so setData and progress.dismiss run on that
        // thread.
        final Handler msgHandle = new Handler() {

            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(final Message msg) {

                // A list already filled from the local cache is kept, so the server reply
                // is used only when the cache gave null.
                if (dataList == null) {
                	
                dataList = getMinaDataList(msg);
                
                }


                setData();
                // 隐藏对话框
                progress.dismiss();

                super.handleMessage(msg);
            }
        };

        new Thread() {
            public void run() {

                List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
                listparam.add(getIdSource());
                listparam.add(getIdlangid());
                listparam.add(getIdcity());

                // Filled before the server call so the handler's null check can see it.
                dataList = getLocalDataList2("Near", "viewNearList", listparam);

                // 数据获取
                conMinaServer("Near", "viewNearList", listparam, msgHandle);
            }
        }.start();
    }

    /**
     * 显示周边列表.
     */
    private void setData() {
        // 景点列表layout
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.nearView);
        LayoutInflater mInflater = getLayoutInflater();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout itemLayout = null;

        if (!isListEmpty(dataList)) {
            // 获取年代标签的显示数据,String 型只能判断列表对象是否为空，不能判断显示的数据为空
            List<String> keyList = getKeyList(dataList, "stparentname");
            // For each parent name a group header is inflated, and every row with that
            // stparentname is added under it in dataList order.
            for (int i = 0; i < keyList.size(); i++) {

                LinearLayout topTypeBigLayout = (LinearLayout) mInflater
                        .inflate(R.layout.common_typeb_item, null);

                TextView typebNameView = (TextView) 
                        topTypeBigLayout.findViewById(R.id.top_typeb_name_id);
                // 年代标签名称
                typebNameView.setText(keyList.get(i));

                // 获取年代标签下面的列
                int index = 0;
                for (Map<String, Object> map : dataList) {

                    if (map.get("stparentname").equals(keyList.get(i))) {

                        itemLayout = (LinearLayout) mInflater
                                .inflate(R.layout.common_types_item, null);
                        // params is one shared object, so this top margin also applies to the
                        // group layouts and the spacer added later with it.
                        params.topMargin = dipTopx(this, .5);

                        TextView typesView = (TextView) 
                                itemLayout.findViewById(R.id.name);
                        typesView.setText((String) map.get("stchildname"));

                        topTypeBigLayout.addView(itemLayout, params);

                        // First row of a group gets the top background, later ones the center
                        // background; the last row is changed after the loop.
                        if (index == 0) {
                            itemLayout
                                    .setBackgroundDrawable(this.getResources()
                                            .getDrawable(
                                                    R.layout.style_commonitem_top));

                        } else {
                            itemLayout
                                    .setBackgroundDrawable(this.getResources()
                                            .getDrawable(
                                                    R.layout.style_commonitem_center));

                        }

                        index++;

                        stcondition = (String) map.get("stcondition");

                        // 点击列表
                        itemLayout.setOnClickListener(new ItemClickListener(
                                (String) map.get("idchild"),
                                (String) map.get("stchildname"), stcondition, (String)map.get("idobjtype")));
                    }
                }

                // Restyles the last row added: a group with one row gets the single-item
                // background, otherwise the bottom one. Three rows end up top, center, bottom.
                if (index == 1) {
                    itemLayout.setBackgroundDrawable(this.getResources()
                            .getDrawable(R.layout.style_commonitem_one));
                } else {
                    itemLayout.setBackgroundDrawable(this.getResources()
                            .getDrawable(R.layout.style_commonitem_bottom));
                }

                mainLayout.addView(topTypeBigLayout, params);
            }
            // 30 dp blank view after the last group.
            TextView tmpView = new TextView(this);
            tmpView.setHeight(dipTopx(this, 30));
            mainLayout.addView(tmpView, params);

        } else {
            // 没有查询到数据的时候

            Toast.makeText(NearActivity.this, R.string.no_data, Toast.LENGTH_SHORT)
                    .show();

            // With an empty list: a no-data toast, then the network check dialog.
            showIsNotNetworkDialog(NearActivity.this);

        }
    }

    /**
     * 无网络连接时加载布局、设置标题并隐藏对话框.
     */
    public void isNetworkAvailableShow() {
        // 加载布局
        setContentView(R.layout.near_page);

        // Same layout as loadLayout, but the title comes from typeArr[1] and no list or address
        // check starts.
        TextView t1 = (TextView) findViewById(R.id.t1);
        String[] typeArr = this.getResources().getStringArray(R.array.typeArr);
        t1.setText(typeArr[1]);

        // 隐藏对话框
        progress.dismiss();
    }

    /**
     * custom listener for topic. 设置行点击事件
     * 
     */
    private class ItemClickListener implements View.OnClickListener {
        /** 跳转到页面标识. */
        private String id = "";
        /** 标题. */
        private String title = "";
        /** condition. */
        private String stcondition = "";
        /** 数据type属性. */
        private String idobjtype = "";

        public ItemClickListener(String id, String title, String stcondition, String idobjtype) {

            this.id = id;
            this.title = title;
            this.stcondition = stcondition;
            this.idobjtype = idobjtype;
        }

        /**
         * Coordinates are sent as strings of myLat and myLng at tap time; obj is NearListActivity
         * and tagIndx is 1.
         */
        public void onClick(View v) {

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("id", id);
            bundle.putString("title", title);
            bundle.putString("obj", "NearListActivity");
            bundle.putInt("tagIndx", 1);
            bundle.putString("idobjtype", idobjtype);
            bundle.putString("latitude", String.valueOf(myLat)); // 纬度
            bundle.putString("longitude", String.valueOf(myLng)); // 经度
            bundle.putString("stcondition", stcondition);
            intent.putExtras(bundle);

            intent.setClass(NearActivity.this, MainActivity.class);

            NearActivity.this.startActivity(intent);
        }
    }

    /**
     * @param keyCode
     *            keyCode
     * @param event
     *            event
     * @return boolean
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Only the first back event (repeat count 0) exits the app and is consumed; every other
        // key returns false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            exitApp();
            flag = true;
        }
        return flag;
    }

    /**
     * Bound to the looper given in loadLayout; AddressTask is its only sender here.
     */
    class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        // 接收消息并且去更新UI线程上的控件内容
        public void handleMessage(Message msg) {

            // msg.obj is always the address string posted by AddressTask.
            TextView tv = (TextView) findViewById(R.id.near_maps);
            tv.setText((String) msg.obj);

        }
    }

    /**
     * Checks myAddress on each timer tick.
     */
    public class AddressTask extends TimerTask {

        private Timer timer;

        public AddressTask(Timer timer) {

            this.timer = timer;
        }

        public void run() {

            // Until myAddress is set each tick does nothing; the first non-null value cancels the
            // timer, so the address is posted once. messageHandler is assigned in loadLayout
            // before the timer is scheduled.
            if (myAddress != null) {

                timer.cancel();

                Message message = Message.obtain();
                message.obj = myAddress;
                messageHandler.sendMessage(message);

            }

        }
    };

}
