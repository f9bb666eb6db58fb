/*
 * Tests school picking, the schools tab, a group's page and members, notices and discussions, and
 * sharing a group. Server state is built over HTTP first: account registers, profile sends indexed
 * form keys to user_updateInfo as the editor does, and post adds topics. Only then does a test
 * sign in and drive the screens through host. Server-side checks parse responses with the app's
 * own JsonData, so they read the data the way the screens do.
 */
package com.solrimex.jiazhanghui.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solrimex.jiazhanghui.AppHost;
import com.solrimex.jiazhanghui.AppTest;
import com.solrimex.jiazhanghui.JZHApplication;
import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.fatie.FaTieActivity;
import com.solrimex.jiazhanghui.loginregist.SuozaidiActivity;
import com.solrimex.jiazhanghui.loginregist.XueXiaoActivity;
import com.solrimex.jiazhanghui.model.JsonData;
import com.solrimex.jiazhanghui.model.KEGroup;
import com.solrimex.jiazhanghui.model.KETopic;
import com.solrimex.jiazhanghui.model.School;
import com.solrimex.jiazhanghui.model.WeixinModel;
import com.solrimex.jiazhanghui.setting.PersonalActivity;
import com.solrimex.jiazhanghui.setting.SettingActivity;
import com.solrimex.jiazhanghui.util.AsyncImageLoad;
import com.solrimex.jiazhanghui.util.GetWebData;
import com.solrimex.jiazhanghui.util.HttpClientUpload;
import com.solrimex.jiazhanghui.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/** School picker, schools tab, a group's page, members, notices and discussions, group sharing (issue 6). */
public class SchoolTest extends AppTest {
	/**
	 * One parser shared by every helper and assertion in the class.
	 */
	final JsonData json = new JsonData();

	String call(String action, String... kv) {
		HashMap<String, String> map = new HashMap<String, String>();
		// kv alternates key and value, so an odd length throws at kv[i + 1]. A repeated key keeps
		// its last value. For example, call("x", "a", "1") posts {a=1} to .../app/x.do.
		for (int i = 0; i < kv.length; i += 2) {
			map.put(kv[i], kv[i + 1]);
		}
		return new GetWebData().getData(map, "http://school.example:8080/app/" + action + ".do");
	}

	/** A registered account: {id, token}. */
	String[] account(String name, String userType) throws Exception {
		JSONObject u = new JSONObject(register(name, "pass123", userType)).getJSONObject("data");
		// register's data object carries both the id and the token; callers use index 0 for the id
		// and index 1 for the token.
		return new String[] { u.getString("id"), u.getString("token") };
	}

