/*
 * A test that can also run as a program: main runs it through JUnit and turns the result into the
 * exit code. The test follows the app's start as a launcher would. It builds the launch activity
 * from the package's launch intent and runs two seconds of simulated time. Then it builds the
 * screen that activity started, runs two more seconds, and draws that screen's window into a
 * bitmap.
 */
package vietnam.unicom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android's launcher would, in Robolectric: the manifest's MAIN/LAUNCHER
 * activity, then the screen it opens; saves a screenshot of that screen to target/launch.png and
 * prints its name. Run with: mvn test-compile exec:exec@launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	public static void main(String[] args) {
		// Exit code 0 only when the test passed, so a build step can check it.
		System.exit(JUnitCore.runClasses(Launch.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity launcher = start(intent);
		// Runs posted work due within two seconds, such as a delayed start of the next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Robolectric records a started intent without starting it, so the next screen is built
		// here; a null intent, when nothing was started, fails in start().
		Activity shown = start(shadowOf(launcher).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		View view = shown.getWindow().getDecorView();
		// The GraphicsMode NATIVE on the class makes this drawing give real pixels.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The target folder must already exist.
		try (FileOutputStream out = new FileOutputStream(new File("target", "launch.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(shown.getClass().getName());
	}

	private static Activity start(Intent intent) throws ClassNotFoundException {
		// The class comes from the intent's component, so the intent must name one.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup runs create, start, post-create, resume and visible, so the screen is laid out
		// before it is drawn.
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
