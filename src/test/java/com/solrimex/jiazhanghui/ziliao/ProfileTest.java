/*
 * Exercises the profile screens end to end under Robolectric. Each test seeds accounts, posts and
 * follows through call(), which sends the same form requests the app sends. It then reaches
 * ZiliaoActivity from the settings tab or a feed row and checks header texts, list sizes,
 * load-more footers, button images and toasts. Helpers share the inherited host, used to wait for
 * the next activity or for a condition within 10 seconds, and the downTime field, which every
 * MotionEvent of one drag carries. Data changes are checked again by asking the server directly,
 * so a screen that only hides a row cannot pass.
 */
package com.solrimex.jiazhanghui.ziliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrimex.jiazhanghui.AppHost;
import com.solrimex.jiazhanghui.AppTest;
import com.solrimex.jiazhanghui.JZHApplication;
import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.model.JsonData;
import com.solrimex.jiazhanghui.model.KETopic;
import com.solrimex.jiazhanghui.pinglun.DetailActivity;
import com.solrimex.jiazhanghui.setting.PersonalSendActivity;
import com.solrimex.jiazhanghui.setting.SettingActivity;
import com.solrimex.jiazhanghui.shouye.ShowyeTabActivity;
import com.solrimex.jiazhanghui.util.AsyncImageLoad;
import com.solrimex.jiazhanghui.util.DES;
import com.solrimex.jiazhanghui.util.GetWebData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import stubserver.StubServer;

/** Profile page, follow and unfollow, follows and fans lists, drag-to-delete, my posts (issue 4). */
public class ProfileTest extends AppTest {

	JZHApplication app() {
		return (JZHApplication) RuntimeEnvironment.getApplication();
	}

