/*
 * Checks a registration form, sends the email, password and nickname to the server on a worker
 * thread, and acts on the reply code in a main-thread handler. The click listener runs its checks
 * and calls register only when all pass and showIsNotNetworkDialog returns false. The handler
 * stores the reply in dataList and reads the code and user id through isRegistSure. On success it
 * saves the email, returns to the page named by the obj extra and finishes. Extras read in
 * onCreate are passed on unchanged to that page.
 */
package vietnam.unicom.activity;

import android.content.Intent;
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
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import vietnam.unicom.util.KeyValueBean;

/**
 * 注册。
 */
public class MoreRegisterActivity extends CommonActivity {

	/**
	 * Reply rows from the last registration request; set in the handler and read by isRegistSure,
	 * which uses the first row only.
	 */
	private List<Map<String, Object>> dataList = null;

	/** 是否注册成功. */
	private String isRegistOK;

	/** 表示从那种页面打开,如:"NearListActivity". */
	private String obj;

	/** 触发的底部菜单序列号index. */
	private int index;

	/** 数据ID属性. */
	private String idobject;

	/** 数据Type属性. */
	private String idobjtype;

	/** 首页图片和分类图片. */
	private String[] dataArray;

	/**
	 * @param savedInstanceState
	 *            保存的对象
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 去除标题

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 加载布局

		setContentView(R.layout.more_register);

		// Extras must be present, since the result of getExtras is used directly; index is
		// forwarded only on the FavoriteActivity path.
		Bundle bundle = this.getIntent().getExtras();
		obj = bundle.getString("obj");
		index = bundle.getInt("tagIndx");

		idobject = bundle.getString("idobject");
		idobjtype = bundle.getString("idobjtype");
		dataArray = bundle.getStringArray("dataArray");

		TextView t1 = (TextView) findViewById(R.id.t1);
		t1.setText(getResources().getString(R.string.more_regist_register1));

		titleButtonManage(this, true, false, "");

		Button regiistbutton = (Button) findViewById(R.id.more_regist_register);
		regiistbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AutoCompleteTextView useremail = (AutoCompleteTextView) findViewById(R.id.more_regist_email_edit);
				EditText usernicename = (EditText) findViewById(R.id.more_regist_nick_edit);
				EditText userpass = (EditText) findViewById(R.id.more_regist_passwrod_edit);

				String userMail = useremail.getText().toString();

				// Checks stop at the first failure, so one message shows per click; an empty email
				// is reported before a malformed one.
				if ("".equals(userMail)) {

					showOkDialog(getResources().getString(R.string.nullusername));

				} else if (!isMailName(userMail)) {

					showOkDialog(getResources().getString(R.string.more_userMailError));

				} else if ("".equals(usernicename.getText().toString())) {

					showOkDialog(getResources().getString(R.string.nullnickname));

				} else if ("".equals(userpass.getText().toString())) {

					showOkDialog(getResources().getString(R.string.nullpassword));

				} else if (!showIsNotNetworkDialog(MoreRegisterActivity.this)) {

					register();

				}

			}

		});

	}

	/**
	 * @param emailName
	 *            邮箱
	 * @return boolean 是否是电子邮件名
	 */
	private boolean isMailName(String emailName) {

		boolean isMail = false;

		Pattern p = Pattern.compile("[\\w.]+@(\\w+\\.)+[a-zA-Z]{2,3}");// 正则表达式
		Matcher m = p.matcher(emailName);

		boolean b = m.matches();

		if (b) {
			isMail = true;
		}

		return isMail;
	}

