/*
 * Lets the current user change their password. The email field shows userEmail and is locked, and
 * the three password fields are checked in order on click. The request is then sent to the
 * "UserManager"/"storeUserPas" service from a background thread. A Handler created on the UI
 * thread reads "storeUserPasFlag" from the reply and shows a toast. userEmail, showPD, progress,
 * getParam, conMinaServer2 and getSingleValueFromResponse are inherited, not declared here.
 */
package vietnam.unicom.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import vietnam.unicom.util.KeyValueBean;

public class MainChangePwdActivity extends CommonActivity {
	/* 输入框 */
	private AutoCompleteTextView email;
	private EditText oldpass, password, confirmPass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.main_chgpwd);
		TextView t1 = (TextView) this.findViewById(R.id.t1);
		t1.setText(this.getResources().getString(R.string.titleChangePassword));
		this.titleButtonManage(MainChangePwdActivity.this, true, false, "");
		Button regiistbutton = (Button) findViewById(R.id.mcp_register);
		/* 设置输入框 */
		email = (AutoCompleteTextView) findViewById(R.id.mcp_email_edit);
		// The field is display-only, and the request sends userEmail itself rather than this
		// field's text.
		email.setText(userEmail);
		email.setEnabled(false);
		oldpass = (EditText) findViewById(R.id.mcp_oldpass_edit);
		password = (EditText) findViewById(R.id.mcp_password_edit);
		confirmPass = (EditText) findViewById(R.id.mcp_password_confirm_edit);
		/* 添加检测事件 */
		regiistbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Declared final so the background thread below can capture the typed values.
				final String olduserpass = oldpass.getText().toString();
				final String newuserpass = password.getText().toString();
				final String confirm = confirmPass.getText().toString();

				// Checks stop at the first failure. An empty confirmation with a non-empty new
				// password falls through to the mismatch toast.
				if (isEmpty(olduserpass)) {
					Toast.makeText(
							MainChangePwdActivity.this,
							MainChangePwdActivity.this.getResources()
									.getString(R.string.toastNoOldPass),
							Toast.LENGTH_SHORT).show();
				} else if (isEmpty(newuserpass)) {
					Toast.makeText(
							MainChangePwdActivity.this,
							MainChangePwdActivity.this.getResources()
									.getString(R.string.toastNoPass),
							Toast.LENGTH_SHORT).show();
				} else if (!newuserpass.equals(confirm)) {
					Toast.makeText(
							MainChangePwdActivity.this,
							MainChangePwdActivity.this.getResources()
									.getString(R.string.toastNotSamePass),
							Toast.LENGTH_SHORT).show();
				} else {
					// 连接服务器
					showPD(MainChangePwdActivity.this);
					// Created inside onClick, so it is bound to the main thread's looper and may
					// touch views and toasts in handleMessage.
					final Handler msgHandle = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							// 获取验证结果
							String isChangeOK = getSingleValueFromResponse(msg,
									"storeUserPasFlag");
							progress.dismiss();
							// A missing flag (failed request) or "0" is reported as an incorrect old
							// password; any other value counts as success and closes the screen.
							if (!"".equals(isChangeOK)
									&& !"0".equals(isChangeOK)) {
								Toast.makeText(
										MainChangePwdActivity.this,
										MainChangePwdActivity.this
												.getResources()
												.getString(
														R.string.toastPassSuccess),
										Toast.LENGTH_SHORT).show();
								MainChangePwdActivity.this.finish();
							} else {
								Toast.makeText(
										MainChangePwdActivity.this,
										MainChangePwdActivity.this
												.getResources()
												.getString(
														R.string.toastOldPassIsIncorrect),
										Toast.LENGTH_SHORT).show();
							}
							super.handleMessage(msg);
						}
					};
					// Keeps the server call off the main thread. conMinaServer2 is handed
					// msgHandle, and the reply reaches handleMessage on the UI thread.
					new Thread() {
						public void run() {
							// 设置参数
							List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();
							listparam.add(getParam("useremail", userEmail));
							listparam.add(getParam("olduserpass", olduserpass));
							listparam.add(getParam("newuserpass", newuserpass));
							conMinaServer2("UserManager", "storeUserPas",
									listparam, msgHandle);
						}
					}.start();
				}
			}
		});
	}
}
