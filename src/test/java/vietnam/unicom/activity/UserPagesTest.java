/*
 * Robolectric tests of the user pages, run against a server started before each test: another
 * user's profile with recent doings and a follow button, the paged list of a user's doings, and
 * the paged tips list with one tip's detail. The logged-in user is the static
 * CommonActivity.userId, which a test sets and the After method clears. Screens open through
 * MainActivity on tab 4 with the screen named in obj, and each reply is awaited before rows are
 * read. The doings test adds rows for user 7 to the server's data and trims them off again in a
 * finally block.
 */
package vietnam.unicom.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static vietnam.unicom.Screens.await;
import static vietnam.unicom.Screens.awaitReply;
import static vietnam.unicom.Screens.nextStarted;
import static vietnam.unicom.Screens.scrollToEnd;
import static vietnam.unicom.Screens.scrollToEndTwice;
import static vietnam.unicom.Screens.settle;
import static vietnam.unicom.Screens.text;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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

import standin.server.StandInServer;
import vietnam.unicom.Screens;
import vietnam.unicom.async.SingleDataListAdapter;

@RunWith(RobolectricTestRunner.class)
public class UserPagesTest {
	private StandInServer server;

	@Before
	public void startServer() {
		server = StandInServer.start();
	}

	@After
	public void logOut() {
		// The static login fields outlive a test, so clearing them stops a login from leaking into
		// the next test.
		CommonActivity.userId = "";
		CommonActivity.userEmail = "";
	}

