/*
 * Collects a feedback text of at most 500 characters and submits it. A TextWatcher keeps a prompt
 * showing how many characters remain. The commit button checks that the text is non-empty and
 * within the limit, calls showPD and sends the text from a worker thread as Advice addAdvice,
 * along with the user, systemType, language and city ids. The reply handler clears the field and
 * shows a success dialog when addAdviceflag is 1, and it dismisses the progress dialog for any
 * reply. The back key asks before discarding typed text.
 */
package vietnam.unicom.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vietnam.unicom.util.KeyValueBean;

public class MoreFeedBackActivity extends CommonActivity{
        
    private TextView more_feedback_prompt ; 
    private EditText et ; 
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        setContentView(R.layout.more_feedback);
        
    	TextView t = (TextView) findViewById(R.id.t1);
        t.setText(R.string.feedback);

        this.titleButtonManage(this,true,false,"");
        
        more_feedback_prompt = (TextView) findViewById(R.id.more_feedback_prompt);
        more_feedback_prompt.setText(getResources().getString(R.string.prompt));
        
        et = (EditText)findViewById(R.id.more_feedbackvalues);
        et.addTextChangedListener(mTextWatcher);
        
        // Launch extras can prefill the text from strestname and are kept for the commit, which
        // may return to DetailActivity with them.
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
        	et.setText(bundle.getString("strestname"));
        }
        
        Button feedbackcommit = (Button) findViewById(R.id.more_feedbackcommit);
        feedbackcommit.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Empty text, or more than 500 characters, only shows an alert whose OK button
				// closes it; exactly 500 characters is accepted.
				if("".equals(et.getText().toString())) {
					AlertDialog.Builder dlg = new AlertDialog.Builder(MoreFeedBackActivity.this);
					dlg.setTitle(getResources().getString(R.string.prompt));
					dlg.setMessage(getResources().getString(R.string.more_feedback_isnull));
					dlg.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener(){
						 public void onClick(DialogInterface dialog, int whichButton) {
						}
					});
					dlg.show();
				} else if(et.getText().toString().length()>500){
					AlertDialog.Builder dlg = new AlertDialog.Builder(MoreFeedBackActivity.this);
					dlg.setTitle(getResources().getString(R.string.prompt));
					dlg.setMessage(getResources().getString(R.string.more_feedback_maxsize));
					dlg.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener(){
						 public void onClick(DialogInterface dialog, int whichButton) {
						}
					});
					dlg.show();
				}else{
					showPD(MoreFeedBackActivity.this);
					// Passes the launch extras so the success dialog can route back to the screen
					// that opened this form.
					feedbackCommit(bundle);
				}
			}
        });
	}
	
	TextWatcher mTextWatcher =new TextWatcher(){
		// Holds the sequence given to beforeTextChanged, whose length afterTextChanged then
		// checks.
		private CharSequence temp ;
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;
		}
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		
		public void afterTextChanged(Editable s) {
			// Over 500 shows the limit message; otherwise the prompt reads more_feedback_size,
			// then the remaining count, then more_feedback_size2. Example: 120 typed characters
			// gives 380.
			if(temp.length() > 500){
				more_feedback_prompt.setText(getResources().getString(R.string.more_feedback_maxsize));
			}else{
				int edlength = 500-s.length();
				more_feedback_prompt.setText(new StringBuilder(getResources().getString(R.string.more_feedback_size)).append(edlength).append(getResources().getString(R.string.more_feedback_size2)).toString());
			}
		}
	};
	
	
	private void feedbackCommit(Bundle bundle) {
		
		final Handler msgHandle = new Handler(){
	        public void handleMessage(Message msg){
	        	// Only the flag value 1 counts as success; any other reply leaves the text in
	        	// place and shows no dialog, though the progress dialog is still dismissed.
	        	String isCommit = getMinaDataStr(msg,"addAdviceflag");
	        	if("1".equals(isCommit)){
	        		et.setText("");
	        		AlertDialog.Builder dlg = new AlertDialog.Builder(MoreFeedBackActivity.this);
					dlg.setTitle(getResources().getString(R.string.more_feedback_commitiok));
					dlg.setMessage(getResources().getString(R.string.more_feedback_ok));
					dlg.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener(){
						 public void onClick(DialogInterface dialog, int whichButton) {
							 // Only when the form was opened with obj DetailActivity is that
							 // screen reopened with its idobject, idobjtype and dataArray; in
							 // every case OK then finishes this activity.
							 if(bundle!=null&&bundle.getString("obj").equals("DetailActivity")){
					        		Intent intent = new Intent();
									Bundle b = new Bundle();
									b.putString("obj", bundle.getString("obj"));
									intent.setClass(MoreFeedBackActivity.this, DetailActivity.class);
									b.putString("idobject", bundle.getString("idobject"));
									b.putString("idobjtype", bundle.getString("idobjtype"));
									b.putStringArray("dataArray", bundle.getStringArray("dataArray"));
	                                intent.putExtras(b);
	            	                startActivity(intent,MoreFeedBackActivity.this);
	            	                overridePendingTransition(R.anim.fade,R.anim.hold);
	        				}
							 finish();
						}
					});
					dlg.show();
	        	}
    			progress.dismiss();
	     		super.handleMessage(msg);
	        }
    	};
    	
		new Thread(){
        	@Override
			public void run() {
        		// The text passes through filterString before it is sent; the request runs off the
        		// UI thread and its reply comes back through msgHandle.
        		addSuggest(userId, filterString(et.getText().toString())
        				, getResources().getString(R.string.systemType), msgHandle);
			}
        }.start();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) 
    {   
        boolean ret = false;   
          
        switch(keyCode) {   
        case KeyEvent.KEYCODE_BACK:   
            // A back press with typed text opens a discard prompt and is consumed; OK finishes the
            // screen and cancel keeps editing. An empty field or a repeat event falls through to
            // the default back handling in super.
            if((event.getRepeatCount() == 0)&&(et.getText().toString().length()>0)) {
            	new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.prompt))
				.setMessage(getResources().getString(R.string.more_feedback_delete))
				.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener(){
				     public void onClick(DialogInterface dialog, int which){
				    
				    }
				})
				.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				}).show();
				ret = true;
            }
            break;   
		}

		if (!ret) {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}
	
	/**
	 * idsource carries the systemType string from resources, language and city ids come from the
	 * inherited getIdlangid and getIdcity, and the request goes through conMinaServer2 rather than
	 * conMinaServer.
	 */
	private void addSuggest(String iduser, String stcontent, String idsource, Handler msgHandle) {
		List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
		listparam.add(getParam("iduser", iduser));
		listparam.add(getParam("stcontent", stcontent));
		listparam.add(getParam("idsource", idsource));
		listparam.add(getIdlangid());
		listparam.add(getIdcity());
		
		conMinaServer2("Advice", "addAdvice", listparam,msgHandle);
	}
}
