package com.sydedex.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import java.io.IOException;

/**
 * Stand-in for the map SDK's RouteOverlay (the map SDK can't be had here): draws its route as a
 * line with a dot at each end. Nothing on it can be dragged, so the registered handler is not
 * kept.
 */
public class RouteOverlay {
	private Context context;
	private Route route;
	private MapView mapView;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RouteOverlay(Context context, Route route) {
		this.context = context;
		this.route = route;
		paint.setColor(0xFF1565C0);
		paint.setStrokeWidth(6);
	}

	public void registerRouteMessage(RouteMessageHandler handler) {
	}

	public void addToMap(MapView mapView) {
		this.mapView = mapView;
		mapView.getOverlays().add(this);
		mapView.invalidate();
	}

	/**
	 * The stand-in route has one step: this closes any other popup and centres the map on the
	 * middle of the route.
	 */
	public boolean showPopupWindow(int index) {
		if (mapView == null || index != 0) {
			return false;
		}
		mapView.setPopup(null);
		GeoPoint from = route.getStartPos();
		GeoPoint to = route.getTargetPos();
		mapView.getController().setCenter(new GeoPoint(
				(from.getLatitudeE6() + to.getLatitudeE6()) / 2,
				(from.getLongitudeE6() + to.getLongitudeE6()) / 2));
		return true;
	}

	/**
	 * Works the route out again from its two ends and redraws it.
	 */
	public void renewOverlay(MapView mapView) throws IOException {
		route = Route.calculateRoute(context, new Route.FromAndTo(route.getStartPos(),
				route.getTargetPos(), 1), route.getMode()).get(0);
		mapView.invalidate();
	}

	void draw(Canvas canvas, MapView mapView) {
		Point from = mapView.toPixels(route.getStartPos());
		Point to = mapView.toPixels(route.getTargetPos());
		canvas.drawLine(from.x, from.y, to.x, to.y, paint);
		canvas.drawCircle(from.x, from.y, 8, paint);
		canvas.drawCircle(to.x, to.y, 8, paint);
	}
}
