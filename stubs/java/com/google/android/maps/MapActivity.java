package com.google.android.maps;

import android.app.Activity;

/**
 * Stand-in for MapActivity of Google's Maps add-on (com.google.android.maps can't be had here): a
 * plain Activity; subclasses say whether they show a route.
 */
public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
