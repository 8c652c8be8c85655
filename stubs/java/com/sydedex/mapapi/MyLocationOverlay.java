package com.sydedex.mapapi;

import android.content.Context;
import android.location.Location;

/**
 * Stand-in for the map SDK's MyLocationOverlay (the map SDK can't be had here): the app's
 * MyLocationOverlayProxy keeps the location and runs the first-fix tasks itself, so this only
 * gives it the methods to override.
 */
public class MyLocationOverlay {
	public MyLocationOverlay(Context context, MapView mapView) {
	}

	public boolean runOnFirstFix(Runnable runnable) {
		return false;
	}

	public void onLocationChanged(Location location) {
	}
}
