/*
 * Robolectric tests of app start-up that need no server: WelcomeActivity's delayed hand-off to
 * MainActivity and its push alarm, then MainActivity's tab bar, index entries, login tab and
 * opening on a chosen tab. The main looper's clock is advanced by hand, so the one-second delay is
 * checked exactly. Expected labels are read from the app's string arrays, so the checks follow
 * resource changes.
 */
package vietnam.unicom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vietnam.unicom.push.DpnStartService;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void welcomeSchedulesPushAndOpensMainAfterOneSecond() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Nothing is started right after setup; peek leaves the queue untouched for the check
		// after the delay.
		assertNull(shadowOf(welcome).peekNextStartedActivity());

		// Runs the tasks posted to the main looper within one second, which fires the delayed
		// start of MainActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		AlarmManager am = (AlarmManager) welcome.getSystemService(Context.ALARM_SERVICE);
		// The alarm's PendingIntent is unwrapped through its shadow to the saved Intent, which
		// must target DpnStartService.
		Intent alarm = shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(DpnStartService.class.getName(), alarm.getComponent().getClassName());
	}

	@Test
	public void mainShowsFiveTabsWithHomeEntriesAndLoginForm() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// typeArr holds the tab titles in tab order; each tab's custom view shows its title in
		// R.id.textview.
		String[] titles = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.typeArr);
		TabWidget tabs = main.getTabWidget();
		assertEquals(5, tabs.getTabCount());
		for (int i = 0; i < 5; i++) {
			TextView title = (TextView) tabs.getChildTabViewAt(i).findViewById(R.id.textview);
			assertEquals(titles[i], title.getText().toString());
		}

		IndexActivity index = (IndexActivity) main.getCurrentActivity();
		String[] entries = index.getResources().getStringArray(R.array.indexArr);
		// The ids are in the same order as indexArr's strings, so entry i must be visible and show
		// string i.
		int[] ids = { R.id.indexlink_topInPage, R.id.indexlink_publicsquare, R.id.indexlink_bbs,
				R.id.indexlink_line, R.id.indexlink_publicstore, R.id.indexlink_notice, R.id.indexlink_buymore };
		for (int i = 0; i < ids.length; i++) {
			TextView entry = (TextView) index.findViewById(ids[i]);
			assertEquals(View.VISIBLE, entry.getVisibility());
			assertEquals(entries[i], entry.getText().toString());
		}

		// Tab 3 must host a MainLoginActivity that stays open and shows the email field.
		main.getTabHost().setCurrentTab(3);
		assertTrue(main.getCurrentActivity() instanceof MainLoginActivity);
		assertFalse(main.getCurrentActivity().isFinishing());
		View form = main.getCurrentActivity().findViewById(R.id.more_login_email_edit);
		assertEquals(View.VISIBLE, form.getVisibility());

		// opened on a chosen tab, that tab's screen gets the extras and the reload flag
		Intent more = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("obj", "MoreActivity").putExtra("tagIndx", 4);
		// An intent with obj and tagIndx makes MainActivity open that screen on that tab and pass
		// it fromreload set to "true".
		main = Robolectric.buildActivity(MainActivity.class, more).setup().get();
		assertTrue(main.getCurrentActivity() instanceof MoreActivity);
		assertEquals("true", main.getCurrentActivity().getIntent().getStringExtra("fromreload"));
	}
}
