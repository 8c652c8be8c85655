package com.sydedex.mapapi;

import android.app.Activity;

/**
 * Stand-in for the map SDK's MapActivity (the map SDK can't be had here): a plain Activity that
 * remembers the map mode it is given.
 */
public class MapActivity extends Activity {
	public static final int MAP_MODE_VECTOR = 2;

	private int mapMode = MAP_MODE_VECTOR;

	public void setMapMode(int mapMode) {
		this.mapMode = mapMode;
	}

	public int getMapMode() {
		return mapMode;
	}
}
