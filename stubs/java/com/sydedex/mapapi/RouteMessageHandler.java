package com.sydedex.mapapi;

/**
 * Stand-in for the map SDK's RouteMessageHandler (the map SDK can't be had here): what a
 * RouteOverlay reports to the screen that registered with it.
 */
public interface RouteMessageHandler {
	void onDrag(MapView mapView, RouteOverlay overlay, int arrayIndex, GeoPoint newGeoPoint);

	void onDragBegin(MapView mapView, RouteOverlay overlay, int arrayIndex, GeoPoint newGeoPoint);

	void onDragEnd(MapView mapView, RouteOverlay overlay, int arrayIndex, GeoPoint newGeoPoint);

	boolean onRouteEvent(MapView mapView, RouteOverlay overlay, int eventType, int eventParam);
}
