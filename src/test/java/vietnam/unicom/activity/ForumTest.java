/*
 * Exercises the forum's thread list, its thread view and the post editor inside MainActivity's
 * home tab, against StandInServer data. It covers paging with a loading footer, opening a thread,
 * adding, replying, editing, and the refusals for a logged-out user and for empty fields.
 * startServer snapshots the post section as per-record copies, and restore writes that snapshot
 * back, so posts written by one test don't reach the next. write() fills in and sends the editor,
 * then routes its result to the embedded screen through MainActivity, and that return is what
 * refreshes the list.
 */
package vietnam.unicom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vietnam.unicom.Screens.await;
import static vietnam.unicom.Screens.nextStarted;
import static vietnam.unicom.Screens.scrollToEnd;
import static vietnam.unicom.Screens.scrollToEndTwice;
import static vietnam.unicom.Screens.tap;
import static vietnam.unicom.Screens.text;

import android.app.Activity;
import android.app.ComponentCaller;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.server.StandInServer;
import vietnam.unicom.AppFiles;

@RunWith(RobolectricTestRunner.class)
public class ForumTest {
	private StandInServer server;
	/**
	 * The live list inside the server's data; restore clears and refills this same object rather
	 * than replacing it, so the server keeps reading it.
	 */
	private List<Map<String, String>> posts;
	private List<Map<String, String>> savedPosts;

	@Before
	public void startServer() {
		server = StandInServer.start();
		posts = server.data().section("post");
		// Taken before any test writes, so it holds the seeded posts.
		savedPosts = copy(posts);
		// Paired with AppFiles.unlink in restore.
		AppFiles.link();
	}

	/** Takes the files link away, logs out and puts the posts back as they were. */
	@After
	public void restore() {
		AppFiles.unlink();
		CommonActivity.userId = "";
		CommonActivity.userEmail = "";
		synchronized (server.data()) {
			posts.clear();
			posts.addAll(savedPosts);
		}
	}

	private static List<Map<String, String>> copy(List<Map<String, String>> records) {
		List<Map<String, String>> copies = new ArrayList<>();
		for (Map<String, String> record : records) {
			// Each record is copied into a new LinkedHashMap, so the snapshot keeps key order and
			// later puts on the live maps don't reach it.
			copies.add(new LinkedHashMap<>(record));
		}
		return copies;
	}

