/*
 * Drives the app under Robolectric through third-party sign-in and through sharing, against
 * servers reached over HTTP. Sign-in tests start at the login screen, fill the completion form in
 * MoreInfoActivity when the account is new, and then read the User held by the application.
 * knownAccount seeds the server beforehand so that the form is skipped. Sharing tests open a topic
 * or group page, tap its share button and then a target, and read the line that target appends to
 * Shares.FILE. markShares stores the file's length in mark, and shared() only reads what was
 * written after that offset.
 */
package com.solrimex.jiazhanghui.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.solrimex.jiazhanghui.AppHost;
import com.solrimex.jiazhanghui.AppTest;
import com.solrimex.jiazhanghui.JZHApplication;
import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.loginregist.LoginActivity;
import com.solrimex.jiazhanghui.loginregist.MoreInfoActivity;
import com.solrimex.jiazhanghui.model.KEGroup;
import com.solrimex.jiazhanghui.model.User;
import com.solrimex.jiazhanghui.pinglun.DetailActivity;
import com.solrimex.jiazhanghui.school.GroupInfoActivity;
import com.solrimex.jiazhanghui.school.PersonalSchoolActivity;
import com.solrimex.jiazhanghui.shouye.MainActivity;
import com.solrimex.jiazhanghui.shouye.ShouyeTempleteActivity_1;
import com.solrimex.jiazhanghui.shouye.ShowyeTabActivity;
import com.solrimex.jiazhanghui.tencentweibo.TencentWeiboMainActivity;
import com.solrimex.jiazhanghui.util.GetWebData;
import com.solrimex.jiazhanghui.util.HttpClientUpload;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.HashMap;

import stubserver.StubServer;
import stubsdk.Shares;

/** QQ and Weibo sign-in, completing a new account, and sharing a topic or a group to the six targets (issue 7). */
public class SignInShareTest extends AppTest {

	static final String NICK = "乐乐妈妈";
	static final String TAKEN = "您注册的账号已经存在，请您更换一个账号来试试吧";
	static final String SITE = "http://www.site.example";
	static final String APP = "易迪乐园家长会";

	/** Where the app keeps downloaded pictures. */
	static String temp() {
		// The path ends in a slash, so callers append a bare file name, such as the last segment
		// of an image URL.
		return Environment.getExternalStorageDirectory().getPath() + "/jiazhanghui/temp/";
	}

	JZHApplication app() {
		// The cast relies on the Robolectric application being the app's own subclass; the tests
		// read getLoginUser from it to see who is signed in.
		return (JZHApplication) RuntimeEnvironment.getApplication();
	}

	// ---- sign-in ----

	/** From the login screen, taps QQ (account_icon_qzone) or Weibo (account_icon_weibo). */
	void signInFromLoginScreen(int button) {
		host.launch();
		click(host.waitFor(LoginActivity.class), button);
	}

	/**
	 * Steps run in the order a user takes them: name, then role, then submit. role is a row index
	 * in the dialog; in these tests row 1 ends with userType 1 and row 0 with userType 2.
	 */
	void complete(MoreInfoActivity more, String name, int role) {
		type(more, R.id.moreinfo_id, name);
		click(more, R.id.moreinfo_role);
		chooseInDialog(role);
		click(more, R.id.moreinfo_login);
	}

	/** An account of the platform (4 QQ, 2 Weibo) the server knows already, with its name. */
	void knownAccount(String platFormType, String name) throws Exception {
		// The first call logs in with the platform type and the fixed loginId and gets back a
		// provisional token in data.token. The second call uses that token to complete the profile
		// with the name and userType 1, so a later sign-in finds a finished account.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("platFormType", platFormType);
		// This loginId is the same value the QQ share test later expects to find as the stored
		// openid.
		map.put("loginId", "10086001");
		String token = new JSONObject(new GetWebData().getData(map, "http://api.example:8080/service/login_loginWithOtherPlatform.do"))
				.getJSONObject("data").getString("token");
		HashMap<String, String> form = new HashMap<String, String>();
		form.put("token", token);
		form.put("loginName", name);
		form.put("userType", "1");
		// The empty file array sends the form fields alone, with no icon part.
		new HttpClientUpload().post("http://school.example:8080/app/user_perfectInfoWithOtherPlatform.do", form, new String[0], "icon");
	}

	boolean waitToast(String text) {
		// Compares the whole toast text for up to 10000 ms and returns false on timeout; every
		// caller asserts the result.
		return host.waitUntil(() -> text.equals(AppHost.lastToast()), 10000);
	}