	/** A server call as the app makes it. */
	String call(String action, String... kv) {
		// Reads kv as key, value pairs: call("topic_add", "token", t, "content", c) sends two
		// fields. An odd count throws ArrayIndexOutOfBoundsException at kv[i + 1], and a repeated
		// key keeps the later value.
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put(kv[i], kv[i + 1]);
		}
		// The action becomes the path, so "login_login" goes to .../app/login_login.do; the raw
		// answer text is returned for JSONObject or JsonData to parse.
		return new GetWebData().getData(map, "http://api.example:8080/app/" + action + ".do");
	}

	/** Registers and logs in another account: {token, id}. */
	String[] other(String name, String userType) throws Exception {
		register(name, "pw1234", userType);
		// Every extra account gets the password pw1234, sent DES-encrypted as in the app's login.
		// Token and id come from the answer's data object, so a test can act as that user while
		// the app stays logged in as someone else.
		JSONObject u = new JSONObject(call("login_login", "loginName", name, "password", DES.encryptDES("pw1234", "DES_KEY_"))).getJSONObject("data");
		return new String[] { u.getString("token"), u.getString("id") };
	}

	String post(String token, String content) throws Exception {
		// topicType is always 1; the new topic's id is returned so a test can delete or look it up
		// by id.
		return new JSONObject(call("topic_add", "token", token, "content", content, "topicType", "1")).getJSONObject("data").getString("id");
	}

	String myToken() {
		// Reads the app's current login, so it is called only after startLoggedIn; the token
		// belongs to the account on screen, not to any account made by other().
		return app().getLoginUser().getToken();
	}

	List<String> contents(List<KETopic> list) {
		// Turns topics into their texts so a whole list can be compared with List.of.
		List<String> out = new ArrayList<String>();
		for (KETopic t : list) {
			out.add(t.getContent());
		}
		return out;
	}

	/** The settings tab's account row, as the user taps it. */
	ZiliaoActivity ownProfile(Activity main) {
		// Takes the path a user takes: settings tab, then the account row, then waits for the
		// opened profile to finish loading.
		click(main, R.id.shezhi);
		click(host.waitFor(SettingActivity.class), R.id.setting_id_layout);
		return loaded(host.waitFor(ZiliaoActivity.class));
	}

	ZiliaoActivity loaded(ZiliaoActivity z) {
		// A profile counts as ready once its user is set and no load is running; tests read its
		// views only after this.
		host.waitUntil(() -> z.user != null && !z.isLoad, 10000);
		return z;
	}

	/** Taps the face on the feed row that shows the given content. */
	ZiliaoActivity openFaceOf(String content) {
		// The text must be on screen first, since find skips views that are not shown.
		host.waitUntil(() -> host.visibleTexts().contains(content), 10000);
		View row = find(host.top().getWindow().getDecorView(), content);
		// Climbs from the matching TextView to the row itself, the view whose parent is the
		// ListView, so the face clicked sits on that same row. If nothing matched, row is null and
		// this line throws.
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		row.findViewById(R.id.shouye_face).performClick();
		host.pump();
		return loaded(host.waitFor(ZiliaoActivity.class));
	}

	View find(View v, String text) {
		// Depth-first search returning the first shown TextView whose whole text equals text, or
		// null; hidden views and partial matches are skipped.
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Waits until the follow button shows the given image. */
	boolean button(ZiliaoActivity z, int drawable) {
		// Passes only when the button is visible and its image came from the given resource, so a
		// hidden button with the right image still fails.
		return host.waitUntil(() -> z.ziliao_jgz.getVisibility() == View.VISIBLE && shows(z.ziliao_jgz.getDrawable(), drawable), 10000);
	}

	boolean shows(Drawable d, int res) {
		// Compares the resource id Robolectric recorded when the drawable was created; a null
		// drawable gives false.
		return d != null && shadowOf(d).getCreatedFromResId() == res;
	}

	void back(ZiliaoActivity z) {
		click(z, R.id.xiaoxi_fanhui);
	}

	// ---- the drag gesture: DOWN on a row, held for the long press, MOVE, UP ----

	long downTime;

	void touch(Activity a, int action, float x, float y) {
		// Every event of one gesture shares downTime from longPress while its event time is the
		// current uptime, so the list sees one continuing gesture. The reaction is pumped before
		// the caller asserts.
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		a.dispatchTouchEvent(e);
		e.recycle();
		host.pump();
	}

	void longPress(ZiliaoActivity z, int position) {
		// position is a list position, so the first visible position is subtracted to get the
		// child index: position 1 with nothing scrolled gives child 1.
		View row = z.ziliao_list.getChildAt(position - z.ziliao_list.getFirstVisiblePosition());
		int[] loc = new int[2];
		row.findViewById(R.id.shouye_title).getLocationInWindow(loc);
		downTime = SystemClock.uptimeMillis();
		touch(z, MotionEvent.ACTION_DOWN, loc[0] + 5, loc[1] + 5);
		// Moves the main looper's clock a second ahead, past the long-press timeout, so the
		// long-press handling runs before any MOVE.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		host.pump();
	}

	/** A point inside the delete bar, which lies over the bottom of the list. */
	float[] barPoint(ZiliaoActivity z) {
		int[] loc = new int[2];
		z.ziliao_list.getLocationInWindow(loc);
		// Horizontal centre of the list, 10 px above its bottom edge: a list at y 100 that is 700
		// px high gives y 790.
		return new float[] { loc[0] + z.ziliao_list.getWidth() / 2f, loc[1] + z.ziliao_list.getHeight() - 10 };
	}

	// ---- jobs ----

	@Test
	public void ownProfileFromTheSettingsRowShowsTheHeaderAndTopicsTenAPage() throws Exception {
		Activity main = startLoggedIn("王老师", "teach99", "2");
		// Makes the account a teacher with a description and a school, which the header texts
		// below are read from.
		call("user_updateInfo", "token", myToken(), "userType", "2", "description", "爱孩子的老师", "groups[0].schoolId", "2");
		for (int i = 1; i <= 12; i++) {
			post(myToken(), "帖子" + i);
		}
		ZiliaoActivity z = ownProfile(main);
		assertEquals("王老师", text(z, R.id.ziliao_name));
		assertEquals("实验小学老师", text(z, R.id.ziliao_comefrom));
		assertEquals("爱孩子的老师", text(z, R.id.ziliao_sign));
		// Counts show as a number, a space and a label; a fresh account follows nobody and has no
		// fans.
		assertEquals("0 关注", text(z, R.id.ziliao_guanzhu));
		assertEquals("0 粉丝", text(z, R.id.ziliao_fensi));
		// personal_num is the total of 12, though only the first page of 10 is in the list.
		assertEquals("12", text(z, R.id.personal_num));
		assertEquals(View.GONE, z.ziliao_jgz.getVisibility());
		assertTrue(host.waitUntil(() -> ((BitmapDrawable) z.ziliao_face.getDrawable()).getBitmap().getWidth() == 240, 10000));
		// Newest first; the page holds 10 and keeps a load-more footer because 2 more remain.
		assertEquals("帖子12", z.topic_list.get(0).getContent());
		assertEquals(10, z.topic_list.size());
		assertEquals(1, z.ziliao_list.getFooterViewsCount());

		// The second page brings the last 2, and with nothing left the footer is removed.
		z.loadMore_text.performClick();
		loaded(z);
		assertEquals(12, z.topic_list.size());
		assertEquals("帖子1", z.topic_list.get(11).getContent());
		assertEquals(0, z.ziliao_list.getFooterViewsCount());

		// List position 2 opens 帖子11, topic_list index 1: on this screen positions run one ahead
		// of the topic list.
		z.ziliao_list.performItemClick(null, 2, 0);
		host.pump();
		KETopic shown = (KETopic) host.waitFor(DetailActivity.class).getIntent().getSerializableExtra("KETopic");
		assertEquals("帖子11", shown.getContent());
		assertEquals("王老师", shown.getUser().getLoginName());
	}

	@Test
	public void followFromAFaceInTheFeedChangesTheButtonTheCountsAndTheFollowedTab() throws Exception {
		// The post is made before the login so the shouye_zuixin tab already has it.
		post(other("王老师", "2")[0], "王老师的帖子");
		Activity main = startLoggedIn("小明妈妈", "abc123", "1");
		ShowyeTabActivity home = host.waitFor(ShowyeTabActivity.class);
		click(home, R.id.shouye_zuixin);
		ZiliaoActivity z = openFaceOf("王老师的帖子");
		assertEquals("王老师", text(z, R.id.ziliao_name));
		assertEquals("0 粉丝", text(z, R.id.ziliao_fensi));
		assertTrue(button(z, R.drawable.ziliao_jgz_sel));

		click(z, R.id.ziliao_jgz);
		assertTrue(host.waitUntil(() -> "添加关注成功".equals(AppHost.lastToast()), 10000));
		// After the follow the button switches to ziliao_qxgz_sel without reopening the profile.
		assertTrue(button(z, R.drawable.ziliao_qxgz_sel));
		back(z);

		click(home, R.id.shouye_guanzhu);
		// Once the follow is in, the post must also appear under shouye_guanzhu.
		assertTrue(host.waitUntil(() -> host.visibleTexts().contains("王老师的帖子"), 10000));
		z = openFaceOf("王老师的帖子");
		// The reopened profile shows the new fan count of 1.
		assertEquals("1 粉丝", text(z, R.id.ziliao_fensi));
		assertTrue(button(z, R.drawable.ziliao_qxgz_sel));
		click(z, R.id.ziliao_jgz);
		assertTrue(host.waitUntil(() -> "取消关注成功".equals(AppHost.lastToast()), 10000));
		assertTrue(button(z, R.drawable.ziliao_jgz_sel));
		back(z);

		// After the unfollow the own profile counts 0 follows again.
		assertEquals("0 关注", text(ownProfile(main), R.id.ziliao_guanzhu));
	}

	@Test
	public void followsAndFansListsPageAndARowOpensThatProfile() throws Exception {
		List<String[]> stars = new ArrayList<String[]>();
		// Eleven stars, one more than a page of 10, so the follows list needs a second page.
		for (int i = 1; i <= 11; i++) {
			stars.add(other("家长" + i, "1"));
		}
		String[] fan = other("李老师", "2");
		call("user_updateInfo", "token", fan[0], "userType", "2", "description", "教语文");
		Activity main = startLoggedIn("小明妈妈", "abc123", "1");
		for (String[] s : stars) {
			call("user_attention", "token", myToken(), "starId", s[1]);
		}
		// The fan follows the app's account, making the single entry of its fans list.
		call("user_attention", "token", fan[0], "starId", app().getLoginUser().getId());
		ZiliaoActivity z = ownProfile(main);
		assertEquals("11 关注", text(z, R.id.ziliao_guanzhu));

		click(z, R.id.ziliao_guanzhu);
		FansAndStarActivity list = host.waitFor(FansAndStarActivity.class);
		host.waitUntil(() -> !list.isLoad, 10000);
		// First page of 10 with a footer; load-more adds the eleventh and removes the footer.
		assertEquals(10, list.user_list.size());
		assertEquals(1, list.expand_list.getFooterViewsCount());
		list.loadMore_text.performClick();
		host.waitUntil(() -> !list.isLoad, 10000);
		assertEquals(11, list.user_list.size());
		assertEquals(0, list.expand_list.getFooterViewsCount());
		assertEquals("家长11", list.user_list.get(10).getLoginName());

		// Position 2 opens stars.get(2), 家长3: unlike the profile's topic list, positions here
		// equal user_list indices.
		list.expand_list.performItemClick(null, 2, 0);
		host.pump();
		ZiliaoActivity star = loaded(host.waitFor(ZiliaoActivity.class));
		assertEquals(stars.get(2)[1], star.uid);
		assertEquals("家长3", text(star, R.id.ziliao_name));
		back(star);
		// Closes the follows list to return to the profile z.
		click(list, R.id.expand_fanhui);

		click(z, R.id.ziliao_fensi);
		FansAndStarActivity fans = host.waitFor(FansAndStarActivity.class);
		assertTrue(host.waitUntil(() -> host.visibleTexts().containsAll(List.of("李老师", "教语文")), 10000));
		assertEquals(1, fans.user_list.size());
		ImageView face = (ImageView) fans.expand_list.getChildAt(0).findViewById(R.id.fans_star_portrait);
		assertTrue(host.waitUntil(() -> ((BitmapDrawable) face.getDrawable()).getBitmap().getWidth() == 120, 10000));
		fans.expand_list.performItemClick(null, 0, 0);
		host.pump();
		assertEquals("李老师", text(loaded(host.waitFor(ZiliaoActivity.class)), R.id.ziliao_name));
	}

	@Test
	public void ownTopicDraggedOntoTheBarIsDeletedAndOneDroppedElsewhereStays() throws Exception {
		Activity main = startLoggedIn("小明妈妈", "abc123", "1");
		post(myToken(), "第一帖");
		post(myToken(), "第二帖");
		ZiliaoActivity z = ownProfile(main);
		assertEquals(View.GONE, z.delete_item_layout.getVisibility());

		// Position 1 is the newer post, 第二帖, because the topic list sits one position behind; it
		// is the one removed below.
		longPress(z, 1);
		assertEquals(View.VISIBLE, z.delete_item_layout.getVisibility());
		// Away from the bar the icon shows its normal image; over the bar both the icon and the
		// bar background switch to pressed images.
		assertTrue(shows(z.delete_item.getBackground(), R.drawable.filter_btn_delete_nor));
		float[] p = barPoint(z);
		touch(z, MotionEvent.ACTION_MOVE, p[0], p[1]);
		assertTrue(shows(z.delete_item.getBackground(), R.drawable.filter_btn_delete_press));
		assertTrue(shows(z.delete_item_layout.getBackground(), R.drawable.market_toolbar_bg_pressed));
		touch(z, MotionEvent.ACTION_UP, p[0], p[1]);
		// Waits for the toast and for no load to be running, so the list checked below is the
		// reloaded one.
		assertTrue(host.waitUntil(() -> "删除帖子成功".equals(AppHost.lastToast()) && !z.isLoad, 10000));
		assertEquals(View.GONE, z.delete_item_layout.getVisibility());
		assertEquals(List.of("第一帖"), contents(z.topic_list));
		// Asks the server directly: one topic left shows the delete reached it.
		assertEquals(1, new JsonData().getKETopicData(call("topic_searchByUser", "token", myToken()), "sendketopic").size());

		// dropped back on the list: nothing is deleted
		longPress(z, 1);
		// 150 px above the bar point lies on the list, so this drop must delete nothing, checked
		// on screen and on the server.
		touch(z, MotionEvent.ACTION_MOVE, p[0], p[1] - 150);
		touch(z, MotionEvent.ACTION_UP, p[0], p[1] - 150);
		assertEquals(View.GONE, z.delete_item_layout.getVisibility());
		assertEquals(List.of("第一帖"), contents(z.topic_list));
		assertEquals(1, new JsonData().getKETopicData(call("topic_searchByUser", "token", myToken()), "sendketopic").size());
	}

	@Test
	public void myPostsFromTheSettingsTabListOpenAndDelete() throws Exception {
		Activity main = startLoggedIn("小明妈妈", "abc123", "1");
		for (int i = 1; i <= 12; i++) {
			post(myToken(), "帖子" + i);
		}
		click(main, R.id.shezhi);
		click(host.waitFor(SettingActivity.class), R.id.setting_my_send);
		PersonalSendActivity send = host.waitFor(PersonalSendActivity.class);
		host.waitUntil(() -> host.visibleTexts().contains("帖子12"), 10000);
		ListView list = (ListView) send.findViewById(R.id.expand_list);
		// 11 rows: the first 10 posts plus the load-more footer, which the ListView counts as a
		// row.
		assertEquals(11, list.getCount());
		click(send, R.id.loadMore_text);
		assertTrue(host.waitUntil(() -> list.getCount() == 12, 10000));

		// Here positions equal post indices, so position 1 is 帖子11; dialog option 0 opens a post
		// and option 1 deletes it.
		list.performItemClick(null, 1, 0);
		host.pump();
		chooseInDialog(0);
		KETopic shown = (KETopic) host.waitFor(DetailActivity.class).getIntent().getSerializableExtra("KETopic");
		assertEquals("帖子11", shown.getContent());
		assertEquals("小明妈妈", shown.getUser().getLoginName());
		host.back();

		list.performItemClick(null, 0, 0);
		host.pump();
		chooseInDialog(1);
		assertTrue(host.waitUntil(() -> "删除帖子成功".equals(AppHost.lastToast()), 10000));
		// 12 posts less the deleted 帖子12 leaves 11 rows, with no footer.
		assertEquals(11, list.getCount());
		assertFalse(host.visibleTexts().contains("帖子12"));
		// The server agrees: 11 posts left, newest first, so page 1 of 10 holds 帖子11 down to 帖子2
		// and page 2 holds only 帖子1.
		assertEquals(List.of("帖子1"), contents(new JsonData().getKETopicData(call("topic_searchByUser", "token", myToken(), "page", "2", "count", "10"), "sendketopic")));
	}

	@Test
	public void aProfileThatFailedToLoadIsLoadedByTheRefreshButton() throws Exception {
		Activity main = startLoggedIn("小明妈妈", "abc123", "1");
		String me = app().getLoginUser().getId();
		// Starts and at once stops the server, so the profile's requests fail.
		StubServer.start().stop();
		click(main, R.id.shezhi);
		click(host.waitFor(SettingActivity.class), R.id.setting_id_layout);
		ZiliaoActivity z = host.waitFor(ZiliaoActivity.class);
		String timeout = z.getString(R.string.no_message_sampletimeout);
		// The failed load shows the timeout text as a toast and leaves the refresh button visible.
		assertTrue(host.waitUntil(() -> timeout.equals(AppHost.lastToast()), 10000));
		assertEquals(View.VISIBLE, z.ding_refresh.getVisibility());

		// the server answers again: the same account, and the refresh loads the profile
		StubServer.start();
		// Registering the same name again must give back the logged-in id, so the restarted server
		// still has the account the app is logged in as.
		assertEquals(me, new JsonData().getUser(register("小明妈妈", "abc123", "1"), "ziliao").getId());
		click(z, R.id.ding_refresh);
		assertTrue(host.waitUntil(() -> "小明妈妈".equals(z.ziliao_name.getText().toString()), 10000));
	}

	@Test
	public void aFaceThatArrivesAfterARefreshShortenedTheFollowsListDoesNotBreakIt() throws Exception {
		Activity main = startLoggedIn("小明妈妈", "abc123", "1");
		List<String> stars = new ArrayList<String>();
		for (int i = 1; i <= 11; i++) {
			stars.add(other("家长" + i, "1")[1]);
			// Follows 11 accounts in order, so after both pages the last row, index 10, is 家长11.
			call("user_attention", "token", myToken(), "starId", stars.get(i - 1));
		}
		click(ownProfile(main), R.id.ziliao_guanzhu);
		FansAndStarActivity list = host.waitFor(FansAndStarActivity.class);
		host.waitUntil(() -> !list.isLoad, 10000);
		list.loadMore_text.performClick();
		assertTrue(host.waitUntil(() -> list.user_list.size() == 11, 10000));
		for (String star : stars.subList(1, 11)) {
			// Unfollows all but 家长1 on the server only; the screen keeps 11 rows until the
			// refresh.
			call("user_removeAttention", "token", myToken(), "starId", star);
		}

		// refresh; its answer is in before the face of the last row, which came into view meanwhile, has loaded
		AsyncImageLoad.getInstance(list).map_fs_face.clear();
		list.ding_refresh.performClick();
		Thread.sleep(1000);
		// Row 10 is built by hand after the refresh went out, so its face load is still open when
		// the list drops to one row.
		list.adapter.getView(10, null, list.expand_list);
		Thread.sleep(1000);
		host.pump();
		// Passing means the late face neither threw nor altered the list: one row, 家长1.
		assertEquals(1, list.user_list.size());
		assertEquals("家长1", list.user_list.get(0).getLoginName());
	}

	// ---- rules ----

	@Test
	public void mutualFollowShowsTheMutualImageAndItsClickUnfollows() throws Exception {
		String[] wang = other("王老师", "2");
		Activity main = startLoggedIn("小明妈妈", "abc123", "1");
		String me = app().getLoginUser().getId();
		call("user_attention", "token", wang[0], "starId", me);
		// As these asserts read, getGuanzhuState gives 0 when the asker does not follow, 1 for a
		// one-way follow and 2 once both follow each other.
		assertEquals(0, new JsonData().getGuanzhuState(call("user_isAttention", "token", myToken(), "starId", wang[1])));
		assertEquals(1, new JsonData().getGuanzhuState(call("user_isAttention", "token", wang[0], "starId", me)));

		ZiliaoActivity mine = ownProfile(main);
		click(mine, R.id.ziliao_fensi);
		FansAndStarActivity fans = host.waitFor(FansAndStarActivity.class);
		host.waitUntil(() -> fans.user_list.size() == 1, 10000);
		fans.expand_list.performItemClick(null, 0, 0);
		host.pump();
		ZiliaoActivity z = loaded(host.waitFor(ZiliaoActivity.class));
		// The app's account does not follow back yet, so the plain follow image shows.
		assertTrue(button(z, R.drawable.ziliao_jgz_sel));
		click(z, R.id.ziliao_jgz);
		// Following back turns the button into the mutual image.
		assertTrue(button(z, R.drawable.ziliao_hxgz_sel));
		assertEquals(2, new JsonData().getGuanzhuState(call("user_isAttention", "token", wang[0], "starId", me)));
		back(z);

		fans.expand_list.performItemClick(null, 0, 0);
		host.pump();
		ZiliaoActivity again = loaded(host.waitFor(ZiliaoActivity.class));
		assertTrue(button(again, R.drawable.ziliao_hxgz_sel));
		click(again, R.id.ziliao_jgz);
		assertTrue(host.waitUntil(() -> "取消关注成功".equals(AppHost.lastToast()), 10000));
		// Unfollowing from the mutual state returns to ziliao_jgz_sel and, on the server, to a
		// one-way follow.
		assertTrue(button(again, R.drawable.ziliao_jgz_sel));
		assertEquals(1, new JsonData().getGuanzhuState(call("user_isAttention", "token", wang[0], "starId", me)));
		assertEquals(0, new JsonData().getGuanzhuState(call("user_isAttention", "token", myToken(), "starId", wang[1])));
	}

	@Test
	public void anotherUsersTopicCannotBeDraggedNorDeletedOnTheServer() throws Exception {
		String[] wang = other("王老师", "2");
		String topic = post(wang[0], "王老师的帖子");
		startLoggedIn("小明妈妈", "abc123", "1");
		click(host.waitFor(ShowyeTabActivity.class), R.id.shouye_zuixin);
		ZiliaoActivity z = openFaceOf("王老师的帖子");

		longPress(z, 1);
		// On another user's profile a long press never shows the delete bar, and a drop where the
		// bar would be removes nothing.
		assertEquals(View.GONE, z.delete_item_layout.getVisibility());
		float[] p = barPoint(z);
		touch(z, MotionEvent.ACTION_MOVE, p[0], p[1]);
		touch(z, MotionEvent.ACTION_UP, p[0], p[1]);
		assertEquals(1, z.topic_list.size());

		JsonData j = new JsonData();
		// The server refuses the delete under the app's token and keeps the topic; only the
		// author's token removes it, after which it cannot be found.
		assertFalse(j.webConnOk(call("topic_delete", "token", myToken(), "topicId", topic)));
		assertTrue(j.webConnOk(call("topic_searchById", "token", myToken(), "topicId", topic)));
		assertTrue(j.webConnOk(call("topic_delete", "token", wang[0], "topicId", topic)));
		assertFalse(j.webConnOk(call("topic_searchById", "token", myToken(), "topicId", topic)));
	}

	@Test
	public void morePageCountTellsWhetherAnotherPageFollowsAndFirstDateKeepsPagesSteady() throws Exception {
		String[] li = other("李老师", "2");
		JsonData j = new JsonData();
		for (int i = 1; i <= 10; i++) {
			post(li[0], "帖子" + i);
		}
		// The sleeps put firstDate, in milliseconds, strictly after the first ten posts and before
		// the later ones.
		Thread.sleep(5);
		String firstDate = String.valueOf(new java.util.Date().getTime());
		Thread.sleep(5);
		// Exactly 10 topics with a count of 10: no further page.
		assertFalse(j.hasMorePageCount_(call("topic_searchByUser", "token", li[0], "uid", li[1], "page", "1", "count", "10", "firstDate", firstDate)));
		for (int i = 11; i <= 21; i++) {
			post(li[0], "帖子" + i);
		}
		String p1 = call("topic_searchByUser", "token", li[0], "uid", li[1], "page", "1", "count", "10");
		String p2 = call("topic_searchByUser", "token", li[0], "uid", li[1], "page", "2", "count", "10");
		String p3 = call("topic_searchByUser", "token", li[0], "uid", li[1], "page", "3", "count", "10");
		// 21 topics in pages of 10 give 10, 10 and 1, so only the last page reports no more.
		assertTrue(j.hasMorePageCount_(p1));
		assertTrue(j.hasMorePageCount_(p2));
		assertFalse(j.hasMorePageCount_(p3));
		assertEquals("帖子21", j.getKETopicData(p1, "ziliao").get(0).getContent());
		assertEquals("帖子1", j.getKETopicData(p3, "ziliao").get(0).getContent());

		// a page asked for with the first load's firstDate leaves out what came later
		String old = call("topic_searchByUser", "token", li[0], "uid", li[1], "page", "1", "count", "10", "firstDate", firstDate);
		// firstDate from before posts 11 to 21 makes page 1 start again at 帖子10.
		assertEquals("帖子10", j.getKETopicData(old, "ziliao").get(0).getContent());

		// the profile of a user with exactly 10 topics shows no "more" footer
		Activity main = startLoggedIn("小明妈妈", "abc123", "1");
		for (int i = 1; i <= 10; i++) {
			post(myToken(), "我的帖子" + i);
		}
		ZiliaoActivity z = ownProfile(main);
		assertEquals(10, z.topic_list.size());
		// Exactly 10 own topics fill the first page, yet no footer appears.
		assertEquals(0, z.ziliao_list.getFooterViewsCount());
	}
}