	/** A forum screen in the home tab, started as the app does. */
	private static MainActivity inTab(Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
		// Index 0 chooses the tab the screen opens in.
		intent.putExtra("tagIndx", 0);
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	private static MainActivity threads() {
		return inTab(new Intent().putExtra("obj", "BBSPostListActivity").putExtra("title", "Forum"));
	}

	private static MainActivity thread(String id) {
		return inTab(new Intent().putExtra("obj", "BBSPostDetailActivity").putExtra("postparentid", id));
	}

	private static ListView list(MainActivity main) {
		ListView list = (ListView) main.getCurrentActivity().findViewById(R.id.common_list_id);
		await(() -> list.getAdapter() != null);
		return list;
	}

	/** The rows shown (the loading footer left out). */
	private static int rows(ListView list) {
		// The adapter's count includes any footer views, so subtracting them leaves the data rows;
		// for example, a count of 11 with one footer gives 10.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** What the tab's screen started for a result. */
	private static IntentForResult startedForResult(MainActivity main) {
		// The shadow is taken from the embedded screen rather than MainActivity, because that
		// screen is the one that starts the editor.
		return ((ShadowActivity) Shadow.extract(main.getCurrentActivity())).getNextStartedActivityForResult();
	}

	/**
	 * The editor the screen started, filled in and sent; then its return reaches the screen, by way
	 * of the tab host and the screen's id in it, as on the phone.
	 */
	private static void write(MainActivity main, IntentForResult request, String title, String content, String toast) {
		Intent started = request.intent;
		// The editor is built from the recorded intent, so it gets the same extras (posttype and
		// ids) that the screen set.
		BBSPostEditActivity editor = Robolectric.buildActivity(BBSPostEditActivity.class, started).setup().get();
		if (title != null) {
			((EditText) editor.findViewById(R.id.post_edit_title)).setText(title);
		}
		((EditText) editor.findViewById(R.id.post_edit_content)).setText(content);
		editor.findViewById(R.id.post_edit_btn).performClick();
		// Sending finishes asynchronously; the toast that follows tells which action ran.
		await(editor::isFinishing);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		// mEmbeddedID is the id the tab host keeps for the embedded screen; dispatchActivityResult
		// uses it to route the result to that screen and its request code.
		String who = ReflectionHelpers.getField(main.getCurrentActivity(), "mEmbeddedID");
		// RESULT_CANCELED with no data intent is enough for these tests to see the list refreshed
		// on return.
		ReflectionHelpers.callInstanceMethod(main, "dispatchActivityResult", ClassParameter.from(String.class, who),
				ClassParameter.from(int.class, request.requestCode), ClassParameter.from(int.class, Activity.RESULT_CANCELED),
				ClassParameter.from(Intent.class, null), ClassParameter.from(ComponentCaller.class, null),
				ClassParameter.from(String.class, "result"));
	}

	@Test
	public void threadListPagesAndOpensAThread() {
		MainActivity main = threads();
		assertEquals("Forum", ((TextView) main.getCurrentActivity().findViewById(R.id.t1)).getText().toString());
		ListView list = list(main);
		// The first page holds 10 rows.
		assertEquals(10, rows(list));
		assertEquals("Best pho in the Old Quarter?", text(list, 0, R.id.bbsposttitle));
		assertEquals("@Alice", text(list, 0, R.id.bbsposter));
		assertEquals("2026-10-20 19:45", text(list, 0, R.id.bbsmaxtime));

		// Two scrolls to the end must still bring only one more page: the 10 rows become 11, not
		// more.
		scrollToEndTwice(list);
		await(() -> rows(list) == 11);
		assertEquals(1, list.getFooterViewsCount());
		// Position 11 is the footer after rows 0 to 10; tapping it starts nothing.
		tap(list, 11);
		assertNull(nextStarted());
		// A further scroll finds no more posts, so the footer is removed and the row count stays
		// at 11.
		scrollToEnd(list);
		await(() -> list.getFooterViewsCount() == 0);
		assertEquals(11, rows(list));

		// Row 1's thread id, 11, goes into postparentid as a String.
		tap(list, 1);
		Intent intent = nextStarted();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("BBSPostDetailActivity", intent.getStringExtra("obj"));
		assertEquals("Halong Bay day trip", text(list, 1, R.id.bbsposttitle));
		assertEquals("11", intent.getStringExtra("postparentid"));
	}

	@Test
	public void threadShowsItsPostsPagedAndMarksOnlyOnesOwn() {
		CommonActivity.userId = "1";
		MainActivity main = thread("1");
		ListView list = list(main);
		assertEquals(10, rows(list));
		assertEquals("@Alice", text(list, 0, R.id.postername));
		assertEquals("Posted 2026-10-01 08:30", text(list, 0, R.id.posttime));
		assertEquals("Best pho in the Old Quarter?", text(list, 0, R.id.posttitle));
		assertEquals("Where do you go for a bowl of pho near Hoan Kiem Lake?", text(list, 0, R.id.postcontents));
		ListAdapter adapter = list.getAdapter();
		// getView is called directly to read each row's indicator: user 1's own post shows it and
		// stays enabled for editing, while another user's post is INVISIBLE and disabled.
		assertEquals(View.VISIBLE, adapter.getView(0, null, list).findViewById(R.id.postselfindicator).getVisibility());
		assertTrue(adapter.isEnabled(0));
		assertEquals("@Bob", text(list, 1, R.id.postername));
		assertEquals(View.INVISIBLE, adapter.getView(1, null, list).findViewById(R.id.postselfindicator).getVisibility());
		assertFalse(adapter.isEnabled(1));

		scrollToEndTwice(list);
		await(() -> rows(list) == 11);
		// Index 10 is the eleventh post, the one page 2 added.
		assertEquals("Added it to my favourites.", text(list, 10, R.id.postcontents));
		tap(list, 11);
		assertNull(nextStarted());
		scrollToEnd(list);
		await(() -> list.getFooterViewsCount() == 0);

		// A reply (on the last page, then with the footer still there) brings the first page again,
		// with one footer, and the next page still follows.
		String[] replies = {"Pho cuon next time.", "Pho ga too."};
		for (int i = 0; i < replies.length; i++) {
			// Kept so the await below can detect the new adapter by identity.
			ListAdapter before = list.getAdapter();
			main.getCurrentActivity().findViewById(R.id.my_btn).performClick();
			write(main, startedForResult(main), null, replies[i], "Your reply was added.");
			await(() -> list.getAdapter() != before);
			assertEquals(1, list.getFooterViewsCount());
			scrollToEnd(list);
			// With each reply the next page holds one more row: 12 rows after the first reply and
			// 13 after the second, with the reply last.
			int shown = 12 + i;
			await(() -> rows(list) == shown);
			assertEquals(replies[i], text(list, shown - 1, R.id.postcontents));
		}
	}

	@Test
	public void newPostIsShownOnReturn() {
		CommonActivity.userId = "1";
		MainActivity main = threads();
		ListView list = list(main);
		// Loads the last page and waits for the footer to go before posting.
		scrollToEnd(list);
		await(() -> rows(list) == 11);
		scrollToEnd(list);
		await(() -> list.getFooterViewsCount() == 0);
		main.getCurrentActivity().findViewById(R.id.my_btn).performClick();
		IntentForResult started = startedForResult(main);
		// A new thread is requested with posttype "add".
		assertEquals("add", started.intent.getStringExtra("posttype"));

		write(main, started, "Cyclo rides", "How much is a cyclo round the lake?", "Your post was added.");
		// After the return, the new thread heads the list, posted by user 1.
		await(() -> "Cyclo rides".equals(text(list(main), 0, R.id.bbsposttitle)));
		assertEquals("@Alice", text(list(main), 0, R.id.bbsposter));
		scrollToEnd(list);
		// One scroll now gives 12 rows: the 11 seeded threads plus the new one.
		await(() -> rows(list) == 12);
		assertEquals("Motorbike rental", text(list, 10, R.id.bbsposttitle));
	}

	@Test
	public void replyIsShownOnReturn() {
		CommonActivity.userId = "2";
		MainActivity main = thread("3");
		// Thread 3 holds one post before the reply.
		await(() -> rows(list(main)) == 1);
		main.getCurrentActivity().findViewById(R.id.my_btn).performClick();
		IntentForResult started = startedForResult(main);
		// A reply uses posttype "replay" and carries the thread's id.
		assertEquals("replay", started.intent.getStringExtra("posttype"));
		assertEquals("3", started.intent.getStringExtra("postparentid"));

		write(main, started, null, "Try the shops on Hang Bac Street.", "Your reply was added.");
		await(() -> rows(list(main)) == 2);
		assertEquals("@Bob", text(list(main), 1, R.id.postername));
		assertEquals("Try the shops on Hang Bac Street.", text(list(main), 1, R.id.postcontents));
	}

	@Test
	public void editingOnesOwnPostIsShownOnReturn() {
		CommonActivity.userId = "1";
		MainActivity main = thread("5");
		ListView list = list(main);
		// Row 0 is user 1's own post in thread 5, so the click opens the editor in edit mode with
		// that post's id.
		list.performItemClick(null, 0, 0);
		IntentForResult started = startedForResult(main);
		assertEquals("edit", started.intent.getStringExtra("posttype"));
		assertEquals("5", started.intent.getStringExtra("postid"));

		write(main, started, "Getting a SIM card", "Viettel covers the mountains best.", "Your post was saved.");
		await(() -> "Viettel covers the mountains best.".equals(text(list(main), 0, R.id.postcontents)));
	}

	@Test
	public void loggedOutWritingAsksToLogIn() {
		MainActivity main = threads();
		list(main);
		main.getCurrentActivity().findViewById(R.id.my_btn).performClick();
		// Logged out, the write button only shows a toast and starts nothing.
		assertEquals("Please log in first.", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());

		main = thread("1");
		ListView list = list(main);
		// Logged out, even the first post's row is disabled.
		assertFalse(list.getAdapter().isEnabled(0));
		// Cleared so the next assertion can't pass on the toast left from the first screen.
		ShadowToast.reset();
		main.getCurrentActivity().findViewById(R.id.my_btn).performClick();
		assertEquals("Please log in first.", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
	}

	@Test
	public void emptyTitleOrTextIsRefused() {
		CommonActivity.userId = "1";
		// The editor is built directly, with no tab host, to check its input checks alone.
		Intent intent = new Intent().putExtra("posttype", "add");
		BBSPostEditActivity editor = Robolectric.buildActivity(BBSPostEditActivity.class, intent).setup().get();
		View send = editor.findViewById(R.id.post_edit_btn);
		// With both fields empty, the title is the field reported.
		send.performClick();
		assertEquals("Please enter a title.", ShadowToast.getTextOfLatestToast());
		((EditText) editor.findViewById(R.id.post_edit_title)).setText("Cyclo rides");
		send.performClick();
		assertEquals("Please write the text of your post.", ShadowToast.getTextOfLatestToast());
		// Idles the main looper so any posted work runs before the checks that the editor stayed
		// open and that nothing was stored.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(editor.isFinishing());
		assertEquals(savedPosts.size(), posts.size());
	}
}
