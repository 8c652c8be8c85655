/*
 * Shows one comment whose author, time, rating and text arrive as intent extras. The author name
 * is underlined with a leading "@", and tapping it opens SpecialUserInfoDialog for the author's
 * iduser. onCreate raises the progress dialog, and initview dismisses it once the fields are
 * filled.
 */
package vietnam.unicom.activity;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import vietnam.unicom.dialogs.SpecialUserInfoDialog;

public class CommentItemActivity extends CommonActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.showPD(this);
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comment_item_page);
		titleButtonManage(CommentItemActivity.this,true,false,"");
		initview();
	}
	
	@Override
	public void onDestroy() {
		setContentView(R.layout.view_null);
		super.onDestroy();
	}

	private void initview(){
		TextView t1=(TextView)findViewById(R.id.t1);
		t1.setText(getResources().getString(R.string.title_comment_list));
		this.setData();
		progress.dismiss();
	}
	public void setData() {
		Bundle bundle=this.getIntent().getExtras();
		// Declared final so the click listener below can capture it.
		final String iduser=bundle.getString("iduser");
		TextView nameview=(TextView)findViewById(R.id.detail_comment_person);
		TextView timeview=(TextView)findViewById(R.id.detail_comment_time);
		RatingBar rbview=(RatingBar)findViewById(R.id.detail_comment_rb);
		TextView contentview=(TextView)findViewById(R.id.detail_comment_content);
		
		SpannableString spanString = new SpannableString("@"+bundle.getString("name"));
		spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0); 
		nameview.setText(spanString);
		timeview.setText(bundle.getString("time"));
		// "rb" must hold a number string, e.g. "3.5" gives three and a half stars;
		// Float.parseFloat throws otherwise.
		rbview.setRating(Float.parseFloat(bundle.getString("rb")));
		contentview.setText(bundle.getString("content"));
		nameview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String,Object> data = new HashMap<String,Object>();
				data.put("iduser", iduser);
				new SpecialUserInfoDialog(DetailActivity.currentActivity,CommentItemActivity.this,data).show();
			}
		});
	}
}
