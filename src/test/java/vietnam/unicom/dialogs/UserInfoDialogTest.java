/*
 * Shows a UserInfoDialog over a freshly set-up MoreActivity for a given row, clicks its message
 * button, and checks the next started intent: for a row whose postuserid is "2" it must name
 * MessageEditActivity in "obj" and carry "2" as "senduserid", and for an empty row nothing may be
 * started.
 */
package vietnam.unicom.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static vietnam.unicom.Screens.nextStarted;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import vietnam.unicom.activity.MoreActivity;
import vietnam.unicom.activity.R;

/** A user's dialog, opened from a row: the message button writes to the row's user. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoDialogTest {
	private static void message(Map<String, Object> row) {
		MoreActivity screen = Robolectric.buildActivity(MoreActivity.class).setup().get();
		new UserInfoDialog(screen, row).show();
		// The dialog shown on the line before is the latest one, so the button clicked here
		// belongs to it.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_user_message).performClick();
	}

	@Test
	public void messageGoesToTheRowsUserAndARowWithNoUserIsIgnored() {
		Map<String, Object> row = new HashMap<>();
		row.put("postuserid", "2");
		message(row);
		Intent started = nextStarted();
		assertEquals("MessageEditActivity", started.getStringExtra("obj"));
		assertEquals("2", started.getStringExtra("senduserid"));

		message(new HashMap<>());
		assertNull(nextStarted());
	}
}
