/*
 * Walks the picture pages and the full-size viewer for a store, checking that the "n/3" counter
 * and the arrows follow the position as the app moves between the two screens and when the pager
 * is recreated. AppFiles.link and unlink frame each test, and the Network object in the view point
 * test is undone in a finally block. It also checks that a picture file of 8 bytes downloads
 * completely and that ViewPointActivity shows its title, description and a downloaded
 * 24-pixel-wide image.
 */
package vietnam.unicom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static vietnam.unicom.Screens.await;
import static vietnam.unicom.Screens.nextStarted;
import static vietnam.unicom.Screens.text;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.server.StandInServer;
import vietnam.unicom.AppFiles;
import vietnam.unicom.Network;

@RunWith(RobolectricTestRunner.class)
public class PicturesTest {

	@Before
	public void setUp() {
		StandInServer.start();
		// Paired with unlink in tearDown, which JUnit runs even when a test fails.
		AppFiles.link();
	}

	@After
	public void tearDown() {
		AppFiles.unlink();
	}

	/**
	 * Returns the raw visibility constant, which the tests compare with View.VISIBLE.
	 */
	private static int shown(Activity screen, int id) {
		return screen.findViewById(id).getVisibility();
	}

	@Test
	public void picturesPageAndViewerGoBackAndForth() throws InterruptedException {
		DetailActivity page = DetailTest.open("1", "1,1");
		await(() -> "Old Quarter Pho House".equals(text(page, R.id.detail_name)));
		page.findViewById(R.id.img).performClick();
		MayfairTypeActivity pictures = Robolectric.buildActivity(MayfairTypeActivity.class, nextStarted()).setup().get();
		// The counter reads position over total; at 1/3 the gray left arrow shows there is no
		// earlier picture.
		await(() -> "1/3".equals(text(pictures, R.id.t1)));
		assertEquals(View.VISIBLE, shown(pictures, R.id.leftGray));
		pictures.findViewById(R.id.right).performClick();
		await(() -> "2/3".equals(text(pictures, R.id.t1)));
		assertEquals(View.VISIBLE, shown(pictures, R.id.left));

		// Tapping the picture closes the pager and opens the viewer at the same picture, 2/3.
		pictures.findViewById(R.id.clickview).performClick();
		assertTrue(pictures.isFinishing());
		MayfairActivity viewer = Robolectric.buildActivity(MayfairActivity.class, nextStarted()).setup().get();
		assertEquals("2/3", text(viewer, R.id.mayfair_count));
		assertTrue(((ImageView) viewer.findViewById(R.id.mayfair_img)).getDrawable() instanceof BitmapDrawable);

		// The viewer sends the user back to a new pager, which opens at 2/3 with both arrows live.
		viewer.findViewById(R.id.mayfair_img).performClick();
		Intent back = nextStarted();
		ActivityController<MayfairTypeActivity> controller = Robolectric.buildActivity(MayfairTypeActivity.class, back).setup();
		MayfairTypeActivity again = controller.get();
		assertEquals("2/3", text(again, R.id.t1));
		assertEquals(View.VISIBLE, shown(again, R.id.left));
		assertEquals(View.VISIBLE, shown(again, R.id.right));

		// A picture file of fewer than 10 bytes is downloaded to its end.
		String cut = again.getString(R.string.imgUrl) + "store/cut.png";
		// The download runs on its own daemon thread with a 5-second join, so a download that
		// hangs fails the isAlive check instead of blocking the test run.
		Thread download = new Thread(() -> again.downLoadImg(cut));
		download.setDaemon(true);
		download.start();
		download.join(5000);
		assertFalse(download.isAlive());
		// The 8-byte file on disk matches the cut picture's full length.
		assertEquals(8, new File(again.filePathName(cut)).length());

		// turned after paging on: the picture it reached stays, and the arrows go on from it
		again.findViewById(R.id.right).performClick();
		await(() -> "3/3".equals(text(again, R.id.t1)));
		// recreate on the same controller rebuilds the screen as a rotation would; the position
		// reached, 3/3, must survive it.
		MayfairTypeActivity turned = controller.recreate().get();
		assertEquals("3/3", text(turned, R.id.t1));
		assertEquals(View.VISIBLE, shown(turned, R.id.rightGray));
		turned.findViewById(R.id.left).performClick();
		await(() -> "2/3".equals(text(turned, R.id.t1)));
	}

	@Test
	public void viewPointShowsThePlaceUnderTheGivenTitle() {
		Intent intent = new Intent().putExtra("title", "Where to stay").putExtra("idobject", "4").putExtra("idobjtype", "1");
		Network network = new Network();
		// Whatever the Network object changes is undone in finally, even when an assertion fails.
		try {
			ViewPointActivity point = Robolectric.buildActivity(ViewPointActivity.class, intent).setup().get();
			await(() -> text(point, R.id.stdescformobile).length() > 0);
			assertEquals("Where to stay", text(point, R.id.t1));
			assertEquals("A quiet garden hotel near the Ho Chi Minh Mausoleum.", text(point, R.id.stdescformobile));
			// The picture (24 pixels wide, not yet stored) is downloaded off the main thread and shown.
			ImageView image = (ImageView) point.findViewById(R.id.stvpimage);
			// The image is 24 pixels wide only once the downloaded picture has been set.
			await(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 24);
		} finally {
			network.undo();
		}
	}
}
