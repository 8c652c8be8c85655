package com.sydedex.mapapi;

/**
 * Stand-in for the map SDK's MapController (the map SDK can't be had here): sets the centre and
 * zoom of its MapView.
 */
public class MapController {
	private MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.invalidate();
	}

	/**
	 * Zoom levels run from 1 (whole world) to 19; other values are clamped.
	 */
	public int setZoom(int zoom) {
		mapView.zoom = Math.max(1, Math.min(19, zoom));
		mapView.invalidate();
		return mapView.zoom;
	}
}
