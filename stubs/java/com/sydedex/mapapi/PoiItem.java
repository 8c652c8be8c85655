package com.sydedex.mapapi;

/**
 * Stand-in for the map SDK's PoiItem (the map SDK can't be had here): a point with an id, a title
 * (the place's name) and a snippet (its address).
 */
public class PoiItem {
	private String poiId;
	private GeoPoint point;
	private String title;
	private String snippet;

	public PoiItem(String poiId, GeoPoint point, String title, String snippet) {
		this.poiId = poiId;
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public String getPoiId() {
		return poiId;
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
