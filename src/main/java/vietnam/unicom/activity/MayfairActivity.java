package vietnam.unicom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import vietnam.unicom.util.PullXmlUtil;

/**
 * 
 * 类MayfairActivity用于全屏查看一张图片
 * 
 * Started by MayfairTypeActivity with extras id (index of the picture) and xml (the picture list
 * as StoreDetail records). Tapping the picture or Back goes back to MayfairTypeActivity at the
 * same picture, handing the list back so it needs no request.
 */
public class MayfairActivity extends CommonActivity {

	private List<Map<String, Object>> dataList = null;
	private String xml;
	private int id = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which would otherwise make the window reject it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//设置无标题
		setContentView(R.layout.mayfair_page);
		initview();
	}

	private void initview() {
		Bundle bundle = this.getIntent().getExtras();
		xml = bundle.getString("xml");
		id = bundle.getInt("id");
		// The string is parsed again here; backToType hands back the unparsed string.
		dataList = PullXmlUtil.getXmlForList(xml, "StoreDetail");

		ImageView iv = (ImageView) findViewById(R.id.mayfair_img);
		// An empty list or an id out of range leaves the picture and count blank. Tapping still
		// goes back.
		if (!CommonActivity.isListEmpty(dataList) && id >= 0 && id < dataList.size()) {
			// The same medium picture as the gallery page, so it is normally already stored.
			String url = ((String) dataList.get(id).get("img")).replace("_si", "_mi");
			showImage(url, iv);
			TextView count = (TextView) findViewById(R.id.mayfair_count);
			// 1-based for the user: id 0 of 5 pictures shows "1/5".
			count.setText(id + 1 + "/" + dataList.size());
		}
		iv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				backToType();
			}
		});
	}

	/**
	 * 返回MayfairTypeActivity, 显示同一张图片
	 */
	private void backToType() {
		// Sends back the same id and xml, so the gallery reopens at this picture without a new
		// request.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("id", id);
		bundle.putString("xml", xml);
		intent.putExtras(bundle);
		intent.setClass(MayfairActivity.this, MayfairTypeActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.fade, R.anim.hold);
		// Finishes so that repeated viewing doesn't stack viewers on the back stack.
		finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 keeps a held Back key from going back more than once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			backToType();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
