/*
 * Builds a five-tab bottom bar in which each tab hosts its own child activity, and keeps the tab
 * icons and colours in step with the selection. onCreate may receive "tagIndx" and "obj" extras.
 * The tab at tagIndx then launches the class named by obj with the incoming bundle, while every
 * other tab gets a fixed activity class. When the tab changes, every indicator is restyled and the
 * new current child's loadLayout is called if it is the expected class. Each created instance is
 * appended to the static mainActivities list.
 */
package vietnam.unicom.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends TabActivity {
	public TabHost tHost;
	private TabWidget tWidget;
	/**
	 * Unselected and selected icon resources, indexed by tab position 0 to 4 and filled by
	 * setImgInfo before any indicator is built.
	 */
	private int[] imgArr = new int[5];
	private int[] imgSelArr = new int[5];
	private String[] tabArr = null;
	/**
	 * Tab to select on start; stays 0 unless the launching extras carry "tagIndx", and
	 * Bundle.getInt also gives 0 when that key is absent.
	 */
	int tagIndx = 0; // 记录tab点击参数
	Intent intent;
	/**
	 * Written only in onCreate here, so it records the starting tab rather than later tab changes.
	 */
	public static int currentTab = 0;
	private static List<MainActivity> saveMainActivities = new ArrayList<MainActivity>();
	public static List<MainActivity> mainActivities = new ArrayList<MainActivity>();
	float scale = 0;

	public void onCreate(Bundle savedInstanceState) {
		Log.d("MINASOCKET", "maincreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.main);

		this.scale = this.getResources().getDisplayMetrics().density;

		tHost = this.getTabHost();
		tWidget = getTabWidget();

		this.setImgInfo();

		// The tab labels and tab tags both come from this array, and its length decides how many
		// tabs are added.
		tabArr = getResources().getStringArray(R.array.typeArr);

		Bundle bundle = this.getIntent().getExtras();
		String obj = null;
		if (bundle != null) {
			tagIndx = bundle.getInt("tagIndx");
			obj = bundle.getString("obj");
		}
		// Removes any existing tabs so the loop below yields exactly one tab per typeArr entry.
		tHost.clearAllTabs();

		for (int i = 0; i < tabArr.length; i++) {
			intent = new Intent();
			// The host must be set up with the local activity manager before a tab whose content
			// is an Intent can be added.
			tHost.setup(this.getLocalActivityManager());
			// The selected tab's content is replaced, e.g. extras tagIndx=2, obj="SearchActivity"
			// make tab 2 launch getPackageName()+".SearchActivity" with "fromreload"="true" added
			// to the same bundle.
			if (bundle != null && i == tagIndx) {
				// 有传入参数时，选中页面的activity用传入的参数重新封装
				bundle.putString("fromreload", "true");
				intent.putExtras(bundle);
				setIntent(intent, obj);
			} else if (i == 0) {
				intent.setClass(MainActivity.this, IndexActivity.class);
			} else if (i == 1) {
				intent.setClass(MainActivity.this, NearActivity.class);
			} else if (i == 2) {
				intent.setClass(MainActivity.this, SearchActivity.class);
			} else if (i == 3) {
				intent.setClass(MainActivity.this, MainLoginActivity.class);
			} else if (i == 4) {
				intent.setClass(MainActivity.this, MoreActivity.class);
			}
			String tabStr = getResources().getStringArray(R.array.typeArr)[i];
			tHost.addTab(tHost.newTabSpec(tabStr)
					.setIndicator(this.composeLayout(i, i == tagIndx))
					.setContent(intent));
			// Runs after addTab because setStyle reads the indicator view through
			// tWidget.getChildAt(i), which exists only once the tab is added.
			this.setStyle(i, i == tagIndx);
		}

		tHost.setCurrentTab(tagIndx);
		currentTab = tagIndx;

		// Shrinks the host's bottom padding by 5 pixels.
		tHost.setPadding(tHost.getPaddingLeft(), tHost.getPaddingTop(),
				tHost.getPaddingRight(), tHost.getPaddingBottom() - 5);
		tHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				String className = getCurrentActivity().getClass().getName();
				Context c = getWindow().getContext();
				// Walks every indicator, so the old and new selections are both redrawn on a
				// single change.
				for (int i = 0; i < tWidget.getChildCount(); i++) {
					if (tHost.getCurrentTab() == i) {
						setStyle(i, true);
						if (i == 0) {
							// The class-name suffix check guards the cast, since a tab reloaded
							// through "obj" may host a different activity class.
							if (className.endsWith("IndexActivity")) {
								IndexActivity activity = (IndexActivity) getCurrentActivity();
								activity.loadLayout();
							}
						} else if (i == 1) {
							if (className.endsWith("NearActivity")) {
								NearActivity activity = (NearActivity) getCurrentActivity();
								activity.loadLayout();
							}
						} else if (i == 2) {
							if (className.endsWith("SearchActivity")) {
								SearchActivity activity = (SearchActivity) getCurrentActivity();
								activity.loadLayout();
							}
						} else if (i == 3) {
							if (className.endsWith("MainLoginActivity")) {
								MainLoginActivity activity = (MainLoginActivity) getCurrentActivity();
								activity.loadLayout();
							}
						} else if (i == 4) {
							if (className.endsWith("MoreActivity")) {
								MoreActivity activity = (MoreActivity) getCurrentActivity();
								activity.loadLayout();
							}
						}
					} else {
						setStyle(i, false);
					}
				}
			}
		});
		mainActivities.add(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Resolves obj relative to the application package. If the class is not found, the stack trace
	 * is printed and the intent keeps no target class.
	 */
	private void setIntent(Intent intent, String obj) {
		Class<?> clz;
		try {
			clz = Class.forName(this.getPackageName() + "." + obj);
			intent.setClass(MainActivity.this, clz);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void setImgInfo() {
		imgArr[0] = R.drawable.top;
		imgArr[1] = R.drawable.nearby;
		imgArr[2] = R.drawable.search;
		imgArr[3] = R.drawable.login;
		imgArr[4] = R.drawable.more;
		imgSelArr[0] = R.drawable.top_on;
		imgSelArr[1] = R.drawable.nearby_on;
		imgSelArr[2] = R.drawable.search_on;
		imgSelArr[3] = R.drawable.login_on;
		imgSelArr[4] = R.drawable.more_on;
	}

	/**
	 * Inflates a fresh icon-and-label view for tab i, choosing the selected or plain icon from
	 * selFlg.
	 */
	private View composeLayout(int i, boolean selFlg) {
		View view = LayoutInflater.from(MainActivity.this).inflate(
				R.layout.tab_item_view, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		imageView.setImageResource(selFlg ? imgSelArr[i] : imgArr[i]);
		TextView textView = (TextView) view.findViewById(R.id.textview);
		textView.setText(tabArr[i]);
		return view;
	}

	/**
	 * 设置每个TAB的显示样式
	 */
	private void setStyle(int i, boolean selFlg) {
		View v = tWidget.getChildAt(i);
		ImageView imageView = (ImageView) v.findViewById(R.id.imageview);
		TextView textView = (TextView) v.findViewById(R.id.textview);
		// Selected tabs get the on_bg background, the _on icon and white text, and all others get
		// the bar background, the plain icon and grey text.
		if (selFlg) {
			v.setBackgroundResource(R.drawable.on_bg);
			imageView.setImageResource(imgSelArr[i]);
			textView.setTextColor(Color.WHITE);
		} else {
			v.setBackgroundResource(R.layout.style_bar_bg);
			imageView.setImageResource(imgArr[i]);
			textView.setTextColor(Color.GRAY);
		}
	}

	/**
	 * 测试网络连接
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean netSataus = false;
		ConnectivityManager cwjManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cwjManager.getActiveNetworkInfo();
		// getActiveNetworkInfo yields null when there is no active network. A connected network
		// returns true whether it is roaming or not.
		if (networkInfo != null && networkInfo.isConnected()) {
			if (networkInfo.isRoaming()) {
				// 当前为漫游网络
				netSataus = true;
			} else {
				// 当前为非漫游网络
				netSataus = true;
			}
		} else {
			netSataus = false;
		}
		return netSataus;
	}

	/**
	 * Shows an alert built from alertTitle and alertStr whose single OK button does nothing beyond
	 * closing the dialog.
	 */
	private void showDialog() {
		AlertDialog.Builder my_ADialog = new AlertDialog.Builder(this);
		my_ADialog.setTitle(this.getResources().getString(R.string.alertTitle));
		my_ADialog
				.setMessage(this.getResources().getString(R.string.alertStr));
		my_ADialog.setPositiveButton(this.getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();
		my_ADialog.show();
	}
}
