/*
 * Walks the settings tab's extra screens as a logged-in parent and checks what each one leaves
 * behind: saved preferences, sounds played, positions stored and uploaded, map markers, shake
 * results, suggestions kept by the server and the update download. The @Before hook records every
 * MediaPlayer and reads the device position; place, move and near use that position to put other
 * parents at known offsets from it on the server. rows and collect flatten list rows into text, so
 * names and distances can be compared as strings. Location tests need LocationService to have
 * stored a fix first, which storedFix waits for.
 */
package com.solrimex.jiazhanghui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.solrimex.jiazhanghui.AppHost;
import com.solrimex.jiazhanghui.AppTest;
import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.capture.UserAdvActivity;
import com.solrimex.jiazhanghui.download.DownloadService;
import com.solrimex.jiazhanghui.download.UpdateActivity;
import com.solrimex.jiazhanghui.download.UpdateService;
import com.solrimex.jiazhanghui.location.LocationActivity;
import com.solrimex.jiazhanghui.location.LocationService;
import com.solrimex.jiazhanghui.model.Geo;
import com.solrimex.jiazhanghui.model.JsonData;
import com.solrimex.jiazhanghui.model.User;
import com.solrimex.jiazhanghui.shake.ShakeActivity;
import com.solrimex.jiazhanghui.shouye.MainActivity;
import com.solrimex.jiazhanghui.util.GetConnData;
import com.solrimex.jiazhanghui.util.GetWebData;
import com.solrimex.jiazhanghui.util.MusicService;
import com.solrimex.jiazhanghui.ziliao.ZiliaoActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.TimerTask;

import stubsdk.StubSettings;
import stubserver.StubServer;

/** The settings tab's extras (issue 8): sound, guide, location reporting, nearby map, shake, help, about and update. */
public class SettingsExtrasTest extends AppTest {
	/** the MediaPlayers the app made, in order */
	final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
	/**
	 * The device position from StubSettings, which LocationService reports; other parents are
	 * placed at offsets from it in degrees.
	 */
	double myLat;
	double myLon;

	@Before
	public void soundsAndPosition() {
		// Tests share the listener list, so it is emptied before each one and sounds() reflects
		// only the current test.
		players.clear();
		// a fresh process: no update check under way
		UpdateService.isUpdate = false;
		// Every data source reports a 300 ms length, so the shadow players can be prepared and
		// started without real media.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
		// Each new player's shadow is appended as it is created, so the list keeps the order in
		// which the app played sounds.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		Properties p = StubSettings.location();
		// The properties are trimmed before parsing so surrounding whitespace in the settings file
		// does not break Double.parseDouble.
		myLat = Double.parseDouble(p.getProperty("lat").trim());
		myLon = Double.parseDouble(p.getProperty("lon").trim());
	}

	/** The raw sounds played so far. */
	List<Integer> sounds() {
		List<Integer> ids = new ArrayList<Integer>();
		for (ShadowMediaPlayer p : players) {
			// getSourceResId is the raw resource each player was created from; comparing lists
			// checks both which sounds played and their order.
			ids.add(p.getSourceResId());
		}
		return ids;
	}

	SettingActivity settings(String name) throws Exception {
		// Logs in as a new parent (type 1) and switches to the settings tab, returning the
		// settings screen once it is on top.
		MainActivity main = (MainActivity) startLoggedIn(name, "pass123", "1");
		main.findViewById(R.id.shezhi).performClick();
		return host.waitFor(SettingActivity.class);
	}

	/** The login user's stored fix, once LocationService has one. */
	Geo storedFix() {
		// LocationService stores its fix asynchronously, so this waits up to ten seconds for
		// GetConnData to hold one before returning it.
		assertTrue(host.waitUntil(() -> GetConnData.getInstance(RuntimeEnvironment.getApplication()).getGeo() != null, 10000));
		return GetConnData.getInstance(RuntimeEnvironment.getApplication()).getGeo();
	}

