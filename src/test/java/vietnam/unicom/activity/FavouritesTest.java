/*
 * Drives the favourites screen inside MainActivity under Robolectric, against the data of a
 * StandInServer started before each test. It checks the list rows, the intent a row starts,
 * removal through the long-press menu, the redirect to login when no user is set, and the map of
 * favourites. The static CommonActivity.userId and userEmail serve as the logged-in user: helpers
 * set them before building a screen, and logOut clears them after each test. Tests that change the
 * server's favourite section restore it in finally blocks, and every access holds the lock on
 * server.data().
 */
package vietnam.unicom.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vietnam.unicom.Screens.await;
import static vietnam.unicom.Screens.nextStarted;
import static vietnam.unicom.Screens.press;
import static vietnam.unicom.Screens.tap;
import static vietnam.unicom.Screens.text;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
	/**
	 * Handle to this test's server; its data() object is both the record store the screens read
	 * and the lock every change here takes.
	 */
	private StandInServer server;

	@Before
	public void startServer() {
		server = StandInServer.start();
	}

	@After
	public void logOut() {
		// These fields are static and outlive each activity, so they are cleared here; the
		// logged-out test depends on finding them empty.
		CommonActivity.userId = "";
		CommonActivity.userEmail = "";
	}

	/** The favourites screen as the More tab opens it, for alice (user 1: stores 1 and 3). */
	private FavoriteActivity favouritesOfAlice() {
		CommonActivity.userId = "1";
		CommonActivity.userEmail = "alice@example.com";
		// getCurrentActivity gives the screen embedded in the chosen tab rather than MainActivity
		// itself, hence the cast.
		return (FavoriteActivity) favouritesScreen().getCurrentActivity();
	}

	static MainActivity favouritesScreen() {
		// The extras name the screen to embed by its class name and choose the tab it opens in.
		Intent intent = new Intent().putExtra("obj", "FavoriteActivity").putExtra("tagIndx", 4);
		intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
		// setup() runs the lifecycle through to resumed, so the tab's screen exists when get()
		// returns.
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	private static ListView listOf(FavoriteActivity favourites, int rows) {
		ListView list = (ListView) favourites.findViewById(R.id.favorite_list);
		// Loading is asynchronous, so this waits until the adapter exists and both its count and
		// the laid-out child count equal rows; that makes getChildAt usable right after the call.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows && list.getChildCount() == rows);
		return list;
	}

	/** Gives duc (user 4) a full page of favourites, ten cafes, so his list shows the loading footer. */
	private List<Map<String, String>> tenFavouritesOfDuc() {
		List<Map<String, String>> added = new ArrayList<>();
		// Stores 61 to 70 inclusive give 70 − 61 + 1 = 10 records, all with user 4 and object type
		// 1.
		for (int store = 61; store <= 70; store++) {
			Map<String, String> fav = new LinkedHashMap<>();
			fav.put("iduser", "4");
			fav.put("idobject", String.valueOf(store));
			fav.put("idobjtype", "1");
			added.add(fav);
		}
		// Takes the same lock as every other read or write of the server data in these tests.
		synchronized (server.data()) {
			server.data().section("favourite").addAll(added);
		}
		return added;
	}

	private ListView footedListOfDuc() {
		CommonActivity.userId = "4";
		CommonActivity.userEmail = "duc@example.com";
		ListView list = (ListView) favouritesScreen().getCurrentActivity().findViewById(R.id.favorite_list);
		// 10 + 1 is the ten rows plus the footer, which the adapter count includes; only the count
		// is awaited, not the children.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10 + 1);
		return list;
	}

	/**
	 * removeAll compares maps by content, so any record equal to one that was added is removed as
	 * well.
	 */
	private void drop(List<Map<String, String>> added) {
		synchronized (server.data()) {
			server.data().section("favourite").removeAll(added);
		}
	}

	@Test
	public void listsTheUsersFavouriteStoresAndARowOpensItsDetail() {
		FavoriteActivity favourites = favouritesOfAlice();
		ListView list = listOf(favourites, 2);
		assertEquals("My favourites", ((TextView) favourites.findViewById(R.id.t1)).getText().toString());
		View first = list.getChildAt(0);
		assertEquals("Old Quarter Pho House", text(first, R.id.name));
		assertEquals("12 Hang Bac Street, Hoan Kiem", text(first, R.id.address));
		assertEquals(4.5f, ((RatingBar) first.findViewById(R.id.rb)).getRating(), 0);
		assertEquals("Red River Bar", text(list.getChildAt(1), R.id.name));
		assertEquals(3.5f, ((RatingBar) list.getChildAt(1).findViewById(R.id.rb)).getRating(), 0);
		ImageView image = (ImageView) first.findViewById(R.id.img);
		await(() -> image.getDrawable() != null);

		// Row 0 is store 1. The intent carries its id and type, the flag Y, and a dataArray
		// listing every row as "id,type" in list order, here stores 1 then 3.
		list.performItemClick(first, 0, 0);
		Intent detail = nextStarted();
		assertEquals(MainActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("DetailActivity", detail.getStringExtra("obj"));
		assertEquals("1", detail.getStringExtra("idobject"));
		assertEquals("1", detail.getStringExtra("idobjtype"));
		assertEquals("Y", detail.getStringExtra("isfavorite"));
		assertArrayEquals(new String[] { "1,1", "3,1" }, detail.getStringArrayExtra("dataArray"));

		// a tap on the loading footer opens nothing
		List<Map<String, String>> added = tenFavouritesOfDuc();
		try {
			ListView footed = footedListOfDuc();
			// Position 10 is the footer that follows rows 0 to 9; tapping it must start nothing
			// and must leave row 0 unchanged.
			tap(footed, 10);
			assertNull(nextStarted());
			assertEquals("Hang Gai Coffee Corner", text(footed, 0, R.id.name));
		} finally {
			// Runs in finally, so user 4's extra favourites are gone even when an assertion fails.
			drop(added);
		}
	}

	@Test
	public void aLongPressDropsAFavouriteFromTheListAndTheServer() {
		FavoriteActivity favourites = favouritesOfAlice();
		ListView list = listOf(favourites, 2);
		try {
			// The second row is store 3; performLongClick returns true only when a listener
			// handled the press.
			assertTrue(list.getChildAt(1).performLongClick());
			AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("Red River Bar", shadowOf(menu).getTitle().toString());
			ListView items = menu.getListView();
			assertEquals("Remove from favourites", items.getAdapter().getItem(0).toString());
			// Choosing item 0 should remove the row both from the list and from the server, which
			// the next checks confirm.
			items.performItemClick(null, 0, 0);

			await(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
			assertEquals("Old Quarter Pho House", text(list.getChildAt(0), R.id.name));
			assertEquals("Removed from your favourites.", ShadowToast.getTextOfLatestToast());
			assertNull(favourite("1", "3"));
		} finally {
			// The record is put back only if it is missing, so a failure before the removal leaves
			// no duplicate behind.
			if (favourite("1", "3") == null) {
				Map<String, String> fav = new LinkedHashMap<>();
				fav.put("iduser", "1");
				fav.put("idobject", "3");
				fav.put("idobjtype", "1");
				synchronized (server.data()) {
					server.data().section("favourite").add(fav);
				}
			}
		}

		// a long press on the loading footer opens no menu
		List<Map<String, String>> added = tenFavouritesOfDuc();
		try {
			ListView footed = footedListOfDuc();
			// The latest dialog is captured before the press, so assertSame proves that no new
			// dialog appeared.
			Dialog before = ShadowDialog.getLatestDialog();
			press(footed, 10);
			assertSame(before, ShadowDialog.getLatestDialog());
			assertNull(nextStarted());
		} finally {
			drop(added);
		}
	}

	@Test
	public void loggedOutItSendsTheUserToTheLoginScreen() {
		// No user is set here, so building the screen should start login and finish the favourites
		// screen.
		FavoriteActivity favourites = (FavoriteActivity) favouritesScreen().getCurrentActivity();
		Intent login = nextStarted();
		assertEquals(MoreLoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("FavoriteActivity", login.getStringExtra("obj"));
		assertEquals(3, login.getIntExtra("tagIndx", 0));
		assertTrue(favourites.isFinishing());
	}

	@Test
	public void theMapShowsAMarkerPerFavouriteAndATappedOneOpensItsStore() {
		FavoriteActivity favourites = favouritesOfAlice();
		listOf(favourites, 2);
		favourites.findViewById(R.id.my_btn).performClick();
		Intent intent = nextStarted();
		assertEquals(FavouriteMapModeActivity.class.getName(), intent.getComponent().getClassName());
		FavouriteMapModeActivity map = Robolectric.buildActivity(FavouriteMapModeActivity.class, intent).setup().get();
		MapView mapView = (MapView) map.findViewById(R.id.mapview);
		// Waits for layout, so the width and height used in the pixel sums below are known.
		await(() -> mapView.getWidth() > 0);
		assertEquals(1, mapView.getOverlays().size());
		// One overlay holding two items, one for each of user 1's favourites.
		assertEquals(2, ((ItemizedOverlay<?>) mapView.getOverlays().get(0)).size());
		TextView title = (TextView) map.findViewById(R.id.map_bubbleTitle);
		// Before any tap, the bubble already shows the second store.
		assertEquals("Red River Bar", title.getText().toString());
		assertTrue(title.isShown());

		// Old Quarter Pho House (21.0341,105.8520); the map centres on the middle of both stores
		// (21.04965,105.84025) at zoom 13, and the marker hangs from its point, 9 pixels to the left
		double pixelsPerE6 = 256.0 * (1 << 13) / 360e6;
		Drawable marker = map.getResources().getDrawable(R.drawable.poi_1);
		// 105852000 − 105840250 = 11750 microdegrees, which is about 68.4 pixels right of centre;
		// then 9 pixels left for the marker's anchor, and half the drawable's width to land on its
		// middle.
		float x = (float) (mapView.getWidth() / 2 + (105852000 - 105840250) * pixelsPerE6) - 9 + marker.getIntrinsicWidth() / 2;
		// Screen y grows downward while latitude grows upward, hence the minus: 21034100 −
		// 21049650 = −15550 microdegrees puts the point about 90.6 pixels below centre, plus half
		// the marker's height.
		float y = (float) (mapView.getHeight() / 2 - (21034100 - 21049650) * pixelsPerE6) + marker.getIntrinsicHeight() / 2;
		// A down and an up at the same point act as a tap on the overlay.
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		assertEquals("Old Quarter Pho House", title.getText().toString());
		assertEquals("12 Hang Bac Street, Hoan Kiem", ((TextView) map.findViewById(R.id.map_bubbleText)).getText().toString());

		// Unlike a list row, the bubble button starts DetailActivity itself rather than
		// MainActivity with an obj extra.
		map.findViewById(R.id.map_bubbleBtn).performClick();
		Intent detail = nextStarted();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("idobject"));
		assertEquals("1", detail.getStringExtra("idobjtype"));
	}

	/**
	 * Scans under the lock and returns the first record whose user and object ids equal the given
	 * strings exactly, or null if none does.
	 */
	private Map<String, String> favourite(String iduser, String idobject) {
		synchronized (server.data()) {
			for (Map<String, String> fav : server.data().section("favourite")) {
				if (fav.get("iduser").equals(iduser) && fav.get("idobject").equals(idobject)) {
					return fav;
				}
			}
		}
		return null;
	}
}
