/*
 * Drives the trip line screens under Robolectric, with the server started before each test and the
 * expected names, prices, days and phone number coming from its data. The list test checks that
 * the first page holds 10 rows, that a second page is fetched once even though the list rests at
 * its end twice, and that row 1 starts LineDetailTabActivity with four extras. halongBay builds
 * the detail screen from those same four extras, so the detail, share and call tests open the line
 * exactly as the list does. Tab 0 is the intro, tab 1 the day-by-day pages and tab 2 the booking
 * notes.
 */
package vietnam.unicom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static vietnam.unicom.Screens.await;
import static vietnam.unicom.Screens.nextStarted;
import static vietnam.unicom.Screens.scrollToEnd;
import static vietnam.unicom.Screens.scrollToEndTwice;
import static vietnam.unicom.Screens.tap;
import static vietnam.unicom.Screens.text;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LineTest {
	/**
	 * Kept so the call test can read the records the server collects; the other tests only need
	 * the server running.
	 */
	private StandInServer server;

	@Before
	public void startServer() {
		server = StandInServer.start();
	}

	/** The Halong Bay line's pages, as the line list opens them; the intro tab has loaded. */
	private static LineDetailTabActivity halongBay() {
		// These four extras are the ones the list test asserts the list sends for row 1, so the
		// screen starts in the same state.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LineDetailTabActivity.class)
				.putExtra("idtravalline", "2").putExtra("smlinedays", "3").putExtra("sttravalline", "Halong Bay cruise")
				.putExtra("stsignpath1", "http://127.0.0.1:18080/img/line/2_mi.png");
		LineDetailTabActivity line = Robolectric.buildActivity(LineDetailTabActivity.class, intent).setup().get();
		// The intro tab's feature text filling in marks the end of its load; the callers read tab
		// 0 or press its buttons right after this returns.
		await(() -> text(line.getCurrentActivity(), R.id.stlinefeatury).length() > 0);
		return line;
	}

	@Test
	public void lineListPagesAndOpensALine() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("obj", "LineActivity").putExtra("tagIndx", 0).putExtra("title", "Trip lines");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		ListView list = (ListView) main.getCurrentActivity().findViewById(R.id.line_list_id);
		await(() -> list.getAdapter() != null);
		// The loading footer counts in the adapter, so it is subtracted: 11 adapter items minus 1
		// footer leaves 10 rows.
		assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());
		// Position 1 is the second row, the Halong Bay line with id 2.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Halong Bay cruise", text(row, R.id.name));
		assertEquals("3", text(row, R.id.dayNum));
		assertEquals("4,500,000 VND", text(row, R.id.price));

		// at rest at the end again before the reply: still one request, for page 2
		scrollToEndTwice(list);
		// Page 2 adds one row, 10 + 1 = 11, so the request was made and answered exactly once.
		await(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 11);
		assertEquals("Hue imperial city", text(list.getAdapter().getView(10, null, list), R.id.name));
		assertEquals(1, list.getFooterViewsCount());
		// Position 11 is the footer, and tapping it must start no screen.
		tap(list, 11);
		assertNull(nextStarted());
		scrollToEnd(list);
		await(() -> list.getFooterViewsCount() == 0);
		// With the footer gone, getCount is the 11 data rows alone.
		assertEquals(11, list.getCount());

		list.performItemClick(null, 1, 0);
		Intent started = nextStarted();
		assertEquals(LineDetailTabActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("2", started.getStringExtra("idtravalline"));
		assertEquals("3", started.getStringExtra("smlinedays"));
		assertEquals("Halong Bay cruise", started.getStringExtra("sttravalline"));
		assertEquals("http://127.0.0.1:18080/img/line/2_mi.png", started.getStringExtra("stsignpath1"));
	}

	@Test
	public void lineDetailShowsIntroDayByDayAndBooking() {
		LineDetailTabActivity line = halongBay();
		assertEquals("Halong Bay cruise", text(line, R.id.tripname));
		assertEquals("Cabin, meals, kayaks and the bus from Hanoi.", text(line.getCurrentActivity(), R.id.stfeeinclude));

		// Tab 1 shows one day at a time, and the line has 3 days as smlinedays says.
		line.getTabHost().setCurrentTab(1);
		View days = line.getCurrentActivity().getWindow().getDecorView();
		// endsWith is used because the day label may carry text before "Day N".
		await(() -> text(days, R.id.iddays).endsWith("Day 1"));
		assertEquals("Bus to Halong, board the junk, lunch among the islands.", text(days, R.id.starranintroduce));
		// On the first day the left arrow is the gray one; on day 3 the right one turns gray, and
		// day 2 shows both live.
		assertEquals("left gray, right", arrows(days));
		days.findViewById(R.id.right).performClick();
		await(() -> text(days, R.id.iddays).endsWith("Day 2"));
		assertEquals("left, right", arrows(days));
		days.findViewById(R.id.right).performClick();
		await(() -> text(days, R.id.iddays).endsWith("Day 3"));
		assertEquals("Tai chi on deck, brunch and the bus back to Hanoi.", text(days, R.id.starranintroduce));
		assertEquals("left, right gray", arrows(days));
		days.findViewById(R.id.left).performClick();
		await(() -> text(days, R.id.iddays).endsWith("Day 2"));

		// Tab 2 loads its own text, so the test waits for the sign-up notes before reading them.
		line.getTabHost().setCurrentTab(2);
		View booking = line.getCurrentActivity().getWindow().getDecorView();
		await(() -> text(booking, R.id.stsign).length() > 0);
		assertEquals("Book a week ahead with your passport number.", text(booking, R.id.stsign));
		assertEquals("Cruises stop in storms.", text(booking, R.id.stimportantnotice));
	}

	/** The day arrows shown, e.g. "left gray, right". */
	private static String arrows(View page) {
		// Each side yields the name of whichever of its two views is visible, so day 1 gives "left
		// gray, right"; a side with neither view visible adds nothing before or after the comma.
		return (page.findViewById(R.id.left).getVisibility() == View.VISIBLE ? "left" : "")
				+ (page.findViewById(R.id.leftGray).getVisibility() == View.VISIBLE ? "left gray" : "") + ", "
				+ (page.findViewById(R.id.right).getVisibility() == View.VISIBLE ? "right" : "")
				+ (page.findViewById(R.id.rightGray).getVisibility() == View.VISIBLE ? "right gray" : "");
	}

	@Test
	public void shareMenuSendsTheRecommendationToTheChosenApp() {
		// Two apps take shared text, yet the menu below lists only one of them, Email.
		share("com.android.email", "com.android.email.activity.MessageCompose", "Email");
		share("com.example.notes", "com.example.notes.NoteEditor", "Notes");
		LineDetailTabActivity line = halongBay();
		line.getCurrentActivity().findViewById(R.id.share).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListView apps = (ListView) menu.findViewById(R.id.listviewid);
		assertEquals(1, apps.getAdapter().getCount());
		assertEquals("Email", text(apps.getAdapter().getView(0, null, apps), R.id.txt));

		apps.performItemClick(null, 0, 0);
		// A one-element array lets the lambda store the intent it found, since a lambda cannot
		// assign a local variable.
		Intent[] sent = new Intent[1];
		await(() -> (sent[0] = nextStarted()) != null);
		assertEquals(Intent.ACTION_SEND, sent[0].getAction());
		assertEquals("com.android.email", sent[0].getPackage());
		assertEquals("text/plain", sent[0].getType());
		assertEquals("Try City Guide", sent[0].getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Find places to eat, stay and shop in Hanoi with City Guide.", sent[0].getStringExtra(Intent.EXTRA_TEXT));
	}

	/** An installed app that takes shared text. */
	private static void share(String packageName, String activityName, String label) {
		// Builds the entry the shadow package manager returns for a text/plain ACTION_SEND query,
		// with the package name set on both the activity and its application info.
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = packageName;
		app.activityInfo.name = activityName;
		app.activityInfo.applicationInfo = new ApplicationInfo();
		app.activityInfo.applicationInfo.packageName = packageName;
		app.nonLocalizedLabel = label;
		Intent send = new Intent(Intent.ACTION_SEND).addCategory(Intent.CATEGORY_DEFAULT).setType("text/plain");
		// Registered per intent, so only a query matching this action, category and type gets this
		// app back.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, app);
	}

	@Test
	public void callFromEachTabLogsTheLineAndDials() {
		LineDetailTabActivity line = halongBay();
		// The loop reads this same list again and waits for it to grow, so it has to show records
		// as the server adds them.
		List<Map<String, String>> calls = server.data().section("phonecall");
		for (int tab = 0; tab < 3; tab++) {
			line.getTabHost().setCurrentTab(tab);
			View page = line.getCurrentActivity().getWindow().getDecorView();
			// The page sets its call listener only after loading; clicking before that would do
			// nothing.
			await(() -> page.findViewById(R.id.phonenum).hasOnClickListeners());
			// The count before the call, so the new record is the one at this index.
			int logged = calls.size();
			page.findViewById(R.id.phonenum).performClick();
			// Pressing the dialog's positive button is what starts the dial and the log request.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Intent[] dial = new Intent[1];
			await(() -> (dial[0] = nextStarted()) != null);
			assertEquals(Intent.ACTION_CALL, dial[0].getAction());
			assertEquals("tel:024-3826-2222", dial[0].getDataString());
			// The log entry arrives on its own, so the test waits for exactly one more record.
			await(() -> calls.size() == logged + 1);
			Map<String, String> call = calls.get(logged);
			assertEquals("5", call.get("idobjtype"));
			// The object id is the line id "2" passed to halongBay.
			assertEquals("2", call.get("idobject"));
			assertEquals("024-3826-2222", call.get("telnum"));
		}
	}
}
