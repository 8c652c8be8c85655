package vietnam.unicom;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
		long end = System.currentTimeMillis() + 15000;
		while (!shown.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("the screen did not show it in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The group headings and the rows under them, as "heading: row, row". */
	public static String groups(LinearLayout list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View group = list.getChildAt(i);
			TextView heading = (TextView) group.findViewById(R.id.top_typeb_name_id);
			if (heading == null) {
				continue;
			}
			s.append(s.length() > 0 ? "; " : "").append(heading.getText()).append(":");
			LinearLayout rows = (LinearLayout) group;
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
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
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
		return text(list.getAdapter().getView(position, null, list), id);
	}
}
