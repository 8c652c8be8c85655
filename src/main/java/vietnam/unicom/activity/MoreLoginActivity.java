/*
 * Runs the e-mail/password login screen, or forwards an already signed-in user (non-empty userId
 * other than "0") straight to the account tab of MainActivity without building the screen. Saved
 * user names and passwords are read back into the two fields, and touching a field refreshes them.
 * The login button checks both fields and the network, then login() sends the request on a
 * background thread. Its Handler stores the returned ids and credentials on the UI thread and
 * routes the user according to the "obj" extra that the calling screen put in the intent.
 */
package vietnam.unicom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

import vietnam.unicom.util.KeyValueBean;

public class MoreLoginActivity extends CommonActivity{
	private MoreLoginActivity context = this;
	/**
	 * Forwarded unchanged to the register screen and to DetailActivity, together with idobject and
	 * idobjtype.
	 */
	private String[] dataArray ;//通用参数
	private String idobject,idobjtype;
	private String obj;
	private int index;
	private String backto;//返回主页
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadLayout();
	}

	public void loadLayout() {
			// Returns before setContentView, so none of the views or extras below are touched for
			// a signed-in user.
			if(!"".equals(filterNull(userId)) && !"0".equals(filterNull(userId))){
				Bundle b = new Bundle();
				b.putString("obj", "MoreRegistActivity");
				b.putInt("tagIndx", 3);
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtras(b);
				startActivity(intent, this);
				overridePendingTransition(R.anim.fade, R.anim.hold);
				return ;
			}
			else{
				setContentView(R.layout.more_login);
				titleButtonManage(this,true,false,"");
				
				final AutoCompleteTextView useremail = (AutoCompleteTextView) findViewById(R.id.more_login_email_edit);
				final EditText userpass = (EditText) findViewById(R.id.more_login_passwrod_edit);
				
				final String res = readUsername("user.txt");//获取用户名
				if(res != null && res.split(",").length>0){
					String[] strings = res.split(",");
					String username = strings[strings.length-1];//获取本地最新用户名
					useremail.setText(username);
					if(username != null && !"".equals(username)){
						String pass = readUsername(username+".txt");//获取用户密码
						if(pass != null && !"".equals(pass))
							userpass.setText(pass);
					}
				}
				// Touching the password field reloads the stored password for whatever e-mail is
				// typed at that moment. It returns false so the normal touch handling still runs.
				userpass.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						String useremailtxt = useremail.getText().toString();
						if(useremailtxt != null && !"".equals(useremailtxt)){
							String pass = readUsername(useremailtxt+".txt");//获取用户密码
							if(pass != null && !"".equals(pass))
								userpass.setText(pass);
						}
						return false;
					}
					}); 
				
				// Touching the e-mail field clears the password and attaches a dropdown of saved
				// user names that appears after one typed character. This lets a different account
				// be picked without its old password staying in the field.
				useremail.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						userpass.setText("");
						if(res != null && res.split(",").length>0){
							String[] strings = res.split(",");
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(MoreLoginActivity.this,R.layout.dropdown_item_1line,strings);
							AutoCompleteTextView actv = (AutoCompleteTextView)findViewById(R.id.more_login_email_edit);
							actv.setThreshold(1);//输入1个字母就开始自动提示
							actv.setAdapter(adapter);
						}
						return false;
						}
					}); 
				
				TextView t1 = (TextView) findViewById(R.id.t1);
				t1.setText(getResources().getString(R.string.more_login));
				
				// These extras describe where the user came from. They are used after a successful
				// login to decide where to go next.
				Bundle bundle = this.getIntent().getExtras();
				obj = bundle.getString("obj");
				index = bundle.getInt("tagIndx");
				idobject = bundle.getString("idobject");
				idobjtype = bundle.getString("idobjtype");
				dataArray = bundle.getStringArray("dataArray");
				backto = filterNull(bundle.getString("backto"));//返回主页面
				
				LinearLayout regist = (LinearLayout) findViewById(R.id.more_logintoregist);
				regist.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intents = new Intent(MoreLoginActivity.this,MainActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("obj", "MoreRegisterActivity");
						bundle.putInt("tagIndx", 3);
						bundle.putString("idobject", idobject);
						bundle.putString("idobjtype", idobjtype);
						bundle.putStringArray("dataArray", dataArray);
						intents.putExtras(bundle);
						if(startActivity(intents,MoreLoginActivity.this)){
							overridePendingTransition(R.anim.fade, R.anim.hold);
							finish();
						}
					}
				});
				
				Button loginbutton = (Button) findViewById(R.id.more_login);
				loginbutton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Order of checks: an empty e-mail, then an empty password, then the
						// network. login() runs only when showIsNotNetworkDialog returns false.
						if("".equals(useremail.getText().toString())){
							showOkDialog(getResources().getString(R.string.nullusername));
						}
						else if("".equals(userpass.getText().toString())){
							showOkDialog(getResources().getString(R.string.nullpassword));
						}
						else{
							if(!showIsNotNetworkDialog(MoreLoginActivity.this))
								login();
						}
					}
				});
				
			}
	}
	
	/**
	 * Shows the progress dialog first. The handler dismisses it on both the success and the
	 * failure branch.
	 */
	private void login(){
		this.showPD(this);
		final AutoCompleteTextView useremail = (AutoCompleteTextView) findViewById(R.id.more_login_email_edit);
		final EditText userpass = (EditText) findViewById(R.id.more_login_passwrod_edit);
		Handler msgHandle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String dataStr = getMinaDataStr(msg,"id");// 取得返回的用户id
				String openid = getMinaDataStr(msg,"openid");// 取得返回的openid
				boolean isLoginOk = false;
				// Success is judged only by a non-empty "id" in the reply. The openid is taken as
				// returned, even if it is empty.
				if(!"".equals(dataStr)){
					userId = dataStr;
					openId = openid;
					isLoginOk = true;
				}
				
				final String useremailStr = useremail.getText().toString();
				String userpassStr = userpass.getText().toString();
				if(isLoginOk){
					userEmail = useremailStr;
					writeUserInfo(userEmail);
					// With "save password" unchecked, an empty password is written. On the next
					// visit the field therefore stays blank, because the lookups above skip empty
					// values.
					CheckBox cb = (CheckBox)findViewById(R.id.savePassWord);
					if(!cb.isChecked()){
						userpassStr = "";
					}
					writePass(userEmail, userpassStr);
					
					Toast.makeText(MoreLoginActivity.this, R.string.more_isLoginTrue, Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// FavoriteActivity returns to MainActivity on the caller's tab, MoreActivity
					// returns to tab 4, and DetailActivity is reopened with its item ids. Any
					// other value saves a cookie and restores the QQ session, then finishes.
					if("FavoriteActivity".equals(obj)){
						intent.setClass(MoreLoginActivity.this, MainActivity.class);
	    				bundle.putString("obj", obj);
	    				bundle.putInt("tagIndx", index);
	    				intent.putExtras(bundle);
	    				startActivity(intent ,MoreLoginActivity.this);
	    		    	overridePendingTransition(R.anim.fade, R.anim.hold);
					}else if("MoreActivity".equals(obj)){
						intent.setClass(MoreLoginActivity.this, MainActivity.class);
						bundle.putString("obj", "MoreActivity");
	    				bundle.putInt("tagIndx", 4);
	    				intent.putExtras(bundle);
	    				startActivity(intent ,MoreLoginActivity.this);
					    overridePendingTransition(R.anim.fade, R.anim.hold);
						
					}else if("DetailActivity".equals(obj)){
						bundle.putString("obj", obj);
						intent.setClass(MoreLoginActivity.this, DetailActivity.class);
						bundle.putString("idobject", idobject);
						bundle.putString("idobjtype", idobjtype);
						bundle.putStringArray("dataArray", dataArray);
						intent.putExtras(bundle);
						startActivity(intent, MoreLoginActivity.this);
						overridePendingTransition(R.anim.fade, R.anim.hold);
						
					}
					else{
	    				// Stores the session as a small XML record: user id, QQ nickname, e-mail
	    				// and openid.
	    				String logins = "<login><userid>"+userId+"</userid><usernicename>"+qqNiceName
	    				+"</usernicename><useremail>"+userEmail+"</useremail><openid>"+openId+"</openid></login>";
	    	    	    context.writeXmlFile(logins,"usercookie");
	    	    	    
	    				String token = context.reloadQQToken();
	    	    		if(!isEmpty(token)){
	    	    			accessToken = token;
	    	    			// The Tencent client is created only if none exists yet, and is then
	    	    			// given the openid from this reply.
	    	    			if (mTencent == null) {
		    	    			mTencent = Tencent.createInstance(QQ_APPID, context.getApplicationContext());
		    	    		}
	    	    			mTencent.setOpenId(openid);
	    	    			// 有效期90天
	    	    			long expire = System.currentTimeMillis() + 7776000000L;
	    	    			mTencent.setAccessToken(accessToken, String.valueOf(expire));
	    	    		}
						finish();
			    		overridePendingTransition(R.anim.fade, R.anim.hold);
					}
				}else{
					Toast.makeText(MoreLoginActivity.this, R.string.more_isloginlose, Toast.LENGTH_SHORT).show();//登陆失败提示
				}
				progress.dismiss();
				super.handleMessage(msg);
			}
		};
		new Thread() {
			public void run() {
				requestLogin(useremail.getText().toString(),userpass.getText().toString(),msgHandle);
			}
		}.start();
		
	}
	
	/**
	 * Resolves a class named package name + "." + obj. If no such class exists, the stack trace is
	 * printed and the intent's target is left unchanged.
	 */
	private void setIntent(Intent intent,String obj){
		try {  
			Class<?> clz = Class.forName(getPackageName()+"."+obj);
			intent.setClass(MoreLoginActivity.this, clz);  
		} catch (ClassNotFoundException e) {  
			e.printStackTrace();  
		}  
	}
	

	/**
	 * Sends the credentials along with the common source, language and city parameters to
	 * UserManager.storeAndviewUser. The reply is handed to msgHandle.
	 */
	private void requestLogin(String useremail, String userpass, Handler msgHandle) {
		List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
		listparam.add(getParam("useremail", useremail));
		listparam.add(getParam("userpass", userpass));
		listparam.add(getIdSource());
		listparam.add(getIdlangid());
		listparam.add(getIdcity());
		conMinaServer2("UserManager","storeAndviewUser",listparam,msgHandle);
	}
	

}
