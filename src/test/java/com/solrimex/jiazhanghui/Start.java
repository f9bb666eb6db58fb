/*
 * Starts the stub server and launches the app through AppHost. It then waits until the same
 * activity has stayed on top for more than two seconds, capped at thirty seconds. Finally it
 * prints that screen's class name and visible texts and saves a screenshot of it.
 */
package com.solrimex.jiazhanghui;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubserver.StubServer;

/**
 * The app's start: the server replacement, then the launcher activity; the app opens what it opens itself, and the
 * screen it ends on is printed and saved as target/start.png. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		StubServer.start();
		AppHost host = new AppHost();
		host.launch();
		// One-element arrays let the lambda record the last activity it saw and when that activity
		// appeared.
		final Activity[] seen = { null };
		final long[] since = { System.currentTimeMillis() };
		host.waitUntil(() -> {
			if (host.current() != seen[0]) {
				seen[0] = host.current();
				since[0] = System.currentTimeMillis();
			}
			// Any change of activity restarts the clock, so the wait ends only after a quiet spell
			// of over 2000 ms.
			return System.currentTimeMillis() - since[0] > 2000;
		}, 30000);
		System.out.println("Screen: " + host.current().getClass().getName());
		for (String text : host.visibleTexts()) {
			System.out.println("  " + text);
		}
		// The directory must exist before the screenshot can be written into it.
		new File("target").mkdirs();
		host.screenshot("target/start.png");
		System.out.println("Picture: target/start.png");
	}
}
