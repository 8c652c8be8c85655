/*
 * Opens the home tab's entries (rankings, notices, other products, public square and public
 * stores) and the add-store form, checking their lists, paging, image downloads and what each row
 * starts. Gallery is a ContentProvider that one test registers under the "media" authority: each
 * query returns a single _data row holding Gallery.path, and call() records its argument and
 * returns a fixed content Uri. imageServer opens a one-shot loopback HTTP server so that an image
 * download either completes or breaks off. reset clears the static state the tests change: the
 * user, the square button style and the device location.
 */
package vietnam.unicom.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vietnam.unicom.Screens.await;
import static vietnam.unicom.Screens.groups;
import static vietnam.unicom.Screens.nextStarted;
import static vietnam.unicom.Screens.row;
import static vietnam.unicom.Screens.scrollToEnd;
import static vietnam.unicom.Screens.scrollToEndTwice;
import static vietnam.unicom.Screens.tap;
import static vietnam.unicom.Screens.text;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;
import vietnam.unicom.AppFiles;
import vietnam.unicom.Network;
import vietnam.unicom.async.BBSPostListAdapter;
import vietnam.unicom.async.MySimpleAdapter;
import vietnam.unicom.async.PublicSquareAdapter;

@RunWith(RobolectricTestRunner.class)
public class HomeEntriesTest {
	/**
	 * The gallery: the picture a content Uri names lies at path (column _data). As the media store,
	 * it also names a camera's output file (scanned) with a content Uri.
	 */
	public static class Gallery extends ContentProvider {
		/**
		 * Static, so the test can choose what the next query returns; when it is null, the single
		 * _data cell is null.
		 */
		static String path;
		static String scanned;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// The argument is kept as a file path, which the test later fills with the camera's
			// picture; the reply always carries the same Uri under EXTRA_STREAM.
			scanned = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Any query, whatever its Uri or projection, gets one row with one column.
			MatrixCursor cursor = new MatrixCursor(new String[] { "_data" });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			// Every Uri reports image/png.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * A public field, as the Rule annotation requires; the folder and its files are deleted after
	 * each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private StandInServer server;

	@Before
	public void startServer() {
		server = StandInServer.start();
		AppFiles.link();
	}

	@After
	public void reset() {
		AppFiles.unlink();
		CommonActivity.userId = "";
		// Restores the default button style, since the square test switches it to the My Square
		// style.
		IndexActivity.publicSquareButtonStyle = R.drawable.publicsquare;
		LocationActivity.myLat = 0;
		LocationActivity.myLng = 0;
	}

	private static IndexActivity home() {
		// A MainActivity started with no extras embeds IndexActivity, which the cast relies on.
		return (IndexActivity) Robolectric.buildActivity(MainActivity.class).setup().get().getCurrentActivity();
	}

	/** The home tab's entry, clicked, and the screen it opens in the home tab. */
	private static Activity homeEntry(int entry) {
		home().findViewById(entry).performClick();
		return open(nextStarted());
	}

	/** Starts MainActivity as the intent says and gives the screen of its chosen tab. */
	private static Activity open(Intent intent) {
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// Builds a fresh MainActivity from the started intent, as a real start would.
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get().getCurrentActivity();
	}

	private static ListView listOnceShown(Activity screen, int id) {
		ListView list = (ListView) screen.findViewById(id);
		await(() -> list.getAdapter() != null);
		return list;
	}

