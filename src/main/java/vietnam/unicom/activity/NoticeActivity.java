/*
 * Fetches the notice list for the current language and city on a background thread and shows each
 * notice's date-time and title; tapping a row opens NoticeDetalActivity. The reply arrives through
 * a Handler created on the UI thread, which stores it in dataList, renders it in setData and
 * dismisses the progress dialog.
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
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vietnam.unicom.util.KeyValueBean;

public class NoticeActivity extends CommonActivity
{
    private ListView listView;
    private SimpleAdapter adapter;
    private List<Map<String,Object>> dataList = null;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        showPD(this);
        super.onCreate(savedInstanceState);
        //去掉Activity上面的标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.notice_page);
        // getExtras must be non-null here; the title extra becomes the header text.
        Bundle bundle=this.getIntent().getExtras();
        TextView t1=(TextView)findViewById(R.id.t1);
        t1.setText(bundle.getString("title"));
        titleButtonManage(this,true,false,"");
        initview();
    }
    /**
     * 初始化
     */
    private void initview()
    {
        // Runs on the UI thread, where the list views can be touched; every reply replaces
        // dataList with the rows read from the message.
        final Handler msgHandle=new Handler()
        {
            public void handleMessage(Message msg)
            {
                dataList = getMinaDataList(msg);
                setData();
                progress.dismiss();//进度条消失
                super.handleMessage(msg);
            }
        };
           new Thread()
           {
               public void run()
               {
                   // Only the language and city parameters are sent, so the reply is the full
                   // notice list for that pair.
                   List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
                   listparam.add(getIdlangid());//语言
                   listparam.add(getIdcity());//获取当前城市id
                   conMinaServer2("StoreManage", "viewAllNoticeList", listparam, msgHandle);
               }
           }.start();
    }
    /**
     *  渲染选中页面数据
     */
    private void setData()
    {
        // A null or empty reply leaves any earlier list on screen and shows a no-data toast plus
        // showIsNotNetworkDialog.
        if(!(isListEmpty(dataList)))
        {
            listView = (ListView) findViewById(R.id.notice_list);
            // dtpub fills notice_datetime and msgtitile fills notice_title, matched by their
            // positions in the two arrays.
            adapter = new SimpleAdapter(this, dataList, R.layout.notice_list_item,
                    new String[]{"dtpub", "msgtitile"}, new int[]{R.id.notice_datetime, R.id.notice_title});

            listView.setAdapter(adapter);
            //监听事件设置
            listView.setOnItemClickListener(new ItemClickListener());
        }else
        {
            Toast.makeText(this, R.string.no_data, Toast.LENGTH_SHORT).show();
            showIsNotNetworkDialog(this);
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
            // These three row values become the extras that NoticeDetalActivity reads to request
            // the notice body.
            bundle.putString("idobjtype", data.get("idobjtype"));
            bundle.putString("idobject", data.get("idobject"));
            bundle.putString("msgtitile", data.get("msgtitile"));
            intent.putExtras(bundle);
            intent.setClass(NoticeActivity.this,NoticeDetalActivity.class);
            startActivity(intent);
            //切换动画
            overridePendingTransition(R.anim.fade, R.anim.hold);
        }
    }
}
