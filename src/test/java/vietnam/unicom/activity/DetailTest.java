/*
 * Tests the store page, DetailActivity, in the home tab: the shown store and its latest comment,
 * the links it starts, the call dialog, favourite and follow, paging between stores, the map, and
 * sharing from a remembered login. open builds MainActivity with the extras a list passes. Most
 * tests wait for detail_comment_count before clicking, since the store reaches the page from the
 * StandInServer after setup. Static login and location fields on CommonActivity and
 * LocationActivity are set by tests and reset in tearDown.
 */
package vietnam.unicom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vietnam.unicom.Screens.await;
import static vietnam.unicom.Screens.awaitReply;
import static vietnam.unicom.Screens.nextStarted;
import static vietnam.unicom.Screens.text;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sydedex.mapapi.MapView;
import com.sydedex.mapapi.RouteOverlay;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
import vietnam.unicom.sydedex.MyPoiOverlay;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	@Before
	public void setUp() {
		StandInServer.start();
		AppFiles.link();
	}

	@After
	public void tearDown() {
		AppFiles.unlink();
		// Reset so a login or location set by one test does not reach the next.
		CommonActivity.userId = "";
		CommonActivity.qqNiceName = "";
		CommonActivity.openId = "";
		CommonActivity.accessToken = "";
		CommonActivity.mTencent = null;
		LocationActivity.myLat = 0;
		LocationActivity.myLng = 0;
	}

	/** The store page in the home tab, as a list opens it. */
	static DetailActivity open(String idobject, String... dataArray) {
		// tagIndx 0 puts the page in the home tab; dataArray lists the stores the arrows step
		// through, in order.
		Intent intent = new Intent().putExtra("obj", "DetailActivity").putExtra("tagIndx", 0)
				.putExtra("idobject", idobject).putExtra("idobjtype", "1").putExtra("dataArray", dataArray);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		return (DetailActivity) main.getCurrentActivity();
	}

	private static Intent click(DetailActivity page, int id) {
		page.findViewById(id).performClick();
		// Returns the Intent that the click started.
		return nextStarted();
	}

	private static int background(View view) {
		// Favourite and follow show their state by background, so the drawable resource it was
		// created from is read here.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void storePageShowsTheStoreAndLatestCommentAndOpensItsLinks() throws InterruptedException {
		CommonActivity.userId = "1";
		// With a location set the page shows a distance, 4.2KM for these coordinates and store 3.
		LocationActivity.myLat = 21.0341;
		LocationActivity.myLng = 105.8520;
		DetailActivity page = open("3", "3,1");
		await(() -> "1".equals(text(page, R.id.detail_comment_count)));
		assertEquals("Red River Bar", text(page, R.id.detail_name));
		assertEquals(3.5f, ((RatingBar) page.findViewById(R.id.detail_rb)).getRating(), 0);
		assertEquals("45 Xuan Dieu Street, Tay Ho", text(page, R.id.detail_address));
		assertEquals("4.2KM", text(page, R.id.detail_distance));
		assertEquals("024 3719 2468", text(page, R.id.detail_tel));
		assertEquals("17:00-02:00", text(page, R.id.detail_shoptimes));
		assertEquals("@Alice", text(page, R.id.detail_comment_person));
		assertEquals("Loud but fun on a Friday.", text(page, R.id.detail_comment_content));
		assertEquals(3f, ((RatingBar) page.findViewById(R.id.detail_comment_rb)).getRating(), 0);
		assertTrue(((ImageView) page.findViewById(R.id.img)).getDrawable() instanceof BitmapDrawable);
		await(() -> text(page, R.id.weather).startsWith("Today: Light rain/23"));

		// Each link's Intent is used to build its screen, to check the text it shows for store 3.
		Intent offers = click(page, R.id.link_xiangxun);
		TextView offersText = (TextView) Robolectric.buildActivity(DetailConcessionsActivity.class, offers).setup().get()
				.findViewById(R.id.concessions_page_id);
		assertEquals("Two beers for one, 5 pm to 7 pm.", offersText.getText().toString());
		Intent about = click(page, R.id.link_content);
		TextView aboutText = (TextView) Robolectric.buildActivity(DetailContentActivity.class, about).setup().get()
				.findViewById(R.id.content_page_id);
		assertEquals("Live music by the West Lake every Friday and Saturday night.", aboutText.getText().toString());
		Intent taxi = click(page, R.id.texicard_btn);
		TextView taxiText = (TextView) Robolectric.buildActivity(DetailTexiCardActivity.class, taxi).setup().get()
				.findViewById(R.id.texi_card_show2);
		assertEquals("45 Xuân Diệu, Tây Hồ, Hà Nội", taxiText.getText().toString());
		assertEquals(MayfairTypeActivity.class.getName(), click(page, R.id.img).getComponent().getClassName());
		assertEquals("CommentListActivity", click(page, R.id.link_comment).getStringExtra("obj"));
		assertEquals(DetailCommentActivity.class.getName(), click(page, R.id.comment_btn).getComponent().getClassName());
		assertEquals(MoreFeedBackActivity.class.getName(), click(page, R.id.feedback).getComponent().getClassName());

		// left before the store came, the page drops the reply
		Robolectric.buildActivity(DetailActivity.class, page.getIntent()).create().destroy();
		awaitReply();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void telephoneDialogDialsTheStore() {
		DetailActivity page = open("3", "3,1");
		await(() -> "1".equals(text(page, R.id.detail_comment_count)));
		// The dialog shows the number with its spaces removed, 024 3719 2468 becoming 02437192468,
		// and its positive button starts ACTION_CALL on tel: with that number.
		page.findViewById(R.id.link_tel).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Call this number? 02437192468", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs work the click posted to the main looper before the next Intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:02437192468", call.getDataString());
	}

	@Test
	public void favouriteAndFollowShowAtOnceAndStayForTheUser() {
		CommonActivity.userId = "2";
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("490154203237518");
		// opened as a push notice opens it: directly, so it asks the device's id of the telephony
		// service the test set it on
		Intent notice = new Intent().putExtra("idobject", "2").putExtra("idobjtype", "1").putExtra("dataArray", new String[0]);
		DetailActivity page = Robolectric.buildActivity(DetailActivity.class, notice).setup().get();
		await(() -> "2".equals(text(page, R.id.detail_comment_count)));
		View favourite = page.findViewById(R.id.favorite_btn);
		View follow = page.findViewById(R.id.attention_btn);
		// The test waits for each background to change, as the change may come after the click
		// returns.
		favourite.performClick();
		await(() -> background(favourite) == R.drawable.collect_off);
		follow.performClick();
		await(() -> background(follow) == R.drawable.concern_off);

		// A second page with the same Intent starts in the off state, so both choices are kept for
		// user 2; clicking again turns each back.
		DetailActivity again = Robolectric.buildActivity(DetailActivity.class, notice).setup().get();
		await(() -> "2".equals(text(again, R.id.detail_comment_count)));
		View favourite2 = again.findViewById(R.id.favorite_btn);
		View follow2 = again.findViewById(R.id.attention_btn);
		assertEquals(R.drawable.collect_off, background(favourite2));
		assertEquals(R.drawable.concern_off, background(follow2));
		favourite2.performClick();
		await(() -> background(favourite2) == R.drawable.collect_btn);
		follow2.performClick();
		await(() -> background(follow2) == R.drawable.concern_btn);
	}

	@Test
	public void loggedOutThePageAsksForALogin() {
		DetailActivity page = open("2", "2,1");
		await(() -> "2".equals(text(page, R.id.detail_comment_count)));
		// Logged out, favourite shows the login toast while follow stays at concern_btn; share
		// shows textQQLogin and opens the login screen in tab 3.
		page.findViewById(R.id.favorite_btn).performClick();
		assertEquals(page.getString(R.string.login), ShadowToast.getTextOfLatestToast());
		page.findViewById(R.id.attention_btn).performClick();
		assertEquals(R.drawable.concern_btn, background(page.findViewById(R.id.attention_btn)));
		Intent login = click(page, R.id.qqshare_btn);
		assertEquals(page.getString(R.string.textQQLogin), ShadowToast.getTextOfLatestToast());
		assertEquals("MainLoginActivity", login.getStringExtra("obj"));
		assertEquals(3, login.getIntExtra("tagIndx", 0));
	}

	@Test
	public void arrowsGoToThePreviousAndNextStore() {
		// With stores 1, 2, 3 and the page on 2, both arrows show. Right goes to 3, the last,
		// hiding right and showing rightGray; left twice reaches 1, the first, hiding left and
		// showing leftGray.
		DetailActivity page = open("2", "1,1", "2,1", "3,1");
		await(() -> "Lakeside Egg Coffee".equals(text(page, R.id.detail_name)));
		View left = page.findViewById(R.id.left);
		View right = page.findViewById(R.id.right);
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals(View.VISIBLE, right.getVisibility());
		right.performClick();
		await(() -> "Red River Bar".equals(text(page, R.id.detail_name)));
		assertEquals(View.GONE, right.getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.rightGray).getVisibility());
		left.performClick();
		await(() -> "Lakeside Egg Coffee".equals(text(page, R.id.detail_name)));
		left.performClick();
		await(() -> "Old Quarter Pho House".equals(text(page, R.id.detail_name)));
		assertEquals(View.GONE, left.getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.leftGray).getVisibility());
		assertEquals(View.VISIBLE, right.getVisibility());
	}

	@Test
	public void withNoMapsAppTheMapShowsTheStoreAndARouteFromHere() {
		LocationActivity.myLat = 21.0341;
		LocationActivity.myLng = 105.8520;
		// With checkActivities on, Robolectric throws ActivityNotFoundException for an Intent no
		// activity resolves instead of recording it; the address link is then expected to start
		// AutoNaviActivity.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		DetailActivity page = open("3", "3,1");
		await(() -> "1".equals(text(page, R.id.detail_comment_count)));
		Intent navi = click(page, R.id.link_address);
		AutoNaviActivity map = Robolectric.buildActivity(AutoNaviActivity.class, navi).setup().get();
		MapView mapView = (MapView) map.findViewById(R.id.mapView);
		assertEquals("Red River Bar", ((TextView) map.findViewById(R.id.t1)).getText().toString());
		assertEquals("Red River Bar", ((TextView) mapView.findViewById(R.id.poi_name)).getText().toString());
		assertEquals("45 Xuan Dieu Street, Tay Ho", ((TextView) mapView.findViewById(R.id.poi_address)).getText().toString());
		// The first overlay marks the store with MyPoiOverlay, its popup holding the name and
		// address.
		assertTrue(mapView.getOverlays().get(0) instanceof MyPoiOverlay);

		// A touch on the map shows the bus button; choosing item 0 of its dialog leaves exactly
		// one overlay, a RouteOverlay, in place of the store marker.
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Button bus = (Button) map.findViewById(R.id.bus);
		assertEquals(View.VISIBLE, bus.getVisibility());
		bus.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(1, mapView.getOverlays().size());
		assertTrue(mapView.getOverlays().get(0) instanceof RouteOverlay);
	}

	@Test
	public void qqShareGoesOutWhenAQQLoginWasRemembered() throws Exception {
		// Both login files are written before the page opens, so it reads a remembered login with
		// an openid and a token.
		Files.write(AppFiles.PATH.resolve("usercookie.xml"), ("<login><userid>2</userid><usernicename>Bob</usernicename>"
				+ "<useremail></useremail><openid>B0B</openid></login>").getBytes(StandardCharsets.UTF_8));
		Files.write(AppFiles.PATH.resolve("cookietoken.xml"),
				"<accesstoken><token>B0B@@T0KEN&&&&</token></accesstoken>".getBytes(StandardCharsets.UTF_8));
		DetailActivity page = open("3", "3,1");
		await(() -> "1".equals(text(page, R.id.detail_comment_count)));
		page.findViewById(R.id.qqshare_btn).performClick();
		// progress shows right after the click and closes when sharing ends, followed by
		// toastShareSuccess.
		assertTrue(page.progress.isShowing());
		await(() -> !page.progress.isShowing());
		assertEquals(page.getString(R.string.toastShareSuccess), ShadowToast.getTextOfLatestToast());
	}
}
