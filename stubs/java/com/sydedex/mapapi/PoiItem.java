package com.sydedex.mapapi;

/**
 * Stand-in for the map SDK's PoiItem (the map SDK can't be had here): a point with a title (the
 * place's name) and a snippet (its address); the id is not kept.
 */
public class PoiItem {
	private GeoPoint point;
	private String title;
	private String snippet;

	public PoiItem(String poiId, GeoPoint point, String title, String snippet) {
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
