/*
 * Follows push notices from device registration to the screens they open. The welcome screen
 * registers the device id and schedules the alarm, a boot broadcast schedules it again after the
 * test cancels it, and runScheduledService fires that alarm and runs DpnStartService until it
 * stops itself. The service posts one notification per notice; open takes one, shows its details
 * screen and presses the button that starts the store or line screen. A second service run must
 * add no notification, so each notice is shown only once.
 */
package vietnam.unicom.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static vietnam.unicom.Screens.await;
import static vietnam.unicom.Screens.nextStarted;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.server.StandInServer;
import vietnam.unicom.push.DpnStartService;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() {
		StandInServer.start();
	}

	/** Fires the scheduled alarm and runs the service it starts until the service stops itself. */
	private void runScheduledService() throws Exception {
		// Needs an alarm already scheduled; it sends that alarm's PendingIntent and builds the
		// service from the intent the send recorded.
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		PendingIntent alarm = shadowOf(am).peekNextScheduledAlarm().operation;
		alarm.send();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(DpnStartService.class.getName(), started.getComponent().getClassName());
		ServiceController<DpnStartService> service = Robolectric.buildService(DpnStartService.class, started);
		// Flags 0 and start id 1, as for a first start.
		service.create().startCommand(0, 1);
		// The service finishes its work before calling stopSelf, so its notifications exist once
		// this wait ends.
		await(() -> shadowOf(service.get()).isStoppedBySelf());
	}

	private static Notification titled(List<Notification> notifications, String title) {
		for (Notification n : notifications) {
			// The first notification whose title extra matches is returned; if none matches, the
			// AssertionError names the missing title.
			if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
				return n;
			}
		}
		throw new AssertionError("no notification " + title);
	}

	/** Opens the notice from its notification and presses its button: the screen that opens. */
	private static Intent open(Notification notification, String message) {
		// The content intent's saved intent is the one the notification would start, so building
		// the details screen from it stands in for tapping the notification.
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		NotificationDetailsActivity details = Robolectric.buildActivity(NotificationDetailsActivity.class, intent)
				.setup().get();
		assertEquals(message, ((TextView) details.findViewById(R.id.ndpDetail)).getText().toString());
		details.findViewById(R.id.enter_detail).performClick();
		return nextStarted();
	}

	@Test
	public void noticesForThisDeviceBecomeNotificationsOnceAndOpenTheirStoreOrLine() throws Exception {
		// Set before the welcome screen registers the device, since the notices are for this
		// device.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("490154203237518");
		// registers the device with the server and schedules the service
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// a screen that talks to the server opens the app's shared connection
		IndexActivity index = (IndexActivity) Robolectric.buildActivity(MainActivity.class).setup().get()
				.getCurrentActivity();
		// A loaded index list shows the shared connection is open before the service runs.
		await(() -> index.dataList != null);
		// after a reboot the receiver schedules the service again
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// A PendingIntent for the same service and request code 0 matches the welcome screen's
		// alarm, and the null peek proves it was removed.
		am.cancel(PendingIntent.getService(app, 0, new Intent(app, DpnStartService.class), 0));
		assertNull(shadowOf(am).peekNextScheduledAlarm());
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Running the main looper delivers the boot broadcast, which must schedule the alarm again
		// for the run below.
		shadowOf(Looper.getMainLooper()).idle();

		runScheduledService();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		// Two notices, so two notifications.
		assertEquals(2, shown.size());

		Intent store = open(titled(shown, "New on the lake"), "Lakeside Egg Coffee now opens at seven.");
		assertEquals(DetailActivity.class.getName(), store.getComponent().getClassName());
		assertEquals("2", store.getStringExtra("idobject"));
		assertEquals("1", store.getStringExtra("idobjtype"));
		// The array holds the object id and then the type, "2,1", matching the two extras above.
		assertArrayEquals(new String[] { "2,1" }, store.getStringArrayExtra("dataArray"));

		Intent line = open(titled(shown, "A walk through the Old Quarter"),
				"Our new trip line takes you through the Old Quarter.");
		assertEquals(LineDetailTabActivity.class.getName(), line.getComponent().getClassName());
		assertEquals("1", line.getStringExtra("idtravalline"));

		runScheduledService();
		// The same two notices on a second run add nothing.
		assertEquals(2, shadowOf(nm).getAllNotifications().size());
	}
}
