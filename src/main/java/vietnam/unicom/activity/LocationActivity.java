/*
 * Tracks the device's position: at creation it takes each enabled provider's last known fix and
 * then asks that provider for further fixes. Every fix, stored or new, goes through
 * onLocationChanged, which writes the coordinates at once and looks up the street address on its
 * own thread. The values are public statics, so they outlive the activity. Updates stop in
 * onDestroy.
 */
package vietnam.unicom.activity;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.io.IOException;
import java.util.List;

/**
 * Follows the device's location; the last fix and its street address are kept for every screen.
 */
public class LocationActivity extends Activity implements LocationListener {
	/**
	 * Stays 0 until the first fix is taken.
	 */
	public static double myLat = 0;
	public static double myLng = 0;
	/**
	 * null until a lookup finds an address; a failed lookup leaves the previous address, so it can
	 * lag behind myLat and myLng.
	 */
	public static String myAddress = null;

	private LocationManager locationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		for (String provider : locationManager.getProviders(true)) {
			Location last = locationManager.getLastKnownLocation(provider);
			if (last != null) {
				onLocationChanged(last);
			}
			// At most one update a minute (60 * 1000 ms), and only after a move of 100 m.
			locationManager.requestLocationUpdates(provider, 60 * 1000, 100, this);
		}
	}

	@Override
	protected void onDestroy() {
		// Without this the manager keeps calling this listener after the activity is gone.
		locationManager.removeUpdates(this);
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(final Location location) {
		myLat = location.getLatitude();
		myLng = location.getLongitude();
		// 地址解析会访问网络，放到线程中
		new Thread() {
			@Override
			public void run() {
				try {
					// Asks for one result only; its first address line becomes myAddress.
					List<Address> list = new Geocoder(LocationActivity.this).getFromLocation(
							location.getLatitude(), location.getLongitude(), 1);
					if (list != null && list.size() > 0) {
						myAddress = list.get(0).getAddressLine(0);
					}
				} catch (IOException e) {
				}
			}
		}.start();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
