/*
 * Makes the map overlay run first-fix tasks itself. A task added before any location is queued and
 * started once a location arrives, and one added after a fix starts at once. Each task runs on its
 * own new thread.
 */
package vietnam.unicom.sydedex;

import android.content.Context;
import android.location.Location;

import com.sydedex.mapapi.MapView;
import com.sydedex.mapapi.MyLocationOverlay;

import java.util.Iterator;
import java.util.LinkedList;

public class MyLocationOverlayProxy extends MyLocationOverlay {
	private Location mLocation;
	private final LinkedList<Runnable> mRunOnFirstFix = new LinkedList<Runnable>();

	public MyLocationOverlayProxy(Context context, MapView mapView) {
		super(context, mapView);
	}

	@Override
	public boolean runOnFirstFix(Runnable runnable) {
		// Returns true when the task starts now, false when it waits for the first location.
		if (null != mLocation) {
			new Thread(runnable).start();
			return true;
		} else {
			mRunOnFirstFix.addLast(runnable);
			return false;
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		this.mLocation = location;
		for (Iterator<Runnable> i = mRunOnFirstFix.iterator(); i.hasNext();) {
			new Thread(i.next()).start();
		}
		// Queued tasks run once; later location updates start nothing more.
		mRunOnFirstFix.clear();
		// The base overlay still receives every location after the queued tasks start.
		super.onLocationChanged(location);
	}
}
