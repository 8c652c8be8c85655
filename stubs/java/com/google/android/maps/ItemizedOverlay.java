package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ItemizedOverlay of Google's Maps add-on (com.google.android.maps can't be had
 * here): draws one marker per item and hands a tap on a marker to onTap(index). The marker's
 * bounds are offsets from the item's point, as in the add-on.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private Drawable marker;
	private List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.marker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * Reads the items again through size() and createItem(i).
	 */
	protected final void populate() {
		List<Item> read = new ArrayList<Item>();
		for (int i = 0; i < size(); i++) {
			read.add(createItem(i));
		}
		items = read;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		for (Item item : items) {
			Point p = mapView.toPixels(item.getPoint());
			canvas.save();
			canvas.translate(p.x, p.y);
			marker.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * The topmost item whose marker holds the tapped point gets onTap(index).
	 */
	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		Point tap = mapView.toPixels(point);
		for (int i = items.size() - 1; i >= 0; i--) {
			Point p = mapView.toPixels(items.get(i).getPoint());
			if (marker.getBounds().contains(tap.x - p.x, tap.y - p.y)) {
				onTap(i);
				return true;
			}
		}
		return false;
	}

	/**
	 * Called when the marker of item index is tapped.
	 */
	protected boolean onTap(int index) {
		return false;
	}
}