	/** Registers a parent and reports his position to the server as LocationService does. */
	User place(String name, double lat, double lon) throws Exception {
		// register returns the server's reply, and JsonData parses it into the user whose id and
		// token later uploads use.
		User u = new JsonData().getUser(register(name, "pass123", "1"), "ziliao");
		move(u, lat, lon);
		return u;
	}

	void move(User u, double lat, double lon) {
		// Builds the same parameters LocationService uploads, with a fixed upload time and city
		// code; assertNotNull only proves the server answered.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uploadtime", "2013-05-01 12:00:00");
		map.put("lat", String.valueOf(lat));
		map.put("lon", String.valueOf(lon));
		map.put("cityCode", "131");
		map.put("name", u.getLoginName());
		map.put("token", u.getToken());
		map.put("userId", u.getId());
		map.put("image", u.getSmallImg());
		assertNotNull(new GetWebData().getData(map, "http://jzh-server.example/jiazhanghui/jiazhanghui/posservice.do?action=upload_pos"));
	}

	/** What the server answers a search near a point, as the app reads it. */
	ArrayList<Geo> near(User asker, double lat, double lon) {
		// Asks the server who is near the given point on behalf of asker, and parses the reply the
		// same way the app does.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", asker.getId());
		map.put("token", asker.getToken());
		map.put("lat", String.valueOf(lat));
		map.put("lon", String.valueOf(lon));
		return new JsonData().getNearByUser(new GetWebData().getData(map, "http://jzh-server.example/posservice.do?action=search_pos"));
	}