	/**
	 * 
	 * 注册.
	 * 
	 */
	private void register() {

		// Dismissed at the end of msgHandle.handleMessage, whatever reply code arrives.
		showPD(MoreRegisterActivity.this);

		final MoreRegisterActivity activity = MoreRegisterActivity.this;

		// Created in register, which runs from the click listener, so it is bound to the main
		// looper and may touch views; adduserFlag hands it to conMinaServer2.
		final Handler msgHandle = new Handler() {

			public void handleMessage(Message msg) {

				// 用户输入的email账号
				AutoCompleteTextView useremailText = (AutoCompleteTextView) findViewById(R.id.more_regist_email_edit);
				String useremail = useremailText.getText().toString();

				dataList = getMinaDataList(msg);

				// Also sets the inherited userId. With an empty reply list it returns the field's
				// earlier value, initially null, and no branch below matches.
				String isRegistOK = isRegistSure();

				// Code 3 is success; 1, 2 and 4 show the more_emailexist, more_nickexist and
				// more_userisfail messages and leave the form open; any other value only closes
				// the dialog.
				if (!"".equals(isRegistOK) && "3".equals(isRegistOK)) {

					// Set before the cookie string below is built, so that string carries the
					// newly registered address.
					userEmail = useremail;
					writeUserInfo(useremail);


					Intent intent = new Intent();
					Bundle bundle = new Bundle();

					// FavoriteActivity returns to MainActivity with the same obj and tag,
					// MoreActivity to MainActivity at tag 4, DetailActivity reopens DetailActivity
					// with the saved id, type and image array; any other obj starts nothing but
					// still saves and finishes.
					if ("FavoriteActivity".equals(obj)) {

						intent.setClass(MoreRegisterActivity.this, MainActivity.class);

						bundle.putString("obj", obj);
						bundle.putInt("tagIndx", index);
						intent.putExtras(bundle);
						startActivity(intent, MoreRegisterActivity.this);
						overridePendingTransition(R.anim.fade, R.anim.hold);

					} else if ("MoreActivity".equals(obj)) {

						intent.setClass(MoreRegisterActivity.this, MainActivity.class);
						bundle.putString("obj", "MoreActivity");
						bundle.putInt("tagIndx", 4);
						intent.putExtras(bundle);
						startActivity(intent, MoreRegisterActivity.this);
						overridePendingTransition(R.anim.fade, R.anim.hold);

					} else if ("DetailActivity".equals(obj)) {

						bundle.putString("idobject", idobject);
						bundle.putString("idobjtype", idobjtype);
						bundle.putStringArray("dataArray", dataArray);
						intent.setClass(MoreRegisterActivity.this, DetailActivity.class);
						intent.putExtras(bundle);
						startActivity(intent, MoreRegisterActivity.this);
						overridePendingTransition(R.anim.fade, R.anim.hold);

					}


					// Combines userId from isRegistSure, the inherited qqNiceName and the email
					// just set.
					String logins = "<login><userid>" + userId + "</userid><usernicename>" + qqNiceName + "</usernicename><useremail>" + userEmail
							+ "</useremail></login>";

					activity.writeXmlFile(logins, "usercookie");

					MoreRegisterActivity.this.finish();

				} else if (!"".equals(isRegistOK) && "1".equals(isRegistOK)) {

					Toast.makeText(MoreRegisterActivity.this, getResources().getString(R.string.more_emailexist), Toast.LENGTH_SHORT).show();

				} else if (!"".equals(isRegistOK) && "2".equals(isRegistOK)) {

					Toast.makeText(MoreRegisterActivity.this, getResources().getString(R.string.more_nickexist), Toast.LENGTH_SHORT).show();

				} else if (!"".equals(isRegistOK) && "4".equals(isRegistOK)) {

					Toast.makeText(MoreRegisterActivity.this, getResources().getString(R.string.more_userisfail), Toast.LENGTH_SHORT).show();

				}

				progress.dismiss();

				super.handleMessage(msg);

			}

		};

		// Field values are read again from the views when this thread runs.
		new Thread() {

			public void run() {

				// 用户输入的email账号
				AutoCompleteTextView useremail = (AutoCompleteTextView) findViewById(R.id.more_regist_email_edit);

				// 昵称
				EditText usernicename = (EditText) findViewById(R.id.more_regist_nick_edit);

				// 密码
				EditText userpass = (EditText) findViewById(R.id.more_regist_passwrod_edit);

				// idsource is the systemType string resource.
				adduserFlag(useremail.getText().toString(), userpass.getText().toString(), usernicename.getText().toString(),
						getResources().getString(R.string.systemType), msgHandle);

			}

		}.start();

	}

	/**
	 * 用户添加.
	 * 
	 * @param useremail
	 *            邮箱
	 * @param userpass
	 *            密码
	 * @param usernicename
	 *            昵称
	 * @param idsource
	 *            系统标识
	 * @param msgHandle
	 *            消息处理
	 */
	private void adduserFlag(String useremail, String userpass, String usernicename, String idsource, Handler msgHandle) {

		// Parameter order: email, password, nickname, source, then the language and city entries.
		List<KeyValueBean> listparam = new ArrayList<KeyValueBean>();

		listparam.add(getParam("useremail", useremail));
		listparam.add(getParam("userpass", userpass));
		listparam.add(getParam("usernicename", usernicename));
		listparam.add(getParam("idsource", idsource));
		listparam.add(getIdlangid());
		listparam.add(getIdcity());

		conMinaServer2("UserManager", "addUser", listparam, msgHandle);

	}

	/**
	 * @return String 是否注册成功
	 */
	private String isRegistSure() {

		if (!isListEmpty(dataList)) {
			if (dataList.size() > 0) {

				List<String> keyList = getKeyList(dataList, "adduserflag");
				isRegistOK = keyList.get(0);

				List<String> idList = getKeyList(dataList, "id");
				userId = idList.get(0);

			}
		}

		return isRegistOK;

	}

}