	@Test
	public void qqSignInOfANewAccountCompletesTheProfileAndOpensTheMainScreen() {
		signInFromLoginScreen(R.id.account_icon_qzone);
		MoreInfoActivity more = host.waitFor(MoreInfoActivity.class);
		// The name field arrives pre-filled with the nickname returned by the sign-in, before
		// anything is typed.
		assertEquals(NICK, text(more, R.id.moreinfo_id));
		complete(more, NICK, 1);
		assertNotNull(host.waitFor(MainActivity.class));
		User me = app().getLoginUser();
		assertEquals(NICK, me.getLoginName());
		assertEquals(1, me.getUserType());
		// Gender is never typed into the form, so this value can only come from the sign-in
		// profile.
		assertEquals("女", me.getGender());
		// the QQ avatar was downloaded and uploaded as the account's picture
		assertTrue(me.getMiddleImg(), me.getMiddleImg().matches("http://upload.example:8080/files/u\\d+_\\w+_m\\.jpg"));
		assertTrue(new File(temp() + "avatar.jpg").length() > 0);
	}

	@Test
	public void weiboSignInOfANewAccountCompletesTheProfileAndOpensTheMainScreen() {
		signInFromLoginScreen(R.id.account_icon_weibo);
		MoreInfoActivity more = host.waitFor(MoreInfoActivity.class);
		assertEquals(NICK, text(more, R.id.moreinfo_id));
		complete(more, "乐乐妈妈老师", 0);
		assertNotNull(host.waitFor(MainActivity.class));
		User me = app().getLoginUser();
		assertEquals("乐乐妈妈老师", me.getLoginName());
		assertEquals(2, me.getUserType());
		assertTrue(me.getMiddleImg(), me.getMiddleImg().matches("http://upload.example:8080/files/u\\d+_\\w+_m\\.jpg"));
		// The empty default makes a missing weibotoken key fail the length check.
		assertTrue(prefs().getString("weibotoken", "").length() > 0);
	}

	@Test
	public void aKnownAccountOfEachPlatformGoesStraightToTheMainScreen() throws Exception {
		knownAccount("4", "QQ里的乐乐妈妈");
		knownAccount("2", "微博里的乐乐妈妈");
		signInFromLoginScreen(R.id.account_icon_qzone);
		// no name to type: the main screen comes by itself, with the server's name
		assertNotNull(host.waitFor(MainActivity.class));
		assertEquals("QQ里的乐乐妈妈", app().getLoginUser().getLoginName());
		// A fresh AppHost makes the Weibo sign-in start from a new launch, not from the main
		// screen left by the QQ sign-in.
		host.shutdown();
		host = new AppHost();
		signInFromLoginScreen(R.id.account_icon_weibo);
		assertNotNull(host.waitFor(MainActivity.class));
		assertEquals("微博里的乐乐妈妈", app().getLoginUser().getLoginName());
	}

	@Test
	public void aTakenNameIsRefusedAndARefusedCompletionIsAFailureNotASuccess() throws Exception {
		// Registering the nickname first makes the completion collide with an existing account.
		register(NICK, "abc123", "1");
		signInFromLoginScreen(R.id.account_icon_qzone);
		MoreInfoActivity more = host.waitFor(MoreInfoActivity.class);
		complete(more, NICK, 1);
		assertTrue(waitToast(TAKEN));
		// A refused name keeps the form on top, so the user can type another.
		assertTrue(host.top() == more);
		// the server forgets the provisional token (restart): the completion is refused
		StubServer.start().reset();
		complete(more, NICK, 1);
		assertTrue(waitToast("注册用户失败，请您稍后再试试"));
		// Pumping lets any pending navigation run before the test checks that nothing moved past
		// the form.
		host.pump();
		assertTrue(host.top() == more);
		assertNull(host.find(MainActivity.class));
		// A failed completion must not leave a half-made login user behind.
		assertNull(app().getLoginUser());
	}

	@Test
	public void aQQSignInWhoseUserInfoCannotBeFetchedSaysSoAndLeaves() {
		host.launch();
		Activity login = host.waitFor(LoginActivity.class);
		// Once the login screen is up, clearing the active network info makes the QQ user-info
		// request fail. The test then expects the failure toast, QQActivity finished, and the
		// login screen on top.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(login, R.id.account_icon_qzone);
		assertTrue(waitToast("获取用户信息失败，请重新再试一下"));
		host.pump();
		assertNull(host.find(QQActivity.class));
		assertTrue(host.top() == login);
	}

