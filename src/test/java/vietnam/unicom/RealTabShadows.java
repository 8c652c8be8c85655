package vietnam.unicom;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's own tab shadows keep tabs of their own, outside the content view; these let the
 * real ActivityGroup, TabActivity, TabHost and TabSpec code run, as on the phone (robolectric.properties), and
 * with it LocalActivityManager, which starts each tab's screen.
 */
public class RealTabShadows {
	/** A tab's screen knows the activity it is in, as getParent() tells on the phone. */
	@Implements(android.app.Activity.class)
	public static class Child extends ShadowActivity {
		@RealObject
		private android.app.Activity real;

		@Implementation
		@Override
		protected android.app.Activity getParent() {
			// Reads the framework's own field, which LocalActivityManager sets for a tab's screen.
			return ReflectionHelpers.getField(real, "mParent");
		}
	}

	/**
	 * Empty subclasses give these classes the same getParent and otherwise leave their real code
	 * running.
	 */
	@Implements(ActivityGroup.class)
	public static class Group extends Child {
	}

	@Implements(TabActivity.class)
	public static class Tabs extends Child {
	}

	/**
	 * With no overrides, the real TabHost code runs, drawing its tabs inside the content view.
	 */
	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	/** Robolectric's package manager can't name the SDK sandbox; no screen here is one. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class SandboxAuthority {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Always false, so starting any screen never asks the package manager about a sandbox.
			return false;
		}
	}
}
