package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MapView of Google's Maps add-on (com.google.android.maps can't be had here): a
 * plain view with no map tiles. It draws its overlays on a flat background (longitude and latitude
 * scaled alike, 256 pixels for the whole world at zoom 0, the centre in the middle; no shadows),
 * hands a tap to its overlays, topmost first, and lays a child with a point out with its bottom
 * centre on that point. Traffic, street view, satellite and zoom buttons are not drawn.
 */
public class MapView extends FrameLayout {
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);

	public MapView(Context context, AttributeSet attrs) {
		// Any context is taken here, whereas the add-on's MapView throws unless it is created
		// inside a MapActivity.
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(0xFFE3EBD3);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void setTraffic(boolean on) {
	}

	public void setStreetView(boolean on) {
	}

	public void setSatellite(boolean on) {
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	private double pixelsPerE6() {
		return 256.0 * (1 << zoom) / 360e6;
	}

	Point toPixels(GeoPoint p) {
		double s = pixelsPerE6();
		return new Point(
				(int) Math.round(getWidth() / 2 + (p.getLongitudeE6() - center.getLongitudeE6()) * s),
				(int) Math.round(getHeight() / 2 - (p.getLatitudeE6() - center.getLatitudeE6()) * s));
	}

	GeoPoint fromPixels(float x, float y) {
		double s = pixelsPerE6();
		return new GeoPoint((int) Math.round(center.getLatitudeE6() - (y - getHeight() / 2) / s),
				(int) Math.round(center.getLongitudeE6() + (x - getWidth() / 2) / s));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getLayoutParams() instanceof LayoutParams
					&& ((LayoutParams) child.getLayoutParams()).point != null) {
				Point p = toPixels(((LayoutParams) child.getLayoutParams()).point);
				int w = child.getMeasuredWidth();
				int h = child.getMeasuredHeight();
				child.layout(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint point = fromPixels(event.getX(), event.getY());
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).onTap(point, this)) {
					break;
				}
			}
		}
		return true;
	}

	/**
	 * Where a child of the map goes: with a point, its bottom centre on that point (the stand-in
	 * lays every such child out as BOTTOM_CENTER); without one, as in a FrameLayout.
	 */
	public static class LayoutParams extends FrameLayout.LayoutParams {
		public static final int BOTTOM_CENTER = 81;

		public GeoPoint point;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
		}
	}
}
