/*
 * Shows a name and address from intent extras in large text, with a button that closes the screen.
 */
package vietnam.unicom.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class DetailTexiCardActivity extends CommonActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The progress dialog is opened before the layout exists and is dismissed in initview
		// right after setData, since every value comes from extras and no request is made.
		showPD(DetailTexiCardActivity.this);
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.detail_texi_card);
		initview();
	}

	//设置数据并关闭进度条
	private void initview()
	{
		setData();
		progress.dismiss();
	}
	
	
	//设置数据在页面上
	public void setData()
	{
		Bundle  bundle=this.getIntent().getExtras();
		TextView nameView=(TextView)findViewById(R.id.texi_card_show1);
		TextView addressView=(TextView)findViewById(R.id.texi_card_show2);

		
		nameView.setText(bundle.getString("name"));
		addressView.setText(bundle.getString("address"));

		
		Button btn=(Button)findViewById(R.id.texi_card_button);
		btn.setOnClickListener
		(
			new View.OnClickListener(){
				public void onClick(View v) {
					// Finishing returns to the previous screen without setting a result.
					finish();
				}
			}
		);
		
	}
	
	
	
}
