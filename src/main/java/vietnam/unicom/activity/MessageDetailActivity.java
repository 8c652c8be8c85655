/*
 * Shows the title and content of one site message, looked up by the "msgid" extra. A worker thread
 * builds the request parameters, tries getLocalDataList2 and then asks the server, and the handler
 * fills dataList and shows its first row. The reply button passes that row to MessageEditActivity,
 * and only when the list has data and a user id is set.
 */
package vietnam.unicom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import vietnam.unicom.util.KeyValueBean;

public class MessageDetailActivity extends CommonActivity{

	private TextView ptitle = null;
	private TextView pcontent = null;
	/**
	 * Message id from the starting intent, sent as the "msgid" request parameter.
	 */
	private String msgid = "";
	/**
	 * Only the first row is used; it must have "title" and "content", plus "msgid" and
	 * "senduserid" for a reply.
	 */
	private List<Map<String, Object>> dataList =null;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//设置无标题
		setContentView(R.layout.message_detail_page);
		this.showPD(this);
		msgid  = this.getIntent().getExtras().getString("msgid");
		TextView title = (TextView)findViewById(R.id.t1);
		title.setText(R.string.titleMessageDetail);
		ptitle = (TextView) findViewById(R.id.msgtitle);
        pcontent = (TextView) findViewById(R.id.msgcontent);
		this.titleButtonManage(this, true, true, 
	    			R.string.titleButtonReplyMessage,
	    			new View.OnClickListener(){
		    			public void onClick(View v) {
		    				// Before the data arrives the reply button does nothing, since
		    				// dataList is still null.
		    				if(!CommonActivity.isListEmpty(dataList)&&dataList.size()>0){
		    					if(!MessageDetailActivity.this.isEmpty(CommonActivity.userId)){
				    				Map<String, Object> data = dataList.get(0);
				    				Intent intent = new Intent();
				    				Bundle bundle = new Bundle();
				    				// MessageEditActivity shows this string as its title and
				    				// compares it with titleSendMessage to choose its toast
				    				// wording.
				    				bundle.putString("method",MessageDetailActivity.this.getResources().getString(R.string.titleReplyMessage));
				    				bundle.putString("msgid", (String) data.get("msgid"));
				    				// The original sender becomes the reply's receiver, which
				    				// fixes the receiver field in the edit screen.
				    				bundle.putString("senduserid", (String) data.get("senduserid"));
				    				bundle.putString("title", (String) data.get("title"));
				    				bundle.putString("content", (String) data.get("content"));
				    				intent.putExtras(bundle);					
									intent.setClass(MessageDetailActivity.this, MessageEditActivity.class); 
									startActivity(intent);  
								}else{
									Toast.makeText(MessageDetailActivity.this, R.string.login, 
		                                    Toast.LENGTH_SHORT).show();
								}
		    				}		
		    			}
	    			});
		initview();
		progress.dismiss();
	}
    public void setupButtons(){
		
	}
	private void initview(){
		 Handler msgHandle = new Handler(){
		    	public void handleMessage(Message msg) {
		    		// A list already filled from getLocalDataList2 is kept; only a null list is
		    		// taken from the server message.
		    		if(dataList==null)dataList = getMinaDataList(msg);
		    		
		    		setData();
					progress.dismiss();
		    		super.handleMessage(msg);
		    	};
		    };
		    
			new Thread(){
				public void run(){
			    	List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
					listparam.add(getIdSource());
					listparam.add(getIdlangid());			       	    	
					listparam.add(getIdcity());
					listparam.add(getParam("msgid", msgid));
					// This runs before the server call, so any local result is already in dataList
					// when the handler sees it.
					dataList = getLocalDataList2("SiteMsg", "viewRecSiteMsgDetail",listparam);
			    	conMinaServer("SiteMsg", "viewRecSiteMsgDetail",listparam,msgHandle);
			    }
		    }.start();
	}
	private void setData(){
		// An empty result leaves both text views as they were.
		if(!CommonActivity.isListEmpty(dataList)&&dataList.size()>0){
    		  Map<String, ?> data = dataList.get(0);
    		  String title = (String) data.get("title");
    		  String content = (String) data.get("content");
    		  ptitle.setText(title);
    		  pcontent.setText(content);
    	}
	}

}
