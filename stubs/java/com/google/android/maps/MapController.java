package com.google.android.maps;

/**
 * Stand-in for MapController of Google's Maps add-on (com.google.android.maps can't be had here):
 * sets the centre and zoom of its MapView.
 */
public class MapController {
	private MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.requestLayout();
		mapView.invalidate();
	}

	/**
	 * Zoom levels run from 1 (whole world) to 21; other values are clamped.
	 */
	public int setZoom(int zoom) {
		mapView.zoom = Math.max(1, Math.min(21, zoom));
		mapView.requestLayout();
		mapView.invalidate();
		return mapView.zoom;
	}
}
