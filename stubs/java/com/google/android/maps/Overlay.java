package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Stand-in for Overlay of Google's Maps add-on (com.google.android.maps can't be had here):
 * something drawn on a MapView that may take a tap on the map.
 */
public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/**
	 * A tap on the map at point; true when this overlay took it.
	 */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
