/*
 * Robolectric tests for the server-backed parts of MainActivity's tabs: the update check, the Near
 * tab, the Search tab, and device registration from WelcomeActivity. A server from
 * StandInServer.start() answers each test's requests. Each test builds real activities, waits for
 * their asynchronous replies with Screens.await, and reads rows back with the Screens helpers. It
 * then checks the intent that the next click starts. A shadowed Geocoder resolves every location
 * to one address line, so the Near tab's address text is known in advance, and tests that change
 * server data or network state put it back in a finally block.
 */
package vietnam.unicom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vietnam.unicom.Screens.await;
import static vietnam.unicom.Screens.groups;
import static vietnam.unicom.Screens.nextStarted;
import static vietnam.unicom.Screens.row;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.StandInServer;
import vietnam.unicom.Network;

/**
 * The Config installs StreetGeocoder as Geocoder's shadow for every test in the class, so any
 * reverse geocoding the app does gets the same address without a network.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServerTabsTest.StreetGeocoder.class)
public class ServerTabsTest {
	/** The device's geocoder: every fix lies in one street. */
	@Implements(Geocoder.class)
	public static class StreetGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			Address address = new Address(Locale.US);
			address.setAddressLine(0, "12 Hang Bac Street");
			return Arrays.asList(address);
		}
	}

	/**
	 * Handle to the running server, used to change its data (the client version) and to read the
	 * devices it has recorded.
	 */
	private StandInServer server;

	@Before
	public void startServer() {
		// Started before every test so each screen's requests get replies; the handle is kept for
		// data changes and checks.
		server = StandInServer.start();
	}

	/**
	 * setup() runs the full activity lifecycle before the TabHost switches to the given index;
	 * callers cast getCurrentActivity() to that tab's screen (0 index, 1 Near, 2 Search in the
	 * tests below).
	 */
	private MainActivity mainOnTab(int tab) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getTabHost().setCurrentTab(tab);
		return main;
	}

	@Test
	public void versionCheckAsksOnlyForANewerVersionAndInstallsIt() {
		IndexActivity index = (IndexActivity) mainOnTab(0).getCurrentActivity();
		// Waiting for the index data gives the startup requests time to reply; at the server's
		// default version no update dialog may have appeared.
		await(() -> index.dataList != null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// 1.10 is newer than the default 1.0, so a fresh MainActivity should offer the update; the
		// finally block restores 1.0 even if an assertion fails.
		server.data().setClientVersion("1.10");
		try {
			Robolectric.buildActivity(MainActivity.class).setup();
			await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// A one-element array lets the lambda store the polled intent, because a lambda may
			// only capture effectively final locals.
			Intent[] started = new Intent[1];
			await(() -> (started[0] = nextStarted()) != null);
			Intent install = started[0];
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The data URI must point at a non-empty local file, so the package was written before
			// the install intent went out.
			assertTrue(new File(install.getData().getPath()).length() > 0);
		} finally {
			server.data().setClientVersion("1.0");
		}
	}

	@Test
	public void nearTabGroupsCategoriesShowsTheAddressAndOpensAList() {
		MainActivity main = mainOnTab(1);
		NearActivity near = (NearActivity) main.getCurrentActivity();
		LinearLayout list = (LinearLayout) near.findViewById(R.id.nearView);
		// Categories arrive asynchronously, so the rows are read only after the first group has
		// been added.
		await(() -> list.getChildCount() > 0);
		// groups flattens each group header and its rows into the form "Header: a, b; Header: c".
		assertEquals("Food and Drink: Restaurants, Cafes, Bars; Stay and Shop: Hotels, Shopping", groups(list));

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(21.03);
		fix.setLongitude(105.85);
		fix.setTime(System.currentTimeMillis());
		// Both wall-clock and elapsed-realtime timestamps are set so the fix is complete and
		// current when delivered.
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// Delivers the fix to the screen's registered location listeners, which should lead to the
		// geocoded address in near_maps.
		shadowOf((LocationManager) near.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		TextView address = (TextView) near.findViewById(R.id.near_maps);
		await(() -> "12 Hang Bac Street".contentEquals(address.getText()));

		// The click re-enters MainActivity on tab 1 with the category's condition and the fix's
		// coordinates as strings.
		row(list, "Bars").performClick();
		Intent intent = nextStarted();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("NearListActivity", intent.getStringExtra("obj"));
		assertEquals(1, intent.getIntExtra("tagIndx", 0));
		assertEquals("type=3", intent.getStringExtra("stcondition"));
		assertEquals("21.03", intent.getStringExtra("latitude"));
		assertEquals("105.85", intent.getStringExtra("longitude"));
	}

	@Test
	public void searchTabOpensTheListForACategoryOrATypedWord() {
		MainActivity main = mainOnTab(2);
		SearchActivity search = (SearchActivity) main.getCurrentActivity();
		LinearLayout list = (LinearLayout) search.findViewById(R.id.main_search);
		await(() -> list.getChildCount() > 0);
		assertEquals("Districts: Hoan Kiem, Ba Dinh, Tay Ho; Eat and Drink: Vietnamese food, Coffee and tea, Nightlife;"
				+ " Stay and Shop: Hotels, Markets and shops", groups(list));

		// A district row opens BusinessListActivity inside tab 2 with that district's condition.
		row(list, "Ba Dinh").performClick();
		Intent intent = nextStarted();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("BusinessListActivity", intent.getStringExtra("obj"));
		assertEquals(2, intent.getIntExtra("tagIndx", 0));
		assertEquals("district=2", intent.getStringExtra("stcondition"));

		View button = search.findViewById(R.id.search_btn);
		press(button);
		// With the input empty, pressing search must start nothing.
		assertNull(nextStarted());

		((EditText) search.findViewById(R.id.search_input)).setText("Pho");
		// With a word typed, BusinessListActivity is started directly rather than through
		// MainActivity, with the word and an empty condition.
		press(button);
		intent = nextStarted();
		assertEquals(BusinessListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Pho", intent.getStringExtra("nameoraddress"));
		assertEquals("", intent.getStringExtra("stcondition"));
	}

	/**
	 * Sends ACTION_DOWN then ACTION_UP at (0,0), both at time 0, so the button receives a complete
	 * touch gesture.
	 */
	private static void press(View button) {
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void welcomeRegistersTheDeviceWithTheServer() {
		Context app = RuntimeEnvironment.getApplication();
		// Fixed device id that the registration must carry; it is looked for in the server's
		// device list at the end.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		// The count taken before lets the wait below detect the new entry no matter what was
		// registered earlier.
		int registered = server.devices().size();
		// down makes requests fail and counts them in refused; undo() restores normal behaviour in
		// the finally block.
		Network network = new Network();
		try {
			// With no network the device is not kept as registered, so the next start registers it
			// (off the main thread).
			network.down = true;
			Robolectric.buildActivity(WelcomeActivity.class).setup();
			// A refused request shows that the first start tried to register while the network was
			// down.
			await(() -> network.refused.get() > 0);
			network.down = false;
			Robolectric.buildActivity(WelcomeActivity.class).setup();
			await(() -> server.devices().size() > registered);
		} finally {
			network.undo();
		}
		// The newest entry is the one just registered; it must hold the device id, the app's
		// package name and its label.
		Map<String, String> device = server.devices().get(server.devices().size() - 1);
		assertEquals("356938035643809", device.get("device_idef"));
		assertEquals("vietnam.unicom.activity", device.get("device_url"));
		assertEquals(app.getString(R.string.app_name), device.get("softwarename"));
	}
}