	// ---- sharing ----

	long mark;

	/** The first share line recorded since the mark that starts with the prefix, or null. */
	String shared(String prefix) {
		// The log is opened read-only on every call; if it is missing or unreadable, the catch
		// returns null, the same as no match.
		try (RandomAccessFile f = new RandomAccessFile(Shares.FILE, "r")) {
			// Clamping to the current length means a log shorter than the mark yields zero bytes
			// instead of a seek past the end.
			f.seek(Math.min(mark, f.length()));
			// Everything from the mark to the end is read in one array, sized as the remaining
			// length.
			byte[] b = new byte[(int) (f.length() - f.getFilePointer())];
			f.readFully(b);
			// Lines are matched after UTF-8 decoding, so Chinese text in a prefix compares as
			// characters. The first match wins, which is why every target uses its own prefix.
			for (String line : new String(b, StandardCharsets.UTF_8).split("\n")) {
				if (line.startsWith(prefix)) {
					return line;
				}
			}
		} catch (IOException e) {
			return null;
		}
		return null;
	}

	/** Taps the page's share button, then the target in the share dialog, and waits for the share. */
	String share(View button, int target, String prefix) {
		button.performClick();
		host.pump();
		// The dialog is the latest AlertDialog Robolectric recorded, so the pump after the button
		// click must have shown it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(target).performClick();
		host.pump();
		// The wait's result is ignored. If nothing arrives in time, the second shared() returns
		// null and the caller's assertion fails.
		host.waitUntil(() -> shared(prefix) != null, 10000);
		return shared(prefix);
	}

	void markShares() {
		// File.length returns 0 for a missing file, so the very first share after the mark still
		// counts.
		mark = new File(Shares.FILE).length();
	}

	/** A topic with a 400x400 picture posted by another parent; the user signs in and opens it from the latest tab. */
	DetailActivity topicPage(String content) throws Exception {
		String photo = RuntimeEnvironment.getApplication().getCacheDir() + "/share_photo.png";
		try (InputStream in = new URL("http://upload.example:8080/files/class_o.png").openStream()) {
			// REPLACE_EXISTING lets a rerun overwrite the copy left in the cache directory.
			Files.copy(in, Paths.get(photo), StandardCopyOption.REPLACE_EXISTING);
		}
		HashMap<String, String> map = new HashMap<String, String>();
		// The topic is posted by a separately registered account, using the token from register's
		// data object.
		map.put("token", new JSONObject(register("小红爸爸", "pw1234", "1")).getJSONObject("data").getString("token"));
		map.put("content", content);
		map.put("topicType", "1");
		new HttpClientUpload().post("http://upload.example:8080/forum/topic_add.do", map, new String[] { photo }, "image");
		startLoggedIn("小明妈妈", "abc123", "1");
		click(host.waitFor(ShowyeTabActivity.class), R.id.shouye_zuixin);
		ShouyeTempleteActivity_1 feed = host.waitFor(ShouyeTempleteActivity_1.class);
		ListView list = (ListView) feed.findViewById(R.id.xiaoxi_list);
		// Position 1 is clicked, so the test first waits until the adapter holds more than two
		// items.
		host.waitUntil(() -> list.getAdapter().getCount() > 2, 10000);
		list.performItemClick(null, 1, 1);
		DetailActivity d = host.waitFor(DetailActivity.class);
		// the user scrolls down to the bar under the topic
		ListView detail = (ListView) d.findViewById(R.id.detail_list);
		// Each pass scrolls to row 1 and advances the main looper by 50 ms so the row gets laid
		// out. The loop ends once the share button exists, because list rows are only inflated
		// when visible.
		host.waitUntil(() -> {
			detail.setSelection(1);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return d.findViewById(R.id.show_fenxiang) != null;
		}, 10000);
		return d;
	}

