/*
 * Shows a pushed notification's title and message from intent extras and, when the detail flag is
 * "1", offers a button that opens the related item. Object type "5" goes to LineDetailTabActivity
 * with a line id; any other type goes to DetailActivity with a one-entry dataArray.
 */
package vietnam.unicom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class NotificationDetailsActivity extends Activity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉Activity上面的标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notification_details_page);
		TextView t1 = (TextView) findViewById(R.id.t1);
		t1.setText(R.string.app_name);
		TextView ndpTitle = (TextView) findViewById(R.id.ndpTitle);
		TextView ndpDetail = (TextView) findViewById(R.id.ndpDetail);

		// 接收参数定义推送消息
		Intent intent = getIntent();
		String notificationTitle = intent.getStringExtra("NOTIFICATION_TITLE");
		final String notificationMessage = intent.getStringExtra("NOTIFICATION_MESSAGE");
		final String detailFlag = intent.getStringExtra("NOTIFICATION_DETAILFLAG");
		final String idObjtype = intent.getStringExtra("NOTIFICATION_IDOBJTYPE");
		final String idObject = intent.getStringExtra("NOTIFICATION_IDOBJECT");
		// Only an empty-string title is replaced by app_name followed by pushhint; a null title is
		// passed to setText as it is.
		if ("".equals(notificationTitle)) {
			notificationTitle = getResources().getString(R.string.app_name)
					+ getResources().getString(R.string.pushhint);
		}
		ndpTitle.setText(notificationTitle);
		ndpDetail.setText(notificationMessage);

		Button enterDetailBtn = (Button) findViewById(R.id.enter_detail);
		// Any value other than "1", null included, hides the button, so its listener only runs
		// when the flag is "1".
		if (!("1").equals(detailFlag)) {
			enterDetailBtn.setVisibility(View.GONE);
		}
		enterDetailBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Writing "5".equals puts a null type in the else branch instead of throwing.
				if("5".equals(idObjtype)){
					bundle.putString("idtravalline", idObject);
					// smlinedays is fixed to "0" and the name and path extras are empty strings,
					// because the notification extras supply only the id.
					bundle.putString("smlinedays", "0");
					bundle.putString("sttravalline", "");//线路活动名称
					bundle.putString("stsignpath1", "");//路径
					intent.putExtras(bundle);
					intent.setClass(NotificationDetailsActivity.this,
							LineDetailTabActivity.class);

				}
				else{
					bundle.putString("idobject", idObject);
					bundle.putString("idobjtype", idObjtype);
					String[] dataArray = new String[1];
					// Each dataArray entry joins the id and the type with a comma; for example, id
					// "12" and type "3" give "12,3".
					dataArray[0] = idObject+","+idObjtype;
					bundle.putStringArray("dataArray", dataArray);
					intent.putExtras(bundle);
					intent.setClass(NotificationDetailsActivity.this,
							DetailActivity.class);
				}
				startActivity(intent);
			}
		});
	}
}
