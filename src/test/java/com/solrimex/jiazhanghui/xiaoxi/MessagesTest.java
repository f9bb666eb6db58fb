/*
 * Tests the messages tab's received, sent and system lists and the handling of opened push
 * notifications. Helpers create accounts, topics, comments, follows and class removals directly
 * through the server endpoints the app itself calls, so each screen shows real server data. call()
 * turns alternating key/value arguments into a form for an app endpoint. menu() taps a list row
 * and picks an item from the dialog it opens, and extras() reads the intent that the choice
 * started.
 */
package com.solrimex.jiazhanghui.xiaoxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.solrimex.jiazhanghui.AppHost;
import com.solrimex.jiazhanghui.AppTest;
import com.solrimex.jiazhanghui.JZHApplication;
import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.download.UpdateActivity;
import com.solrimex.jiazhanghui.fatie.FaTieActivity;
import com.solrimex.jiazhanghui.model.JsonData;
import com.solrimex.jiazhanghui.model.KEComment;
import com.solrimex.jiazhanghui.pinglun.DetailActivity;
import com.solrimex.jiazhanghui.setting.PersonalActivity;
import com.solrimex.jiazhanghui.util.AsyncImageLoad;
import com.solrimex.jiazhanghui.util.GetWebData;
import com.solrimex.jiazhanghui.util.HttpClientUpload;
import com.solrimex.jiazhanghui.ziliao.ZiliaoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

/** The messages tab and opened push notifications (issue 5). */
public class MessagesTest extends AppTest {

	JZHApplication app() {
		return (JZHApplication) RuntimeEnvironment.getApplication();
	}

	String myToken() {
		return app().getLoginUser().getToken();
	}

	/** Registers another account; its {id, token}. */
	String[] other(String name, String userType) throws Exception {
		// The last argument is the user type: tests pass "1" for parents and "2" for the teacher.
		// Unlike the feed tests' helper, the order is {id, token}.
		JSONObject u = new JSONObject(register(name, "pw1234", userType)).getJSONObject("data");
		return new String[] { u.getString("id"), u.getString("token") };
	}

	JSONObject upload(String url, HashMap<String, String> map) throws Exception {
		// Posts no files, parses the reply and returns its data object; a reply without one throws
		// JSONException.
		return new JSONObject(new HttpClientUpload().post(url, map, new String[0], "image")).getJSONObject("data");
	}

