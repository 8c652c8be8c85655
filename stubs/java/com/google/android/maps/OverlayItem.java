package com.google.android.maps;

/**
 * Stand-in for OverlayItem of Google's Maps add-on (com.google.android.maps can't be had here): a
 * point with a title and a snippet.
 */
public class OverlayItem {
	private GeoPoint point;
	private String title;
	private String snippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
