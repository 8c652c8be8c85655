package com.sydedex.mapapi;

import android.content.Context;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the map SDK's MyLocationOverlay (the map SDK can't be had here): keeps the last
 * location it is told, and runs the first-fix tasks on their own threads once there is one.
 */
public class MyLocationOverlay {
	private Context context;
	private MapView mapView;
	private Location lastFix;
	private final List<Runnable> firstFixTasks = new ArrayList<Runnable>();

	public MyLocationOverlay(Context context, MapView mapView) {
		this.context = context;
		this.mapView = mapView;
	}

	/**
	 * Runs the task at once when a location is known and returns true; otherwise keeps it for the
	 * first location and returns false.
	 */
	public boolean runOnFirstFix(Runnable runnable) {
		if (lastFix != null) {
			new Thread(runnable).start();
			return true;
		}
		firstFixTasks.add(runnable);
		return false;
	}

	public void onLocationChanged(Location location) {
		lastFix = location;
		for (Runnable runnable : firstFixTasks) {
			new Thread(runnable).start();
		}
		firstFixTasks.clear();
	}
}
