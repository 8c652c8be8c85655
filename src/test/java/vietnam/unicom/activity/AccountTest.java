/*
 * Drives the account screens under Robolectric against the StandInServer started before each test.
 * It covers logging in from the login tab, remembered emails and passwords, registering, the
 * account page's register, login and logout, changing the password, the More tab's rows and
 * sending feedback. Forms are filled through type and submitted with performClick. Outcomes are
 * read from the latest AlertDialog message, the latest toast, the next started Intent and the
 * static CommonActivity.userId and userEmail. Those statics are shared by every test, so
 * logOutAndUnlink clears them afterwards, and records a test adds to the server's data are taken
 * out again in finally blocks.
 */
package vietnam.unicom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vietnam.unicom.Screens.await;
import static vietnam.unicom.Screens.nextStarted;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;
import vietnam.unicom.AppFiles;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Started anew in startServer before each test; tests read and change its data() sections
	 * directly, so changes they make are seen by the app's requests.
	 */
	private StandInServer server;
	/** Whether the test linked the device's files path (AppFiles). */
	private boolean linked;

	@Before
	public void startServer() {
		server = StandInServer.start();
	}

	@After
	public void logOutAndUnlink() {
		// Logging in sets these statics and tests compare them against an empty string, so every
		// test must start logged out.
		CommonActivity.userId = "";
		CommonActivity.userEmail = "";
		// Only tests that called AppFiles.link set linked, so unlink runs only after a matching
		// link.
		if (linked) {
			AppFiles.unlink();
		}
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The screen MainActivity shows in tab tagIndx for obj, started as the app starts it. */
	private static Activity inTab(String obj, int tagIndx, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.putExtra("obj", obj).putExtra("tagIndx", tagIndx);
		// extras are read as key, value pairs: ("backto", "MoreActivity") adds the extra
		// backto=MoreActivity; an odd count makes extras[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		// setup() runs the hosting MainActivity through create, start and resume, and the screen
		// it put in the tab is returned rather than MainActivity itself.
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get().getCurrentActivity();
	}

	private static MainLoginActivity loginTab() {
		// Built with no extras, MainActivity is switched to tab 3, where the login screen sits;
		// the cast fails if another screen is shown there.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getTabHost().setCurrentTab(3);
		return (MainLoginActivity) main.getCurrentActivity();
	}

	private static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	private static String dialogMessage() {
		// Only the most recent AlertDialog is read, so each check must follow the click that
		// raised the dialog it expects.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(dialog).getMessage().toString();
	}

	private static void awaitToast(int id) {
		// Passes as soon as the latest toast's text equals the resource; an earlier toast with the
		// same text satisfies it at once, which is why tests call ShadowToast.reset before
		// expecting the same toast again.
		await(() -> string(id).equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void login(Activity form, String email, String password) {
		type(form, R.id.more_login_email_edit, email);
		type(form, R.id.more_login_passwrod_edit, password);
		// The outcome of this click can come later, so callers wait on a toast or on the form
		// finishing rather than asserting right away.
		form.findViewById(R.id.more_login).performClick();
	}

	private static void assertStartedInTab(String obj, int tagIndx) {
		Intent next = nextStarted();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(obj, next.getStringExtra("obj"));
		// getIntExtra defaults to -1 so a missing tagIndx fails the comparison instead of matching
		// a real tab.
		assertEquals(tagIndx, next.getIntExtra("tagIndx", -1));
	}

	@Test
	public void loginTabLogsInAndGoesToMoreOrSaysWhatIsWrong() {
		MainLoginActivity form = loginTab();
		// An empty email is refused first, then an empty password, each with a dialog whose
		// message is read right after the click.
		login(form, "", "alice123");
		assertEquals(string(R.string.nullusername), dialogMessage());
		login(form, "alice@example.com", "");
		assertEquals(string(R.string.nullpassword), dialogMessage());

		// A wrong password answers with the more_isloginlose toast and leaves userId empty.
		login(form, "alice@example.com", "wrong");
		awaitToast(R.string.more_isloginlose);
		assertEquals("", CommonActivity.userId);

		// A correct login sets userId to the account's id on the server, here 1, sets userEmail,
		// and restarts MainActivity on tab 4 with MoreActivity.
		login(form, "alice@example.com", "alice123");
		awaitToast(R.string.more_isLoginTrue);
		assertEquals("1", CommonActivity.userId);
		assertEquals("alice@example.com", CommonActivity.userEmail);
		assertStartedInTab("MoreActivity", 4);
	}

	@Test
	public void theFormRemembersTheEmailsAndTheSavedPassword() throws IOException {
		// Linking AppFiles lets the three forms built below share the emails and password the
		// earlier logins stored.
		AppFiles.link();
		linked = true;
		MainLoginActivity form = loginTab();
		((CheckBox) form.findViewById(R.id.savePassWord)).setChecked(false);
		login(form, "bob@example.com", "bob123");
		awaitToast(R.string.more_isLoginTrue);
		// userId is cleared so the next form is used from a logged-out state.
		CommonActivity.userId = "";
		// Without this reset the first success toast would already satisfy the next awaitToast.
		ShadowToast.reset();
		form = loginTab();
		login(form, "alice@example.com", "alice123");
		awaitToast(R.string.more_isLoginTrue);
		CommonActivity.userId = "";

		form = loginTab();
		AutoCompleteTextView email = (AutoCompleteTextView) form.findViewById(R.id.more_login_email_edit);
		assertEquals("alice@example.com", email.getText().toString());
		assertEquals("alice123", ((EditText) form.findViewById(R.id.more_login_passwrod_edit)).getText().toString());
		// A touch on the email field opens its suggestions; they hold both emails, the earlier
		// login's first.
		email.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(2, email.getAdapter().getCount());
		assertEquals("bob@example.com", email.getAdapter().getItem(0));
	}

	@Test
	public void registeringLogsTheNewAccountInOrTellsWhatIsWrong() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreRegisterActivity.class);
		intent.putExtra("obj", "MoreActivity").putExtra("tagIndx", 4);
		MoreRegisterActivity form = Robolectric.buildActivity(MoreRegisterActivity.class, intent).setup().get();
		// Each row holds email, nickname, password and the expected dialog. Row four expects the
		// mail error despite an empty nickname, so the email is checked before the nickname; row
		// three shows a dotted local part and upper-case domain pass that check, while row four's
		// domain without a dot fails it.
		String[][] tries = { { "carol", "Carol", "carol123", string(R.string.more_userMailError) },
				{ "carol@example.com", "", "carol123", string(R.string.nullnickname) },
				{ "carol.d@Example.COM", "", "carol123", string(R.string.nullnickname) },
				{ "carol@examplecom", "", "carol123", string(R.string.more_userMailError) },
				{ "carol@example.com", "Carol", "", string(R.string.nullpassword) } };
		for (String[] t : tries) {
			register(form, t[0], t[1], t[2]);
			assertEquals(t[3], dialogMessage());
		}
		// An email already held by a server account is refused with the more_emailexist toast.
		register(form, "alice@example.com", "Carol", "carol123");
		awaitToast(R.string.more_emailexist);

		try {
			register(form, "carol@example.com", "Carol", "carol123");
			// Success finishes the form; the new account's id is assigned by the server, so it is
			// looked up there before comparing with userId.
			await(form::isFinishing);
			Map<String, String> carol = server.data().find("user", "email", "carol@example.com");
			assertEquals(carol.get("id"), CommonActivity.userId);
			assertEquals("carol@example.com", CommonActivity.userEmail);
			assertStartedInTab("MoreActivity", 4);
		} finally {
			// Runs even when an assertion failed, so the new account does not stay in the user
			// section.
			server.data().section("user").remove(server.data().find("user", "email", "carol@example.com"));
		}
	}

	private static void register(Activity form, String email, String nickname, String password) {
		type(form, R.id.more_regist_email_edit, email);
		type(form, R.id.more_regist_nick_edit, nickname);
		type(form, R.id.more_regist_passwrod_edit, password);
		form.findViewById(R.id.more_regist_register).performClick();
	}

	@Test
	public void accountPageOffersRegisterAndLoginThenLogsOutForGood() throws IOException {
		Activity page = inTab("MoreRegistActivity", 3);
		page.findViewById(R.id.more_regist).performClick();
		Intent next = nextStarted();
		assertEquals(MoreRegisterActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("MoreActivity", next.getStringExtra("obj"));
		page = inTab("MoreRegistActivity", 3);
		page.findViewById(R.id.more_login).performClick();
		assertEquals(MoreLoginActivity.class.getName(), nextStarted().getComponent().getClassName());

		// CommonActivity.toLogin's way in: the login is kept in usercookie.xml
		AppFiles.link();
		linked = true;
		// The extras pair adds backto=MoreActivity; the test waits for the form to finish after a
		// successful login.
		Activity form = inTab("MainLoginActivity", 3, "backto", "MoreActivity");
		login(form, "alice@example.com", "alice123");
		await(form::isFinishing);

		// Rebuilt after the login, the page shows the more_regist_username label followed by the
		// account's email.
		page = inTab("MoreRegistActivity", 3);
		assertEquals(string(R.string.more_regist_username) + "alice@example.com",
				((TextView) page.findViewById(R.id.more_useremail)).getText().toString());
		// Logout clears userId at once and restarts on the More tab; building MainActivity from
		// that Intent then checks the login is not brought back from usercookie.xml.
		page.findViewById(R.id.more_exit).performClick();
		assertEquals("", CommonActivity.userId);
		next = nextStarted();
		assertEquals("MoreActivity", next.getStringExtra("obj"));
		Robolectric.buildActivity(MainActivity.class, next).setup();
		assertEquals("", CommonActivity.userId);
		assertEquals("", CommonActivity.userEmail);
	}

	@Test
	public void changingThePasswordNeedsTheOldOne() {
		// The account goes straight into the server's user section, and the test later reads its
		// password from this same map to see whether the server changed it.
		Map<String, String> dave = new LinkedHashMap<>();
		dave.put("id", "90");
		dave.put("email", "dave@example.com");
		dave.put("password", "dave123");
		dave.put("nickname", "Dave");
		server.data().section("user").add(dave);
		try {
			CommonActivity.userId = "90";
			CommonActivity.userEmail = "dave@example.com";
			// With userId and userEmail set the test is logged in, and mlregisterorchangepassword
			// opens MainChangePwdActivity, whose email field is filled from the login.
			inTab("MoreRegistActivity", 3).findViewById(R.id.mlregisterorchangepassword).performClick();
			Intent next = nextStarted();
			assertEquals(MainChangePwdActivity.class.getName(), next.getComponent().getClassName());
			Activity form = Robolectric.buildActivity(MainChangePwdActivity.class, next).setup().get();
			assertEquals("dave@example.com", ((TextView) form.findViewById(R.id.mcp_email_edit)).getText().toString());
			type(form, R.id.mcp_password_edit, "dave456");
			type(form, R.id.mcp_password_confirm_edit, "dave456");
			// New password and confirmation match, so only the wrong old password causes the
			// refusal, and the stored password stays dave123.
			type(form, R.id.mcp_oldpass_edit, "wrong");
			form.findViewById(R.id.mcp_register).performClick();
			awaitToast(R.string.toastOldPassIsIncorrect);
			assertEquals("dave123", dave.get("password"));

			// without a network the request fails: no flag comes back, and nothing is changed
			ConnectivityManager cm = (ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE);
			// The active network is kept before being set to null so it can be restored below.
			NetworkInfo network = cm.getActiveNetworkInfo();
			shadowOf(cm).setActiveNetworkInfo(null);
			type(form, R.id.mcp_oldpass_edit, "dave123");
			// Reset so awaitToast waits for this attempt's toast rather than matching the one
			// already shown.
			ShadowToast.reset();
			form.findViewById(R.id.mcp_register).performClick();
			awaitToast(R.string.toastOldPassIsIncorrect);
			// The form stays open when nothing was changed.
			assertFalse(form.isFinishing());
			shadowOf(cm).setActiveNetworkInfo(network);

			// With the network back, the right old password succeeds: the success toast, the form
			// finishing and the server's map holding the new password.
			type(form, R.id.mcp_oldpass_edit, "dave123");
			form.findViewById(R.id.mcp_register).performClick();
			awaitToast(R.string.toastPassSuccess);
			assertTrue(form.isFinishing());
			assertEquals("dave456", dave.get("password"));

			// Logging in again shows the server checks the new password: the old one fails and the
			// new one succeeds.
			CommonActivity.userId = "";
			login(loginTab(), "dave@example.com", "dave123");
			awaitToast(R.string.more_isloginlose);
			login(loginTab(), "dave@example.com", "dave456");
			awaitToast(R.string.more_isLoginTrue);
		} finally {
			// Runs even on failure so the added account does not stay in the user section.
			server.data().section("user").remove(dave);
		}
	}

	@Test
	public void moreTabOpensItsScreensAndAsksToLogInFirst() {
		// rows and screens line up by index: rows[i] is expected to open screens[i] in tab 4.
		int[] rows = { R.id.account, R.id.feedback, R.id.userinformations, R.id.messages };
		String[] screens = { "FavoriteActivity", "MoreFeedBackActivity", "UserInforActivity", "MessageListActivity" };
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getTabHost().setCurrentTab(4);
		Activity more = main.getCurrentActivity();
		// Logged out, every row shows only the login toast and starts nothing.
		for (int row : rows) {
			ShadowToast.reset();
			more.findViewById(row).performClick();
			assertEquals(string(R.string.login), ShadowToast.getTextOfLatestToast());
			assertNull(nextStarted());
		}
		// The tips row opens without a login.
		more.findViewById(R.id.tips).performClick();
		assertStartedInTab("TipsActivity", 4);

		// Setting userId alone is enough for the rows to open their screens.
		CommonActivity.userId = "1";
		for (int i = 0; i < rows.length; i++) {
			more.findViewById(rows[i]).performClick();
			assertStartedInTab(screens[i], 4);
		}
	}

	@Test
	public void feedbackReachesTheServerButNotEmpty() {
		CommonActivity.userId = "1";
		Activity form = inTab("MoreFeedBackActivity", 4);
		// Sending with the text box empty raises the more_feedback_isnull dialog.
		form.findViewById(R.id.more_feedbackcommit).performClick();
		assertEquals(string(R.string.more_feedback_isnull), dialogMessage());

		// advice is the server's live list, so its size after sending shows whether a record was
		// added; with before at 3 the new record sits at index 3.
		List<Map<String, String>> advice = server.data().section("advice");
		int before = advice.size();
		type(form, R.id.more_feedbackvalues, "More cafes in Tay Ho, please.");
		form.findViewById(R.id.more_feedbackcommit).performClick();
		try {
			// The test waits for the more_feedback_ok dialog before checking the list.
			await(() -> string(R.string.more_feedback_ok).equals(dialogMessage()));
			assertEquals(before + 1, advice.size());
			assertEquals("1", advice.get(before).get("iduser"));
			assertEquals("More cafes in Tay Ho, please.", advice.get(before).get("stcontent"));
		} finally {
			// Removing at index before until the size is back strips every record added, whatever
			// their count.
			while (advice.size() > before) {
				advice.remove(before);
			}
		}
	}
}
