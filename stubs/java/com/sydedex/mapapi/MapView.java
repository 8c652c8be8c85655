package com.sydedex.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the map SDK's MapView (the map SDK can't be had here): a plain view with no map
 * tiles. It draws its PoiOverlay and RouteOverlay items on a flat background (longitude and
 * latitude scaled alike, 256 pixels for the whole world at zoom 0) and shows one popup at its
 * top.
 */
public class MapView extends FrameLayout {
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 12;
	private final List<Object> overlays = new ArrayList<Object>();
	private final MapController controller = new MapController(this);
	private View popup;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(0xFFE8EFD8);
	}

	/**
	 * The stand-in has no zoom buttons.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public MapController getController() {
		return controller;
	}

	/**
	 * The PoiOverlay and RouteOverlay items drawn on the map, in order.
	 */
	public List<Object> getOverlays() {
		return overlays;
	}

	/**
	 * Replaces the popup shown at the top of the map; null removes it.
	 */
	void setPopup(View view) {
		if (popup != null) {
			removeView(popup);
		}
		popup = view;
		if (view != null) {
			addView(view, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
		}
	}

	private double pixelsPerE6() {
		return 256.0 * (1 << zoom) / 360e6;
	}

	Point toPixels(GeoPoint p) {
		double s = pixelsPerE6();
		return new Point(
				(int) (getWidth() / 2 + (p.getLongitudeE6() - center.getLongitudeE6()) * s),
				(int) (getHeight() / 2 - (p.getLatitudeE6() - center.getLatitudeE6()) * s));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Object overlay : overlays) {
			if (overlay instanceof RouteOverlay) {
				((RouteOverlay) overlay).draw(canvas, this);
			} else if (overlay instanceof PoiOverlay) {
				((PoiOverlay) overlay).draw(canvas, this);
			}
		}
	}
}
