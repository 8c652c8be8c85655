/*
 * Builds a user dialog whose window belongs to showcontext, while the screen density and new
 * activities come from context. It picks one target user id from the row map when built. The
 * profile and message buttons start MainActivity with extras for the user-info or message-edit
 * screen and then finish showcontext. The constructor also records context in the static
 * currentObj.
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

public class SpecialUserInfoDialog {
	/**
	 * Shared across all instances; each new dialog overwrites it with its own context.
	 */
	public static CommonActivity currentObj;
	private CommonActivity context;
	private CommonActivity showcontext;
	private Dialog dialog;
	private View cdview;
	private Map<String, Object> data;

	public SpecialUserInfoDialog(CommonActivity context,CommonActivity showcontext, Map<String,Object> data) {
		SpecialUserInfoDialog.currentObj = context;
		this.context = context;
		this.showcontext=showcontext;
		this.data = data;
		
		float density = context.getResources().getDisplayMetrics().density;
		// The window is attached to showcontext, but the pixel size below uses context's density.
		dialog = new Dialog(showcontext, R.style.dialog);

		cdview = ResUtil.getView(showcontext, R.layout.dialog_personal_info);
		dialog.setContentView(cdview);
		cdview.getLayoutParams().width = (int) (300 * density);
		cdview.getLayoutParams().height = (int) (220 * density);

		Button profile = (Button) cdview.findViewById(R.id.dialog_user_info);
		Button message = (Button) cdview.findViewById(R.id.dialog_user_message);
		// The id falls back from "userid" to "postuserid" to "iduser", skipping null or blank
		// values: userid " " with postuserid "12" gives "12". The "iduser" value is used as found,
		// even when it is null.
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
				dialog.dismiss();
				Intent it = new Intent();
				Bundle data = new Bundle();
				// fIndx carries the tab that MainActivity.currentTab held at click time.
				data.putInt("fIndx", MainActivity.currentTab);
				data.putString("attuserid", targetid);
				data.putString("obj", "UserInforActivity");
				data.putInt("tagIndx", 4);
				it.putExtras(data);
				it.setClass(SpecialUserInfoDialog.this.context, MainActivity.class);
				SpecialUserInfoDialog.this.context.startActivity(it);
				// showcontext is finished only after the new activity has been started from
				// context.
				showcontext.finish();
			}
		});
		message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A row with no user id is ignored; messaging oneself shows a toast instead.
				if(targetid==null)return;
				if(!targetid.equals(CommonActivity.userId)){
					dialog.dismiss();
					Intent it = new Intent();
					Bundle data = new Bundle();
					// The "method" extra holds the send-message title string, taken from context's
					// resources.
					data.putString("method", SpecialUserInfoDialog.this.context.getResources().getString(R.string.titleSendMessage));
					data.putString("obj", "MessageEditActivity");
					data.putInt("tagIndx", 4);
					data.putString("senduserid", targetid);
					it.putExtras(data);
					it.setClass(SpecialUserInfoDialog.this.context, MainActivity.class);
					SpecialUserInfoDialog.this.context.startActivity(it);
					showcontext.finish();
				}else{
					Toast.makeText(SpecialUserInfoDialog.this.context, R.string.toastCannotReplySelf, Toast.LENGTH_SHORT).show();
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
