package com.sydedex.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.List;

/**
 * Stand-in for the map SDK's PoiOverlay (the map SDK can't be had here): draws the marker at each
 * point and shows a point's popup at the top of the map. Subclasses give the popup's view.
 */
public class PoiOverlay {
	private Drawable marker;
	private List<PoiItem> items;
	private MapView mapView;

	/**
	 * The marker's bounds must be set; its bottom centre is drawn on the point.
	 */
	public PoiOverlay(Drawable marker, List<PoiItem> items) {
		this.marker = marker;
		this.items = items;
	}

	public void addToMap(MapView mapView) {
		this.mapView = mapView;
		mapView.getOverlays().add(this);
		mapView.invalidate();
	}

	/**
	 * Shows the popup of the item at index; false when there is no such item or no map yet.
	 */
	public boolean showPopupWindow(int index) {
		if (mapView == null || index < 0 || index >= items.size()) {
			return false;
		}
		mapView.setPopup(getPopupView(items.get(index)));
		return true;
	}

	/**
	 * The popup shown for an item; null shows none.
	 */
	protected View getPopupView(PoiItem item) {
		return null;
	}

	void draw(Canvas canvas, MapView mapView) {
		for (PoiItem item : items) {
			Point p = mapView.toPixels(item.getPoint());
			canvas.save();
			canvas.translate(p.x - marker.getBounds().width() / 2, p.y - marker.getBounds().height());
			marker.draw(canvas);
			canvas.restore();
		}
	}
}
