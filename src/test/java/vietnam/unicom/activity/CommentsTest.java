/*
 * Exercises the comment screens reached from a store page: the paged comment list, one comment and
 * its writer's profile, and writing then editing a comment with stars. setUp starts the
 * StandInServer and links AppFiles for every test, and tearDown unlinks them and clears the static
 * userId. Each test ends by building a screen and destroying it while a request is out, then waits
 * for the reply and idles the main looper. The test fails if handling that reply on a destroyed
 * screen throws.
 */
package vietnam.unicom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vietnam.unicom.Screens.await;
import static vietnam.unicom.Screens.awaitReply;
import static vietnam.unicom.Screens.nextStarted;
import static vietnam.unicom.Screens.scrollToEnd;
import static vietnam.unicom.Screens.scrollToEndTwice;
import static vietnam.unicom.Screens.settle;
import static vietnam.unicom.Screens.text;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;
import vietnam.unicom.AppFiles;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
	private StandInServer server;

	@Before
	public void setUp() {
		server = StandInServer.start();
		AppFiles.link();
	}

	@After
	public void tearDown() {
		AppFiles.unlink();
		CommonActivity.userId = "";
	}

	@Test
	public void commentListPagesAndOpensACommentAndItsWriter() throws InterruptedException {
		// Store 1 is opened through DetailTest.open; the test waits for its comment count of 10
		// before using the comments link.
		DetailActivity page = DetailTest.open("1", "1,1");
		await(() -> "10".equals(text(page, R.id.detail_comment_count)));
		page.findViewById(R.id.link_comment).performClick();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup().get();
		CommentListActivity list = (CommentListActivity) main.getCurrentActivity();
		ListView rows = (ListView) list.findViewById(R.id.comment_list_page_id);
		// With a footer added, getAdapter's count includes it, so 11 entries are the first page's
		// 10 rows plus one footer.
		await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 11);
		assertEquals(1, shadowOf(rows).getFooterViews().size());
		// settling at the end again before page 2 came asks for it only once
		scrollToEndTwice(rows);
		// 12 entries means page 2 added one row; after settle the count and footer stay the same,
		// so no further page was asked for.
		await(() -> rows.getAdapter().getCount() == 12);
		settle();
		assertEquals(12, rows.getAdapter().getCount());
		assertEquals(1, shadowOf(rows).getFooterViews().size());

		// Position 10 is the first row of page 2, after positions 0 to 9 of page 1.
		rows.performItemClick(null, 10, 0);
		Intent one = nextStarted();
		assertEquals("CommentItemActivity", one.getStringExtra("obj"));
		main = Robolectric.buildActivity(MainActivity.class, one).setup().get();
		CommentItemActivity item = (CommentItemActivity) main.getCurrentActivity();
		assertEquals("@Alice", text(item, R.id.detail_comment_person));
		assertEquals("The broth is clear and rich, the best pho in the Old Quarter.", text(item, R.id.detail_comment_content));
		assertEquals(5f, ((RatingBar) item.findViewById(R.id.detail_comment_rb)).getRating(), 0);

		// Tapping the writer's name shows a dialog whose dialog_user_info button opens
		// UserInforActivity with attuserid 1, and the comment screen finishes.
		item.findViewById(R.id.detail_comment_person).performClick();
		Dialog writer = ShadowDialog.getLatestDialog();
		writer.findViewById(R.id.dialog_user_info).performClick();
		Intent profile = nextStarted();
		assertEquals("UserInforActivity", profile.getStringExtra("obj"));
		assertEquals("1", profile.getStringExtra("attuserid"));
		assertTrue(item.isFinishing());

		// left while page 2 is on its way, the list drops the reply
		ActivityController<CommentListActivity> left = Robolectric.buildActivity(CommentListActivity.class, list.getIntent()).setup();
		ListView more = (ListView) left.get().findViewById(R.id.comment_list_page_id);
		await(() -> more.getAdapter() != null && more.getAdapter().getCount() == 11);
		scrollToEnd(more);
		left.destroy();
		awaitReply();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the comment form from the store page, as its comment button does. */
	private static DetailCommentActivity form(Intent write) {
		DetailCommentActivity form = Robolectric.buildActivity(DetailCommentActivity.class, write).setup().get();
		// The edit test relies on the form's fields holding the earlier comment once progress has
		// closed.
		await(() -> !form.progress.isShowing());
		return form;
	}

	private static void submit(DetailCommentActivity form, String comment) {
		((EditText) form.findViewById(R.id.comment_content_id)).setText(comment);
		form.findViewById(R.id.comment_btn_id).performClick();
		// Sending finishes the form with result code 1 and the comment text in the extra comment.
		await(form::isFinishing);
		assertEquals(1, shadowOf(form).getResultCode());
		assertEquals(comment, shadowOf(form).getResultIntent().getStringExtra("comment"));
	}

	@Test
	public void writingACommentWithStarsThenEditingIt() throws InterruptedException {
		// userId 2 makes the form usable; the finally block deletes every comment on store 5.
		CommonActivity.userId = "2";
		try {
			DetailActivity page = DetailTest.open("5", "5,1");
			await(() -> "Dong Xuan Market Stalls".equals(text(page, R.id.detail_name)));
			page.findViewById(R.id.comment_btn).performClick();
			Intent write = nextStarted();

			DetailCommentActivity add = form(write);
			((RatingBar) add.findViewById(R.id.comment_rb_id)).setRating(4);
			submit(add, "Good dried mushrooms, fair prices.");

			// Opened again with the same Intent, the form shows the stored comment: rating 4, now
			// disabled, and its text; sending replaces the text.
			DetailCommentActivity edit = form(write);
			RatingBar stars = (RatingBar) edit.findViewById(R.id.comment_rb_id);
			assertEquals(4f, stars.getRating(), 0);
			assertFalse(stars.isEnabled());
			assertEquals("Good dried mushrooms, fair prices.", text(edit, R.id.comment_content_id));
			submit(edit, "Good dried mushrooms; ask the price first.");

			// A third form confirms the edited text was stored.
			assertEquals("Good dried mushrooms; ask the price first.", text(form(write), R.id.comment_content_id));

			// left (Back) before the comment came, the form drops the reply
			Robolectric.buildActivity(DetailCommentActivity.class, write).create().destroy();
			awaitReply();
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			server.data().section("comment").removeIf(c -> "5".equals(c.get("idobject")));
		}
	}
}
