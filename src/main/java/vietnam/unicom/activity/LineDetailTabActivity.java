/*
 * Builds a three-tab travel line detail screen from the extras of the launching intent, with one
 * tab per entry of the lineArr string array. Each tab hosts a child activity chosen by index, and
 * every child receives the same extras. The tab indicators are drawn by hand: setStyle swaps the
 * background, and updateWidgetView replaces the indicator's content with a label built by
 * composeLayout. When the tab changes, every tab is restyled and the selected child's loadLayout
 * is called. The child tabs read the public phonenum, tripnameTv and id_days fields through
 * getParent.
 */
package vietnam.unicom.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

/**
 * 旅游线路详情界面的tab页
 * 
 */
public class LineDetailTabActivity extends TabActivity {
	/**
	 * Tab labels loaded from R.array.lineArr in onCreate; its length sets how many tabs are added,
	 * and composeLayout indexes it by tab position.
	 */
	private String[] tabArr = null;// 标签栏的字符串数组
	public TabHost tHost = null;
	public TabWidget twidget = null;
	/**
	 * Booking phone number read by the child tabs, which wire their phone button only when it is
	 * non-null and non-empty.
	 */
	public String phonenum = "";
	/**
	 * Child tabs read this view's text as the line name sent to the feedback screen.
	 */
	public TextView tripnameTv = null;
	/**
	 * Fallback day count that LineDetailTwoActivity parses as an integer when the smlinedays extra
	 * is 0.
	 */
	public String id_days = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.line_detail_tab_page);
		TextView t1 = (TextView) findViewById(R.id.t1);
		// 设置顶部的title的显示信息
		t1.setText(getResources().getString(R.string.prodetail));
		// 顶部左侧按钮的显示和点击事件处理
		titleButtonManage(this, true, false, "");
		// The launching intent must carry extras; this bundle is reused as the extras of every tab
		// intent below.
		Bundle bundle = this.getIntent().getExtras();
		// 线路名称
		tripnameTv = (TextView) findViewById(R.id.tripname);
		tripnameTv.setText(bundle.getString("sttravalline"));
		// Because this same bundle is attached to each tab intent, every child activity finds
		// these keys in its own getIntent().getExtras().
		bundle.putString("sttravalline", bundle.getString("sttravalline"));
		bundle.putString("smlinedays", bundle.getString("smlinedays"));
		bundle.putString("idtravalline", bundle.getString("idtravalline"));
		bundle.putString("stsignpath1", bundle.getString("stsignpath1"));
		// 当前界面的TabHost对象
		tHost = this.getTabHost();
		// 获取TabHost的标签栏的TabWidget对象
		twidget = getTabWidget();
		// 标签栏的每个tab对应的Intent
		Intent itemIntent;
		// 获取标签栏的字符串数组
		tabArr = this.getResources().getStringArray(R.array.lineArr);
		// 获取当前机器的分辨率值
		float scale = getResources().getDisplayMetrics().density;
		// Index 0, 1 and 2 map to the one, two and three detail activities.
		for (int i = 0; i < tabArr.length; i++) {
			// 设置当前tab对应Intent和Activity对象
			itemIntent = new Intent();
			itemIntent.putExtras(bundle);
			if (i == 0) {
				itemIntent.setClass(this, LineDetailOneActivity.class);

			} else if (i == 1) {
				itemIntent.setClass(this, LineDetailTwoActivity.class);
			} else if (i == 2) {
				itemIntent.setClass(this, LineDetailThreeActivity.class);
			}
			// 设置标签栏的每个tab的数据
			tHost.addTab(tHost.newTabSpec("tab" + i).setIndicator("")
					.setContent(itemIntent));
			// Tab height is 45 dp converted to pixels and rounded; at density 1.5 this gives
			// (int)(67.5 + 0.5) = 68 px. It must run after addTab, because the child at index i
			// exists only once its tab is added.
			twidget.getChildAt(i).getLayoutParams().height = (int) (45 * scale + 0.5f);
		}
		// 设置标签栏初始显示的tab
		tHost.setCurrentTab(0);
		// 初始化标签的样式
		for (int i = 0; i < twidget.getChildCount(); i++) {
			// Only tab 0 starts highlighted, matching setCurrentTab(0) above; the listener is
			// registered afterwards, so that first selection does not trigger it.
			if (i == 0) {
				setStyle(i, true);
			} else {
				setStyle(i, false);
			}
		}
		// 设置标签栏选择变化监听事件
		tHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// The class name is checked before each cast, so a child of another type is not
				// cast and loadLayout is skipped.
				String className = getCurrentActivity().getClass().getName();
				for (int i = 0; i < twidget.getChildCount(); i++) {
					// Every tab is restyled on each change: the selected one gets the on style and
					// the rest get the plain style.
					if (tHost.getCurrentTab() == i) {
						setStyle(i, true);
						if (i == 0) {
							// 调用第一个activity中刷新当前界面方法的参数
							if (className.endsWith("LineDetailOneActivity")) {
								LineDetailOneActivity tbdoa = (LineDetailOneActivity) getCurrentActivity();
								tbdoa.loadLayout();
							}
						} else if (i == 1) {
							// 调用第2个activity中刷新当前界面方法的参数
							if (className.endsWith("LineDetailTwoActivity")) {
								LineDetailTwoActivity tbdta = (LineDetailTwoActivity) getCurrentActivity();
								tbdta.loadLayout();
							}
						} else if (i == 2) {
							// 调用第3个activity中刷新当前界面方法的参数
							if (className.endsWith("LineDetailThreeActivity")) {
								LineDetailThreeActivity tbdta = (LineDetailThreeActivity) getCurrentActivity();
								tbdta.loadLayout();
							}
						}
					} else {
						setStyle(i, false);
					}
				}
			}
		});
		
	}

	/**
	 * 设置标签的样式
	 * 
	 * @param i
	 *            int tab下标
	 * @param selFlg
	 *            boolean 是否选中
	 */
	@SuppressWarnings("deprecation")
	private void setStyle(int i, boolean selFlg) {
		// Background swap only; the label colour is set separately in updateWidgetView.
		View v = twidget.getChildAt(i);
		if (selFlg) {
			v.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.line_bar_bg_on));
		} else {
			v.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.line_bar_bg));
		}
		updateWidgetView(i, selFlg);
	}

	/**
	 * 刷新tab显示的样式
	 * 
	 * @param i
	 *            int tab下标
	 * @param selectedFlg
	 *            boolean 是否选中
	 */
	public void updateWidgetView(int i, boolean selectedFlg) {
		// The indicator view at index i must be a RelativeLayout, or this cast throws
		// ClassCastException.
		RelativeLayout rl = (RelativeLayout) twidget.getChildAt(i);
		rl.setGravity(Gravity.CENTER);
		// Old content is removed first so that repeated restyling does not stack labels inside the
		// indicator.
		rl.removeAllViews();
		rl.addView(composeLayout(i, selectedFlg));
	}

	/**
	 * 获取LinearLayout对象
	 * 
	 * @param i
	 *            int tab下标
	 * @param selFlg
	 *            boolean 是否选中
	 * @return View
	 */
	private View composeLayout(int i, boolean selFlg) {
		// Builds the tab label: a centered 17sp text from tabArr[i], white when selected and light
		// gray otherwise.
		LinearLayout linearLayout_frist = new LinearLayout(this);
		linearLayout_frist.setOrientation(LinearLayout.VERTICAL);
		linearLayout_frist.setGravity(Gravity.CENTER);

		TextView textViewBottom = new TextView(this);
		textViewBottom.setGravity(Gravity.CENTER);
		textViewBottom.setText(tabArr[i]);
		textViewBottom.setTextSize(17);

		if (selFlg) {
			textViewBottom.setTextColor(Color.WHITE);
		} else {
			textViewBottom.setTextColor(Color.LTGRAY);
		}
		linearLayout_frist.addView(textViewBottom);
		return linearLayout_frist;
	}

	/**
	 * 顶部左侧按钮的显示和点击事件处理
	 * 
	 * @param context
	 *            Context 当前context对象
	 * @param backshow
	 *            boolean 左侧按钮是否显示
	 * @param myshow
	 *            boolean 右侧按钮是否显示
	 * @param title
	 *            String title的显示信息
	 */
	protected void titleButtonManage(final Context context, boolean backshow,
			boolean myshow, String title) {
		// The context must be an Activity whose layout holds back_btn and my_btn.
		Button backBtn = (Button) ((Activity) context)
				.findViewById(R.id.back_btn);
		TextView myBtn = (TextView) ((Activity) context)
				.findViewById(R.id.my_btn);
		if (backshow) {
			backBtn.setVisibility(View.VISIBLE);
		} else {
			backBtn.setVisibility(View.INVISIBLE);
		}
		if (myshow) {
			myBtn.setVisibility(View.VISIBLE);
		} else {
			myBtn.setVisibility(View.INVISIBLE);
		}
		// 左侧按钮点击事件处理
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes this tab screen.
				finish();
			}
		});
	}

}
