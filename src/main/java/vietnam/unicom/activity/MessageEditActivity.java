/*
 * A form for writing a new site message or replying to one, set up from the intent's "method",
 * "senduserid" and "title" extras. If a sender id is given, the receiver field is filled with it
 * and locked. Submitting checks the fields in order, then a worker thread sends them to the
 * server. The handler reads "addsitemsgflag" from the reply; "1" means success and closes the
 * screen.
 */
package vietnam.unicom.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import vietnam.unicom.util.KeyValueBean;

public class MessageEditActivity extends CommonActivity{
	/**
	 * The receiver, subject and body fields; their text is read at check time and again on the
	 * send thread.
	 */
	private EditText msgedituserid,msgedittheme,msgeditcontent;
	private Button submit;
	private TextView titleV = null;
	private String msgid = "";
	/**
	 * Empty for a new message; otherwise it is the receiver of the reply, sent without padding.
	 */
	private String senduserid = "";
	private String title = "";
	private String content = "";
	/**
	 * Neither hd nor dataList is written anywhere in this class.
	 */
	private Handler hd=null;
	/**
	 * This keeps the last "addsitemsgflag" value from the server. Nothing in this class reads
	 * it.
	 */
	private String result="";
	private List<Map<String, Object>> dataList =null;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//设置无标题
		setContentView(R.layout.message_edit_page);
		this.showPD(this);
		Bundle b = this.getIntent().getExtras();
		msgid = b.getString("msgid");
		TextView t1 = (TextView)findViewById(R.id.t1);
		// The shown title also serves as the mode flag that the reply handler compares with
		// titleSendMessage.
		t1.setText(b.getString("method"));
		titleV = t1;
		senduserid = b.getString("senduserid");
		title = b.getString("title");
		content = b.getString("content");
		
		msgedituserid = (EditText) findViewById(R.id.msgedituserid);
		// Receiver ids are numeric, so the field accepts digits only.
		msgedituserid.setInputType(InputType.TYPE_CLASS_NUMBER);
		msgedittheme = (EditText)findViewById(R.id.msgedittheme);
		msgeditcontent = (EditText)findViewById(R.id.msgeditcontent);
		
		submit = (Button)findViewById(R.id.msgeditsubmit);
        submit.setOnClickListener(new View.OnClickListener(){
        		@Override
			public void onClick(View v){
				submit();
			}
        });
        titleButtonManage(this, true, false, "");
        initview();
        progress.dismiss();
	}
	private void initview(){
		// In reply mode the receiver shows the padded form of the id and cannot be edited.
		if(!this.isEmpty(senduserid)){
			String paded = this.getPaddedUId(senduserid);
			msgedituserid.setText(paded);
			msgedituserid.setEnabled(false);
		}
		if(!this.isEmpty(title)){
			// The subject is pre-filled and passed through getFirstNSubStr with 25, the same limit
			// checkInput enforces.
			msgedittheme.setText(getFirstNSubStr("\ufffd\u0638\ufffd#"+title+"#", 25));
		}
	}
	/**
	 * Only the first failing check raises a toast, in this order: receiver, subject, content,
	 * subject length, content length. It returns true only when every check passes.
	 */
	private boolean checkInput(){
		boolean result = false;
		String uid = msgedituserid.getText().toString();
		String title = msgedittheme.getText().toString();
		String contents = msgeditcontent.getText().toString();
		if(isEmpty(uid)){
			Toast.makeText(this, R.string.toastMsgRecevierIsEmpty, Toast.LENGTH_SHORT).show();
		}else if(isEmpty(title)){
			Toast.makeText(this, R.string.toastMsgTitleIsEmpty, Toast.LENGTH_SHORT).show();
		}else if(isEmpty(contents)){
			Toast.makeText(this, R.string.toastMsgContentIsEmpty, Toast.LENGTH_SHORT).show();
		}else if(title.length()>25){
			Toast.makeText(this, R.string.toastMessageTitleTooLong, Toast.LENGTH_SHORT).show();
		}else if(contents.length()>200){
			Toast.makeText(this, R.string.toastMessageTooLong, Toast.LENGTH_SHORT).show();
		}else result  = true;
		return result;
	}
	/**
	 * 提交发送站内消息
	 */
	private void submit() {
		// Invalid input stops here, so no thread or request is started.
		if(checkInput()){
			//请求发送站内消息
			 /**定义Handler*/
		     Handler msgHandle = new Handler(){
				   public void handleMessage(Message msg) {
					   // The server reply is reduced to the single "addsitemsgflag" value.
					   String response  = MessageEditActivity.this.getSingleValueFromResponse(msg, "addsitemsgflag");
					   Log.d("resp",response);
					   result = response;
					   // Any value other than "1", empty included, counts as failure, and the form
					   // stays open so the user can retry.
					   if("1".equals(response)){
						   if(MessageEditActivity.this.getResources().getString(R.string.titleSendMessage).equals(titleV.getText()))
							   Toast.makeText(MessageEditActivity.this.getApplicationContext(), R.string.msgAddSuccess,Toast.LENGTH_SHORT).show();
						   else Toast.makeText(MessageEditActivity.this.getApplicationContext(), R.string.msgReplySuccess, Toast.LENGTH_SHORT).show();
						   finish();
					   }else{
						   if(MessageEditActivity.this.getResources().getString(R.string.titleSendMessage).equals(titleV.getText()))
							   Toast.makeText(MessageEditActivity.this.getApplicationContext(), R.string.msgAddFailure,Toast.LENGTH_SHORT).show();
						   else Toast.makeText(MessageEditActivity.this.getApplicationContext(), R.string.msgReplyFailure, Toast.LENGTH_SHORT).show();
					   }
				       super.handleMessage(msg);
				   }
		     };
		     
		    new Thread(){
		    	public  void run(){
		    		        List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
			       	    	listparam.add(getIdSource());
			       	    	listparam.add(getIdlangid());			       	    	
			       	    	listparam.add(getIdcity());
			       	    	// The sender is always the logged-in userId, never the id from the
			       	    	// intent.
			       	    	listparam.add(getParam("senduserid", userId));
			       	    	// For a new message, the receiver typed in the field is read on this
			       	    	// worker thread at each send.
			       	    	listparam.add(getParam("recuserid", isEmpty(senduserid)?msgedituserid.getText().toString():senduserid));
			       	    	// Subject and content are sent only after passing through
			       	    	// filterString.
			       	    	listparam.add(getParam("title", filterString(msgedittheme.getText().toString())));
			       	    	listparam.add(getParam("content", filterString(msgeditcontent.getText().toString())));
		    	            conMinaServer("SiteMsg", "addSiteMsg",listparam,msgHandle);
		    	}
		    }.start();
			
		}
	}
}
