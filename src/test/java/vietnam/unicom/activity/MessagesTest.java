package vietnam.unicom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static vietnam.unicom.Screens.await;
import static vietnam.unicom.Screens.nextStarted;

import android.content.Intent;
import android.widget.EditText;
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
		CommonActivity.userId = "";
		CommonActivity.userEmail = "";
	}

	private static void logIn(String id, String email) {
		CommonActivity.userId = id;
		CommonActivity.userEmail = email;
	}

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
		await(() -> text(id).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aMessageShowsAndItsReplyIsSent() {
		logIn("2", "bob@example.com");
		MessageDetailActivity detail = detail("1");
		TextView content = (TextView) detail.findViewById(R.id.msgcontent);
		await(() -> content.getText().length() > 0);
		assertEquals("Welcome to Hanoi", ((TextView) detail.findViewById(R.id.msgtitle)).getText().toString());
		assertEquals("Hi Bob, welcome! Tell me when you are in town.", content.getText().toString());

		detail.findViewById(R.id.my_btn).performClick();
		Intent reply = nextStarted();
		assertEquals(MessageEditActivity.class.getName(), reply.getComponent().getClassName());
		MessageEditActivity edit = Robolectric.buildActivity(MessageEditActivity.class, reply).setup().get();
		assertEquals(text(R.string.titleReplyMessage), ((TextView) edit.findViewById(R.id.t1)).getText().toString());
		EditText receiver = (EditText) edit.findViewById(R.id.msgedituserid);
		assertEquals("000000001", receiver.getText().toString());
		assertFalse(receiver.isEnabled());
		assertTrue(((EditText) edit.findViewById(R.id.msgedittheme)).getText().toString().contains("Welcome to"));

		((EditText) edit.findViewById(R.id.msgeditcontent)).setText("See you on Friday!");
		edit.findViewById(R.id.msgeditsubmit).performClick();
		awaitToast(R.string.msgReplySuccess);
		assertTrue(edit.isFinishing());
	}

	@Test
	public void aNewMessageNeedsReceiverSubjectAndText() {
		logIn("1", "alice@example.com");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageEditActivity.class);
		intent.putExtra("method", text(R.string.titleSendMessage));
		MessageEditActivity edit = Robolectric.buildActivity(MessageEditActivity.class, intent).setup().get();
		EditText receiver = (EditText) edit.findViewById(R.id.msgedituserid);
		assertTrue(receiver.isEnabled());

		edit.findViewById(R.id.msgeditsubmit).performClick();
		assertEquals(text(R.string.toastMsgRecevierIsEmpty), ShadowToast.getTextOfLatestToast());
		receiver.setText("2");
		edit.findViewById(R.id.msgeditsubmit).performClick();
		assertEquals(text(R.string.toastMsgTitleIsEmpty), ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.msgedittheme)).setText("Dinner");
		edit.findViewById(R.id.msgeditsubmit).performClick();
		assertEquals(text(R.string.toastMsgContentIsEmpty), ShadowToast.getTextOfLatestToast());

		((EditText) edit.findViewById(R.id.msgeditcontent)).setText("Dinner at eight?");
		edit.findViewById(R.id.msgeditsubmit).performClick();
		awaitToast(R.string.msgAddSuccess);
		assertTrue(edit.isFinishing());
	}

	@Test
	public void loggedOutTheMessagesAskToLogIn() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getTabHost().setCurrentTab(4);
		main.getCurrentActivity().findViewById(R.id.messages).performClick();
		assertEquals(text(R.string.login), ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());

		MessageDetailActivity detail = detail("1");
		TextView content = (TextView) detail.findViewById(R.id.msgcontent);
		await(() -> content.getText().length() > 0);
		ShadowToast.reset();
		detail.findViewById(R.id.my_btn).performClick();
		assertEquals(text(R.string.login), ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
	}
}
