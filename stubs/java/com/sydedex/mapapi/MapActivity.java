package com.sydedex.mapapi;

import android.app.Activity;

/**
 * Stand-in for the map SDK's MapActivity (the map SDK can't be had here): a plain Activity.
 */
public class MapActivity extends Activity {
	public static final int MAP_MODE_VECTOR = 2;

	/**
	 * The stand-in draws one kind of map whatever the mode.
	 */
	public void setMapMode(int mapMode) {
	}
}
