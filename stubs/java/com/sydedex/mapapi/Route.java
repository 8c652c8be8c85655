package com.sydedex.mapapi;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the map SDK's Route (the map SDK can't be had here): no route service is asked; a
 * route is the straight line between its two points, whatever the route type.
 */
public class Route {
	private GeoPoint startPos;
	private GeoPoint targetPos;
	private int mode;

	/**
	 * The two ends of a route and the traffic mode, as the SDK takes them; the stand-in keeps no
	 * traffic mode.
	 */
	public static class FromAndTo {
		public GeoPoint mFrom;
		public GeoPoint mTo;

		public FromAndTo(GeoPoint from, GeoPoint to, int trafficMode) {
			this.mFrom = from;
			this.mTo = to;
		}
	}

	private Route(GeoPoint startPos, GeoPoint targetPos, int mode) {
		this.startPos = startPos;
		this.targetPos = targetPos;
		this.mode = mode;
	}

	/**
	 * Gives one route, the straight line from mFrom to mTo; an IOException when either end is
	 * missing, as the SDK does when no route is found.
	 */
	public static List<Route> calculateRoute(Context context, FromAndTo fromAndTo, int mode)
			throws IOException {
		if (fromAndTo == null || fromAndTo.mFrom == null || fromAndTo.mTo == null) {
			throw new IOException("no route");
		}
		List<Route> routes = new ArrayList<Route>();
		routes.add(new Route(fromAndTo.mFrom, fromAndTo.mTo, mode));
		return routes;
	}

	public GeoPoint getStartPos() {
		return startPos;
	}

	public GeoPoint getTargetPos() {
		return targetPos;
	}

	public int getMode() {
		return mode;
	}
}
