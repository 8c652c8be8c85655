/*
 * Shows one place on a vector map with a marker and popup, and lets the user ask for a bus or
 * driving route to it from a given location. onCreate reads the place's coordinates, name and
 * address, plus the user's coordinates, from the launching intent's extras. It then wires the two
 * route buttons to ClickListener instances that carry both points. A picked menu entry becomes a
 * numeric route type, the map's overlays are cleared and the first calculated route is drawn. The
 * activity also receives route overlay drag callbacks and re-renders an overlay when a drag ends.
 */
package vietnam.unicom.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sydedex.mapapi.GeoPoint;
import com.sydedex.mapapi.MapActivity;
import com.sydedex.mapapi.MapController;
import com.sydedex.mapapi.MapView;
import com.sydedex.mapapi.PoiItem;
import com.sydedex.mapapi.Route;
import com.sydedex.mapapi.RouteMessageHandler;
import com.sydedex.mapapi.RouteOverlay;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import vietnam.unicom.sydedex.MyPoiOverlay;

public class AutoNaviActivity extends MapActivity implements
		RouteMessageHandler {
	MapView mMapView;
	MapController mMapController;
	GeoPoint point;
	RouteOverlay ol = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setMapMode(MAP_MODE_VECTOR);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.auto_navi_page);

		mMapView = (MapView) findViewById(R.id.mapView);
		mMapView.setBuiltInZoomControls(true);

		mMapController = mMapView.getController();
		Bundle extras = getIntent().getExtras();

		String addr = extras.getString("addr");
		// 需要在地图上显示的点
		String[] latlng = extras.getString("latlng").split(",");
		// 用户位置
		String lat = extras.getString("lat");
		String lng = extras.getString("lng");

		TextView title = (TextView) findViewById(R.id.t1);
		String strestname = extras.getString("strestname");
		titleButtonManage(this, true, false, "");
		title.setText(strestname);

		// The latlng extra must split on commas into exactly two parts, latitude then longitude;
		// anything else only shows the noAddress toast. Degrees are scaled by 1E6 and truncated to
		// int, so "21.5,105.25" becomes (21500000, 105250000).
		if (latlng.length == 2) {
			// 显示地点位置
			point = new GeoPoint((int) (Double.parseDouble(latlng[0]) * 1E6),
					(int) (Double.parseDouble(latlng[1]) * 1E6));
			// 显示地图中心点
			mMapController.setCenter(point);
			// 显示地图缩放比例
			mMapController.setZoom(15);
			// Bounds come from the drawable's own size, so the marker is drawn at its intrinsic
			// dimensions.
			Drawable marker = getResources().getDrawable(R.drawable.poi_1);
			marker.setBounds(0, 0, marker.getIntrinsicWidth(),
					marker.getIntrinsicHeight());
			List<PoiItem> geoList = new ArrayList<PoiItem>();
			geoList.add(new PoiItem("", point, strestname, addr));
			MyPoiOverlay poiOverlay = new MyPoiOverlay(this, marker, geoList);
			poiOverlay.addToMap(mMapView);
			poiOverlay.showPopupWindow(0);
			// 路径规划按钮
			final Button busBtn = (Button) findViewById(R.id.bus);
			final Button drivingBTn = (Button) findViewById(R.id.driving);
			// The user's lat and lng extras are converted the same way; btnFlg 0 marks the bus
			// button's listener and 1 the driving button's.
			GeoPoint mypoint = new GeoPoint((int) (Double.parseDouble(lat) * 1E6),(int) (Double.parseDouble(lng) * 1E6));
			busBtn.setOnClickListener(new ClickListener(mypoint, point, 0));
			drivingBTn.setOnClickListener(new ClickListener(mypoint, point, 1));
			// 触摸地图时显示导航按钮, 一段时间后隐藏
			mMapView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent e) {
					// A hide is scheduled only when the driving button is not already showing, so
					// the buttons disappear 11 seconds after the touch that revealed them, not
					// after the last touch.
					if (!drivingBTn.isShown()) {
						new Handler().postDelayed(new Runnable() {
							public void run() {
								drivingBTn.setVisibility(View.GONE);
								busBtn.setVisibility(View.GONE);
							}
						}, 11000);
					}
					drivingBTn.setVisibility(View.VISIBLE);
					busBtn.setVisibility(View.VISIBLE);
					// Returning false leaves the event unconsumed, so the map still handles it.
					return false;
				}
			});
		} else {
			Toast.makeText(this.getApplicationContext(),
					getResources().getString(R.string.noAddress),
					Toast.LENGTH_LONG).show();
		}
	}

	public void onDrag(MapView mapView, RouteOverlay overlay, int arrayIndex,
			GeoPoint newGeoPoint) {
	}

	public void onDragBegin(MapView mapView, RouteOverlay overlay,
			int arrayIndex, GeoPoint newGeoPoint) {
	}

	/**
	 * Re-renders the overlay after a route point is dragged; an IOException is swallowed.
	 */
	public void onDragEnd(MapView mapView, RouteOverlay overlay, int arrayIndex,
			GeoPoint newGeoPoint) {
		try {
			overlay.renewOverlay(mapView);
		} catch (IOException e) {
			// 刷新失败时忽略
		}
	}

	public boolean onRouteEvent(MapView mapView, RouteOverlay overlay,
			int eventType, int eventParam) {
		return false;
	}

	/**
	 * Builds a list dialog of route options for one button and, when an entry is picked, draws a
	 * route from 'from' to 'to'.
	 */
	public class ClickListener implements View.OnClickListener {
		private GeoPoint from;
		private GeoPoint to;
		private int btnFlg;

		public ClickListener(GeoPoint from, GeoPoint to, int btnFlg) {
			this.from = from;
			this.to = to;
			this.btnFlg = btnFlg;
		}

		@Override
		public void onClick(View view) {
			// 定义弹出菜单的选项
			String[] items = null;
			String title = "";
			if (btnFlg == 0) {
				items = getResources().getStringArray(R.array.busArr);
				title = getResources().getString(R.string.busStr);
			} else {
				items = getResources().getStringArray(R.array.drivingArr);
				title = getResources().getString(R.string.drivingStr);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(
					AutoNaviActivity.this);
			builder.setTitle(title);
			// 设置列表内容
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Clearing removes every overlay, including the place marker and any earlier
					// route, before the new route is added.
					mMapView.getOverlays().clear();
					int type = 0;
					// The menu index and the button flag give the route type: bus entries 0, 1 and
					// 2 map to 2, 3 and 4, and driving entries 0, 1 and 2 map to 12, 13 and 11.
					// Index 3 gives 1 for both, and any other index leaves 0.
					switch (which) {
					case 0:
						if (btnFlg == 0)
							type = 2;
						else
							type = 12;
						break;
					case 1:
						if (btnFlg == 0)
							type = 3;
						else
							type = 13;
						break;
					case 2:
						if (btnFlg == 0)
							type = 4;
						else
							type = 11;
						break;
					case 3:
						type = 1;
						break;
					}
					try {
						// Only the first returned route is drawn, and this activity is registered
						// for its drag and route events.
						List<Route> routes = Route.calculateRoute(
								AutoNaviActivity.this, new Route.FromAndTo(from, to,
										1), type);
						RouteOverlay routeOverlay = new RouteOverlay(
								AutoNaviActivity.this, routes.get(0));
						routeOverlay.registerRouteMessage(AutoNaviActivity.this);
						routeOverlay.addToMap(mMapView);
						routeOverlay.showPopupWindow(0);
					} catch (IOException e) {
						Toast.makeText(getApplicationContext(), R.string.noPath,
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			// 创建并显示列表
			builder.create().show();
		}
	}

	/**
	 * 标题栏的按钮初始化
	 * 
	 * @param backshow
	 *            back按钮是否显示
	 * @param myshow
	 *            右上按钮是否显示
	 * @param myBtnStr
	 *            右上按钮显示字
	 */
	protected void titleButtonManage(final Context context, boolean backshow,
			boolean myshow, String myBtnStr) {
		// The context is cast to Activity, so it must be one whose layout has back_btn and my_btn;
		// INVISIBLE hides a button but keeps its layout space.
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
			myBtn.setText(myBtnStr);
		} else {
			myBtn.setVisibility(View.INVISIBLE);
		}
		// The listener is set even when the back button is hidden, and it finishes the activity.
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { // 退出
				((Activity) context).finish();
			}
		});
	}

}
