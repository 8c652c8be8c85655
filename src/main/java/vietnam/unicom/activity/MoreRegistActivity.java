/*
 * Shows the account tab: a register/login choice when userEmail is empty, otherwise the signed-in
 * account with change-password and logout actions. Register and login open their screens with
 * "obj" set to "MoreActivity", and this screen finishes only when the two-argument startActivity
 * returns true. Logout clears the shared user fields and the saved cookie, then returns to
 * MainActivity tab 4.
 */
package vietnam.unicom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class MoreRegistActivity extends CommonActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// An empty userEmail is the only test for the signed-out state; userId is not checked
		// here.
		if("".equals(userEmail)){
			setContentView(R.layout.more_regist);
			showLoggedOut();
			
		}else{
			setContentView(R.layout.more_logining);
			showLoggedIn();
		}
		TextView t1 = (TextView) findViewById(R.id.t1);
		t1.setText(getResources().getString(R.string.account));
	}
	
	private void showLoggedIn(){
		TextView useremail = (TextView)findViewById(R.id.more_useremail);
		StringBuffer useraccount = new StringBuffer(getResources().getString(R.string.more_regist_username));
		useraccount.append(userEmail);
		useremail.setText(useraccount.toString());
		findViewById(R.id.mlregisterorchangepassword).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MoreRegistActivity.this, MainChangePwdActivity.class));
			}
		});
		TextView exit = (TextView) findViewById(R.id.more_exit);
		// Drawable alpha runs from 0 to 255, so 100 makes the background about 39% opaque.
		exit.getBackground().setAlpha(100);
		exit.setMovementMethod(ScrollingMovementMethod.getInstance());
		final TextView logout = (TextView) findViewById(R.id.more_exit);
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("obj", "MoreActivity");
				bundle.putInt("tagIndx", 4);
				intent.putExtras(bundle);
 				// Both shared fields are cleared before navigating, so the next screen sees a
 				// signed-out user.
 				userEmail = "";
 				userId = "";
 				deleteFile("usercookie.xml");// else the next screen's CommonActivity.onCreate logs in again from it
 				intent.setClass(MoreRegistActivity.this, MainActivity.class);
 				startActivity(intent,MoreRegistActivity.this);
			    overridePendingTransition(R.anim.fade, R.anim.hold);
				finish();
			}
		});
	}
	
	

	private void showLoggedOut(){
		TextView regist = (TextView) findViewById(R.id.more_regist);
		regist.getBackground().setAlpha(100);
		regist.setMovementMethod(ScrollingMovementMethod.getInstance());
		regist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("obj", "MoreActivity");
				bundle.putInt("tagIndx", 4);
				Intent intent = new Intent(MoreRegistActivity.this, MoreRegisterActivity.class);
				intent.putExtras(bundle);
				if(startActivity(intent,MoreRegistActivity.this)){//注册页面
					overridePendingTransition(R.anim.fade, R.anim.hold);
					finish();
				}
			}
		});
		
		TextView login = (TextView) findViewById(R.id.more_login);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("obj", "MoreActivity");
				// The login screen gets tab index 3, while the register link uses 4.
				bundle.putInt("tagIndx", 3);
				intent.setClass(MoreRegistActivity.this, MoreLoginActivity.class);
				intent.putExtras(bundle);
				if(startActivity(intent,MoreRegistActivity.this)){//登陆页面
					overridePendingTransition(R.anim.fade, R.anim.hold);
					finish();
				}
			}
		});
	}
}
