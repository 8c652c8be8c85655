/*
 * Shows the same user dialog as UserInfoDialog, but starts MainActivity with
 * startActivityForResult. The caller's activity therefore gets reqCode back in onActivityResult.
 * The target id is chosen once when the dialog is built, falling back across three map keys. Both
 * launches add "sub" = "true" and send no tab index.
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

public class UserInfoDialogForResult {
	private CommonActivity context;
	private Dialog dialog;
	private View cdview;
	private Map<String, Object> data;
	private int reqCode;

	public UserInfoDialogForResult(CommonActivity context, Map<String,Object> data,int reqCode) {
		this.context = context;
		this.data = data;
		// Kept for the click listeners, which read the local copy requestCode instead of this
		// field.
		this.reqCode = reqCode;
		
		float density = context.getResources().getDisplayMetrics().density;
		dialog = new Dialog(context, R.style.dialog);

		cdview = ResUtil.getView(context, R.layout.dialog_personal_info);
		dialog.setContentView(cdview);
		cdview.getLayoutParams().width = (int) (300 * density);
		cdview.getLayoutParams().height = (int) (220 * density);

		Button profile = (Button) cdview.findViewById(R.id.dialog_user_info);
		Button message = (Button) cdview.findViewById(R.id.dialog_user_message);
		// Tries "userid", then "postuserid", then "iduser", skipping null or whitespace-only
		// values; for example, a null userid with postuserid "7" gives "7".
		String userid = (String) data.get("userid");
		if(userid==null||"".equals(userid.trim())){
			userid = (String) data.get("postuserid");
		}
		if(userid==null||"".equals(userid.trim())){
			userid = (String) data.get("iduser");
		}
		final int requestCode = reqCode;
		final String targetid = userid;
		profile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent it = new Intent();
				Bundle data = new Bundle();
				data.putString("attuserid", targetid);
				// Unlike the other user dialogs, these extras mark the launch with "sub" and carry
				// no "fIndx".
				data.putString("sub", "true");
				data.putString("obj", "UserInforActivity");
				data.putInt("tagIndx", 4);
				it.putExtras(data);
				it.setClass(UserInfoDialogForResult.this.context, MainActivity.class);
				// The result of the started screen comes back to context's onActivityResult with
				// this request code.
				UserInfoDialogForResult.this.context.startActivityForResult(it, requestCode);
			}
		});
		message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A row with no user id is ignored; one's own id gives a toast instead of a message
				// screen.
				if(targetid==null)return;
				if(!targetid.equals(CommonActivity.userId)){
					dialog.dismiss();
					Intent it = new Intent();
					Bundle data = new Bundle();
					// The title for the message screen comes from the titleSendMessage string
					// resource.
					data.putString("method", UserInfoDialogForResult.this.context.getResources().getString(R.string.titleSendMessage));
					data.putString("obj", "MessageEditActivity");
					data.putString("sub", "true");
					data.putInt("tagIndx", 4);
					data.putString("senduserid", targetid);
					it.putExtras(data);
					it.setClass(UserInfoDialogForResult.this.context, MainActivity.class);
					// Messaging uses the same request code as the profile launch, so both results
					// reach the caller under one code.
					UserInfoDialogForResult.this.context.startActivityForResult(it, requestCode);
				}else{
					Toast.makeText(UserInfoDialogForResult.this.context, R.string.toastCannotReplySelf, Toast.LENGTH_SHORT).show();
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