	/** Sends a profile as the editor does (user_updateInfo, multipart, no avatar). */
	String profile(String token, String... kv) throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		for (int i = 0; i < kv.length; i += 2) {
			map.put(kv[i], kv[i + 1]);
		}
		// The empty file array makes this a multipart form with no avatar.
		return new HttpClientUpload().post("http://upload.example:8080/service/user_updateInfo.do", map, new String[0], "icon");
	}

	/** 王老师 teaches 数学 in 实验小学 (school 2) 一年级 (grade 4) class 1. */
	String[] teacher() throws Exception {
		String[] t = account("王老师", "2");
		// Entry 0 names only a school and entry 1 a class in it, so the teacher ends up in two
		// groups: the school and the class.
		profile(t[1], "userType", "2", "groups[0].schoolId", "2", "groups[1].grade", "4", "groups[1].keclass", "1", "groups[1].course", "2");
		return t;
	}

	/** 小明妈妈: 小明 at 实验小学 一年级 in the given class, 小宝 before kindergarten. */
	String[] parent(String[] p, String keclass) throws Exception {
		// Only the first child has a school and class. Changing keclass therefore moves the parent
		// between classes, while the second child adds no group.
		profile(p[1], "userType", "1", "children[0].status", "3", "children[0].name", "小明", "children[0].schoolId", "2",
				"children[0].grade", "4", "children[0].keclass", keclass, "children[1].status", "1", "children[1].name", "小宝");
		return p;
	}

	/** Posts a topic as the composer does (topic_add, multipart); true when the server took it. */
	boolean post(String token, String groupId, String topicType, String content) throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		// A null groupId leaves the key out, which posts an ordinary topic that belongs to no
		// group.
		if (groupId != null) {
			map.put("groupId", groupId);
		}
		map.put("topicType", topicType);
		map.put("content", content);
		// A refusal shows up as false from webConnOk rather than as an exception.
		return json.webConnOk(new HttpClientUpload().post("http://upload.example:8080/forum/topic_add.do", map, new String[0], "image"));
	}

	ArrayList<School> schools(String token, String key, String value, String status) {
		// Asks for page 1 of up to 30 schools where key equals value, with the given type as
		// status.
		return json.getSchoolInfo(call("open_searchSchool", key, value, "status", status, "page", "1", "count", "30", "token", token));
	}

	String myToken() {
		// Reads the signed-in user's token; this only works once a test has signed in.
		return ((JZHApplication) RuntimeEnvironment.getApplication()).getLoginUser().getToken();
	}

	ArrayList<KEGroup> groupsOf(String token) {
		String v = call("group_searchByUser", "token", token);
		// The call must succeed before its groups are parsed, so a failed request cannot pass as
		// an empty list.
		assertTrue(json.webConnOk(v));
		return json.getPSchoolInfo(v);
	}

	ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** Waits until a list's adapter holds at least n items (headers and footers counted). */
	void waitCount(ListView list, int n) {
		// The null check covers a list whose adapter has not been set yet.
		assertTrue(host.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= n, 10000));
	}

	PersonalSchoolActivity schoolsTab(String name, String userType) throws Exception {
		Activity main = startLoggedIn(name, "pass123", userType);
		main.findViewById(R.id.xuexiao).performClick();
		host.pump();
		PersonalSchoolActivity tab = host.waitFor(PersonalSchoolActivity.class);
		// Waits for isLoad to turn false, so the first load is done before callers read
		// schoolInfo.
		assertTrue(host.waitUntil(() -> !tab.isLoad, 10000));
		return tab;
	}

	/** The schools tab of a logged-in user, then the page of the group in the given row. */
	GroupInfoActivity groupPage(String name, String userType, int row) throws Exception {
		PersonalSchoolActivity tab = schoolsTab(name, userType);
		// the user taps the row once its logo shows
		String logo = tab.schoolInfo.get(row).getSmallImg();
		// The row is tapped only once its logo URL is in the image cache. The page can then reuse
		// the cached bitmap, and the member test checks that it is the same instance.
		assertTrue(host.waitUntil(() -> AsyncImageLoad.getInstance(tab).map_pSchool_face.containsKey(logo), 10000));
		list(tab, R.id.personal_school_list).performItemClick(null, row, row);
		host.pump();
		return host.waitFor(GroupInfoActivity.class);
	}

	/** Taps a row of the region picker; unless it was a district, waits for the next level's list. */
	void tapRegion(SuozaidiActivity s, int position, boolean district) {
		ListView l = list(s, R.id.expand4_list);
		// Progress is detected by adapter identity: the next level installs a new adapter. A
		// district tap ends the picking, so no wait follows it.
		Object before = l.getAdapter();
		l.performItemClick(null, position, position);
		host.pump();
		if (!district) {
			assertTrue(host.waitUntil(() -> l.getAdapter() != before, 10000));
		}
	}

	String footerText(View footer, int id) {
		return ((TextView) footer.findViewById(id)).getText().toString();
	}

	@Test
	public void pickerFindsSchoolsByRegionThirtyAPageAndAddsAMissingOne() throws Exception {
		String[] other = account("dad_zhang", "1");
		// Thirty schools in one district fill a whole page of 30, which puts a load-more row at
		// position 30.
		for (int i = 1; i <= 30; i++) {
			call("group_addSchool", "name", "玄武第" + i + "小学", "schoolType", "3", "districtId", "320102", "token", other[1]);
		}
		Activity main = startLoggedIn("小明妈妈", "pass123", "1");
		main.findViewById(R.id.shezhi).performClick();
		host.pump();
		click(host.waitFor(SettingActivity.class), R.id.setting_personal);
		PersonalActivity p = host.waitFor(PersonalActivity.class);
		click(p, R.id.personal_generate_tianjia);
		chooseInDialog(2);
		TextView school = (TextView) p.findViewById(R.id.zhucemore_haizi_school_school);
		school.performClick();
		host.pump();
		XueXiaoActivity x = host.waitFor(XueXiaoActivity.class);
		// by region: 江苏省 > 南京市 > 玄武区 (province, city, district from the region database)
		click(x, R.id.school_by_pos);
		SuozaidiActivity s = host.waitFor(SuozaidiActivity.class);
		waitCount(list(s, R.id.expand4_list), 3);
		tapRegion(s, 1, false);
		assertEquals("江苏省", text(s, R.id.expand4_title));
		tapRegion(s, 0, false);
		tapRegion(s, 0, true);
		ListView found = list(x, R.id.xuexiao_search_list);
		waitCount(found, 31);
		assertEquals(31, found.getAdapter().getCount());
		// The adapter builds the row at position 30 directly, so the footer is reached without
		// scrolling.
		View more = found.getAdapter().getView(30, null, found);
		assertNotNull(more.findViewById(R.id.loadMore_text));
		more.findViewById(R.id.loadMore_text).performClick();
		waitCount(found, 32);
		assertEquals(32, found.getAdapter().getCount());
		// fewer than 30 on the last page: the form to add a school not found
		View add = found.getAdapter().getView(31, null, found);
		// The form's category follows the school type searched for.
		assertEquals("小学", footerText(add, R.id.school_category));
		((TextView) add.findViewById(R.id.school_name)).setText("蓝天小学");
		add.findViewById(R.id.school_suozaidi).performClick();
		host.pump();
		s = host.waitFor(SuozaidiActivity.class);
		waitCount(list(s, R.id.expand4_list), 3);
		tapRegion(s, 0, false);
		tapRegion(s, 0, true);
		// Picking a region for the new school writes the district into the form's own field.
		assertTrue(footerText(add, R.id.school_suozaidi).contains("东城区"));
		add.findViewById(R.id.school_wancheng).performClick();
		assertTrue(host.waitUntil(() -> host.find(XueXiaoActivity.class) == null, 10000));
		assertEquals("蓝天小学", school.getText().toString());
		// The new school is looked up by its district and type 3. It comes second of two, and its
		// id is the tag the profile's school field received.
		ArrayList<School> there = schools(other[1], "districtId", "110101", "3");
		assertEquals(2, there.size());
		assertEquals(school.getTag(), there.get(1).getId());
		assertEquals("蓝天小学", there.get(1).getName());
	}

	@Test
	public void schoolSearchMatchesNameAndTypeOrDistrictAndType() throws Exception {
		String token = account("dad_zhang", "1")[1];
		ArrayList<School> primary = schools(token, "schoolName", "小学", "3");
		// The name search is a substring match restricted to the type; the same fragment finds
		// nothing under type 4.
		assertEquals(3, primary.size());
		assertEquals("实验小学", primary.get(0).getName());
		assertEquals(0, schools(token, "schoolName", "小学", "4").size());
		ArrayList<School> tianhe = schools(token, "districtId", "440106", "2");
		assertEquals(1, tianhe.size());
		assertEquals("小太阳幼儿园", tianhe.get(0).getName());
	}

	@Test
	public void regionPickerGoesStraightToTheDistrictsOfAMunicipalityAndBackToTheProvinces() throws Exception {
		SuozaidiActivity s = (SuozaidiActivity) host.start(new android.content.Intent(RuntimeEnvironment.getApplication(), SuozaidiActivity.class));
		ListView l = list(s, R.id.expand4_list);
		waitCount(l, 3);
		// Row 0 is a municipality, so a single tap lists its four districts with no city level in
		// between.
		tapRegion(s, 0, false);
		assertEquals("北京市", text(s, R.id.expand4_title));
		assertEquals(4, l.getAdapter().getCount());
		// Back moves up one level inside the picker and restores the three provinces and the
		// default title instead of leaving the activity.
		host.back();
		assertEquals("所在地", text(s, R.id.expand4_title));
		assertEquals(3, l.getAdapter().getCount());
		// a province with cities: 广东省 > 深圳市, and back goes to its cities
		tapRegion(s, 2, false);
		assertEquals(2, l.getAdapter().getCount());
		tapRegion(s, 1, false);
		assertEquals("深圳市", text(s, R.id.expand4_title));
		host.back();
		assertEquals("广东省", text(s, R.id.expand4_title));
		assertEquals(2, l.getAdapter().getCount());
	}

	@Test
	public void schoolsTabOffersTheEditorUntilTheProfileGivesASchoolAndAClass() throws Exception {
		PersonalSchoolActivity tab = schoolsTab("小明妈妈", "1");
		ListView l = list(tab, R.id.personal_school_list);
		// With no school in the profile, the tab shows NoMessageAdapter; its only row opens the
		// editor.
		assertTrue(l.getAdapter() instanceof NoMessageAdapter);
		View row = l.getAdapter().getView(0, null, l);
		assertEquals("去添加", footerText(row, R.id.no_message_image));
		row.findViewById(R.id.no_message_image).performClick();
		host.pump();
		assertNotNull(host.waitFor(PersonalActivity.class));
		host.back();
		assertTrue(host.waitUntil(() -> host.find(PersonalActivity.class) == null, 5000));
		// parent() only reads index 1, so the id slot is left null and the signed-in token fills
		// index 1.
		parent(new String[] { null, myToken() }, "1");
		click(tab, R.id.ding_refresh);
		assertTrue(host.waitUntil(() -> !tab.isLoad, 10000));
		// After the refresh there are two groups: the school first (group type 2), then the class
		// (group type 4, class 1).
		assertEquals(2, l.getAdapter().getCount());
		assertEquals(2, tab.schoolInfo.get(0).getGroupType());
		assertEquals("实验小学", tab.schoolInfo.get(0).getName());
		assertEquals(4, tab.schoolInfo.get(1).getGroupType());
		assertEquals(1, tab.schoolInfo.get(1).getKeclass());
	}

	@Test
	public void groupMembershipFollowsTheProfileAndTeachersAdministerTheirClasses() throws Exception {
		String[] t = teacher();
		String[] p = parent(account("小明妈妈", "1"), "1");
		ArrayList<KEGroup> tg = groupsOf(t[1]);
		assertEquals(2, tg.size());
		// The teacher's in-group status is 1 in the school and 4 in their class, which has two
		// users once the parent joins.
		assertEquals(1, tg.get(0).getIngroupStatus());
		assertEquals(4, tg.get(1).getIngroupStatus());
		assertEquals(2, tg.get(1).getUserCount());
		ArrayList<KEGroup> pg = groupsOf(p[1]);
		assertEquals(2, pg.size());
		// The parent lands in the very same class group as the teacher, with status 1.
		assertEquals(tg.get(1).getId(), pg.get(1).getId());
		assertEquals(1, pg.get(1).getIngroupStatus());
		// the child moves to class 2: the parent leaves the teacher's class for another one
		parent(p, "2");
		pg = groupsOf(p[1]);
		assertEquals(2, pg.get(1).getKeclass());
		// Moving the child to class 2 takes the parent out of the teacher's class, leaving it with
		// one user.
		assertEquals(1, groupsOf(t[1]).get(1).getUserCount());
		// only a child before kindergarten: no group at all
		profile(p[1], "userType", "1", "children[0].status", "1", "children[0].name", "小宝");
		assertEquals(0, groupsOf(p[1]).size());
	}

	@Test
	public void administratorRemovesAMemberInEditMode() throws Exception {
		teacher();
		String[] p = parent(account("小明妈妈", "1"), "1");
		// Row 1 is the class group, since the school comes first.
		GroupInfoActivity page = groupPage("王老师", "2", 1);
		assertEquals("实验小学 一年级1班", text(page, R.id.school_or_class_name));
		assertEquals("暂无公告", text(page, R.id.school_or_class_notify));
		// the logo the schools tab loaded, at 80x80
		Bitmap logo = AsyncImageLoad.getInstance(page).map_pSchool_face.get(page.group.getSmallImg()).get();
		assertTrue(((BitmapDrawable) page.school_or_class_face.getDrawable()).getBitmap() == logo);
		assertEquals(80, page.school_or_class_face.getLayoutParams().width);
		assertEquals("2", text(page, R.id.school_or_class_member_num));
		assertEquals("管理班级成员", text(page, R.id.school_or_class_member_control));
		click(page, R.id.school_or_class_member_layout);
		SchoolMemberActivity members = host.waitFor(SchoolMemberActivity.class);
		ListView l = list(members, R.id.expand_list);
		waitCount(l, 2);
		// Tapping expand_hf switches the member list to edit mode. The admin's own row then shows
		// the manage mark but no delete button, while the parent's row shows delete.
		click(members, R.id.expand_hf);
		host.pump();
		View own = l.getChildAt(0);
		View parentRow = l.getChildAt(1);
		assertEquals(View.VISIBLE, own.findViewById(R.id.school_member_guanli).getVisibility());
		assertEquals(View.INVISIBLE, own.findViewById(R.id.school_member_shanchu).getVisibility());
		assertEquals(View.VISIBLE, parentRow.findViewById(R.id.school_member_shanchu).getVisibility());
		assertEquals("小明的家长", ((TextView) parentRow.findViewById(R.id.member_relation)).getText().toString());
		parentRow.findViewById(R.id.school_member_shanchu).performClick();
		host.pump();
		// Removal only proceeds after the confirm dialog's positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(host.waitUntil(() -> "操作成功".equals(AppHost.lastToast()), 10000));
		// Advancing the main looper by a second lets delayed tasks run before the list count is
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		host.pump();
		assertEquals(1, l.getAdapter().getCount());
		// Removed from the class, the parent keeps only the school group.
		assertEquals(1, groupsOf(p[1]).size());
	}

	@Test
	public void onlyAdministratorsRemoveMembersOrPostNotices() throws Exception {
		String[] t = teacher();
		parent(account("小明妈妈", "1"), "1");
		GroupInfoActivity page = groupPage("小明妈妈", "1", 1);
		// A parent does not see the admin's manage label, and the edit toggle stays invisible.
		assertFalse("管理班级成员".equals(text(page, R.id.school_or_class_member_control)));
		click(page, R.id.school_or_class_member_layout);
		SchoolMemberActivity members = host.waitFor(SchoolMemberActivity.class);
		waitCount(list(members, R.id.expand_list), 2);
		assertEquals(View.INVISIBLE, members.findViewById(R.id.expand_hf).getVisibility());
		host.back();
		click(page, R.id.school_or_class_kj);
		GroupActivity group = host.waitFor(GroupActivity.class);
		// The notice composer is hidden for members, while the discussion one is shown.
		assertEquals(View.GONE, group.findViewById(R.id.school_member_fabiao1).getVisibility());
		assertEquals(View.VISIBLE, group.findViewById(R.id.school_member_fabiao2).getVisibility());
		// the server refuses them too
		String token = myToken();
		String classId = page.group.getId();
		// The server enforces the same rule: removing a member and posting a notice (type 4) are
		// refused, but a discussion (type 3) is accepted.
		assertFalse(json.webConnOk(call("group_removeUser", "token", token, "groupId", classId, "removeUserId", t[0])));
		assertFalse(post(token, classId, "4", "通知"));
		assertTrue(post(token, classId, "3", "讨论"));
	}

	@Test
	public void administratorPostsANoticeMembersDiscussAndNeitherReachesTheHomeFeed() throws Exception {
		teacher();
		String[] p = parent(account("小明妈妈", "1"), "1");
		GroupInfoActivity page = groupPage("王老师", "2", 1);
		String classId = page.group.getId();
		// Eleven discussions make one full page of ten plus one left for "more". The group-less
		// post is there to check the home-feed filter.
		for (int i = 1; i <= 11; i++) {
			post(p[1], classId, "3", "讨论" + i);
		}
		post(p[1], null, "1", "普通帖子");
		click(page, R.id.school_or_class_tz_layout);
		GroupActivity group = host.waitFor(GroupActivity.class);
		GroupTZActivity notices = host.waitFor(GroupTZActivity.class);
		// The notices page must finish its first load before the admin posts, so the pulls that
		// follow only see the new notices.
		assertTrue(host.waitUntil(() -> !notices.isLoad && notices.adapterNum == 2, 10000));
		// the admin's menu: a notice through the composer
		click(group, R.id.school_fb);
		click(group, R.id.xuexiao_tongzhi);
		FaTieActivity fatie = host.waitFor(FaTieActivity.class);
		type(fatie, R.id.fatie_text, "周五开家长会");
		click(fatie, R.id.fatie_fb);
		assertTrue(host.waitUntil(() -> "发表通知成功".equals(AppHost.lastToast()), 10000));
		pull(list(notices, R.id.xiaoxi_list));
		assertTrue(host.waitUntil(() -> notices.keTopic.size() == 1, 10000));
		assertEquals("周五开家长会", notices.keTopic.get(0).getContent());
		// pulling again brings only what is newer, put first
		assertTrue(post(myToken(), classId, "4", "下周一春游"));
		pull(list(notices, R.id.xiaoxi_list));
		assertTrue(host.waitUntil(() -> notices.keTopic.size() == 2, 10000));
		assertEquals("下周一春游", notices.keTopic.get(0).getContent());
		assertEquals("新增1条新的通知", AppHost.lastToast());
		// the discussions tab: newest first, ten a page, then "more"
		click(group, R.id.group_tl);
		// Both tabs are GroupTZActivity instances. Waiting for the current activity to differ from
		// the notices page is how the discussions instance is found.
		assertTrue(host.waitUntil(() -> group.getLocalActivityManager().getCurrentActivity() != notices, 10000));
		GroupTZActivity t = (GroupTZActivity) group.getLocalActivityManager().getCurrentActivity();
		assertTrue(host.waitUntil(() -> t.keTopic.size() == 10, 10000));
		assertEquals("讨论11", t.keTopic.get(0).getContent());
		t.loadMore_text.performClick();
		assertTrue(host.waitUntil(() -> t.keTopic.size() == 11, 10000));
		// The eleventh item, loaded through "more", is the oldest discussion, now at the end.
		assertEquals("讨论1", t.keTopic.get(10).getContent());
		// group topics stay out of the public feed, an ordinary post does not
		HashMap<String, String> feed = new HashMap<String, String>();
		feed.put("token", p[1]);
		feed.put("count", "10");
		// lastTopicDate is set a minute in the future so that every topic posted during the test
		// falls before it.
		feed.put("lastTopicDate", String.valueOf(new Date().getTime() + 60000));
		ArrayList<KETopic> home = json.getKETopicData(new GetWebData().getData(feed, "http://service.example:8080/app/topic_search.do"), "shouye");
		// Of everything posted, only the group-less topic reaches the home feed.
		assertEquals(1, home.size());
		assertEquals("普通帖子", home.get(0).getContent());
	}

	@Test
	public void sharingAGroupFetchesItsShareCardAndOpensTheChosenTarget() throws Exception {
		teacher();
		GroupInfoActivity page = groupPage("王老师", "2", 1);
		click(page, R.id.school_or_class_member_huhuan);
		page.dialog.findViewById(R.id.weixin_ic).performClick();
		// The share button is disabled while the share card is fetched, and enabled again once it
		// has been handled.
		assertFalse(page.school_or_class_member_huhuan.isEnabled());
		// the intent for the chosen target, looked at before the host starts it
		android.content.Intent target = null;
		// The main looper is idled by hand every 20 ms for up to 10 s. peekNextStartedActivity
		// reads the intent without removing it, so host.pump can still start it later.
		for (long end = System.currentTimeMillis() + 10000; target == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			target = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		}
		assertEquals(WXEntryActivity.class.getName(), target.getComponent().getClassName());
		// The card travels to WXEntryActivity under the weixin extra, with the group's name as
		// title and its image.
		WeixinModel card = (WeixinModel) target.getSerializableExtra("weixin");
		assertEquals("实验小学 一年级1班", card.getTitle());
		assertTrue(card.getImage().endsWith("class_s.png"));
		host.pump();
		assertTrue(page.school_or_class_member_huhuan.isEnabled());
	}
}