	/** A topic posted as the app's composer does; its id. */
	String post(String token, String content) throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("topicType", "1");
		map.put("content", content);
		map.put("token", token);
		map.put("parameterName", "image");
		return upload("http://upload.example:8080/forum/topic_add.do", map).getString("id");
	}

	/** A comment written as the composer does ("pinglun", "huifu" or "huifu_3" by the ids given); its id. */
	String comment(String token, String topicId, String receiveUserId, String parentId, String replyCommentId, String content) throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("topicType", "1");
		map.put("commentTopicId", topicId);
		map.put("receiveUserId", receiveUserId);
		// Both ids null writes a comment on the topic; parentId alone answers a comment; both
		// together answer a reply, as the sent-comments test does with theirs, theirs.
		if (parentId != null) {
			map.put("parentId", parentId);
		}
		if (replyCommentId != null) {
			map.put("replyCommentId", replyCommentId);
		}
		map.put("content", content);
		map.put("token", token);
		map.put("parameterName", "image");
		return upload("http://upload.example:8080/forum/comment_add.do", map).getString("id");
	}

	String call(String action, String... kv) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Arguments are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException on
		// kv[i + 1].
		for (int i = 0; i < kv.length; i += 2) {
			map.put(kv[i], kv[i + 1]);
		}
		return new GetWebData().getData(map, "http://server.example:8080/app/" + action + ".do");
	}

	ArrayList<KEComment> received(String token) {
		// Only the first page of ten is read, which is enough for the few comments these tests
		// create.
		return new JsonData().getXiaoXi_Receive(call("comment_searchReceiveByUser", "page", "1", "count", "10", "token", token));
	}

	ArrayList<KEComment> sent(String token) {
		return new JsonData().getXiaoXi_Send(call("comment_searchCommentByUser", "page", "1", "count", "10", "token", token));
	}

	/** Opens the messages tab, then one of its own tabs by its radio button. */
	<T extends Activity> T openMessages(Activity main, int radio, Class<T> cls) {
		// The tab button must be pressed first; the radio lives in XiaoxiActivity, which only
		// exists after that.
		click(main, R.id.xiaoxi);
		click(host.waitFor(XiaoxiActivity.class), radio);
		return host.waitFor(cls);
	}

	boolean shows(String... texts) {
		// Polls until every text is visible at the same moment; returns false on timeout so the
		// caller's assertTrue fails.
		return host.waitUntil(() -> {
			for (String t : texts) {
				if (!host.visibleTexts().contains(t)) {
					return false;
				}
			}
			return true;
		}, 10000);
	}

	/** Taps a row of a message list (row 1 is the first, below the pull header) and picks an item of its menu. */
	void menu(Activity a, int row, int item) {
		ListView list = (ListView) a.findViewById(R.id.xiaoxi_list);
		// The row number also serves as the item id; pump lets the menu dialog appear before
		// chooseInDialog answers it.
		list.performItemClick(list.getChildAt(row), row, row);
		host.pump();
		chooseInDialog(item);
	}

	Bundle extras(Class<? extends Activity> cls) {
		return host.waitFor(cls).getIntent().getExtras();
	}

	@Test
	public void receivedCommentsShowWhoWroteWhatAndTheMenuRepliesOrOpensTheTopic() throws Exception {
		Activity main = startLoggedIn("小明妈妈", "abc123", "1");
		String me = app().getLoginUser().getId();
		String[] b = other("dad_zhang", "1");
		String mine = post(myToken(), "周末去哪儿玩");
		String first = comment(b[1], mine, me, null, null, "去公园吧");
		String hers = post(b[1], "兴趣班推荐");
		String myComment = comment(myToken(), hers, b[0], null, null, "美术班不错");
		String reply = comment(b[1], hers, me, myComment, null, "谢谢推荐");
		Xiaoxi_ReceiveActivity receive = openMessages(main, R.id.shaixuan_sd, Xiaoxi_ReceiveActivity.class);
		// The list is newest first: row 1 is the reply 谢谢推荐, row 2 the comment 去公园吧 on my topic.
		assertTrue(shows("谢谢推荐", "回复我：美术班不错", "去公园吧", "评论我的帖子：周末去哪儿玩", "dad_zhang"));

		// Item 0 on a reply opens the composer as huifu_3, carrying the reply, the comment it
		// answered and its writer.
		menu(receive, 1, 0);
		Bundle huifu3 = extras(FaTieActivity.class);
		assertEquals("huifu_3", huifu3.getString("from"));
		assertEquals(reply, huifu3.getString("replyCommentId"));
		assertEquals(myComment, huifu3.getString("parentId"));
		assertEquals(b[0], huifu3.getString("receiveUserId"));
		host.back();

		// Item 0 on a plain comment opens the composer as huifu, with that comment as parent and
		// my topic as the target.
		menu(receive, 2, 0);
		Bundle huifu = extras(FaTieActivity.class);
		assertEquals("huifu", huifu.getString("from"));
		assertEquals(first, huifu.getString("parentId"));
		assertEquals(mine, huifu.getString("commentTopicId"));
		host.back();

		// Item 2 opens the topic the comment belongs to.
		menu(receive, 2, 2);
		assertEquals(mine, extras(DetailActivity.class).getString("KETopicId"));
		assertTrue(shows("周末去哪儿玩"));
	}

	@Test
	public void sentCommentsShowWhatTheyAnsweredAndTheMenuOpensTheReceiverOrDeletes() throws Exception {
		Activity main = startLoggedIn("小明妈妈", "abc123", "1");
		String[] b = other("dad_zhang", "1");
		String hers = post(b[1], "兴趣班推荐");
		String theirs = comment(b[1], hers, b[0], null, null, "钢琴班也好");
		comment(myToken(), hers, b[0], null, null, "美术班不错");
		comment(myToken(), hers, b[0], theirs, theirs, "学费多少");
		Xiaoxi_SendActivity send = openMessages(main, R.id.shaixuan_fc, Xiaoxi_SendActivity.class);
		// Row 1 is the reply 学费多少 to dad_zhang's comment; row 2 is 美术班不错 on her topic.
		assertTrue(shows("学费多少", "回复dad_zhang的评论：钢琴班也好", "美术班不错", "评论dad_zhang的帖子：兴趣班推荐"));

		// Item 1 opens the receiver's profile screen, keyed by uid.
		menu(send, 1, 1);
		assertEquals(b[0], extras(ZiliaoActivity.class).getString("uid"));
		host.back();

		menu(send, 2, 2);
		assertEquals(hers, extras(DetailActivity.class).getString("KETopicId"));
		host.back();

		// Item 0 deletes the row-1 comment; the wait needs both the success toast and the row
		// gone, and the other sent comment stays.
		menu(send, 1, 0);
		assertTrue(host.waitUntil(() -> "删除评论成功".equals(AppHost.lastToast()) && !host.visibleTexts().contains("学费多少"), 10000));
		assertTrue(shows("美术班不错"));
	}

	/** A parent whose child is in a class the teacher runs, removed from it by the teacher. */
	void removedFromClass(String[] teacher, String me) throws Exception {
		HashMap<String, String> t = new HashMap<String, String>();
		t.put("token", teacher[1]);
		// The teacher's group 0 sets only a school, while group 1 sets grade, class and course;
		// the id of group 1 is the class removed from later.
		t.put("userType", "2");
		t.put("description", "");
		t.put("groups[0].schoolId", "2");
		t.put("groups[1].grade", "4");
		t.put("groups[1].keclass", "1");
		t.put("groups[1].course", "1");
		String classId = upload("http://upload.example:8080/service/user_updateInfo.do", t).getJSONArray("groups").getJSONObject(1).getString("id");
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("token", myToken());
		p.put("userType", "1");
		p.put("description", "");
		// The child's school, grade and class fields take the same values as the teacher's group
		// 1.
		p.put("children[0].status", "3");
		p.put("children[0].name", "小明");
		p.put("children[0].schoolId", "2");
		p.put("children[0].grade", "4");
		p.put("children[0].keclass", "1");
		upload("http://upload.example:8080/service/user_updateInfo.do", p);
		assertTrue(new JsonData().webConnOk(call("group_removeUser", "token", teacher[1], "groupId", classId, "removeUserId", me)));
	}

	@Test
	public void systemMessagesTellOfRealEventsAndPullingRefreshesThemWithFreshAvatars() throws Exception {
		Activity main = startLoggedIn("小明妈妈", "abc123", "1");
		String me = app().getLoginUser().getId();
		String[] b = other("dad_zhang", "1");
		// dad_zhang follows me, which yields one system message.
		assertTrue(new JsonData().webConnOk(call("user_attention", "starId", me, "token", b[1])));
		removedFromClass(other("王老师", "2"), me);
		Xiaoxi_SystemActivity sys = openMessages(main, R.id.shaixuan_xx, Xiaoxi_SystemActivity.class);
		assertTrue(shows("王老师", "王老师 将你移出了实验小学 一年级1班", "dad_zhang", "dad_zhang 关注了你"));

		AsyncImageLoad images = AsyncImageLoad.getInstance(sys);
		// Waits until at least one avatar for a system row is cached.
		assertTrue(host.waitUntil(() -> !images.map_xiaoxi_sys_face.isEmpty(), 10000));
		call("user_attention", "starId", me, "token", other("lily_mum", "1")[1]);
		// both rows load the same avatar: let the later load settle before taking the cached bitmap
		host.waitUntil(() -> false, 1000);
		// Takes one cached bitmap before the refresh; its being recycled after the pull shows the
		// refresh reloads avatars instead of reusing them.
		Bitmap before = images.map_xiaoxi_sys_face.values().iterator().next().get();
		pull((ListView) sys.findViewById(R.id.xiaoxi_list));
		assertTrue(shows("lily_mum 关注了你", "dad_zhang 关注了你"));
		assertTrue(before.isRecycled());
	}

	void push(String extra) {
		// Simulates the user opening a push notification whose extra is the given JSON; pump lets
		// the app handle it.
		JPushInterface.deliverNotificationOpened(app(), extra);
		host.pump();
	}

	@Test
	public void anOpenedPushNotificationOpensTheMessagesTabAtTheSystemMessagesAndRefreshesThem() throws Exception {
		startLoggedIn("小明妈妈", "abc123", "1");
		String me = app().getLoginUser().getId();
		call("user_attention", "starId", me, "token", other("dad_zhang", "1")[1]);
		// Command 7:2 opens the messages tab at the system list.
		push("{\"command\":\"7:2\"}");
		assertTrue(host.waitUntil(() -> host.current() instanceof Xiaoxi_SystemActivity, 10000));
		assertTrue(shows("dad_zhang 关注了你"));
		// The stored command is cleared once handled, so it is not acted on again.
		assertEquals("", app().JPushInterfaceCommand);

		call("user_attention", "starId", me, "token", other("lily_mum", "1")[1]);
		// A 9:2 command, arriving while the system list is already shown, reloads it and brings in
		// the new follow.
		push("{\"command\":\"9:2\"}");
		assertTrue(shows("lily_mum 关注了你", "dad_zhang 关注了你"));
	}

	@Test
	public void aCommentIsReceivedByItsReceiverAndSentByItsWriterUntilDeleted() throws Exception {
		// Works only against the server, with no screen: all three accounts are created fresh.
		String[] a = other("小明妈妈", "1");
		String[] b = other("dad_zhang", "1");
		String[] c = other("lily_mum", "1");
		String topic = post(a[1], "周末去哪儿玩");
		String first = comment(b[1], topic, a[0], null, null, "去公园吧");
		String reply = comment(c[1], topic, b[0], first, first, "公园人多");
		// Each comment is received by receiveUserId alone: c's reply goes to b, and c receives
		// nothing.
		assertEquals(first, received(a[1]).get(0).getId());
		assertEquals(reply, received(b[1]).get(0).getId());
		assertEquals("去公园吧", received(b[1]).get(0).getReplyComment().getContent());
		assertTrue(received(c[1]).isEmpty());
		assertEquals(first, sent(b[1]).get(0).getId());
		assertEquals(a[0], sent(b[1]).get(0).getReceiveUserId());
		assertEquals("dad_zhang", sent(c[1]).get(0).getReplyComment().getCommentUser().getLoginName());
		assertTrue(sent(a[1]).isEmpty());

		// the topic's writer deletes the comment he received: it leaves both lists, and the reply to it goes too
		assertTrue(new JsonData().webConnOk(call("comment_delete", "token", a[1], "commentId", first)));
		assertTrue(received(a[1]).isEmpty());
		assertTrue(sent(b[1]).isEmpty());
		assertTrue(received(b[1]).isEmpty());
		assertTrue(sent(c[1]).isEmpty());
	}

	@Test
	public void eachPushCommandOpensItsScreen() throws Exception {
		Activity main = startLoggedIn("小明妈妈", "abc123", "1");
		String topic = post(myToken(), "周末去哪儿玩");

		openMessages(main, R.id.shaixuan_xx, Xiaoxi_SystemActivity.class);
		// Command 7:1 switches to the received-comments list.
		push("{\"command\":\"7:1\"}");
		assertTrue(host.waitUntil(() -> host.current() instanceof Xiaoxi_ReceiveActivity, 10000));

		// Command 1:<id> opens that topic's detail screen.
		push("{\"command\":\"1:" + topic + "\"}");
		assertEquals(topic, extras(DetailActivity.class).getString("KETopicId"));
		assertTrue(shows("周末去哪儿玩"));

		// Command 3:1 brings the personal screen to the top.
		push("{\"command\":\"3:1\"}");
		assertTrue(host.waitUntil(() -> host.top() instanceof PersonalActivity, 10000));

		// Command 8:1 opens the update screen, passing the JSON's url and desc on as download_url
		// and update_desp.
		push("{\"command\":\"8:1\",\"url\":\"http://update-server.example:8080/files/jiazhanghui_2.apk\",\"desc\":\"新版本\"}");
		Bundle update = extras(UpdateActivity.class);
		assertEquals("http://update-server.example:8080/files/jiazhanghui_2.apk", update.getString("download_url"));
		assertEquals("新版本", update.getString("update_desp"));
	}
}
