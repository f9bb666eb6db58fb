/*
 * Drives the home screen end to end through the AppTest harness. Helpers register other accounts
 * and post topics to the server with the same upload client the composer uses. The tests then
 * switch tabs, pull to refresh or tap load-more, and compare the shown topics against count-down
 * lists of expected contents. tab() and waitLoaded() poll each tab's isLoad flag, so assertions
 * only run once a load has finished. The hot-theme tests read HotDetailActivity.keTopic_noLogin, a
 * static list that both the theme screen and its pager page through.
 */
package com.solrimex.jiazhanghui.shouye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.solrimex.jiazhanghui.AppHost;
import com.solrimex.jiazhanghui.AppTest;
import com.solrimex.jiazhanghui.JZHApplication;
import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.fatie.FaTieActivity;
import com.solrimex.jiazhanghui.model.KETopic;
import com.solrimex.jiazhanghui.pinglun.DetailActivity;
import com.solrimex.jiazhanghui.shouye.nologin.HotDetailActivity_NoLogin;
import com.solrimex.jiazhanghui.util.GetWebData;
import com.solrimex.jiazhanghui.util.HttpClientUpload;
import com.solrimex.jiazhanghui.util.MusicService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The home tab (issue 3, jobs 1-4): latest, followed and hot tabs, and the top bar. */
public class FeedTest extends AppTest {

	/**
	 * Only valid after startLoggedIn has stored a login user on the application.
	 */
	String token() {
		return ((JZHApplication) RuntimeEnvironment.getApplication()).getLoginUser().getToken();
	}