	List<String> rows(ListView list) {
		List<String> texts = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			// Each row view is built fresh from the adapter without a recycled view, so the rows
			// do not need to be on screen.
			View row = a.getView(i, null, list);
			List<String> t = new ArrayList<String>();
			collect(row, t);
			// The texts of one row are joined with single spaces, for example a name and a
			// distance give "b_mum 556.30米".
			texts.add(String.join(" ", t));
		}
		return texts;
	}

	/**
	 * Depth-first over the view tree, keeping only TextViews with non-empty text, so the output
	 * follows the layout's child order.
	 */
	static void collect(View v, List<String> out) {
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	// ---- 1. sound ----

	@Test
	public void soundSwitchesAreSavedAndTheMusicServicePlaysOnlyWhileSoundIsOn() throws Exception {
		SettingActivity setting = settings("lily_mum");
		click(setting, R.id.setting_sound);
		SoundActivity sound = host.waitFor(SoundActivity.class);
		ImageView soundSwitch = (ImageView) sound.findViewById(R.id.setting_sound);
		// The switch image starts as kaiguang1 while sound is on; after both rows are tapped it
		// must show kaiguang2.
		assertEquals(R.drawable.kaiguang1, shadowOf(soundSwitch.getDrawable()).getCreatedFromResId());
		click(sound, R.id.setting_sound_layout);
		click(sound, R.id.setting_vibrate_layout);
		// Defaults opposite to the expected value make the assertion fail if the preference was
		// never written.
		assertFalse(prefs().getBoolean("sound", true));
		assertFalse(prefs().getBoolean("vibrate", true));
		assertEquals(R.drawable.kaiguang2, shadowOf(soundSwitch.getDrawable()).getCreatedFromResId());

		Context app = RuntimeEnvironment.getApplication();
		app.startService(new Intent(app, MusicService.class).putExtra("music", R.raw.shake_match));
		host.pump();
		// With sound off, MusicService creates no MediaPlayer at all, so the recorded list stays
		// empty.
		assertEquals(0, sounds().size());

		click(sound, R.id.setting_sound_layout);
		assertTrue(prefs().getBoolean("sound", false));
		app.startService(new Intent(app, MusicService.class).putExtra("music", R.raw.shake_match));
		host.pump();
		// Once sound is back on, the same start request creates exactly one player, for the
		// requested raw sound.
		assertEquals(List.of(R.raw.shake_match), sounds());
		click(sound, R.id.sound_fanhui);
		assertTrue(host.top() instanceof MainActivity);
	}

	// ---- 2. user guide ----

	@Test
	public void theUserGuideShowsItsPictureAndBackReturns() throws Exception {
		SettingActivity setting = settings("lily_mum");
		click(setting, R.id.setting_useradv);
		UserAdvActivity guide = host.waitFor(UserAdvActivity.class);
		ImageView image = (ImageView) guide.findViewById(R.id.useradv_image);
		assertEquals(R.drawable.useradv_default, shadowOf(image.getDrawable()).getCreatedFromResId());
		click(guide, R.id.useradv_fanhui);
		assertTrue(host.top() instanceof MainActivity);
	}

	// ---- 3. location reporting ----

	@Test
	public void loginStartsLocationReportingWhichUploadsTheNewestFix() throws Exception {
		startLoggedIn("dad_zhang", "pass123", "1");
		// Logging in alone starts the service; the host registers it by class name.
		assertNotNull(host.services.get(LocationService.class.getName()));
		Geo fix = storedFix();
		assertEquals(myLat, Double.parseDouble(fix.getLatitude()), 1e-9);
		assertEquals(131, fix.getCityCode());
		User me = ((com.solrimex.jiazhanghui.JZHApplication) RuntimeEnvironment.getApplication()).getLoginUser();

		// the ten-minute tick
		LocationService service = (LocationService) host.services.get(LocationService.class.getName()).get();
		// timetask is read by reflection and run directly, in place of waiting ten minutes for the
		// timer.
		TimerTask tick = ReflectionHelpers.getField(service, "timetask");
		tick.run();

		// The other parent stands 0.005 degrees north, which is about 556 m, so the search from
		// her spot must include this user.
		User other = place("小红妈妈", myLat + 0.005, myLon);
		ArrayList<Geo> seen = near(other, myLat + 0.005, myLon);
		// Exactly one match shows the search does not return the asker herself, and latitude and
		// time equal to the stored fix show the tick uploaded that fix.
		assertEquals(1, seen.size());
		assertEquals(me.getId(), seen.get(0).getUserId());
		assertEquals("dad_zhang", seen.get(0).getName());
		assertEquals(fix.getLatitude(), seen.get(0).getLatitude());
		assertEquals(fix.getTime(), seen.get(0).getTime());
	}

	@Test
	public void aFixWithoutACityCodeIsStoredAndAServiceStartedTwiceStopsTakingFixesWhenStopped() throws Exception {
		startLoggedIn("dad_zhang", "pass123", "1");
		storedFix();
		Context app = RuntimeEnvironment.getApplication();
		LocationService service = (LocationService) host.services.get(LocationService.class.getName()).get();
		// a network fix for which the device names no city
		BDLocation fix = new BDLocation();
		// The fix's fields are set by reflection so its type, position, time and empty city code
		// are exactly those under test.
		ReflectionHelpers.setField(fix, "locType", BDLocation.TypeNetWorkLocation);
		ReflectionHelpers.setField(fix, "latitude", myLat);
		ReflectionHelpers.setField(fix, "longitude", myLon);
		ReflectionHelpers.setField(fix, "time", "2013-05-02 08:00:00");
		ReflectionHelpers.setField(fix, "cityCode", "");
		// The fix goes straight to the service's listener, as one from the location client would.
		service.myListener.onReceiveLocation(fix);
		Geo stored = GetConnData.getInstance(app).getGeo();
		assertEquals("2013-05-02 08:00:00", stored.getTime());
		// An empty city code is stored as 0 while the rest of the fix is kept.
		assertEquals(0, stored.getCityCode());

		// started again while running, then stopped: no fix comes after that
		app.startService(new Intent(app, LocationService.class));
		host.pump();
		// Removing the entry and calling destroy stops the service even though it was started
		// twice.
		host.services.remove(LocationService.class.getName()).destroy();
		List<String> fixes = new ArrayList<String>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				fixes.add(intent.getStringExtra("pos"));
			}
		}, new IntentFilter("changeLocation"));
		// Three minutes of main-looper time pass; any pending request for a fix would broadcast
		// changeLocation with a pos extra and land in the list.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
		assertEquals(List.of(), fixes);
	}

	// ---- 4. nearby parents on the map ----

	View marker(String title) {
		// The map is a static ViewGroup on LocationActivity; markers are its ImageView children,
		// told apart by content description.
		ViewGroup map = LocationActivity.localmap;
		for (int i = 0; i < map.getChildCount(); i++) {
			View v = map.getChildAt(i);
			if (v instanceof ImageView && title.equals(String.valueOf(v.getContentDescription()))) {
				return v;
			}
		}
		// Null means no marker carries that title, which the tests use to prove a parent is not
		// shown.
		return null;
	}

	@Test
	public void nearbyParentsShowOnTheMapWithTheirProfileAndATransitRoute() throws Exception {
		User near = place("小红妈妈", myLat + 0.005, myLon);
		// 0.3 degrees is about 33 km, outside the search, so far_dad must never get a marker.
		place("far_dad", myLat + 0.3, myLon);
		SettingActivity setting = settings("dad_zhang");
		storedFix();
		click(setting, R.id.setting_local);
		LocationActivity local = host.waitFor(LocationActivity.class);
		assertTrue(host.waitUntil(() -> marker("小红妈妈") != null, 10000));
		assertNull(marker("far_dad"));

		marker("小红妈妈").performClick();
		host.pump();
		assertEquals(View.VISIBLE, LocationActivity.showUserInfo.getVisibility());
		assertEquals("小红妈妈", text(local, R.id.pop_map_text));
		LocationActivity.showUserInfo.findViewById(R.id.pop_map_user_layout).performClick();
		host.pump();
		ZiliaoActivity profile = host.waitFor(ZiliaoActivity.class);
		// The profile opened from the pop-up must be the nearby parent's, passed as the uid extra.
		assertEquals(near.getId(), profile.getIntent().getExtras().getString("uid"));
		host.back();
		assertTrue(host.waitUntil(() -> host.top() == local, 5000));

		LocationActivity.showUserInfo.findViewById(R.id.pop_map_route).performClick();
		host.pump();
		// Choice 1 in the route dialog is the option whose plans fill the localmap_showtran list
		// checked below.
		chooseInDialog(1);
		ListView plans = (ListView) local.findViewById(R.id.localmap_showtran);
		assertEquals(View.VISIBLE, plans.getVisibility());
		// Distance comes from the same GeoPoint conversion the app uses; 0.005 degrees north is
		// about 556 m, which the plan row also shows rounded as 0.6 km.
		int metres = (int) Math.round(DistanceUtil.getDistance(point(myLat, myLon), point(myLat + 0.005, myLon)));
		String row = rows(plans).get(0);
		assertTrue(row, row.startsWith("1 步行" + metres + "米 0.6公里"));
	}

	static GeoPoint point(double lat, double lon) {
		// Degrees become integer micro-degrees, truncated: 0.005 degrees becomes 5000.
		return new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
	}

	static String metres(double lat, double lon, double lat2, double lon2) {
		// Two decimals are always printed, so 556.3 m becomes "556.30米"; swapping the points gives
		// the same distance.
		return new DecimalFormat("#.00").format(DistanceUtil.getDistance(point(lat2, lon2), point(lat, lon))) + "米";
	}

	@Test
	public void theNearbyListIsMeasuredFromTheStoredFixNearestFirst() throws Exception {
		User me = new JsonData().getUser(register("dad_zhang", "pass123", "1"), "ziliao");
		place("d_dad", myLat + 0.018, myLon);
		place("b_mum", myLat + 0.005, myLon);
		place("c_far", myLat + 0.3, myLon);
		// the server still has an old position of mine beside c_far
		move(me, myLat + 0.3, myLon + 0.001);
		SettingActivity setting = settings("dad_zhang");
		storedFix();
		click(setting, R.id.setting_local);
		LocationActivity local = host.waitFor(LocationActivity.class);
		assertTrue(host.waitUntil(() -> marker("d_dad") != null, 10000));
		click(local, R.id.map_show_hide_button);
		assertEquals(View.VISIBLE, local.findViewById(R.id.localmap_user_layout).getVisibility());
		// Only b_mum and d_dad appear, nearest first, with distances from the stored fix; c_far
		// and this user's own old position are both absent.
		assertEquals(List.of("b_mum " + metres(myLat, myLon, myLat + 0.005, myLon), "d_dad " + metres(myLat, myLon, myLat + 0.018, myLon)),
				rows((ListView) local.findViewById(R.id.localmap_user)));
	}

	// ---- 5. shake ----

	@Test
	public void aShakeListsNearbyParentsWithTheirDistanceOrTellsOfNoMatch() throws Exception {
		User near = place("小红妈妈", myLat + 0.005, myLon);
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accelerometer);
		SettingActivity setting = settings("dad_zhang");
		storedFix();
		click(setting, R.id.setting_shake);
		ShakeActivity shake = host.waitFor(ShakeActivity.class);

		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 21f, 4f, 9.8f }).setTimestamp(1).build());
		assertNotNull(shake.findViewById(R.id.contacts_find_shake).getAnimation());
		assertTrue(host.waitUntil(() -> text(shake, R.id.contacts_find_shaking_desp).equals("找到1位附近的家长"), 10000));
		// Two seconds of looper time let the result drawer open after the match.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(((SlidingDrawer) shake.findViewById(R.id.shake_drawer)).isOpened());
		assertEquals(List.of("小红妈妈 " + metres(myLat, myLon, myLat + 0.005, myLon)), rows((ListView) shake.findViewById(R.id.shake_result_layout)));
		// A shake plays the shake sound first, then the match sound once results arrive.
		assertEquals(List.of(R.raw.shake_sound_male, R.raw.shake_match), sounds());

		// she went home, 30 km away
		move(near, myLat + 0.3, myLon);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 2f, -25f, 9.8f }).setTimestamp(2).build());
		assertTrue(host.waitUntil(() -> text(shake, R.id.contacts_find_shaking_desp).equals("没有找到附近的家长，再摇一次试试"), 10000));
		assertEquals(List.of(R.raw.shake_sound_male, R.raw.shake_match, R.raw.shake_sound_male, R.raw.shake_nomatch), sounds());
		// The no-match result also clears the earlier list instead of leaving the old parent
		// shown.
		assertEquals(0, ((ListView) shake.findViewById(R.id.shake_result_layout)).getAdapter().getCount());
	}

	// ---- 6. help and feedback ----

	@Test
	public void helpSendsTheSuggestionAndRefusesAnEmptyOne() throws Exception {
		SettingActivity setting = settings("lily_mum");
		click(setting, R.id.setting_help);
		HelpActivity help = host.waitFor(HelpActivity.class);
		// The stub server's suggestions list is read by reflection, live, so later size checks see
		// what the app sent.
		List<String[]> kept = ReflectionHelpers.getField(ReflectionHelpers.getField(StubServer.start(), "store"), "suggestions");

		String before = AppHost.lastToast();
		click(help, R.id.help_commit);
		assertTrue(host.top() == help);
		// An empty suggestion shows no new toast and sends nothing; the help screen stays on top.
		assertEquals(before, AppHost.lastToast());
		assertEquals(0, kept.size());

		type(help, R.id.help_edit, "希望增加班级相册");
		click(help, R.id.help_commit);
		assertTrue(host.waitUntil(() -> host.top() instanceof MainActivity, 10000));
		assertEquals("提交建议成功，谢谢您的支持与鼓励", AppHost.lastToast());
		assertEquals(1, kept.size());
		// Index 1 of each kept entry is the suggestion text.
		assertEquals("希望增加班级相册", kept.get(0)[1]);
	}

	// ---- 7. about and update ----

	@Test
	public void aboutFindsTheNewerVersionWhichIsDownloadedAndHandedToTheInstaller() throws Exception {
		SettingActivity setting = settings("lily_mum");
		click(setting, R.id.setting_about);
		AboutActivity about = host.waitFor(AboutActivity.class);
		click(about, R.id.yidi);
		assertEquals("http://www.company.example", host.external.get(host.external.size() - 1).getDataString());
		click(about, R.id.xlwb);
		assertEquals("http://weibo.com/exampleaccount", host.external.get(host.external.size() - 1).getDataString());

		click(about, R.id.check_version);
		assertEquals("家长会开始检测升级", AppHost.lastToast());
		UpdateActivity update = host.waitFor(UpdateActivity.class);
		assertTrue(text(update, R.id.update_desp).contains("家长会 2.0"));
		click(update, R.id.update_later);
		// Choosing later closes the update screen and returns to about.
		assertTrue(host.top() == about);

		click(about, R.id.check_version);
		assertEquals("家长会开始检测升级", AppHost.lastToast());
		UpdateActivity again = host.waitFor(UpdateActivity.class);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Object store = ReflectionHelpers.getField(StubServer.start(), "store");
		// Holding the server store's lock stalls the download on the server, so the running
		// service and its single notification can be checked mid-download.
		synchronized (store) {
			// the download waits on the server while we look at the notification
			click(again, R.id.update_now);
			assertNotNull(host.services.get(DownloadService.class.getName()));
			List<Notification> shown = shadowOf(nm).getAllNotifications();
			assertEquals(1, shown.size());
			assertEquals(R.layout.barstyle, shown.get(0).contentView.getLayoutId());
		}
		// The install intent is the first external intent with a MIME type, so the wait ends once
		// the download is handed over.
		assertTrue(host.waitUntil(() -> host.external.get(host.external.size() - 1).getType() != null, 15000));
		Intent install = host.external.get(host.external.size() - 1);
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertTrue(apk.getPath(), apk.getPath().endsWith("/jiazhanghui/jiazhanghui.apk"));
		try (InputStream in = new URL("http://upload.example:8080/files/jiazhanghui_2.apk").openStream()) {
			// The saved apk must match the server's file byte for byte.
			assertTrue(java.util.Arrays.equals(in.readAllBytes(), Files.readAllBytes(apk.toPath())));
		}
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		// When the download finishes, the notification is removed and isUpdate is cleared, so
		// another check can run.
		assertFalse(UpdateService.isUpdate);
	}

	@Test
	public void onlyANewerVersionOpensTheUpdateAndACheckThatFoundNothingCanBeRepeated() throws Exception {
		SettingActivity setting = settings("lily_mum");
		click(setting, R.id.setting_about);
		AboutActivity about = host.waitFor(AboutActivity.class);
		// the installed app is already the server's current version
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(about.getPackageName()).versionCode = 2;

		click(about, R.id.check_version);
		assertEquals("家长会开始检测升级", AppHost.lastToast());
		// isUpdate turning false marks the end of a check; the second check proves a check that
		// found nothing does not block the next.
		assertTrue(host.waitUntil(() -> !UpdateService.isUpdate, 10000));
		assertNull(host.find(UpdateActivity.class));
		click(about, R.id.check_version);
		assertEquals("家长会开始检测升级", AppHost.lastToast());
		assertTrue(host.waitUntil(() -> !UpdateService.isUpdate, 10000));
		assertNull(host.find(UpdateActivity.class));

		// a check that fails
		StubServer.start().stop();
		click(about, R.id.check_version);
		assertTrue(host.waitUntil(() -> !UpdateService.isUpdate, 10000));
		click(about, R.id.check_version);
		assertEquals("家长会开始检测升级", AppHost.lastToast());
	}
}
