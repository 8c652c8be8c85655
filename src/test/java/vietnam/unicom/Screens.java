package vietnam.unicom;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * What the screen tests share: replies come on MINA's threads and are posted to the main looper,
 * so a test idles the looper until the screen shows what it waits for.
 */
public class Screens {
	public static void await(BooleanSupplier shown) {
		long end = System.currentTimeMillis() + 15000;
		while (!shown.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("the screen did not show it in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The next activity any screen started, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
