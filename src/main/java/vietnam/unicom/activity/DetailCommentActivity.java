/*
 * Lets the user add a comment and star rating for the object named by the extras, or edit the
 * comment they already left. On open, a worker thread asks the server for this user's comment
 * ("viewCommentDetail"), and the reply handler calls setData. setData wires the button to
 * AddClickListener when no comment came back, or to EditClickListener with the text prefilled and
 * the rating locked. Add sends "addCommentsAndView" and succeeds on a non-empty reply list; edit
 * sends "storeComment" and succeeds when "storeFlag" is "0". Success finishes with result code 1
 * and the text as extra "comment". Back finishes with result 0.
 */
package vietnam.unicom.activity;

import android.app.ProgressDialog;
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
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import vietnam.unicom.util.KeyValueBean;

/**
 *  评论  
 * 
 */
public class DetailCommentActivity  extends CommonActivity implements RatingBar.OnRatingBarChangeListener{
	/**
	 * Stays 1; it is sent only with the add request.
	 */
	private int pageno=1;
	private EditText editText;
	private RatingBar mIndicatorRatingBar;
	/**
	 * Looked up with the same id as mIndicatorRatingBar, so both fields refer to one RatingBar.
	 */
	private RatingBar rbr;
	private TextView comment_hint2;
	protected ProgressDialog progress_cmmt;
	private List<Map<String, Object>> dataList=new ArrayList<Map<String, Object>>();
	/**
	 * The user's existing comment from the server; null chooses add mode. In edit mode, row 0
	 * supplies "stcomment", "idstars" and "idcomment".
	 */
	private List<Map<String, Object>> commentDetail=null;
	private String idobjtype;
	private String idobject;
	private String[] dataArray;
	/**
	 * The character limit checked in both click listeners and in the text watcher; 140 characters
	 * is accepted and 141 is blocked.
	 */
	private int text_max=140;
	
	public void onCreate(Bundle savedInstanceState) {
		showPD(DetailCommentActivity.this);
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.detail_comment_page);	
        titleButtonManage(DetailCommentActivity.this, true, false, "");
        