	/** The newest topic, as the feed gives it. */
	JSONObject newestTopic() throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", app().getLoginUser().getToken());
		String v = new GetWebData().getData(map, "http://service.example:8080/app/topic_search.do");
		// Element 0 is used, so this depends on the feed listing the newest topic first.
		return new JSONObject(v).getJSONArray("data").getJSONObject(0);
	}

	String topicImage() throws Exception {
		// This small-image URL is the one the sharing code downloads into temp() under its last
		// path segment.
		return newestTopic().getJSONArray("imageUrls").getJSONObject(0).getString("smallImg");
	}

	/** The web page of the newest topic, on the backend's share host. */
	String topicLink() throws Exception {
		return "http://share.example/topic/" + newestTopic().getString("id");
	}

	@Test
	public void aTopicSharedToSinaWeiboCarriesItsTextAndItsDownloadedPicture() throws Exception {
		DetailActivity d = topicPage("周末带娃去科技馆");
		String img = topicImage();
		// Takes the text after the last slash; for a URL ending in /files/abc.png the file is
		// temp() + "abc.png".
		String file = temp() + img.substring(img.lastIndexOf("/") + 1);
		markShares();
		String line = share(d.findViewById(R.id.show_fenxiang), R.id.sinaweibo_ic, "SHARE weibo ");
		assertEquals("SHARE weibo text=周末带娃去科技馆 pic=" + file, line);
		// The share line alone is not enough: the downloaded file must also exist and be
		// non-empty.
		assertTrue(new File(file).length() > 0);
	}

	@Test
	public void eachOtherTargetGetsWhatTheCodeBuiltForATopic() throws Exception {
		String text = "周末带娃去科技馆";
		DetailActivity d = topicPage(text);
		String img = topicImage(), link = topicLink();
		View button = d.findViewById(R.id.show_fenxiang);
		markShares();
		// One mark covers all five shares; distinct prefixes keep each match apart. Tencent Weibo
		// logs the picture as width x height, here the 400x400 upload.
		assertEquals("SHARE tencentweibo text=" + text + " pic=400x400", share(button, R.id.tencentweibo_ic, "SHARE tencentweibo "));
		// Scene 0 uses the fixed caption as its title, while scene 1 uses the topic text as title
		// as well as text.
		assertTrue(share(button, R.id.weixin_ic, "SHARE wechat scene=0").matches(
				"SHARE wechat scene=0 title=我在《家长会》看到的一条帖子 text=" + text + " url=" + link + " thumb=\\d+bytes transaction=webpage\\d+"));
		assertTrue(share(button, R.id.weixinpengyou_ic, "SHARE wechat scene=1").matches(
				"SHARE wechat scene=1 title=" + text + " text=" + text + " url=" + link + " thumb=\\d+bytes transaction=webpage\\d+"));
		assertEquals("SHARE renren text=" + text + " pic=" + temp() + img.substring(img.lastIndexOf("/") + 1),
				share(button, R.id.renren_ic, "SHARE renren "));
		// QQ gets the remote image URL itself, not a downloaded file, along with the site and app
		// name.
		assertEquals("SHARE qq title=我在《家长会》看到的一条帖子 text=" + text + " url=" + link + " pic=" + img + " site=" + SITE + " appName=" + APP,
				share(button, R.id.qq_ic, "SHARE qq "));
	}

	@Test
	public void aPictureThatCannotBeFetchedGivesTheCodesToastInsteadOfAShare() throws Exception {
		DetailActivity d = topicPage("周末带娃去科技馆");
		// the server drops the uploaded pictures (restart)
		StubServer.start().reset();
		markShares();
		d.findViewById(R.id.show_fenxiang).performClick();
		host.pump();
		// The target is clicked directly instead of through share(), which would wait 10 s for a
		// line that never comes.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sinaweibo_ic).performClick();
		assertTrue(waitToast("获取图片失败"));
		// No line of any target may appear after the mark.
		assertNull(shared("SHARE "));
	}

	@Test
	public void aQQShareThatNeedsAFreshSignInIsSharedOnceAndKeepsTheSignIn() throws Exception {
		Intent intent = new Intent(app(), QQActivity.class);
		intent.putExtra("title", "一次分享");
		intent.putExtra("imageUrl", "http://upload.example:8080/files/school_s.png");
		intent.putExtra("targetUrl", SITE);
		intent.putExtra("summary", "只分享一次");
		intent.putExtra("site", SITE);
		intent.putExtra("appName", APP);
		markShares();
		// The activity is started with the extras alone, and no share dialog is involved.
		host.start(intent);
		assertTrue(host.waitUntil(() -> shared("SHARE qq title=一次分享 ") != null, 10000));
		host.pump();
		// QQ's answer to the share is not taken for a new sign-in, which would share again
		assertEquals("10086001", prefs().getString("openid", ""));
		byte[] all = Files.readAllBytes(Paths.get(Shares.FILE));
		String since = new String(all, (int) mark, all.length - (int) mark, StandardCharsets.UTF_8);
		// split with limit -1 keeps trailing empty pieces, so n occurrences give n + 1 pieces. For
		// example, "a" + prefix + "b" splits into 2 pieces, which is a count of 1.
		assertEquals(1, since.split("SHARE qq title=一次分享 ", -1).length - 1);
	}

	@Test
	public void leavingTheTencentWeiboWebSignInLeavesTheShareToo() {
		// The field is static, so the finally block puts it back for the tests that follow. With
		// the flag false, the sign-in goes to the web Authorize screen.
		AuthHelper.clientInstalled = false;
		try {
			Intent intent = new Intent(app(), TencentWeiboMainActivity.class);
			intent.putExtra("imageUrl", "");
			intent.putExtra("content", "周末带娃去科技馆");
			host.start(intent);
			host.waitFor(Authorize.class);
			// Backing out of Authorize must also finish TencentWeiboMainActivity, leaving the
			// host's stack empty.
			host.back();
			assertNull(host.find(TencentWeiboMainActivity.class));
			assertTrue(host.stack.isEmpty());
		} finally {
			AuthHelper.clientInstalled = true;
		}
	}

	/** A teacher of 阳光幼儿园 opens its page from the school tab. */
	GroupInfoActivity groupPage() throws Exception {
		HashMap<String, String> form = new HashMap<String, String>();
		// The account registers as userType 2 and then joins school 1 through user_updateInfo.
		// This is the school whose page is opened next.
		form.put("token", new JSONObject(register("王老师", "teach99", "2")).getJSONObject("data").getString("token"));
		form.put("userType", "2");
		form.put("groups[0].schoolId", "1");
		new HttpClientUpload().post("http://school.example:8080/app/user_updateInfo.do", form, new String[0], "image");
		MainActivity main = (MainActivity) startLoggedIn("王老师", "teach99", "2");
		main.findViewById(R.id.xuexiao).performClick();
		PersonalSchoolActivity school = host.waitFor(PersonalSchoolActivity.class);
		ListView list = (ListView) school.findViewById(R.id.personal_school_list);
		// The click sits inside the wait because the list may still be empty; it repeats until
		// GroupInfoActivity appears.
		host.waitUntil(() -> {
			if (list.getAdapter().getCount() > 0) {
				list.performItemClick(null, 0, 0);
			}
			return host.find(GroupInfoActivity.class) != null;
		}, 10000);
		return host.find(GroupInfoActivity.class);
	}

	@Test
	public void aGroupSharedToTheSixTargetsCarriesTheServersShareData() throws Exception {
		GroupInfoActivity g = groupPage();
		assertEquals("阳光幼儿园", text(g, R.id.school_or_class_name));
		String title = "阳光幼儿园", desc = "人民路1号", img = "http://upload.example:8080/files/school_s.png";
		// The link is built from the id of the KEGroup passed to the page under keGroup.
		String link = "http://share.example/group/" + ((KEGroup) g.getIntent().getSerializableExtra("keGroup")).getId();
		View button = g.findViewById(R.id.school_or_class_member_huhuan);
		markShares();
		// For Weibo and Tencent Weibo, the link follows the description with no space between
		// them. Renren gets title and description without the link.
		assertEquals("SHARE weibo text=" + title + " " + desc + link + " pic=" + temp() + "school_s.png", share(button, R.id.sinaweibo_ic, "SHARE weibo "));
		// Tencent Weibo again logs the picture size, here 100x100.
		assertEquals("SHARE tencentweibo text=" + title + " " + desc + link + " pic=100x100", share(button, R.id.tencentweibo_ic, "SHARE tencentweibo "));
		assertTrue(share(button, R.id.weixin_ic, "SHARE wechat scene=0").matches(
				"SHARE wechat scene=0 title=" + title + " text=" + desc + " url=" + link + " thumb=\\d+bytes transaction=webpage\\d+"));
		assertTrue(share(button, R.id.weixinpengyou_ic, "SHARE wechat scene=1").matches(
				"SHARE wechat scene=1 title=" + title + " text=" + desc + " url=" + link + " thumb=\\d+bytes transaction=webpage\\d+"));
		assertEquals("SHARE renren text=" + title + " " + desc + " pic=" + temp() + "school_s.png", share(button, R.id.renren_ic, "SHARE renren "));
		assertEquals("SHARE qq title=" + title + " text=" + desc + " url=" + link + " pic=" + img + " site=" + SITE + " appName=" + APP,
				share(button, R.id.qq_ic, "SHARE qq "));
	}
}
