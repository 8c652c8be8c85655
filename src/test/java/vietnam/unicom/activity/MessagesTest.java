/*
 * Exercises the message screens while a user is logged in or out, with login held in the static
 * CommonActivity.userId and userEmail fields. logIn sets them and logOut clears them after every
 * test, because those static fields outlive each test's screens. inbox opens the More tab's
 * message list and row finds a subject in it by building each row view. One test pages Bob's
 * inbox, opens Alice's message, replies, and then checks that Alice's inbox shows the reply at the
 * top. The others walk the compose form through its checks and show the login prompt when logged
 * out.
 */
package vietnam.unicom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static vietnam.unicom.Screens.await;
import static vietnam.unicom.Screens.nextStarted;
import static vietnam.unicom.Screens.scrollToEnd;
import static vietnam.unicom.Screens.scrollToEndTwice;
import static vietnam.unicom.Screens.tap;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	@Before
	public void startServer() {
		StandInServer.start();
	}

	@After
	public void logOut() {
		// Static fields would carry one test's login into the next test, including the logged-out
		// one.
		CommonActivity.userId = "";
		CommonActivity.userEmail = "";
	}

	private static void logIn(String id, String email) {
		CommonActivity.userId = id;
		CommonActivity.userEmail = email;
	}

	/**
	 * Resource strings are read from the app, so the asserted toasts and titles follow the
	 * resources.
	 */
	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The message detail screen as the list opens it, for message msgid. */
	private static MessageDetailActivity detail(String msgid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageDetailActivity.class);
		intent.putExtra("msgid", msgid);
		intent.putExtra("dataArray", new String[] { "null,null" });
		return Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();
	}

	private static void awaitToast(int id) {
		// equals is called on the resource string because the latest toast text can be null before
		// any toast is shown.
		await(() -> text(id).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The logged-in user's inbox as the More tab opens it, once its first page shows. */
	private static ListView inbox() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.putExtra("obj", "MessageListActivity");
		intent.putExtra("tagIndx", 4);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		ListView list = (ListView) main.getCurrentActivity().findViewById(R.id.common_list_id);
		// A set adapter means the first page has been shown.
		await(() -> list.getAdapter() != null);
		return list;
	}

	/** The row of the list showing this subject, or -1. */
	private static int row(ListView list, String title) {
		// Each row view is built fresh for its position; rows with no title view, such as the
		// footer, are skipped, and the first matching row wins.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView shown = (TextView) row.findViewById(R.id.bbsposttitle);
			if (shown != null && title.contentEquals(shown.getText())) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void theInboxPagesOpensAMessageAndItsReplyReachesTheSender() {
		logIn("2", "bob@example.com");
		ListView list = inbox();
		// Ten message rows plus the loading footer give 11.
		assertEquals(10 + 1, list.getCount()); // a full first page and the loading footer
		// The oldest message is not on the first page yet.
		assertEquals(-1, row(list, "Welcome to Hanoi"));
		// scrolled to its last row, the list asks for the next page, once though it rests there twice
		scrollToEndTwice(list);
		// A row at 10 or beyond means page 2 has arrived.
		await(() -> row(list, "Welcome to Hanoi") >= 10);
		int shown = list.getCount(); // both pages and the loading footer
		// The last position is the footer, and tapping it starts no screen.
		tap(list, shown - 1);
		assertNull(nextStarted());
		scrollToEnd(list);
		await(() -> list.getFooterViewsCount() == 0);
		// Scrolling to the end again removes the footer, so the count drops by one.
		assertEquals(shown - 1, list.getCount());

		int oldest = row(list, "Welcome to Hanoi");
		list.performItemClick(list.getAdapter().getView(oldest, null, list), oldest, oldest);
		Intent opened = nextStarted();
		assertEquals(MessageDetailActivity.class.getName(), opened.getComponent().getClassName());
		// Started intents are only recorded, so the test builds the detail screen from the intent
		// itself.
		MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, opened).setup().get();
		TextView content = (TextView) detail.findViewById(R.id.msgcontent);
		await(() -> content.getText().length() > 0);
		assertEquals("Hi Bob, welcome! Tell me when you are in town.", content.getText().toString());

		// The detail's button opens the reply form, since Bob is logged in.
		detail.findViewById(R.id.my_btn).performClick();
		Intent reply = nextStarted();
		assertEquals(MessageEditActivity.class.getName(), reply.getComponent().getClassName());
		MessageEditActivity edit = Robolectric.buildActivity(MessageEditActivity.class, reply).setup().get();
		assertEquals(text(R.string.titleReplyMessage), ((TextView) edit.findViewById(R.id.t1)).getText().toString());
		EditText receiver = (EditText) edit.findViewById(R.id.msgedituserid);
		// The receiver is filled from the message and disabled, so a reply cannot be sent to a
		// different receiver.
		assertEquals("000000001", receiver.getText().toString());
		assertFalse(receiver.isEnabled());
		String subject = ((EditText) edit.findViewById(R.id.msgedittheme)).getText().toString();
		assertTrue(subject.contains("Welcome to Hanoi"));

		((EditText) edit.findViewById(R.id.msgeditcontent)).setText("See you on Friday!");
		// A good reply shows the success toast and then closes the form.
		edit.findViewById(R.id.msgeditsubmit).performClick();
		awaitToast(R.string.msgReplySuccess);
		assertTrue(edit.isFinishing());

		// Alice, the sender, now finds the reply at row 0 of her inbox, posted by Bob.
		logIn("1", "alice@example.com");
		ListView alices = inbox();
		assertEquals(0, row(alices, subject));
		View top = alices.getAdapter().getView(0, null, alices);
		assertEquals("@Bob", ((TextView) top.findViewById(R.id.bbsposter)).getText().toString());
	}

	@Test
	public void aNewMessageNeedsReceiverSubjectAndText() {
		logIn("1", "alice@example.com");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageEditActivity.class);
		intent.putExtra("method", text(R.string.titleSendMessage));
		MessageEditActivity edit = Robolectric.buildActivity(MessageEditActivity.class, intent).setup().get();
		EditText receiver = (EditText) edit.findViewById(R.id.msgedituserid);
		assertTrue(receiver.isEnabled());

		// The fields are checked in order (receiver, subject, text), and each click here fills one
		// more, so each empty-field toast appears in turn without waiting.
		edit.findViewById(R.id.msgeditsubmit).performClick();
		assertEquals(text(R.string.toastMsgRecevierIsEmpty), ShadowToast.getTextOfLatestToast());
		receiver.setText("2");
		edit.findViewById(R.id.msgeditsubmit).performClick();
		assertEquals(text(R.string.toastMsgTitleIsEmpty), ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.msgedittheme)).setText("Dinner");
		edit.findViewById(R.id.msgeditsubmit).performClick();
		assertEquals(text(R.string.toastMsgContentIsEmpty), ShadowToast.getTextOfLatestToast());

		((EditText) edit.findViewById(R.id.msgeditcontent)).setText("Dinner at eight?");
		// An unknown receiver passes the field checks but fails to send, so the failure toast
		// shows and the form stays open.
		receiver.setText("99"); // no such user
		edit.findViewById(R.id.msgeditsubmit).performClick();
		awaitToast(R.string.msgAddFailure);
		assertFalse(edit.isFinishing());
		receiver.setText("2");
		edit.findViewById(R.id.msgeditsubmit).performClick();
		awaitToast(R.string.msgAddSuccess);
		assertTrue(edit.isFinishing());

		logIn("2", "bob@example.com");
		assertEquals(0, row(inbox(), "Dinner"));
	}

	@Test
	public void loggedOutTheMessagesAskToLogIn() {
		// Relies on the login fields being cleared, so the messages button only prompts for login
		// and opens nothing.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getTabHost().setCurrentTab(4);
		main.getCurrentActivity().findViewById(R.id.messages).performClick();
		assertEquals(text(R.string.login), ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());

		MessageDetailActivity detail = detail("1");
		TextView content = (TextView) detail.findViewById(R.id.msgcontent);
		await(() -> content.getText().length() > 0);
		// Clears the toasts from loading so the next assertion sees only the toast from the
		// button.
		ShadowToast.reset();
		detail.findViewById(R.id.my_btn).performClick();
		assertEquals(text(R.string.login), ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
	}
}