	/** A new topic posted as the app's composer posts it. */
	void post(String token, String content) throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("content", content);
		map.put("token", token);
		map.put("topicType", "1");
		map.put("parameterName", "image");
		// An empty file array means only the form fields are sent; the server's reply is ignored,
		// so a failed post shows up only as a later content mismatch.
		new HttpClientUpload().post("http://upload.example:8080/forum/topic_add.do", map, new String[0], "image");
	}

	/** Another registered user: his token and id. */
	String[] other(String name) throws Exception {
		// register returns JSON text whose data object holds the new account; note the order here
		// is {token, id}.
		JSONObject u = new JSONObject(register(name, "pass123", "1")).getJSONObject("data");
		return new String[] { u.getString("token"), u.getString("id") };
	}

	List<String> contents(List<KETopic> topics) {
		// Keeps list order, so assertions check display order, not just membership.
		List<String> out = new ArrayList<String>();
		for (KETopic t : topics) {
			out.add(t.getContent());
		}
		return out;
	}

	List<String> numbered(String prefix, int from, int to) {
		List<String> out = new ArrayList<String>();
		// Counts down inclusively: numbered("帖子", 12, 3) gives 帖子12 … 帖子3, ten entries; from below
		// to gives an empty list.
		for (int i = from; i >= to; i--) {
			out.add(prefix + i);
		}
		return out;
	}

	ShowyeTabActivity home() throws Exception {
		// Every test logs in as the same fixed account, so these topics come from other accounts.
		startLoggedIn("小明妈妈", "abc123", "1");
		return host.waitFor(ShowyeTabActivity.class);
	}

	/** Switches to a tab as the user does, and waits until its first load is done. */
	ShouyeTempleteActivity_1 tab(ShowyeTabActivity home, int button, String key) {
		click(home, button);
		// Waits for two things: the tab's activity registered in home's map under the key, and its
		// first load cleared; the cast assumes that key always maps to a ShouyeTempleteActivity_1.
		host.waitUntil(() -> home.getMap().get(key) != null && !((ShouyeTempleteActivity_1) home.getMap().get(key)).isLoad, 10000);
		return (ShouyeTempleteActivity_1) home.getMap().get(key);
	}

	void waitLoaded(ShouyeTempleteActivity_1 tab) {
		host.waitUntil(() -> !tab.isLoad, 10000);
	}

	@Test
	public void latestTabShowsTheEmptyTextThenPagesRefreshesAndOpensATopic() throws Exception {
		ShowyeTabActivity home = home();
		ShouyeTempleteActivity_1 latest = tab(home, R.id.shouye_zuixin, "1");
		// With no topics on the server, the first load shows the empty-list text.
		assertTrue(host.visibleTexts().contains("暂时还没有帖子"));

		String other = other("dad_li")[0];
		for (int i = 1; i <= 12; i++) {
			post(other, "帖子" + i);
		}
		// Twelve topics exist but a refresh keeps ten, 帖子12 down to 帖子3, so the load-more footer
		// stays attached.
		pull(latest.xiaoxi_list);
		waitLoaded(latest);
		assertEquals(numbered("帖子", 12, 3), contents(latest.keTopic));
		assertEquals(1, latest.xiaoxi_list.getFooterViewsCount());

		// Load-more fetches the two older topics; with nothing left, the footer is removed.
		latest.loadMore_text.performClick();
		waitLoaded(latest);
		assertEquals(numbered("帖子", 12, 1), contents(latest.keTopic));
		assertEquals(0, latest.xiaoxi_list.getFooterViewsCount());

		// One new topic: the toast counts 1, the list keeps the ten newest (13 down to 4) and the
		// sound service is started with the new-post sound.
		post(other, "帖子13");
		pull(latest.xiaoxi_list);
		waitLoaded(latest);
		assertEquals("新增1条新的消息", AppHost.lastToast());
		assertEquals(numbered("帖子", 13, 4), contents(latest.keTopic));
		assertEquals(R.raw.newblogtoast, host.services.get(MusicService.class.getName()).getIntent().getIntExtra("music", 0));

		// A refresh with nothing new gives the no-new-messages toast instead.
		pull(latest.xiaoxi_list);
		waitLoaded(latest);
		assertEquals("暂时没有新的消息", AppHost.lastToast());

		// Position 0 is the pull header, so position 2 is the second topic in the 13…4 list, 帖子12.
		latest.xiaoxi_list.performItemClick(null, 2, 0);
		host.pump();
		DetailActivity detail = host.waitFor(DetailActivity.class);
		assertEquals("帖子12", ((KETopic) detail.getIntent().getSerializableExtra("KETopic")).getContent());
	}

	@Test
	public void followedTabShowsTheNobodyTextThenOnlyFollowedUsersTopics() throws Exception {
		// Both accounts post before login, so the followed tab starts with topics on the server
		// yet shows the nobody-followed texts.
		String[] li = other("dad_li");
		post(li[0], "李爸爸的帖子");
		post(other("mum_wang")[0], "王妈妈的帖子");
		ShowyeTabActivity home = home();
		ShouyeTempleteActivity_1 followed = tab(home, R.id.shouye_guanzhu, "3");
		assertTrue(host.visibleTexts().contains("您还没有关注任何人"));
		assertTrue(host.visibleTexts().contains("关注感兴趣的家长和老师后，这里会显示他们发的帖子"));

		// followed as the profile screen's follow button does
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", token());
		// starId takes the other account's id, the second element from other().
		map.put("starId", li[1]);
		new GetWebData().getData(map, "http://api.example:8080/app/user_attention.do");
		pull(followed.xiaoxi_list);
		waitLoaded(followed);
		// After following, only that account's topic appears; the other account's topic stays out.
		assertEquals(List.of("李爸爸的帖子"), contents(followed.keTopic));
		assertTrue(host.visibleTexts().contains("李爸爸的帖子"));
	}

	@Test
	public void hotThemeListsItsTopicsAndThePagerOpensAtOneAndLoadsTheNextPage() throws Exception {
		String li = other("dad_li")[0];
		for (int i = 1; i <= 12; i++) {
			// The ninth topic carries an emotion image tag, checked later in the pager.
			post(li, "亲子阅读第" + i + "天" + (i == 9 ? "<img src='emotion_icon01'/>" : ""));
		}
		post(li, "开学第一天");
		startLoggedIn("小明妈妈", "abc123", "1");
		// After login the hot tab is the one shown; it lists three themes, and position 3 is the
		// reading theme.
		ShouyeTempleteActivity_2 hot = host.waitFor(ShouyeTempleteActivity_2.class);
		host.waitUntil(() -> hot.hot.size() == 3, 10000);
		assertTrue(host.visibleTexts().contains("亲子阅读"));
		hot.xiaoxi_list.performItemClick(null, 3, 0);
		host.pump();

		HotDetailActivity detail = host.waitFor(HotDetailActivity.class);
		assertEquals("亲子阅读", ((TextView) detail.findViewById(R.id.expand2_title)).getText().toString());
		// The theme screen loads ten of its twelve topics, newest first, and keeps a load-more
		// footer.
		host.waitUntil(() -> HotDetailActivity.keTopic_noLogin.size() == 10, 10000);
		assertEquals("亲子阅读第12天", HotDetailActivity.keTopic_noLogin.get(0).getContent());
		assertTrue(host.visibleTexts().contains("亲子阅读第12天"));
		assertEquals(1, detail.expand2_list.getFooterViewsCount());

		detail.expand2_list.performItemClick(null, 3, 0);
		host.pump();
		HotDetailActivity_NoLogin pager = host.waitFor(HotDetailActivity_NoLogin.class);
		ViewPager pages = (ViewPager) pager.findViewById(R.id.nologin_pager);
		// The pager opens at index 3, the same number as the tapped row.
		assertEquals(3, pages.getCurrentItem());
		// its emoticon shows as an image
		assertTrue(host.visibleTexts().contains("亲子阅读第9天\uFFFC"));

		// Paging forward to index 6 triggers a load of the next page, growing the adapter to all
		// twelve topics.
		pages.setCurrentItem(6);
		host.waitUntil(() -> pages.getAdapter().getCount() == 12, 10000);
		assertEquals(12, HotDetailActivity.keTopic_noLogin.size());
		// Index 11 is the oldest topic, since pages are appended newest first.
		assertEquals("亲子阅读第1天", HotDetailActivity.keTopic_noLogin.get(11).getContent());
	}

	/** Presses the top bar's refresh button: the spinner takes its place until the tab has loaded. */
	void refreshButton(ShowyeTabActivity home) {
		home.ding_refresh.performClick();
		assertEquals(View.VISIBLE, home.ding_refresh_bar.getVisibility());
		assertEquals(View.GONE, home.ding_refresh.getVisibility());
		host.waitUntil(() -> home.ding_refresh.getVisibility() == View.VISIBLE, 10000);
		assertEquals(View.GONE, home.ding_refresh_bar.getVisibility());
	}

	@Test
	public void refreshButtonReloadsTheCurrentTabAndPostButtonOpensTheComposer() throws Exception {
		String li = other("dad_li")[0];
		post(li, "第一帖");
		ShowyeTabActivity home = home();
		ShouyeTempleteActivity_2 hot = host.waitFor(ShouyeTempleteActivity_2.class);
		// The hot tab is current after login, so the first refresh reloads it and still yields
		// three themes.
		host.waitUntil(() -> !hot.isLoad && hot.hot.size() == 3, 10000);
		refreshButton(home);
		assertEquals(3, hot.hot.size());

		ShouyeTempleteActivity_1 latest = tab(home, R.id.shouye_zuixin, "1");
		post(li, "刷新后看到的帖子");
		// Once the latest tab is current, the same button reloads that tab instead, bringing in
		// the topic posted just before.
		refreshButton(home);
		assertEquals(List.of("刷新后看到的帖子", "第一帖"), contents(latest.keTopic));
		assertEquals("新增1条新的消息", AppHost.lastToast());

		click(home, R.id.fatie);
		assertNotNull(host.waitFor(FaTieActivity.class));
	}

	/** lastTopicDate pages below the oldest shown, firstTopicDate fetches above the newest, a refresh keeps at most 10. */
	@Test
	public void refreshKeepsTheNewestTenAndMoreGoesOnBelowTheOldestShown() throws Exception {
		// Four topics is under one page, so the first load shows all of them with no footer.
		String li = other("dad_li")[0];
		for (int i = 1; i <= 4; i++) {
			post(li, "帖子" + i);
		}
		ShouyeTempleteActivity_1 latest = tab(home(), R.id.shouye_zuixin, "1");
		assertEquals(numbered("帖子", 4, 1), contents(latest.keTopic));
		assertEquals(0, latest.xiaoxi_list.getFooterViewsCount());

		for (int i = 5; i <= 7; i++) {
			post(li, "帖子" + i);
		}
		// Three new topics: together with the four shown that is seven, under ten, so all are
		// kept.
		pull(latest.xiaoxi_list);
		waitLoaded(latest);
		assertEquals("新增3条新的消息", AppHost.lastToast());
		assertEquals(numbered("帖子", 7, 1), contents(latest.keTopic));

		// Twelve more makes nineteen: the refresh keeps only 19 down to 10 and restores the
		// footer.
		for (int i = 8; i <= 19; i++) {
			post(li, "帖子" + i);
		}
		pull(latest.xiaoxi_list);
		waitLoaded(latest);
		assertEquals(numbered("帖子", 19, 10), contents(latest.keTopic));
		assertEquals(1, latest.xiaoxi_list.getFooterViewsCount());

		// Load-more continues below the oldest shown (帖子10), filling in 9 down to 1.
		latest.loadMore_text.performClick();
		waitLoaded(latest);
		assertEquals(numbered("帖子", 19, 1), contents(latest.keTopic));
		assertEquals(0, latest.xiaoxi_list.getFooterViewsCount());
	}

	/** A theme's topics are those whose content holds its keyword, paged as they stood when the theme was opened. */
	@Test
	public void hotThemeHoldsTheTopicsWithItsKeywordAsTheyStoodWhenOpened() throws Exception {
		String li = other("dad_li")[0];
		for (int i = 1; i <= 11; i++) {
			post(li, "亲子阅读第" + i + "天");
		}
		post(li, "开学第一天");
		startLoggedIn("小明妈妈", "abc123", "1");
		ShouyeTempleteActivity_2 hot = host.waitFor(ShouyeTempleteActivity_2.class);
		host.waitUntil(() -> hot.hot.size() == 3, 10000);

		// Row 2 is a theme with no matching topics, so its detail screen shows the empty text; the
		// back button closes it.
		hot.xiaoxi_list.performItemClick(null, 2, 0);
		host.pump();
		HotDetailActivity empty = host.waitFor(HotDetailActivity.class);
		host.waitUntil(() -> host.visibleTexts().contains("这个话题下暂时还没有帖子"), 10000);
		assertTrue(host.visibleTexts().contains("这个话题下暂时还没有帖子"));
		click(empty, R.id.expand2_fanhui);

		hot.xiaoxi_list.performItemClick(null, 3, 0);
		host.pump();
		HotDetailActivity reading = host.waitFor(HotDetailActivity.class);
		host.waitUntil(() -> HotDetailActivity.keTopic_noLogin.size() == 10, 10000);
		// Posted after the theme opened, this topic holds the keyword but must not appear in later
		// pages.
		post(li, "今天也在阅读");
		reading.loadMore_text.performClick();
		host.waitUntil(() -> !reading.isLoad, 10000);
		// Load-more adds only 亲子阅读第1天 to the ten, giving 11 … 1 in order, and the footer is
		// removed.
		assertEquals(11, HotDetailActivity.keTopic_noLogin.size());
		for (int i = 0; i < 11; i++) {
			assertEquals("亲子阅读第" + (11 - i) + "天", HotDetailActivity.keTopic_noLogin.get(i).getContent());
		}
		assertEquals(0, reading.expand2_list.getFooterViewsCount());
	}
}