        initview();
	}
	
	//釋放資源
    // A reply that comes after this finds rbr null and is dropped.
    protected void onDestroy() {
    	// Replacing the layout first lets the old view tree go along with the fields cleared
    	// below.
    	setContentView(R.layout.view_null);	
    	mIndicatorRatingBar=null;
    	idobjtype=null;
    	idobject=null;
    	editText=null;
    	rbr=null;
    	comment_hint2=null;
    	progress_cmmt=null;
    	dataList=null;
    	commentDetail=null;
    	dataArray=null;
    	
    	super.onDestroy();
    }
	private void initview(){
		TextView t1=(TextView)findViewById(R.id.t1);
		t1.setText(getResources().getString(R.string.title_add_comment));
		Bundle bundle=this.getIntent().getExtras();	
		
		TextView comment_name=(TextView)findViewById(R.id.comment_name_id);
		comment_name.setText(bundle.getString("name"));
		this.idobjtype=bundle.getString("idobjtype");
		this.idobject=bundle.getString("idobject");
		//传递进来的配置数据
		this.dataArray=bundle.getStringArray("dataArray");
		
		mIndicatorRatingBar=(RatingBar)findViewById(R.id.comment_rb_id);
		rbr=(RatingBar)findViewById(R.id.comment_rb_id);
		((RatingBar)findViewById (R.id.comment_rb_id)).setOnRatingBarChangeListener(this);

		comment_hint2=(TextView)findViewById(R.id.comment_hint2);
		
	//查询详情评论
	Handler msgHandle = new Handler() {
		public void handleMessage(Message msg) {
			if(rbr==null)return;// the screen is gone (onDestroy)
			commentDetail = getMinaDataList(msg);
			setData();
			// The dialog opened by showPD in onCreate stays up until the existing-comment lookup
			// returns.
			progress.dismiss();
			super.handleMessage(msg);
		}
	};

		// 启动新线程，线程启动时会调用自己的run方法。
		new Thread() {
			public void run() {
				List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
				listparam.add(getParam("idobjtype", idobjtype));
				listparam.add(getParam("idobject", idobject));
				listparam.add(getParam("iduser", userId));
				listparam.add(getIdSource());
				listparam.add(getIdlangid());
				listparam.add(getIdcity());

				conMinaServer2("Comments", "viewCommentDetail", listparam,msgHandle);
			};
		}.start();
	}
	
	
	/**
	 * Listeners are attached only here, after the lookup reply, so the button does nothing before
	 * then.
	 */
	public void setData(){
		Button btn=(Button)findViewById(R.id.comment_btn_id);
		editText=(EditText)findViewById(R.id.comment_content_id);
		editText.addTextChangedListener(new EditTextWatcher());
				
		if(commentDetail==null){
		btn.setOnClickListener(new AddClickListener());
		}else{
			btn.setOnClickListener(new EditClickListener());
			
			// The stars arrive as a string, for example "4" giving 4 stars; the bar is disabled
			// because the edit request sends only text.
			int idstars=Integer.valueOf((String)commentDetail.get(0).get("idstars"));
			rbr.setRating(idstars);
			rbr.setEnabled(false);
			editText.setText((CharSequence)commentDetail.get(0).get("stcomment"));
		}
	}
	
	public void setProgram(){
		// Any non-empty reply list counts as a saved comment.
		if(!CommonActivity.isListEmpty(dataList)){
			Toast.makeText(this, R.string.comment_success, Toast.LENGTH_SHORT).show();
			this.setResult(1);
			
			//加注释
			Intent i = new Intent();
			Bundle b = new Bundle();
			b.putString("comment",editText.getText().toString());
			i.putExtras(b);
			// The returned Intent carries the text under "comment" for the caller.
			setResult(1,i);
			
			finish();

		}else{
			Toast.makeText(this, R.string.comment_fail, Toast.LENGTH_SHORT).show();
			showIsNotNetworkDialog(DetailCommentActivity.this);
		}	
	}
	
	public void setProgramEdit(String str){
		// Only the string "0" means success; null or any other value shows the failure toast and
		// the network dialog.
		if(str!=null&&str.equals("0")){
			
			//加注释
			Intent i = new Intent();
			Bundle b = new Bundle();
			b.putString("comment",editText.getText().toString());
			i.putExtras(b);
			setResult(1,i);
			
			finish();

		}else{
			Toast.makeText(this, R.string.comment_fail, Toast.LENGTH_SHORT).show();
			showIsNotNetworkDialog(DetailCommentActivity.this);
		}	
	}
	
	//点击返回键 事件
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    // Back returns result 0 so the caller can tell nothing was saved; only Back is consumed,
	    // every other key gets the system default handling.
	    if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0)
	    {
		  //设置返回状态码		
		  this.setResult(0);
		  finish();
	    }
	    // Repeat events of a held Back key are also consumed, but they do not call finish again.
	    return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	
	//監聽事件類
	private class AddClickListener implements View.OnClickListener{
		 /**
		  * The checks run in order: text over text_max shows the over-limit hint and a toast,
		  * empty text shows the empty hint, and only text of 1 to 140 characters is sent.
		  */
		 public void onClick(View v) {
			 //如果大于text_max个字，弹窗
			if(!"".equals(editText.getText().toString()) && editText.getText().toString().length()>text_max){
				comment_hint2.setText(getResources().getString(R.string.comment_hint5));
				Toast.makeText(DetailCommentActivity.this, R.string.comment_hint7, Toast.LENGTH_SHORT).show();

			}
			else if("".equals(editText.getText().toString())){
				comment_hint2.setText(getResources().getString(R.string.comment_hint6));

			}else{
				progress_cmmt = new ProgressDialog(DetailCommentActivity.this);
				progress_cmmt.setMessage(getResources().getString(R.string.addcommentprogress));
				progress_cmmt.show();
				
				//服务器启动新线程时
				Handler msgHandle=new Handler(){	
					 public void handleMessage(Message msg){
							if(rbr==null)return;// the screen is gone (onDestroy)
							dataList=getMinaDataList(msg);				
							setProgram();
							progress_cmmt.dismiss();
							super.handleMessage(msg);
						}	
					};
				
					new Thread(){
						//服务器通迅放在新的线程上去执行
						public void run(){	
							//客户端向服务器传递的参数
							List<KeyValueBean>  listparam=new ArrayList<KeyValueBean>();
							listparam.add(getParam("idobjtype", idobjtype));
							listparam.add(getParam("idobject", idobject));
							// The text is read again from the view on the worker thread and passed
							// through filterString before it is sent.
							listparam.add(getParam("stcomment",filterString(((TextView)findViewById(R.id.comment_content_id)).getText().toString())));
							listparam.add(getParam("iduser", userId));
							// Math.round turns the float rating into a whole star count, so 3.5
							// becomes 4.
							listparam.add(getParam("idstars", Math.round(((RatingBar)findViewById(R.id.comment_rb_id)).getRating())));
							listparam.add(getParam("pagesize", getResources().getString(R.string.pagesize)));
							listparam.add(getParam("pageno", String.valueOf(pageno)));
							listparam.add(getIdSource());
							listparam.add(getIdlangid());
							listparam.add(getIdcity());
							//服务器组件名，服务器类名，参数名，
							//使用公用的mina服务器通迅方法，并且传递进去一个handler
							//msgHandle是第一步调用的handler
							conMinaServer2("Comments", "addCommentsAndView", listparam,msgHandle);
						}
					}.start();
			}
		 }
	 }
	
	//監聽事件類
		private class EditClickListener implements View.OnClickListener{
			 /**
			  * This listener is only set when commentDetail is non-null. Unlike add, it sends the
			  * comment id and new text, with no stars or paging.
			  */
			 public void onClick(View v) {
				//如果大于text_max个字，弹窗
				if(!"".equals(editText.getText().toString()) && editText.getText().toString().length()>text_max){
					comment_hint2.setText(getResources().getString(R.string.comment_hint5));
					Toast.makeText(DetailCommentActivity.this, R.string.comment_hint7, Toast.LENGTH_SHORT).show();
				}else if("".equals(editText.getText().toString())){
					comment_hint2.setText(getResources().getString(R.string.comment_hint6));
				}else{
					progress_cmmt = new ProgressDialog(DetailCommentActivity.this);
					progress_cmmt.setMessage(getResources().getString(R.string.addcommentprogress));
					progress_cmmt.show();
					
					//服务器启动新线程时
					Handler msgHandle=new Handler(){	
						 public void handleMessage(Message msg){
								if(rbr==null)return;// the screen is gone (onDestroy)
								String dataStr=getMinaDataStr(msg,"storeFlag");
								setProgramEdit(dataStr);
								progress_cmmt.dismiss();
								super.handleMessage(msg);
							}	
						};
					
						new Thread(){
							//服务器通迅放在新的线程上去执行
							public void run(){	
								//客户端向服务器传递的参数
								List<KeyValueBean>  listparam=new ArrayList<KeyValueBean>();
								listparam.add(getParam("idcomment", filterString((String) commentDetail.get(0).get("idcomment"))));
								listparam.add(getParam("stcomment",filterString(((TextView)findViewById(R.id.comment_content_id)).getText().toString())));
								listparam.add(getIdSource());
								listparam.add(getIdlangid());
								listparam.add(getIdcity());
								
								conMinaServer2("Comments", "storeComment", listparam,msgHandle);
							}
						}.start();
				}
			 }
		 }
		
		//監聽編輯事件類，同時提示剩餘字數
		private class EditTextWatcher implements TextWatcher {
			 
		    /**
		     * Holds the sequence given to beforeTextChanged; afterTextChanged reads its length to
		     * choose the hint.
		     */
		    private CharSequence temp;
		 
		    public void afterTextChanged(Editable s) {
		    	// For lengths 1 to 140 the hint shows the characters left, so 100 characters shows
		    	// 40. Over 140 shows the over-limit hint, and 0 shows the cleared hint.
		    	if(temp.length()>0 && temp.length()<=text_max){
		    			comment_hint2.setText(getResources().getString(R.string.comment_hint2)+(text_max-temp.length())
		    					+getResources().getString(R.string.comment_hint4));
		    	}
		    	//如果大于text_max个字，弹窗提示
				if(temp.length()>text_max){
					//提示不能超过text_max个字
					comment_hint2.setText(getResources().getString(R.string.comment_hint5));
				}
		    	//删除后
		    	if(temp.length()==0){
		    		comment_hint2.setText(getResources().getString(R.string.comment_hint3));
		    	}
		    }
		 
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		        temp = s;
		    }
		 
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		         
		    }
		}

	//监听评论点数的事件
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        
        // Star count, rating and step size are copied to mIndicatorRatingBar only when they
        // differ. Because both fields point at the one bar, the values normally already match and
        // nothing is set.
        int numStars = ratingBar.getNumStars();
        if (mIndicatorRatingBar.getNumStars() != numStars) {
            mIndicatorRatingBar.setNumStars(numStars);
        }
        
        if (mIndicatorRatingBar.getRating() != rating) {
           mIndicatorRatingBar.setRating(rating);

        }
        float ratingBarStepSize = ratingBar.getStepSize();
        if (mIndicatorRatingBar.getStepSize() != ratingBarStepSize) {
            mIndicatorRatingBar.setStepSize(ratingBarStepSize);
        }
    }
}
