/*
 * Drives the app's activities and services under Robolectric the way the system would. Everything
 * goes through pump. It idles the main looper, then drains the recorded starts: activities go to
 * open, services go to startService. It also closes finishing activities and sets tab children's
 * parents, and it repeats until a round changes nothing. open and close keep stack in step with
 * lifecycle calls, and resultTo links each activity started for a result to its caller, so close
 * can deliver the result.
 */
package com.solrimex.jiazhanghui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityThread;
import android.app.Application;
import android.app.LocalActivityManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays the system's part for the app under Robolectric: starts the activities and services the app asks for,
 * keeps the back stack (launch modes, CLEAR_TOP, REORDER_TO_FRONT), hands results and new intents on, and lets
 * the real tab hosts run their children.
 */
public class AppHost {
	/**
	 * Index 0 is the bottom of the back stack; the last entry is the activity on top.
	 */
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	public final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	/** Intents for components outside the app (camera, gallery, browser, installer). */
	public final List<Intent> external = new ArrayList<Intent>();
	/**
	 * Maps an activity started for a result to {caller activity, request code}; close reads and
	 * removes the entry.
	 */
	final Map<Activity, Object[]> resultTo = new HashMap<Activity, Object[]>();
	final Application app = RuntimeEnvironment.getApplication();

	public AppHost() {
		// Sets the activity thread's system context to the app's base context before any activity
		// is started.
		ReflectionHelpers.setField(ActivityThread.currentActivityThread(), "mSystemContext", app.getBaseContext());
	}

