package com.google.android.maps;

/**
 * Stand-in for GeoPoint of Google's Maps add-on (com.google.android.maps can't be had here): a
 * latitude and longitude in micro-degrees, e.g. 21028511 for 21.028511.
 */
public class GeoPoint {
	private int latE6;
	private int lngE6;

	public GeoPoint(int latE6, int lngE6) {
		this.latE6 = latE6;
		this.lngE6 = lngE6;
	}

	public int getLatitudeE6() {
		return latE6;
	}

	public int getLongitudeE6() {
		return lngE6;
	}
}
