package vietnam.unicom;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import vietnam.unicom.activity.R;

/**
 * What the screen tests share: replies come on MINA's threads and are posted to the main looper,
 * so a test idles the looper until the screen shows what it waits for.
 */
public class Screens {
	public static void await(BooleanSupplier shown) {
		// 15000 ms of real time before the test fails.
		long end = System.currentTimeMillis() + 15000;
		while (!shown.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("the screen did not show it in time");
			}
			try {
				// Sleeping gives MINA's threads time to post their replies.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			// Runs whatever was posted before the next check.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits, running nothing, until a reply has come to the main looper. */
	public static void awaitReply() throws InterruptedException {
		// At most 750 × 20 ms = 15 s. Returns as soon as something is queued, without running it,
		// and returns silently when time runs out.
		for (int i = 0; i < 750 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(20);
		}
	}

	/** Runs for a second whatever comes to the main looper, such as a reply to a request asked twice. */
	public static void settle() throws InterruptedException {
		// 50 × 20 ms = 1 s, idling after each sleep.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The group headings and the rows under them, as "heading: row, row". */
	public static String groups(LinearLayout list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View group = list.getChildAt(i);
			TextView heading = (TextView) group.findViewById(R.id.top_typeb_name_id);
			// Children without a heading are skipped.
			if (heading == null) {
				continue;
			}
			s.append(s.length() > 0 ? "; " : "").append(heading.getText()).append(":");
			LinearLayout rows = (LinearLayout) group;
			// Child 0 is the heading, so rows start at 1. For example: "Food: Pho, Bun; Drinks:
			// Tea".
			for (int r = 1; r < rows.getChildCount(); r++) {
				s.append(r > 1 ? ", " : " ").append(((TextView) rows.getChildAt(r).findViewById(R.id.name)).getText());
			}
		}
		return s.toString();
	}

	/** The row of a grouped page (as groups() reads it) that shows name. */
	public static View row(LinearLayout list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			LinearLayout group = (LinearLayout) list.getChildAt(i);
			for (int r = 1; r < group.getChildCount(); r++) {
				TextView text = (TextView) group.getChildAt(r).findViewById(R.id.name);
				// contentEquals, because getText returns a CharSequence, not always a String.
				if (text != null && name.contentEquals(text.getText())) {
					return group.getChildAt(r);
				}
			}
		}
		throw new AssertionError("no row " + name);
	}

	/**
	 * Scrolls a list to its last row and lets it come to rest, as a finger would: the list's
	 * scroll listener hears the idle state with the last row in view.
	 */
	public static void scrollToEnd(ListView list) {
		// The listener field must be set, or this fails. It is called directly with the idle
		// state, as a list at rest would.
		show(list, list.getCount() - 1);
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/**
	 * Comes to rest at the list's end twice, as a finger that settles there again before the next
	 * page's reply has come: nothing is idled between the two.
	 */
	public static void scrollToEndTwice(ListView list) {
		scrollToEnd(list);
		// Told again with no idle in between, so a reply to the first can't arrive before the
		// second.
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** A finger's tap on the list's row at position (a footer too), and what the list does on it. */
	public static void tap(ListView list, int position) {
		// A 50 ms hold is well under a long press.
		touch(list, position, 50);
	}

	/** A finger held on the list's row at position until it counts as a long press. */
	public static void press(ListView list, int position) {
		// A 1000 ms hold, long enough to count as a long press.
		touch(list, position, 1000);
	}

	/** Moves the list as a finger would (a footer can't be selected) until position is in view. */
	private static void show(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		// Half a list height per step, for at most getCount steps, each step idled so the rows lay
		// out.
		for (int i = 0; i < list.getCount() && list.getLastVisiblePosition() < position; i++) {
			list.scrollListBy(list.getHeight() / 2);
			shadowOf(Looper.getMainLooper()).idle();
		}
		for (int i = 0; i < list.getCount() && list.getFirstVisiblePosition() > position; i++) {
			list.scrollListBy(-list.getHeight() / 2);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void touch(ListView list, int position, long held) {
		show(list, position);
		// Child indexes count from the first visible row, not from the adapter's start.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// The row's own corner, not a view in it that takes taps of its own.
		float x = row.getLeft() + 1;
		float y = row.getTop() + 1;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Looper time, so the long-press check posted on the down can fire within held.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(held));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		// One more second lets the click or the screen it starts run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The next activity any screen started, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The text of a TextView in a view. */
	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The text of a TextView on a screen. */
	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The text of a TextView in a list's row at position, as its adapter makes the row. */
	public static String text(ListView list, int position, int id) {
		// A fresh row with no recycled view, so nothing shown on screen is touched.
		return text(list.getAdapter().getView(position, null, list), id);
	}
}