	/** Starts the app as the launcher does. */
	public Activity launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(intent);
	}

	public Activity start(Intent intent) {
		// A request code of -1 means no result is expected; pump then carries out whatever this
		// start set off.
		open(intent, -1);
		pump();
		return top();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** The activity the user sees: the top one, or the current tab's activity inside it, however deep. */
	public Activity current() {
		Activity a = top();
		// Follows each group's current activity down through nested groups and stops at a group
		// with no current child.
		while (a instanceof ActivityGroup && ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity() != null) {
			a = ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity();
		}
		return a;
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T find(Class<T> cls) {
		// Searches from the top of the stack down, each entry before its tab children, so the
		// topmost match wins.
		for (int i = stack.size() - 1; i >= 0; i--) {
			T found = find(stack.get(i).get(), cls);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	<T extends Activity> T find(Activity a, Class<T> cls) {
		if (cls.isInstance(a)) {
			return (T) a;
		}
		if (a instanceof ActivityGroup) {
			for (Activity child : children(((ActivityGroup) a).getLocalActivityManager())) {
				T found = find(child, cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	List<Activity> children(LocalActivityManager lam) {
		List<Activity> list = new ArrayList<Activity>();
		// Reads the manager's private record list; records whose activity is not created yet are
		// skipped.
		List<?> records = ReflectionHelpers.getField(lam, "mActivityArray");
		for (Object r : records) {
			Activity child = ReflectionHelpers.getField(r, "activity");
			if (child != null) {
				list.add(child);
			}
		}
		return list;
	}

	void adoptChildren(Activity a) {
		if (a instanceof ActivityGroup) {
			for (Activity child : children(((ActivityGroup) a).getLocalActivityManager())) {
				// A parent is set only where none is set yet, and the walk continues into nested
				// groups.
				if (child.getParent() == null) {
					shadowOf(child).setParent(a);
				}
				adoptChildren(child);
			}
		}
	}

	/** Runs the main looper and carries out what the app asked for, until nothing is left to do. */
	public void pump() {
		ShadowApplication instr = shadowOf(app);
		// At most 100 rounds, so an app that keeps starting things cannot hang a test; after that
		// the method returns with work possibly left undone.
		for (int round = 0; round < 100; round++) {
			// Idling first lets posted messages run, and these may record new starts.
			shadowOf(Looper.getMainLooper()).idle();
			boolean changed = false;
			IntentForResult next;
			while ((next = instr.getNextStartedActivityForResult()) != null) {
				// The for-result queue supplies the request code. The entry at the head of the
				// plain queue is dropped alongside it, so the two queues stay in step.
				instr.getNextStartedActivity();
				open(next.intent, next.requestCode);
				changed = true;
			}
			Intent service;
			while ((service = instr.getNextStartedService()) != null) {
				startService(service);
				changed = true;
			}
			// Walks from the top down, so removing index i does not shift the entries still to be
			// checked.
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).get().isFinishing()) {
					close(i);
					changed = true;
				}
			}
			for (ActivityController<? extends Activity> c : stack) {
				adoptChildren(c.get());
			}
			// Returns only after a round that neither started nor closed anything.
			if (!changed) {
				return;
			}
		}
	}

	/** Pumps until the condition holds; false when it did not within the time. */
	public boolean waitUntil(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			pump();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				// The 20 ms sleep between rounds gives other threads time to post their results to
				// the main looper.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	public <T extends Activity> T waitFor(final Class<T> cls) {
		// The result of the 10-second wait is ignored; a null return means the activity never
		// appeared.
		waitUntil(() -> find(cls) != null, 10000);
		return find(cls);
	}

	/** The back key, as the user presses it on the screen he sees. */
	public void back() {
		// Sent to current(), the innermost tab activity, not to top(); pump then handles any
		// finish this causes.
		current().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		current().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		pump();
	}

	void open(Intent intent, int requestCode) {
		Activity caller = top();
		// An intent with no explicit component, or one from another package, is only recorded in
		// external and starts nothing.
		if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
			external.add(intent);
			return;
		}
		ActivityInfo info;
		Class<? extends Activity> cls;
		try {
			info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
			cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
			throw new IllegalStateException("not an activity of the app: " + intent, e);
		}
		int flags = intent.getFlags();
		int existing = -1;
		// existing is the topmost stack entry of the same class, or -1 if there is none.
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).get().getClass() == cls) {
				existing = i;
				break;
			}
		}
		// singleInstance is handled like singleTask, and both imply single-top reuse.
		boolean singleTask = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
		boolean singleTop = singleTask || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
		// Everything above the existing entry is closed. With single-top the entry itself gets the
		// intent via onNewIntent. Otherwise it is closed too, and a new instance is built; for
		// example, [A,B,C] plus a standard A with CLEAR_TOP ends as [new A].
		if (existing >= 0 && (singleTask || (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)) {
			while (stack.size() - 1 > existing) {
				close(stack.size() - 1);
			}
			if (singleTop) {
				ActivityController<? extends Activity> c = stack.get(existing);
				c.newIntent(intent);
				return;
			}
			close(existing);
		} else if (existing >= 0 && (flags & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
			ActivityController<? extends Activity> c = stack.remove(existing);
			if (caller != null) {
				stack.get(stack.size() - 1).pause();
			}
			stack.add(c);
			c.newIntent(intent);
			c.restart().resume();
			return;
		} else if (existing == stack.size() - 1 && existing >= 0 && singleTop) {
			stack.get(existing).newIntent(intent);
			return;
		}
		// For a new instance, the previous top pauses, the new one runs setup through create,
		// start, resume and visible, and only then is the previous one stopped.
		ActivityController<? extends Activity> prev = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (prev != null) {
			prev.pause();
		}
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
		stack.add(c);
		// A result link is kept only for a non-negative request code with a caller present.
		if (requestCode >= 0 && caller != null) {
			resultTo.put(c.get(), new Object[] { caller, requestCode });
		}
		c.setup();
		if (prev != null) {
			prev.stop();
		}
	}

	void close(int index) {
		ActivityController<? extends Activity> c = stack.remove(index);
		Activity a = c.get();
		// After the removal, index equals the new size exactly when the removed entry was the top.
		boolean wasTop = index == stack.size();
		c.pause();
		if (wasTop && !stack.isEmpty()) {
			ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
			// The entry below is restarted, given any result, then resumed, so onActivityResult
			// runs between onStart and onResume.
			below.restart();
			Object[] to = resultTo.remove(a);
			// The result goes only to the caller if it is the entry now on top; otherwise the link
			// is dropped.
			if (to != null && to[0] == below.get()) {
				shadowOf(below.get()).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
			}
			below.resume();
		}
		// The closing activity is stopped and destroyed only after the one below has resumed.
		c.stop().destroy();
	}

	@SuppressWarnings("unchecked")
	void startService(Intent intent) {
		String name = intent.getComponent().getClassName();
		// There is one controller per service class name, so onCreate runs once and later starts
		// reuse the instance.
		ServiceController<? extends Service> c = services.get(name);
		if (c == null) {
			try {
				c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			services.put(name, c);
		}
		// The intent is set before the start, so onStartCommand sees it. Every start passes flags
		// 0 and start id 1.
		c.withIntent(intent).startCommand(0, 1);
	}

	/** Stops every service and activity, as the system does when the app's process ends. */
	public void shutdown() {
		// Closes from the top, so each entry below is briefly restarted and resumed before its own
		// turn.
		while (!stack.isEmpty()) {
			close(stack.size() - 1);
		}
		for (ServiceController<? extends Service> c : services.values()) {
			c.destroy();
		}
		services.clear();
	}

	/** The text of the newest toast, custom or plain. */
	public static String lastToast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		// With a custom toast view, the text of every TextView in it is collected, hidden ones
		// included, and joined with spaces.
		if (t.getView() != null) {
			List<String> texts = new ArrayList<String>();
			collectTexts(t.getView(), texts, false);
			return String.join(" ", texts);
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts a user sees on the current screen, top to bottom. */
	public List<String> visibleTexts() {
		List<String> texts = new ArrayList<String>();
		// Only the top activity's window is read, starting from its decor view.
		collectTexts(top().getWindow().getDecorView(), texts, true);
		return texts;
	}

	static void collectTexts(View v, List<String> out, boolean shownOnly) {
		// A view that is not VISIBLE is skipped together with all its children.
		if (shownOnly && v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence s = ((TextView) v).getText();
			// Text is trimmed, and blank text is left out.
			if (s != null && s.toString().trim().length() > 0) {
				out.add(s.toString().trim());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collectTexts(g.getChildAt(i), out, shownOnly);
			}
		}
	}

	/** Writes a PNG of the current screen (needs GraphicsMode NATIVE on the test class). */
	public void screenshot(String path) throws Exception {
		View v = top().getWindow().getDecorView();
		// A view not yet laid out has size 0; a minimum of 1×1 keeps createBitmap from throwing.
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream(path)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