	private static void click(ListView list, int position) {
		// Takes a real row view from the adapter so the click handler gets a view; the id passed
		// equals the position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The list's own adapter, without the loading footer's wrapper. */
	private static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// A list with a footer holds a HeaderViewListAdapter; unwrapping it gives the app's own
		// adapter, which the tests cast to its class.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/**
	 * A server for one image request (its address, up to "/img/"): the reply promises length bytes,
	 * sends sent of them and then ends, with a reset connection when reset.
	 */
	private static String imageServer(int length, int sent, boolean reset) throws IOException {
		// Port 0 picks a free port; the backlog of 1 and the loopback address are enough for the
		// single request served.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread reply = new Thread(() -> {
			// Try-with-resources closes both the listening socket and the client socket after one
			// reply.
			try (ServerSocket s = server; Socket c = s.accept()) {
				BufferedReader request = new BufferedReader(new InputStreamReader(c.getInputStream()));
				// Reads and discards the request lines up to the blank line that ends the headers.
				for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) {
				}
				OutputStream out = c.getOutputStream();
				// Content-Length announces length bytes while only sent zero bytes follow; for
				// example, 1000 and 100 leave the body 900 bytes short.
				out.write(("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nContent-Length: " + length + "\r\n\r\n").getBytes());
				out.write(new byte[sent]);
				out.flush();
				if (reset) {
					// SO_LINGER with a timeout of 0 makes close send a reset instead of an orderly
					// end, so the client sees the connection broken.
					c.setSoLinger(true, 0);
				}
			} catch (IOException e) {
			}
		});
		// A daemon thread, so an accept that never happens can't keep the JVM alive.
		reply.setDaemon(true);
		reply.start();
		// Ends in "/img/", so the caller appends a file name.
		return "http://127.0.0.1:" + server.getLocalPort() + "/img/";
	}

	/** Where an adapter saves the image of url (imgPath, then the url's folders from imgUrl on). */
	private static File saved(String url) {
		return new File(AppFiles.PATH + "/" + url);
	}

	@Test
	public void rankingsListTheirKindsAndARankedStoreOpensInTheHomeTab() {
		Activity top = homeEntry(R.id.indexlink_topInPage);
		LinearLayout kinds = (LinearLayout) top.findViewById(R.id.mainView);
		await(() -> kinds.getChildCount() > 0);
		// groups() renders each group as its name, a colon and its entries, with groups separated
		// by semicolons.
		assertEquals("Food and Drink: Best local food, Best coffee; Stay and Shop: Best places to stay, Best markets",
				groups(kinds));

		row(kinds, "Best local food").performClick();
		Intent intent = nextStarted();
		assertEquals("TopTypeActivity", intent.getStringExtra("obj"));
		Activity ranking = open(intent);
		assertEquals("Best local food", ((TextView) ranking.findViewById(R.id.t1)).getText().toString());
		ListView list = listOnceShown(ranking, R.id.common_list_id);
		assertEquals(2, list.getCount());
		assertEquals("West Lake Bistro", text(list, 0, R.id.name));
		assertEquals("Old Quarter Pho House", text(list, 1, R.id.name));
		// The second ranked row carries list_2 as its topnum drawable.
		assertEquals(R.drawable.list_2, ((Map<?, ?>) list.getItemAtPosition(1)).get("topnum"));

		// Row 1 opens DetailActivity in tab 0, and its dataArray lists both ranked stores in list
		// order: 6, then 1.
		click(list, 1);
		intent = nextStarted();
		assertEquals("DetailActivity", intent.getStringExtra("obj"));
		assertEquals(0, intent.getIntExtra("tagIndx", -1));
		assertEquals("1", intent.getStringExtra("idobject"));
		assertEquals("1", intent.getStringExtra("idobjtype"));
		assertArrayEquals(new String[] { "6,1", "1,1" }, intent.getStringArrayExtra("dataArray"));
	}

	@Test
	public void noticesListNewestFirstAndOneOpensWithItsText() {
		ListView list = listOnceShown(homeEntry(R.id.indexlink_notice), R.id.notice_list);
		assertEquals(2, list.getCount());
		assertEquals("2026-11-06", text(list, 0, R.id.notice_datetime));
		assertEquals("Egg coffee until midnight", text(list, 0, R.id.notice_title));
		assertEquals("Pho breakfast from 6 am", text(list, 1, R.id.notice_title));

		click(list, 1);
		// The notice detail is built directly from the started intent, not through MainActivity.
		NoticeDetalActivity notice = Robolectric.buildActivity(NoticeDetalActivity.class, nextStarted()).setup().get();
		TextView content = (TextView) notice.findViewById(R.id.notice_detail_msgcontent);
		// The text arrives asynchronously, so the test waits until it is non-empty.
		await(() -> content.length() > 0);
		assertEquals("Old Quarter Pho House now serves breakfast from 6 am every day.", content.getText().toString());
		assertEquals("Pho breakfast from 6 am", ((TextView) notice.findViewById(R.id.notice_detail_title)).getText().toString());
	}

	@Test
	public void otherProductsPageAndOneOpensWhereItIsGot() throws Exception {
		ListView list = listOnceShown(homeEntry(R.id.indexlink_buymore), R.id.common_list_id);
		assertEquals(10 + 1, list.getCount()); // a full page and the loading footer
		assertEquals("Hanoi City Guide", text(list, 0, R.id.moreproductname));
		assertEquals("Beaches, bridges and seafood in Da Nang", text(list, 2, R.id.moreproductinfo));
		// an image of 5 bytes is saved whole, and the download ends
		String tiny = imageServer(5, 5, false) + "tiny.png";
		// The download runs on its own thread with a 10-second join, so a download that never ends
		// fails the test instead of blocking it.
		Thread download = new Thread(() -> ((BBSPostListAdapter) rows(list)).downLoadImg(tiny));
		download.setDaemon(true);
		download.start();
		download.join(10000);
		assertFalse(download.isAlive());
		assertEquals(5, saved(tiny).length());
		scrollToEndTwice(list); // page 2 is asked for once
		// 11 rows plus the footer make a count of 12.
		await(() -> list.getCount() == 11 + 1);
		assertEquals("Hanoi Metro Map", text(list, 10, R.id.moreproductname));
		tap(list, 11); // the footer
		assertNull(nextStarted());
		// This row opens its download link with ACTION_VIEW rather than a screen.
		click(list, 1);
		Intent open = nextStarted();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://127.0.0.1:18080/download/hcmc.apk", open.getDataString());
	}

	@Test
	public void publicSquarePagesAndSwitchesWithMySquareWhichTheHomeEntryThenOpens() {
		CommonActivity.userId = "1";
		IndexActivity index = home();
		index.findViewById(R.id.indexlink_publicsquare).performClick();
		Intent intent = nextStarted();
		assertEquals("PublicSquareActivity", intent.getStringExtra("obj"));
		Activity square = open(intent);
		ListView list = listOnceShown(square, R.id.common_list_id);
		assertEquals(10 + 1, list.getCount()); // a full page and the loading footer
		assertEquals("@Bob", text(list, 1, R.id.squsernickname));
		assertEquals("commented on", text(list, 1, R.id.sqmethodname));
		assertEquals("[Red River Bar]:", text(list, 1, R.id.sqstorename));
		assertEquals("Great live music on Fridays", text(list, 1, R.id.sqstcomment));
		// a row once shown shows its row's new data after the adapter is told of it
		@SuppressWarnings("unchecked")
		Map<String, Object> ninth = (Map<String, Object>) list.getItemAtPosition(8);
		assertEquals("@" + ninth.get("usernicename"), text(list, 8, R.id.squsernickname));
		// Changes the backing map in place; notifyDataSetChanged must make the row's view show the
		// new value.
		ninth.put("usernicename", "Carol");
		((BaseAdapter) rows(list)).notifyDataSetChanged();
		assertEquals("@Carol", text(list, 8, R.id.squsernickname));
		// a column given to an image view shows the image at its address
		List<Map<String, String>> pictured = List.of(Map.of("img", "http://127.0.0.1:18080/img/store/1_si.png"));
		// The image loads asynchronously, so the test waits until it becomes a BitmapDrawable.
		ImageView image = (ImageView) new PublicSquareAdapter(square, pictured, R.layout.common_list_item,
				new String[] { "img" }, new int[] { R.id.img }, 10).getView(0, null, list).findViewById(R.id.img);
		await(() -> image.getDrawable() instanceof BitmapDrawable);

		// Position 10 is the footer after rows 0 to 9.
		tap(list, 10); // the footer
		assertNull(nextStarted());
		scrollToEnd(list);
		await(() -> list.getCount() == 11 + 1);
		assertEquals("2026-10-20 10:00", text(list, 10, R.id.sqdtdate));

		// Switching to My Square also sets the static IndexActivity.publicSquareButtonStyle, after
		// which the home entry opens My Square as well.
		square.findViewById(R.id.my_btn).performClick();
		intent = nextStarted();
		assertEquals("PublicSquareMySquareActivity", intent.getStringExtra("obj"));
		assertEquals(R.drawable.mysquare, IndexActivity.publicSquareButtonStyle);
		index.findViewById(R.id.indexlink_publicsquare).performClick();
		assertEquals("PublicSquareMySquareActivity", nextStarted().getStringExtra("obj"));

		Activity mine = open(intent);
		ListView own = listOnceShown(mine, R.id.common_list_id);
		assertEquals(3, own.getCount()); // Alice's and those of Bob, whom she follows
		assertEquals("@Bob", text(own, 0, R.id.squsernickname));
		assertEquals("@Alice", text(own, 2, R.id.squsernickname));
		assertEquals("[Old Quarter Pho House]", text(own, 2, R.id.sqstorename));

		// Switching back restores both the target screen and the button style.
		mine.findViewById(R.id.my_btn).performClick();
		assertEquals("PublicSquareActivity", nextStarted().getStringExtra("obj"));
		assertEquals(R.drawable.publicsquare, IndexActivity.publicSquareButtonStyle);
	}

	@Test
	public void publicStoresListNewestFirstAndPageAndARowOpensItsStorePage() throws Exception {
		ListView list = listOnceShown(homeEntry(R.id.indexlink_publicstore), R.id.common_list_id);
		assertEquals(10, list.getCount());
		assertEquals("Xoi Yen", text(list, 0, R.id.name));
		// an image download that the network breaks off leaves no part of the image behind
		String broken = imageServer(1000, 100, true) + "broken.png";
		((MySimpleAdapter) rows(list)).downLoadImg(broken);
		// The target folder gets created, but no file is left at the target path.
		assertTrue(saved(broken).getParentFile().isDirectory());
		assertFalse(saved(broken).exists());

		scrollToEndTwice(list); // page 2 is asked for once
		await(() -> list.getCount() == 11);
		assertEquals("Bun Cha Corner", text(list, 10, R.id.name));
		assertEquals("3 Hang Manh Street, Hoan Kiem", text(list, 10, R.id.address));

		CommonActivity.userId = "1";
		try {
			click(list, 0);
			Activity page = open(nextStarted());
			// the page sets its buttons once the comments are in
			await(() -> "1".equals(text(page, R.id.detail_comment_count)));
			assertEquals("Xoi Yen", text(page, R.id.detail_name));
			assertEquals("35 Nguyen Huu Huan Street, Hoan Kiem", text(page, R.id.detail_address));
			assertEquals(4f, ((RatingBar) page.findViewById(R.id.detail_rb)).getRating(), 0);
			assertEquals("Sticky rice with toppings", text(page, R.id.detail_content));
			assertTrue(((ImageView) page.findViewById(R.id.img)).getDrawable() instanceof BitmapDrawable);
			View favourite = page.findViewById(R.id.favorite_btn);
			favourite.performClick();
			// The click is awaited through the button's background changing to collect_off.
			await(() -> shadowOf(favourite.getBackground()).getCreatedFromResId() == R.drawable.collect_off);

			Activity more = FavouritesTest.favouritesScreen().getCurrentActivity();
			ListView favourites = (ListView) more.findViewById(R.id.favorite_list);
			// User 1's two favourites plus this store make 3 rows.
			await(() -> favourites.getAdapter() != null && favourites.getCount() == 3);
			assertEquals("Xoi Yen", text(favourites, 2, R.id.name));
		} finally {
			synchronized (server.data()) {
				// Removes the favourite this test added, store 111, so user 1 is back to two.
				server.data().section("favourite").removeIf(f -> "111".equals(f.get("idobject")));
			}
		}
	}

	@Test
	public void anAddedStoreWithItsUploadedPictureShowsInTheListAtItsDistance() throws Exception {
		CommonActivity.userId = "1";
		// Sets the device position used for the distance shown below.
		LocationActivity.myLat = 21.0285;
		LocationActivity.myLng = 105.8542;
		File picture = folder.newFile("opera.PNG");
		// Copies a real PNG so the upload carries image bytes; the name ends in upper-case .PNG.
		Files.copy(Paths.get("stubs/server/img/store/2.png"), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Gallery.path = picture.getPath();
		Robolectric.setupContentProvider(Gallery.class, "media");
		try {
			PublicStoreListActivity stores = (PublicStoreListActivity) homeEntry(R.id.indexlink_publicstore);
			ListView list = listOnceShown(stores, R.id.common_list_id);
			stores.findViewById(R.id.my_btn).performClick();
			Intent add = nextStarted();
			assertEquals(PublicStoreAddActivity.class.getName(), add.getComponent().getClassName());
			PublicStoreAddActivity form = Robolectric.buildActivity(PublicStoreAddActivity.class, add).setup().get();
			((EditText) form.findViewById(R.id.public_store_add_name)).setText("Opera House Cafe");
			((EditText) form.findViewById(R.id.public_store_add_desc)).setText("Coffee by the opera house");
			((EditText) form.findViewById(R.id.public_store_add_addr)).setText("15 Ly Thai To Street, Hoan Kiem");
			Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
			String uploaded = form.getString(R.string.imgUploadSuccess);
			Network network = new Network();
			try {
				// A picked picture with no path, or not a JPG or PNG, is refused and nothing is uploaded.
				Gallery.path = null;
				// Request code 100 is the gallery pick; with a null path the form shows the
				// bad-format toast.
				form.onActivityResult(100, Activity.RESULT_OK, picked);
				assertEquals(form.getString(R.string.imgUploadBadFormat), ShadowToast.getTextOfLatestToast());
				Gallery.path = folder.newFile("notes.txt").getPath();
				form.onActivityResult(100, Activity.RESULT_OK, picked);
				assertEquals(form.getString(R.string.imgUploadBadFormat), ShadowToast.getTextOfLatestToast());
				// The upload runs off the main thread.
				Gallery.path = picture.getPath();
				// A PNG path passes; the toast is awaited because the upload runs off the main
				// thread.
				form.onActivityResult(100, Activity.RESULT_OK, picked);
				await(() -> uploaded.equals(ShadowToast.getTextOfLatestToast()));

				// The camera writes its photo where the intent tells it, and that file is uploaded.
				ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
				form.findViewById(R.id.psuploadcameraimg).performClick();
				assertNotNull(nextStarted().getParcelableExtra(MediaStore.EXTRA_OUTPUT));
				// Gallery.scanned holds the output path the form registered, so copying the PNG
				// there gives request 101 a photo to upload.
				Files.copy(picture.toPath(), Paths.get(Gallery.scanned), StandardCopyOption.REPLACE_EXISTING);
				// Reset so the await below can't pass on the previous upload's toast.
				ShadowToast.reset();
				form.onActivityResult(101, Activity.RESULT_OK, null);
				await(() -> uploaded.equals(ShadowToast.getTextOfLatestToast()));
			} finally {
				// Runs even when an upload assertion fails.
				network.undo();
			}

			form.findViewById(R.id.pssubmit).performClick();
			await(form::isFinishing);
			assertEquals(form.getString(R.string.toastStoreResultSuccess), ShadowToast.getTextOfLatestToast());
			stores.onActivityResult(1510, 1, null); // as the tab host (ActivityGroup) hands it the result
			await(() -> "Opera House Cafe".equals(text(list, 0, R.id.name)));

			Map<?, ?> row = (Map<?, ?>) list.getItemAtPosition(0);
			assertEquals("(21.0245,105.856)", row.get("stgooglecoordinate"));
			// From (21.0285, 105.8542) to (21.0245, 105.856), a latitude gap of 0.004° is about
			// 445 m and a longitude gap of 0.0018° at about 21° north is about 187 m, giving about
			// 482 m.
			assertEquals("482M", stores.getDistance((String) row.get("stgooglecoordinate")));
			String img = (String) row.get("img");
			// Fetching the row's img URL must return exactly the uploaded bytes.
			try (InputStream in = new URL(img).openStream()) {
				assertArrayEquals(Files.readAllBytes(picture.toPath()), in.readAllBytes());
			}

			click(list, 0);
			Activity page = open(nextStarted());
			await(() -> "Opera House Cafe".equals(text(page, R.id.detail_name)));
			assertEquals("Coffee by the opera house", text(page, R.id.detail_content));
		} finally {
			synchronized (server.data()) {
				// Removes the store this test added, matched by name.
				server.data().section("publicstore").removeIf(s -> "Opera House Cafe".equals(s.get("storename")));
			}
		}
	}

	@Test
	public void theAddFormRefusesWhatItMissesWithItsOwnMessage() {
		PublicStoreAddActivity form = Robolectric.buildActivity(PublicStoreAddActivity.class).setup().get();
		form.findViewById(R.id.pssubmit).performClick();
		// On an empty form, the name is the first field reported.
		assertEquals(form.getString(R.string.toastStoreNameIsEmpty), ShadowToast.getTextOfLatestToast());

		((EditText) form.findViewById(R.id.public_store_add_name)).setText("Opera House Cafe");
		((EditText) form.findViewById(R.id.public_store_add_desc)).setText("Coffee by the opera house");
		((EditText) form.findViewById(R.id.public_store_add_addr)).setText("15 Ly Thai To Street, Hoan Kiem");
		form.findViewById(R.id.pssubmit).performClick();
		// With the text fields filled but no picture, the form reports the missing image and stays
		// open.
		assertEquals(form.getString(R.string.toastStoreNoImage), ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
	}
}