	/** MainActivity's intent showing obj in tab tagIndx; the screen's own extras go on it. */
	private static Intent inTab(String obj, int tagIndx) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		return intent.putExtra("obj", obj).putExtra("tagIndx", tagIndx);
	}

	private static Activity start(Intent main) {
		// Runs MainActivity's full lifecycle and returns the screen shown in its current tab.
		return Robolectric.buildActivity(MainActivity.class, main).setup().get().getCurrentActivity();
	}

	private static void tap(ListView list, int position) {
		// Builds a fresh row view for the position and clicks it through the ListView, passing the
		// position as the id too.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void userPageShowsTheUserAndTheirDoingsAndFollowsThem() {
		// Logged in as user 1, viewing user 2.
		CommonActivity.userId = "1";
		Activity page = start(inTab("UserInforActivity", 4).putExtra("attuserid", "2").putExtra("fIndx", 4));
		TextView button = (TextView) page.findViewById(R.id.my_btn);
		await(() -> "Bob".contentEquals(((TextView) page.findViewById(R.id.stunicename)).getText()));
		// The page shows the user's id zero-padded to nine digits.
		assertEquals("000000002", text(page.getWindow().getDecorView(), R.id.stuid));
		// a second user's page opened from this one: back here, the button still acts for Bob
		start(inTab("UserInforActivity", 4).putExtra("attuserid", "3").putExtra("fIndx", 4));
		// Child 2 of mainView is the doings group: child 0, two doings, and a last row that opens
		// the full list.
		LinearLayout group = (LinearLayout) ((LinearLayout) page.findViewById(R.id.mainView)).getChildAt(2);
		assertEquals(4, group.getChildCount());
		assertEquals("2026-11-04 08:05 added to favourites [Lakeside Egg Coffee]:", text(group.getChildAt(1), R.id.name));
		assertEquals("2026-11-03 18:40 commented on [Red River Bar]:Great live music on Fridays",
				text(group.getChildAt(2), R.id.name));

		// User 1 already follows user 2, so the button offers to drop him; each click flips the
		// label after the reply, and the follow record is removed and then added back.
		assertEquals(page.getString(R.string.titleButtonDropAttentionUser), button.getText().toString());
		button.performClick();
		await(() -> page.getString(R.string.titleButtonAttentionUser).contentEquals(button.getText()));
		assertEquals(null, server.data().find("follow", "attuserid", "2"));
		button.performClick();
		await(() -> page.getString(R.string.titleButtonDropAttentionUser).contentEquals(button.getText()));
		assertEquals("1", server.data().find("follow", "attuserid", "2").get("iduser"));

		group.getChildAt(1).performClick();
		Intent store = nextStarted();
		assertEquals("DetailActivity", store.getStringExtra("obj"));
		assertEquals("2", store.getStringExtra("idobject"));
		assertEquals(4, store.getIntExtra("tagIndx", 0));
		// dataArray holds the stores named in the shown doings, as "id,type" in row order.
		assertArrayEquals(new String[] { "2,1", "3,1" }, store.getStringArrayExtra("dataArray"));
		group.getChildAt(3).performClick();
		Intent all = nextStarted();
		assertEquals("UserInforListActivity", all.getStringExtra("obj"));
		assertEquals("2", all.getStringExtra("attuserid"));

		// a user the server no longer knows: no list comes, and the page says there is no news
		Activity gone = start(inTab("UserInforActivity", 4).putExtra("attuserid", "99").putExtra("fIndx", 4));
		LinearLayout groups = (LinearLayout) gone.findViewById(R.id.mainView);
		// More than two children means the doings group was added even though no list came.
		await(() -> groups.getChildCount() > 2);
		assertEquals(gone.getString(R.string.textNoNewInfos), text(((LinearLayout) groups.getChildAt(2)).getChildAt(1), R.id.name));
	}

	@Test
	public void userActivityListPagesAndOpensTheStoreOrTheForumPost() throws InterruptedException {
		// The section is the server's live data, so rows added here appear in replies; its
		// starting size is kept for the cleanup.
		List<Map<String, String>> doings = server.data().section("doing");
		int before = doings.size();
		for (int i = 1; i <= 11; i++) {
			Map<String, String> doing = new LinkedHashMap<>();
			doing.put("id", String.valueOf(100 + i));
			doing.put("iduser", "7");
			doing.put("dtdate", String.format("2026-10-%02d 12:00", i));
			// methodtype cycles 2, 3, 4, 1 as i goes 1 to 4, so doing 11 gets 4 (shown as a forum
			// reply) and doing 1 gets 2 (shown as a comment).
			doing.put("methodtype", String.valueOf(i % 4 + 1));
			doing.put("idobject", String.valueOf(i));
			doing.put("idobjtype", "1");
			// Only doings with i % 4 of 0 or 1 name a store; the rest leave the name empty.
			doing.put("stvpname", i % 4 < 2 ? "Store " + i : "");
			doing.put("stcomment", "Note " + i);
			doings.add(doing);
		}
		try {
			Activity screen = start(inTab("UserInforListActivity", 4).putExtra("attuserid", "7").putExtra("fIndx", 4));
			ListView list = (ListView) screen.findViewById(R.id.common_list_id);
			await(() -> list.getAdapter() != null);
			// Ten rows plus the loading footer; rows come newest first.
			assertEquals(10 + 1, list.getCount());
			View first = list.getAdapter().getView(0, null, list);
			// The default binding leaves a trailing space, which the binder below trims.
			assertEquals("2026-10-11 12:00 replied in the forum  Note 11 ", text(first, R.id.useractivitys));
			// a view binder set on the adapter binds the row
			((SingleDataListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter())
					.setViewBinder((view, data, text) -> {
						((TextView) view).setText(text.trim());
						// Returning true marks the view as handled by the binder.
						return true;
					});
			assertEquals("2026-10-11 12:00 replied in the forum  Note 11", text(list, 0, R.id.useractivitys));

			// a tap on the loading footer opens nothing
			Screens.tap(list, 10);
			assertNull(nextStarted());

			// settling at the end again before page 2 came asks for it only once
			scrollToEndTwice(list);
			// a row tapped while page 2 is on its way opens that row
			awaitReply();
			// The tap goes through the current adapter, so row 0 is still doing 11 and opens its
			// forum post.
			tap(list, 0);
			assertEquals("11", nextStarted().getStringExtra("postparentid"));
			// Page two brings only doing 1: eleven rows plus the footer.
			await(() -> list.getCount() == 11 + 1);
			settle();
			// After settling, the count is unchanged, so page two was not appended twice.
			assertEquals(11 + 1, list.getCount());
			View last = list.getAdapter().getView(10, null, list);
			assertEquals("2026-10-01 12:00 commented on [Store 1]: Note 1 ", text(last, R.id.useractivitys));

			// Position 10 is now doing 1, a comment on store 1; its detail opens in tab 4 with
			// dataArray holding 11 entries, one per loaded row.
			tap(list, 10);
			Intent store = nextStarted();
			assertEquals(MainActivity.class.getName(), store.getComponent().getClassName());
			assertEquals("DetailActivity", store.getStringExtra("obj"));
			assertEquals("1", store.getStringExtra("idobject"));
			assertEquals(4, store.getIntExtra("tagIndx", 0));
			assertEquals(11, store.getStringArrayExtra("dataArray").length);
			// Row 0 again opens the forum post, keyed by the doing's object id 11 and its user 7.
			tap(list, 0);
			Intent post = nextStarted();
			assertEquals(BBSPostDetailActivity.class.getName(), post.getComponent().getClassName());
			assertEquals("11", post.getStringExtra("postparentid"));
			assertEquals("7", post.getStringExtra("postuserid"));
		} finally {
			// Removes the added rows at the index they started from, so the server's original data
			// is restored even if an assertion failed.
			while (doings.size() > before) {
				doings.remove(before);
			}
		}
	}

	@Test
	public void tipsListPagesAndOpensATip() {
		Activity tips = start(inTab("TipsActivity", 4).putExtra("title", "Life tips"));
		assertEquals("Life tips", text(tips.getWindow().getDecorView(), R.id.t1));
		ListView list = (ListView) tips.findViewById(R.id.tips_list);
		await(() -> list.getAdapter() != null);
		// Twelve tips plus the loading footer.
		assertEquals(12 + 1, list.getCount());
		assertEquals("Crossing the street", text(list.getAdapter().getView(0, null, list), R.id.name));
		// at rest at the end again before the reply: still one request, for page 2
		scrollToEndTwice(list);
		// Page two adds one tip, the last one.
		await(() -> list.getCount() == 13 + 1);
		assertEquals("Ambulance", text(list.getAdapter().getView(12, null, list), R.id.name));
		scrollToEnd(list);
		// A scroll past the last page removes the footer, leaving 13 plain rows.
		await(() -> list.getFooterViewsCount() == 0);
		assertEquals(13, list.getCount());

		// Row 1 is the tip with id 102.
		tap(list, 1);
		Intent next = nextStarted();
		assertEquals(TipsDetalActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("102", next.getStringExtra("tipsid"));
		Activity tip = Robolectric.buildActivity(TipsDetalActivity.class, next).setup().get();
		await(() -> "Taxis".contentEquals(((TextView) tip.findViewById(R.id.t1)).getText()));
		// The detail text must match the description the server stores for that tip.
		assertEquals(server.data().find("tips", "tipsid", "102").get("tipsdesc"), text(tip.getWindow().getDecorView(), R.id.tview));
	}
}
