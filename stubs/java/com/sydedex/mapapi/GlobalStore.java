package com.sydedex.mapapi;

/**
 * Stand-in for the map SDK's GlobalStore (the map SDK can't be had here): only the running flag
 * that LoopRunnable reads. The stand-in map is always running.
 */
public class GlobalStore {
	private static boolean sIsRuning = true;

	public static boolean issIsRuning() {
		return sIsRuning;
	}
}
