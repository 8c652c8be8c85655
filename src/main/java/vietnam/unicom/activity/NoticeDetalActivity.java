/*
 * Shows one notice's title and content. It reads idobjtype, idobject and msgtitile from the
 * intent, sends them with the language and city to the viewNotcieDetail request on a background
 * thread, and renders the first returned row on the UI thread. If the reply is empty, nothing is
 * rendered and only the progress dialog is dismissed.
 */
package vietnam.unicom.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import vietnam.unicom.util.KeyValueBean;

public class NoticeDetalActivity extends CommonActivity
{
    private List<Map<String,Object>> dataList = null;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        showPD(this);
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the platform rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.notice_detail_page);
        titleButtonManage(this,true,false,"");
        initview();
    }
    /**
     * 初始化
     */
    private void initview()
    {
        Bundle bundle=this.getIntent().getExtras();
        // Declared final so the request thread below can read them.
        final String idobjtype= bundle.getString("idobjtype");
        final String idobject= bundle.getString("idobject");
        final String msgtitile= bundle.getString("msgtitile");
        final Handler msgHandle=new Handler()
        {
            public void handleMessage(Message msg)
            {
                dataList = getMinaDataList(msg);
                // Only row 0 is used, and its msgtitile and msgcontent values are cast to String.
                if(!(isListEmpty(dataList)) && dataList.size() > 0)
                {
                setData((String)dataList.get(0).get("msgtitile"),(String)dataList.get(0).get("msgcontent"));
                }
                progress.dismiss();//进度条消失
                super.handleMessage(msg);
            }
        };
        new Thread()
        {
            public void run()
            {
                List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
                listparam.add(getParam("idobjtype", idobjtype));
                listparam.add(getParam("idobject", idobject));
                listparam.add(getIdlangid());//语言
                listparam.add(getIdcity());//获取当前城市id
                listparam.add(getParam("msgtitile", msgtitile));
                conMinaServer2("StoreManage", "viewNotcieDetail", listparam, msgHandle);
            }
        }.start();
    }
    /**
     *  渲染选中页面数据
     */
    private void setData(String msgtitile,String msgcontent)
    {
        TextView t1=(TextView)findViewById(R.id.t1);
        // The header text is set only here, so it changes only after a reply with data.
        t1.setText(R.string.notice_detail_str);
        TextView msgtitileTv=(TextView)findViewById(R.id.notice_detail_title);
        TextView msgcontentTv=(TextView)findViewById(R.id.notice_detail_msgcontent);
        msgtitileTv.setText(msgtitile);
        msgcontentTv.setText(msgcontent);
    }
}
