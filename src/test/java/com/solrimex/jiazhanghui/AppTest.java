/*
 * Base for the app's UI tests: each test gets a reset stub server and a new AppHost, and all
 * activities and services are shut down afterwards. The helpers act as the user would, by typing,
 * clicking, pulling a list or choosing dialog items. Each action calls host.pump, so the starts
 * and finishes it caused are carried out before the test checks again.
 */
package com.solrimex.jiazhanghui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solrimex.jiazhanghui.util.DES;
import com.solrimex.jiazhanghui.util.GetWebData;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

import static org.robolectric.Shadows.shadowOf;

import stubserver.StubServer;

/** Each test: a fresh install of the app, hosted by AppHost, against a fresh server replacement. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected AppHost host;

	@Before
	public void startHost() {
		StubServer.start().reset();
		host = new AppHost();
	}

	@After
	public void stopHost() {
		host.shutdown();
	}

	protected void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		host.pump();
	}

	protected String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The user pulls the list down from its top and lets go. */
	protected void pull(ListView list) {
		// Drags from y=10 to y=410 in ten moves of 40 pixels, 30 ms apart, pumping between them.
		// The up event comes at t+330, 30 ms after the last move.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int i = 1; i <= 10; i++) {
			host.pump();
			list.onTouchEvent(MotionEvent.obtain(t, t + 30 * i, MotionEvent.ACTION_MOVE, 100, 10 + 40 * i, 0));
		}
		host.pump();
		list.onTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, 100, 410, 0));
		host.pump();
	}

	/** Picks an item of the newest list dialog. */
	protected void chooseInDialog(int index) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Picks the item by its position in the dialog's list.
		shadowOf(dialog).clickOnItem(index);
		host.pump();
	}

	protected SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("uInfo", Context.MODE_PRIVATE);
	}

	/** Registers an account on the server the way the app's registration screen does. */
	protected String register(String name, String password, String userType) throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("forumId", "1");
		map.put("loginName", name);
		// The password is DES-encrypted with the key text "DES_KEY_" before sending, as the app
		// does.
		map.put("password", DES.encryptDES(password, "DES_KEY_"));
		map.put("userType", userType);
		return new GetWebData().getData(map, "http://server.example:8080/app/login_register.do");
	}

	/** A registered account whose name and password the app has saved, started from the launcher. */
	protected Activity startLoggedIn(String name, String password, String userType) throws Exception {
		register(name, password, userType);
		// commit writes synchronously, so the saved login is in place before the launch reads it.
		prefs().edit().putString("userName", name).putString("password", password).putBoolean("remember", true).commit();
		host.launch();
		// Waits up to 10 seconds; returns null if MainActivity did not appear by then.
		return host.waitFor(com.solrimex.jiazhanghui.shouye.MainActivity.class);
	}
}
