/*
 * Builds a dialog for one user's row map, with a profile button, a message button and a cancel
 * button. The target id is picked when the dialog is built and is captured by the click listeners.
 * Each navigation starts MainActivity with extras naming the screen to show and the current tab.
 * While clearTops is true, a profile or message launch first stores this dialog's activity in the
 * static currentObj.
 */
package vietnam.unicom.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.Map;

import vietnam.unicom.activity.CommonActivity;
import vietnam.unicom.activity.MainActivity;
import vietnam.unicom.activity.R;
import vietnam.unicom.util.ResUtil;

public class UserInfoDialog {
	/**
	 * Set only on a profile or message launch while clearTops is true; it is never cleared here.
	 */
	public static CommonActivity currentObj;
	private CommonActivity context;
	private Dialog dialog;
	private View cdview;
	private Map<String, Object> data;
	/**
	 * true by default; call setClearTops(false) before a click to leave currentObj unchanged.
	 */
	private boolean clearTops=true;

	public UserInfoDialog(CommonActivity context, Map<String,Object> data) {
		this.context = context;
		this.data = data;
		
		float density = context.getResources().getDisplayMetrics().density;
		dialog = new Dialog(context, R.style.dialog);

		cdview = ResUtil.getView(context, R.layout.dialog_personal_info);
		dialog.setContentView(cdview);
		cdview.getLayoutParams().width = (int) (300 * density);
		cdview.getLayoutParams().height = (int) (220 * density);

		Button profile = (Button) cdview.findViewById(R.id.dialog_user_info);
		Button message = (Button) cdview.findViewById(R.id.dialog_user_message);
		// Falls back from "userid" to "postuserid" to "iduser" when a value is null or blank after
		// trimming; "iduser" is taken as is, even if null.
		String userid = (String) data.get("userid");
		if(userid==null||"".equals(userid.trim())){
			userid = (String) data.get("postuserid");
		}
		if(userid==null||"".equals(userid.trim())){
			userid = (String) data.get("iduser");
		}
		final String targetid = userid;
		
		profile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(clearTops){
					// The activity is recorded before the dialog is dismissed and the new screen
					// is started.
					currentObj =	UserInfoDialog.this.context;
				}
				dialog.dismiss();
				Intent it = new Intent();
				Bundle data = new Bundle();
				// fIndx is read from MainActivity.currentTab when the button is clicked, not when
				// the dialog is built.
				data.putInt("fIndx", MainActivity.currentTab);
				data.putString("attuserid", targetid);
				data.putString("obj", "UserInforActivity");
				data.putInt("tagIndx", 4);
				it.putExtras(data);
				it.setClass(UserInfoDialog.this.context, MainActivity.class);
				UserInfoDialog.this.context.startActivity(it);
			}
		});
		message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Messaging is refused for the user's own id, and ignored for a row with no user id.
				if(targetid==null)return;
				if(!targetid.equals(CommonActivity.userId)){
					if(clearTops){
						currentObj =	UserInfoDialog.this.context;
					}
					dialog.dismiss();
					Intent it = new Intent();
					Bundle data = new Bundle();
					data.putString("method", UserInfoDialog.this.context.getResources().getString(R.string.titleSendMessage));
					data.putInt("fIndx", MainActivity.currentTab);
					data.putString("obj", "MessageEditActivity");
					data.putInt("tagIndx", 4);
					// The chosen id is passed as "senduserid", which is the key
					// MessageEditActivity's launch extras carry.
					data.putString("senduserid", targetid);
					it.putExtras(data);
					it.setClass(UserInfoDialog.this.context, MainActivity.class);
					UserInfoDialog.this.context.startActivity(it);
				}else{
					Toast.makeText(UserInfoDialog.this.context, R.string.toastCannotReplySelf, Toast.LENGTH_SHORT).show();
				}
			}
		});
		Button mcancel = (Button) dialog.findViewById(R.id.mcancel);
		mcancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	public boolean isClearTops() {
		return clearTops;
	}

	public void setClearTops(boolean clearTops) {
		this.clearTops = clearTops;
	}

	public void viewPersonalInfo(View view) {
		dialog.dismiss();
	}

	public void mViewCollectStore(View view) {
		dialog.dismiss();
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
