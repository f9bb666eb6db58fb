/*
 * Shadows with no overriding methods, for a test to list in its Robolectric config. Each replaces
 * the library's default shadow for its class, so calls reach the real framework code. NoSandbox is
 * the only one with a method of its own.
 */
package com.solrimex.jiazhanghui;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Pass-through shadows: Robolectric's own TabHost, TabSpec, TabActivity and ActivityGroup shadows only record
 * tab specs, so the framework's real classes run instead and start each tab's activity.
 */
public class RealTabs {
	@Implements(android.widget.TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {}

	@Implements(android.widget.TabHost.TabSpec.class)
	public static class RealTabSpec {}

	@Implements(android.app.TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {}

	@Implements(android.app.ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {}

	/**
	 * isInAndroidSdk = false because the class is not part of the public SDK.
	 */
	@Implements(value = android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
	public static class NoSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context c, Intent i) {
			// Every intent counts as an ordinary activity intent, never an SDK sandbox one, so
			// activity starts take the normal path.
			return false;
		}
	}
}
