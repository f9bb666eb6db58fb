/*
 * Tests topic detail, comments, the composer, favourites and the picture viewers from two sides.
 * One set of helpers acts as other users directly against the stub server: tokenOf, call, post,
 * comment and topic. The other set walks the app's screens through AppHost: latestTab, openNewest,
 * send, clickRow and the shows/showing search. A typical test seeds topics and comments on the
 * server, logs in and navigates, then polls with waitUntil, since loads finish after the
 * triggering call returns. Photos are real JPEG files written to disk, so the upload, picker and
 * viewer code read actual bytes.
 */
package com.solrimex.jiazhanghui.pinglun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;

import android.content.Context;
import android.content.Intent;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solrimex.jiazhanghui.AppHost;
import com.solrimex.jiazhanghui.AppTest;
import com.solrimex.jiazhanghui.Gallery;
import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.fatie.FaTieActivity;
import com.solrimex.jiazhanghui.fatie.NotificationActivity;
import com.solrimex.jiazhanghui.image.WatchMiddleActivity;
import com.solrimex.jiazhanghui.image.WatchSourceActivity;
import com.solrimex.jiazhanghui.image.WatchSourceActivity_New;
import com.solrimex.jiazhanghui.image.WatchSourceWebActivity;
import com.solrimex.jiazhanghui.model.JsonData;
import com.solrimex.jiazhanghui.model.KEComment;
import com.solrimex.jiazhanghui.model.KETopic;
import com.solrimex.jiazhanghui.setting.SettingActivity;
import com.solrimex.jiazhanghui.setting.ShoucangActivity;
import com.solrimex.jiazhanghui.shouye.MainActivity;
import com.solrimex.jiazhanghui.shouye.ShouyeTempleteActivity_1;
import com.solrimex.jiazhanghui.shouye.ShowyeTabActivity;
import com.solrimex.jiazhanghui.util.AsyncImageLoad;
import com.solrimex.jiazhanghui.util.GetConnData;
import com.solrimex.jiazhanghui.util.GetWebData;
import com.solrimex.jiazhanghui.util.HttpClientUpload;
import com.solrimex.jiazhanghui.util.MusicService;
import com.solrimex.jiazhanghui.util.Tool;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import stubserver.Store;
import stubserver.StubServer;

/** Topic detail, comments, composing, favourites and pictures (issue 3, jobs 5-8). */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class TopicTest extends AppTest {

	/**
	 * The prefix for call(); the action name and ".do" are appended to it.
	 */
	static final String API = "http://api.example:8080/app/";

	// ---- the other users, as the server sees them ----

	String tokenOf(String name) throws Exception {
		// Registers the name with a fixed password as role "1" and reads data.token from the
		// reply. That token is what call, post and comment send to act as this user.
		return new JSONObject(register(name, "pw1234", "1")).getJSONObject("data").getString("token");
	}

	/**
	 * kv holds alternating keys and values, so it must have an even length. A pair whose value is
	 * null is left out, which is how comment() sends a top-level comment with no parentId.
	 */
	String call(String action, String token, String... kv) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] != null) {
				map.put(kv[i], kv[i + 1]);
			}
		}
		// Returns GetWebData's raw reply, which callers parse with JSONObject or JsonData.
		return new GetWebData().getData(map, API + action + ".do");
	}

	/**
	 * Posts a type-1 topic as a multipart upload, with every photo path under the "image" field.
	 * It returns the new topic's id from data.id.
	 */
	String post(String token, String content, String... photos) throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("content", content);
		map.put("topicType", "1");
		String v = new HttpClientUpload().post("http://upload.example:8080/forum/topic_add.do", map, photos, "image");
		return new JSONObject(v).getJSONObject("data").getString("id");
	}

	String comment(String token, String topicId, String parentId, String content) throws Exception {
		// A null parentId is dropped by call(), so the comment attaches to the topic itself; the
		// new comment's id comes back.
		return new JSONObject(call("comment_add", token, "commentTopicId", topicId, "parentId", parentId, "content", content))
				.getJSONObject("data").getString("id");
	}

	KETopic topic(String token, String id) {
		// Fetches one topic by id and parses it under the "detailById" key, the same form the
		// detail screen accepts as its KETopic extra.
		return new JsonData().getKETopicDataById(call("topic_searchById", token, "topicId", id), "detailById");
	}

	/** A JPEG of the given size and colour, written where a camera or gallery would leave it. */
	static String photo(String path, int w, int h, int color) throws Exception {
		// The whole bitmap is filled with one colour. The parent directories are created before
		// writing, so any path under the cache directory works.
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		new Canvas(b).drawColor(color);
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(path)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return path;
	}

	static String photo(String name, int color) throws Exception {
		// The default size is 320x240. The forward test tells pictures apart by this 320 width
		// against its own 160.
		return photo(RuntimeEnvironment.getApplication().getCacheDir() + "/" + name, 320, 240, color);
	}

	// ---- the app, as a user walks through it ----

	static boolean shows(View v, String text) {
		// True when some visible text view under v contains the text.
		return showing(v, text) != null;
	}

	/** The shown text view whose text holds the given text, or null. */
	static TextView showing(View v, String text) {
		// A hidden view hides its whole subtree, so a match counts only if every view from v down
		// to it is VISIBLE; views above v are not checked. The search is depth-first and returns
		// the first match.
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = showing(((ViewGroup) v).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	boolean waitShows(final Activity a, final String text) {
		// Searches the whole decor view on every poll, for up to ten seconds.
		return host.waitUntil(() -> shows(a.getWindow().getDecorView(), text), 10000);
	}

	boolean waitToast(final String text) {
		// Only an exact match with the most recent toast ends the wait; an earlier toast with
		// other text is ignored.
		return host.waitUntil(() -> text.equals(AppHost.lastToast()), 10000);
	}

	/** Logged in, on the latest tab, with the newest topic's row shown. */
	ShouyeTempleteActivity_1 latestTab(String newest) throws Exception {
		// Logs in with a saved account and opens the latest tab. When newest is given, it waits
		// until that text appears in the feed, so the first rows are bound.
		startLoggedIn("小明妈妈", "abc123", "1");
		ShowyeTabActivity tabs = host.waitFor(ShowyeTabActivity.class);
		click(tabs, R.id.shouye_zuixin);
		ShouyeTempleteActivity_1 feed = host.waitFor(ShouyeTempleteActivity_1.class);
		if (newest != null) {
			assertTrue(waitShows(feed, newest));
		}
		return feed;
	}

	/** The newest topic (which has comments) opened from the latest tab, once its first page of comments is in. */
	DetailActivity openNewest(String content) throws Exception {
		ShouyeTempleteActivity_1 feed = latestTab(content);
		// List position 1 is the row these tests use for the newest topic.
		clickRow((ListView) feed.findViewById(R.id.xiaoxi_list), 1);
		final DetailActivity d = host.waitFor(DetailActivity.class);
		// Waits until the adapter exists and comment_list holds more than one entry, meaning the
		// first page of comments has arrived.
		assertTrue(host.waitUntil(() -> d.adapter != null && d.comment_list.size() > 1, 10000));
		return d;
	}

	FaTieActivity send(String text) {
		// Types the text and presses send without waiting for the reply; callers wait for a toast
		// or a list change.
		FaTieActivity f = host.waitFor(FaTieActivity.class);
		type(f, R.id.fatie_text, text);
		click(f, R.id.fatie_fb);
		return f;
	}

	void clickRow(ListView list, int position) {
		// Clicks with a null view, then pump runs the main looper so any activity the click starts
		// reaches the host's stack.
		list.performItemClick(null, position, position);
		host.pump();
	}

	// ---- job 5: topic detail ----

	@Test
	public void aTopicOpensWithTextPictureAndTenCommentsAPageAndACommentOpensItsReplies() throws Exception {
		// The data: 11 plain comments, then one comment with a reply. That makes 12 top-level
		// comments, and the reply is counted on its parent, not on the topic.
		String li = tokenOf("老李");
		String wang = tokenOf("王妈妈");
		String id = post(li, "周末去公园<img src='emotion_icon01'/>", photo("p1.jpg", Color.RED));
		for (int i = 1; i <= 11; i++) {
			comment(wang, id, null, "评论" + i);
		}
		String parent = comment(wang, id, null, "有回复的评论<img src='emotion_icon02'/>");
		comment(li, id, parent, "这是回复<img src='emotion_icon03'/>");

		final DetailActivity d = openNewest("周末去公园");
		assertEquals("老李", ((TextView) d.headView.findViewById(R.id.xiangqing_title)).getText().toString());
		TextView content = (TextView) d.headView.findViewById(R.id.xiangqing_content);
		// The emoticon tag becomes one U+FFFC object replacement character carrying an ImageSpan,
		// so the six characters hold exactly one span.
		assertEquals("周末去公园\uFFFC", content.getText().toString());
		assertEquals(1, ((android.text.Spanned) content.getText()).getSpans(0, 6, android.text.style.ImageSpan.class).length);
		assertEquals(1, d.xiangqing_pic_layout.getChildCount());
		assertEquals(View.VISIBLE, d.xiangqing_hasPic.getVisibility());
		// 12 top-level comments give the count text; the single reply does not add to it.
		assertEquals("12条评论", d.adapter.show_pinglun_num_temp.getText().toString());
		// a comment row shows its emoticon as an image
		d.detail_list.setSelection(2);
		// Selecting position 2 brings the comment that has a reply into view, so its row gets
		// bound.
		assertTrue(waitShows(d, "有回复的评论"));
		assertEquals("有回复的评论\uFFFC", showing(d.detail_list, "有回复的评论").getText().toString());
		// 10 a page, then the footer loads the rest
		assertEquals(11, d.comment_list.size());
		assertEquals(1, d.detail_list.getFooterViewsCount());
		d.loadMore_text.performClick();
		assertTrue(host.waitUntil(() -> d.comment_list.size() == 13, 10000));
		assertEquals(0, d.detail_list.getFooterViewsCount());

		// the action bar is pinned at the top once the list scrolls past it
		d.detail_list.setSelection(6);
		// Runs the looper so the scroll to row 6 takes effect and currentShowItem moves past the
		// action bar.
		host.pump();
		assertTrue(d.currentShowItem >= 1);
		// The list's private showView is the pinned copy of the action bar; a touch-down
		// intercepted over it must show the same total.
		View pinned = ReflectionHelpers.getField(d.detail_list, "showView");
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0);
		assertTrue(d.detail_list.onInterceptTouchEvent(down));
		assertEquals("12条评论", ((TextView) pinned.findViewById(R.id.show_pinglun_num)).getText().toString());
		// a reload's new total reaches the pinned copy too
		d.adapter.refreshPinlunNum(13);
		// refreshPinlunNum(13) has to reach the pinned copy as well; the next intercept shows it.
		assertTrue(d.detail_list.onInterceptTouchEvent(down));
		assertEquals("13条评论", ((TextView) pinned.findViewById(R.id.show_pinglun_num)).getText().toString());

		// the newest comment has a reply: its list opens
		assertEquals("有回复的评论<img src='emotion_icon02'/>", d.comment_list.get(1).getContent());
		// Index 1 of comment_list is the newest comment, shown at row 2. Because it has a reply,
		// the click opens the reply list instead of the composer.
		clickRow(d.detail_list, 2);
		PinglunChildActivity child = host.waitFor(PinglunChildActivity.class);
		assertTrue(waitShows(child, "这是回复"));
		assertEquals("这是回复\uFFFC", showing(child.getWindow().getDecorView(), "这是回复").getText().toString());
		assertEquals("有回复的评论\uFFFC", showing(child.headview, "有回复的评论").getText().toString());
		// The reply list's header shows the parent comment's reply count, which is 1 here.
		assertEquals("回复:1", child.parent_pinglun_count.getText().toString());
		host.back();
		// one without replies opens the reply composer
		clickRow(d.detail_list, 3);
		// Row 3 holds a comment with no replies, so the click opens the composer in its "huifu"
		// mode.
		FaTieActivity f = host.waitFor(FaTieActivity.class);
		assertEquals("huifu", f.getIntent().getStringExtra("from"));
	}

	@Test
	public void aTopicAndCommentNamingAnEmoticonTheAppLacksOpenWithAStandInImage() throws Exception {
		String li = tokenOf("老李");
		// The topic has no photos, and its emoticon name is not among the app's images. Both the
		// header and the comment row must still turn the tag into one replacement character.
		String id = post(li, "新表情<img src='emotion_icon99'/>");
		comment(li, id, null, "看不到<img src='emotion_icon99'/>");
		DetailActivity d = openNewest("新表情");
		assertEquals("新表情\uFFFC", ((TextView) d.headView.findViewById(R.id.xiangqing_content)).getText().toString());
		assertTrue(waitShows(d, "看不到"));
		assertEquals("看不到\uFFFC", showing(d.detail_list, "看不到").getText().toString());
	}

	@Test
	public void aForwardWithPicturesOfItsOwnShowsBothSetsAgainWhenTheUserComesBack() throws Exception {
		String li = tokenOf("老李");
		// The original's photo is 160 wide and the forward's own is 320, so after the return each
		// image view's width shows which picture it holds.
		String orig = post(li, "原帖的图", photo(RuntimeEnvironment.getApplication().getCacheDir() + "/f.jpg", 160, 120, Color.BLUE));
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", li);
		map.put("content", "转发也带图");
		map.put("topicType", "1");
		map.put("forwardTopicId", orig);
		String v = new HttpClientUpload().post("http://upload.example:8080/forum/topic_add.do", map,
				new String[] { photo("o.jpg", Color.RED) }, "image");
		String id = new JSONObject(v).getJSONObject("data").getString("id");
		startLoggedIn("小明妈妈", "abc123", "1");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
		// Opens the detail with the topic object as the KETopic extra instead of by id, so no load
		// by id is involved.
		open.putExtra("KETopic", topic(li, id));
		final DetailActivity d = (DetailActivity) host.start(open);
		// The forward's picture and the original's picture give two image views.
		assertEquals(2, d.imageList.size());
		// the user looks at his own picture and comes back: each picture loads again into its own place
		d.imageList.get(0).performClick();
		// Runs the looper so the viewer started by the click opens.
		host.pump();
		host.waitFor(WatchSourceActivity.class);
		host.back();
		assertTrue(host.top() == d);
		// Index 0 must hold the forward's own 320-wide picture and index 1 the original's 160-wide
		// one; a swap or a missing load keeps the wait going.
		assertTrue(host.waitUntil(() -> width(d.imageList.get(0)) == 320 && width(d.imageList.get(1)) == 160, 10000));
	}

	/** The width of the picture an image view shows, or 0. */
	static int width(ImageView v) {
		return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap() != null
				? ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() : 0;
	}

	@Test
	public void aTopicThatCannotBeLoadedByIdOutlastsLeavingAndANewComment() throws Exception {
		String li = tokenOf("老李");
		String id = post(li, "很快就删了");
		// The topic is deleted before the app asks for it, so the load by id ends in the timeout
		// toast.
		call("topic_delete", li, "topicId", id);
		startLoggedIn("小明妈妈", "abc123", "1");
		Intent byId = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
		byId.putExtra("KETopicId", id);
		DetailActivity d = (DetailActivity) host.start(byId);
		assertTrue(waitToast(d.getString(R.string.no_message_sampletimeout)));
		// the user steps away and comes back; a comment sent elsewhere is announced
		ActivityController<? extends Activity> c = host.stack.get(host.stack.size() - 1);
		// The host keeps an ActivityController for each activity, with the last one on top.
		// Driving the detail through pause, stop, restart and resume runs its lifecycle again
		// after the failed load.
		c.pause().stop();
		c.restart().resume();
		// A comment broadcast for another topic id arrives while the detail holds no topic; it
		// must stay open.
		d.sendBroadcast(new Intent("send_pinglun_main").putExtra("keTopicId", "1"));
		host.pump();
		assertTrue(host.top() == d);
	}

	@Test
	public void avatarsStillLoadingWhenARefreshShortensCommentsOrRepliesAreDroppedSafely() throws Exception {
		String li = tokenOf("老李");
		String wang = tokenOf("王妈妈");
		String id = post(li, "长长的讨论");
		// 12 plain comments plus one with 12 replies: 13 comments, giving 14 entries after load
		// more, and a reply list of 10, then 12.
		for (int i = 1; i <= 12; i++) {
			comment(wang, id, null, "评论" + i);
		}
		String parent = comment(wang, id, null, "有很多回复");
		for (int i = 1; i <= 12; i++) {
			comment(li, id, parent, "回复" + i);
		}
		final DetailActivity d = openNewest("长长的讨论");
		d.loadMore_text.performClick();
		assertTrue(host.waitUntil(() -> d.comment_list.size() == 14, 10000));
		clickRow(d.detail_list, 2);
		final PinglunChildActivity child = host.waitFor(PinglunChildActivity.class);
		assertTrue(host.waitUntil(() -> child.comment_list.size() == 10, 10000));
		child.loadMore_text.performClick();
		assertTrue(host.waitUntil(() -> child.comment_list.size() == 12, 10000));

		refreshWhileAvatarsLoad(child.expand_list, child.comment_list, child.adapter);
		assertTrue(waitShows(child, "回复12"));
		host.back();
		refreshWhileAvatarsLoad(d.detail_list, d.comment_list, d.adapter);
		assertTrue(waitShows(d, "有很多回复"));
	}

	/** The last rows show with their avatars still to load, and a refresh leaves only the first three rows. */
	void refreshWhileAvatarsLoad(ListView list, List<KEComment> comments, BaseAdapter adapter) {
		// Emptying both image caches makes every avatar load again, so loads are still pending
		// when the rows go away.
		AsyncImageLoad.getInstance(list.getContext()).map_detail.clear();
		AsyncImageLoad.getInstance(list.getContext()).map_pinglun_face.clear();
		// Selecting the last row and calling layoutChildren through reflection binds the bottom
		// rows at once and starts their avatar loads.
		list.setSelection(list.getCount() - 1);
		ReflectionHelpers.callInstanceMethod(list, "layoutChildren");
		// Keeping only the first three entries leaves the pending loads aimed at rows that no
		// longer exist.
		comments.subList(3, comments.size()).clear();
		adapter.notifyDataSetChanged();
		// the avatars come in meanwhile
		host.waitUntil(() -> false, 1000);
	}

	// ---- job 6: composing ----

	@Test
	public void aNewTopicWithTextEmoticonAndPhotosFromGalleryAndCameraIsSentAndShowsInTheLatestTab() throws Exception {
		ShouyeTempleteActivity_1 feed = latestTab(null);
		ShowyeTabActivity tabs = host.find(ShowyeTabActivity.class);
		click(tabs, R.id.fatie);
		FaTieActivity f = host.waitFor(FaTieActivity.class);
		type(f, R.id.fatie_text, "开学第一天");
		click(f, R.id.fatiebiaoqing);
		// Lets the main looper run for 200 ms so the emoticon grid can open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		android.widget.GridView faces = (android.widget.GridView) f.findViewById(R.id.faceLayout);
		assertEquals(View.VISIBLE, faces.getVisibility());
		// Grid position 4 appends the tag for emotion_icon05 to the typed text.
		faces.performItemClick(null, 4, 4);
		assertEquals("开学第一天<img src='emotion_icon05'/>", text(f, R.id.fatie_text));

		// a photo from the gallery: the gallery answers a content URI, the media provider its file
		Gallery.path = photo("gallery.jpg", Color.BLUE);
		// The test provider answers for the "media" authority; Gallery.path is the file path it
		// reports for the content URI.
		Robolectric.setupContentProvider(Gallery.class, "media");
		click(f, R.id.fatie_tianjiatupian);
		chooseInDialog(1);
		// host.external records intents meant for other apps. The last one is the picker opened by
		// dialog choice 1.
		Intent pick = host.external.get(host.external.size() - 1);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The result goes straight to the composer, as if the picker had returned this content
		// URI.
		shadowOf(f).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// a photo from the camera, written where the composer asked for it
		click(f, R.id.fatie_tianjiatupian);
		chooseInDialog(0);
		Intent camera = host.external.get(host.external.size() - 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// Gallery.scanned is taken as the camera's output file. The result then carries no data,
		// so the composer has to read the file it named itself.
		photo(Gallery.scanned, 640, 480, Color.GREEN);
		shadowOf(f).receiveResult(camera, Activity.RESULT_OK, null);
		LinearLayout chosen = (LinearLayout) f.findViewById(R.id.temp_image_layout);
		assertEquals(2, chosen.getChildCount());

		// sending: the ticker while it goes, then the toast and the sound
		f.findViewById(R.id.fatie_fb).performClick();
		// The first notification posted is the one shown while the topic is sending.
		NotificationManager nm = (NotificationManager) f.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification sending = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("帖子发送中", sending.tickerText.toString());
		// the upload runs on its own thread; the composer closes as soon as the looper runs
		final String me = ((com.solrimex.jiazhanghui.JZHApplication) RuntimeEnvironment.getApplication()).getLoginUser().getToken();
		// Polls the server directly, every 20 ms for up to ten seconds, until the new topic is
		// listed. The upload thread does not run on the looper, so waitUntil alone would not see
		// it.
		long end = System.currentTimeMillis() + 10000;
		while (!call("topic_search", me, "count", "10").contains("emotion_icon05") && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertTrue(waitToast("发表帖子成功"));
		// A successful send removes the sending notification.
		assertEquals(0, shadowOf(nm).size());
		// host.services keeps started services by class name; the music extra must name the
		// notification sound.
		assertEquals(R.raw.notificationsound, host.services.get(MusicService.class.getName()).getIntent().getIntExtra("music", 0));
		// the notification opens the main screen again
		Intent target = shadowOf(sending.contentIntent).getSavedIntent();
		// The notification's pending intent opens NotificationActivity; starting it must land on
		// the main screen.
		assertEquals(NotificationActivity.class.getName(), target.getComponent().getClassName());
		host.start(target);
		assertTrue(host.top() instanceof MainActivity);

		// the server kept both photos in three sizes; the refreshed latest tab shows the topic
		KETopic t = new JsonData().getKETopicData(call("topic_search", me, "count", "10"), "shouye").get(0);
		// The newest topic is the one just sent, with its emoticon tag kept as text.
		assertEquals("开学第一天<img src='emotion_icon05'/>", t.getContent());
		// Two photos kept in three sizes each give 6 URLs, and all 6 are distinct.
		assertEquals(6, t.getImageUrls().size());
		assertEquals(6, new java.util.HashSet<String>(t.getImageUrls()).size());
		// One stored file is fetched to show that the server really serves content for it.
		URLConnection c = new URL(t.getImageUrls().get(2)).openConnection();
		assertTrue(c.getContentLength() > 0);
		// The feed shows the new topic only after the refresh button is pressed.
		click(tabs, R.id.ding_refresh);
		assertTrue(waitShows(feed, "开学第一天"));
	}

	@Test
	public void aPhotoPickedFromADocumentProviderWithoutAFilePathIsAdded() throws Exception {
		latestTab(null);
		click(host.find(ShowyeTabActivity.class), R.id.fatie);
		FaTieActivity f = host.waitFor(FaTieActivity.class);
		// a documents provider names no file; the picture comes as a stream
		Robolectric.buildContentProvider(Gallery.class).create("media");
		// With no file path reported, the picture can only come from the input stream registered
		// for the document URI.
		Gallery.path = null;
		Uri document = Uri.parse("content://media/document/image%3A12");
		shadowOf(f.getContentResolver()).registerInputStream(document, new java.io.FileInputStream(photo("document.jpg", Color.YELLOW)));
		click(f, R.id.fatie_tianjiatupian);
		chooseInDialog(1);
		Intent pick = host.external.get(host.external.size() - 1);
		shadowOf(f).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(document));
		// The stream alone is enough to add one chosen picture.
		assertEquals(1, ((LinearLayout) f.findViewById(R.id.temp_image_layout)).getChildCount());
	}

	@Test
	public void anEmptyPostIsRefusedByTheComposer() throws Exception {
		latestTab(null);
		click(host.find(ShowyeTabActivity.class), R.id.fatie);
		FaTieActivity f = send("");
		// An empty text gives the refusal toast right away. The composer stays open, and the
		// server ends up with no topics at all.
		assertEquals("发送的内容不能为空", AppHost.lastToast());
		assertFalse(f.isFinishing());
		String me = ((com.solrimex.jiazhanghui.JZHApplication) RuntimeEnvironment.getApplication()).getLoginUser().getToken();
		assertEquals(0, new JsonData().getKETopicData(call("topic_search", me, "count", "10"), "shouye").size());
	}

	@Test
	public void aCommentAReplyAndAReplyToAReplyReloadTheirListsAndTheCounts() throws Exception {
		String li = tokenOf("老李");
		String id = post(li, "求推荐绘本");
		comment(tokenOf("王妈妈"), id, null, "我也想知道");
		final DetailActivity d = openNewest("求推荐绘本");
		// One existing comment shows as 1. After the user's comment, comment_list reaches 3
		// entries (two comments plus one), and !isLoad confirms that the reload has finished.
		assertEquals("1条评论", d.adapter.show_pinglun_num_temp.getText().toString());
		click(d, R.id.xiangqing_pl);
		send("推荐猜猜我有多爱你");
		assertTrue(waitToast("发表评论成功"));
		// the detail reloads through the broadcast, and the count follows the server's total
		assertTrue(host.waitUntil(() -> d.comment_list.size() == 3 && !d.isLoad, 10000));
		// The count is taken from the server's total, which is now 2.
		assertEquals("2条评论", d.adapter.show_pinglun_num_temp.getText().toString());

		// a reply to that comment is counted on the comment, not on the topic
		clickRow(d.detail_list, 2);
		// Row 2 is now the user's own comment, which has no replies, so the click opens the reply
		// composer.
		send("谢谢推荐");
		assertTrue(waitToast("回复成功"));
		// The reply raises that comment's count to 1 while the topic count stays at 2.
		assertTrue(host.waitUntil(() -> d.comment_list.size() == 3 && d.comment_list.get(1).getCommentCount() == 1, 10000));
		assertEquals("2条评论", d.adapter.show_pinglun_num_temp.getText().toString());
		clickRow(d.detail_list, 2);
		final PinglunChildActivity child = host.waitFor(PinglunChildActivity.class);
		assertTrue(waitShows(child, "谢谢推荐"));
		// Row 2 now has a reply, so clicking it opens the reply list; expand_hf there opens the
		// composer for a reply to a reply.
		click(child, R.id.expand_hf);
		send("不客气");
		// The reply list holds one entry per reply, so the first reply plus the new one give 2.
		assertTrue(host.waitUntil(() -> child.comment_list.size() == 2, 10000));

		// the author answers; from the message centre she replies to his reply
		String mine = d.comment_list.get(1).getId();
		// Index 1 is the user's own comment. The author replies to it so that the reply reaches
		// her message centre.
		comment(li, id, mine, "我家也爱看");
		// Two backs leave the reply list and then the detail, which returns to the main screen.
		host.back();
		host.back();
		MainActivity main = host.find(MainActivity.class);
		click(main, R.id.xiaoxi);
		Activity inbox = host.waitFor(com.solrimex.jiazhanghui.xiaoxi.Xiaoxi_ReceiveActivity.class);
		assertTrue(waitShows(inbox, "我家也爱看"));
		// Row 1 of the inbox is the author's reply; dialog choice 0 opens the composer in
		// "huifu_3" mode.
		clickRow((ListView) inbox.findViewById(R.id.xiaoxi_list), 1);
		chooseInDialog(0);
		FaTieActivity f = send("同感");
		assertEquals("huifu_3", f.getIntent().getStringExtra("from"));
		assertTrue(waitToast("回复成功"));
		String got = call("comment_searchReceiveByUser", li, "page", "1", "count", "10");
		// The raw reply holds UTF-8 bytes read as ISO-8859-1, so the text is searched for in that
		// form.
		assertTrue(got.contains(new String("同感".getBytes("utf-8"), "iso-8859-1")));
		// Replies are counted on their parent comments, so the topic's count stays at 2.
		assertEquals(2, topic(li, id).getCommentCount());
	}

	@Test
	public void aForwardFromTheDetailActionBarPostsATopicThatCarriesTheOriginal() throws Exception {
		String li = tokenOf("老李");
		String id = post(li, "班级春游通知");
		startLoggedIn("小明妈妈", "abc123", "1");
		// as a group's topic list opens it (GroupTZActivity): the topic and the schoolFlag
		Intent open = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
		// Opening with a topic object plus the schoolFlag extra shows the forward button in the
		// action bar.
		open.putExtra("KETopic", topic(li, id));
		open.putExtra("schoolFlag", "schoolFlag");
		final DetailActivity d = (DetailActivity) host.start(open);
		// Waits until the action bar row holding the favourite view is bound. The loop then climbs
		// from that view to the first ancestor that contains the forward button.
		assertTrue(host.waitUntil(() -> d.detail_list.findViewWithTag("show_shoucang") != null, 10000));
		View bar = (View) d.detail_list.findViewWithTag("show_shoucang").getParent();
		while (bar.findViewById(R.id.show_zf) == null) {
			bar = (View) bar.getParent();
		}
		assertEquals(View.VISIBLE, bar.findViewById(R.id.show_zf).getVisibility());
		bar.findViewById(R.id.show_zf).performClick();
		host.pump();
		send("转给大家看看");
		assertTrue(waitToast("转发成功"));
		// The newest topic in the author's search is the forward, which records the original's id
		// and content.
		KETopic fwd = new JsonData().getKETopicData(call("topic_search", li, "count", "10"), "shouye").get(0);
		assertEquals("转给大家看看", fwd.getContent());
		assertEquals(id, fwd.getForwardTopicId());
		assertEquals("班级春游通知", fwd.getForwardTopic().getContent());
		// opened by id (as from the message centre), the forward shows the original under it
		Intent byId = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
		// Opened by id, the detail sets topic only once the load returns, which is why the wait is
		// on f.topic.
		byId.putExtra("KETopicId", fwd.getId());
		final DetailActivity f = (DetailActivity) host.start(byId);
		assertTrue(host.waitUntil(() -> f.topic != null, 10000));
		assertEquals("小明妈妈", ((TextView) f.headView.findViewById(R.id.xiangqing_title)).getText().toString());
		assertEquals(View.VISIBLE, f.xiangqing_zf_layout.getVisibility());
		// The forward shows the original's author and content, joined after an @ sign.
		assertEquals("@老李：班级春游通知", f.xiangqing_zf_content.getText().toString());
	}

	// ---- job 7: favourites ----

	@Test
	public void aFavouriteIsKeptLocallyListedInMyFavouritesAndRemovedFromThere() throws Exception {
		String li = tokenOf("老李");
		String id = post(li, "收藏这篇");
		comment(li, id, null, "欢迎收藏");
		DetailActivity d = openNewest("收藏这篇");
		((View) d.detail_list.findViewWithTag("show_shoucang")).performClick();
		// The tap adds a favourite and answers with a toast.
		assertTrue(waitToast("添加收藏成功"));
		// The favourite lives in the local table behind GetConnData, not on the server.
		assertTrue(GetConnData.getInstance(d).isFavourite(id));
		host.back();

		click(host.find(MainActivity.class), R.id.shezhi);
		click(host.waitFor(SettingActivity.class), R.id.setting_my_sc);
		ShoucangActivity mine = host.waitFor(ShoucangActivity.class);
		assertTrue(waitShows(mine, "收藏这篇"));
		// Position 0 of the favourites list is the only saved topic.
		clickRow((ListView) mine.findViewById(R.id.expand2_list), 0);
		d = host.waitFor(DetailActivity.class);
		final DetailActivity again = d;
		assertTrue(host.waitUntil(() -> again.detail_list.findViewWithTag("show_shoucang") != null, 10000));
		((View) d.detail_list.findViewWithTag("show_shoucang")).performClick();
		assertTrue(waitToast("取消收藏成功"));
		assertFalse(GetConnData.getInstance(d).isFavourite(id));
		host.back();
		// Back returns to the same favourites instance, which must then show its empty-list text.
		assertTrue(host.top() == mine);
		assertTrue(waitShows(mine, mine.getString(R.string.no_message_shoucang)));
	}

	@Test
	public void aFavouriteAnsweredAfterTheActionBarScrolledAwayIsStillSaved() throws Exception {
		String li = tokenOf("老李");
		String id = post(li, "收藏后往下翻");
		for (int i = 1; i <= 12; i++) {
			comment(li, id, null, "评论" + i);
		}
		DetailActivity d = openNewest("收藏后往下翻");
		((View) d.detail_list.findViewWithTag("show_shoucang")).performClick();
		// the user scrolls on before the answer comes
		d.detail_list.setSelection(d.detail_list.getCount() - 1);
		// Scrolling to the end and laying out by reflection drops the action bar row before the
		// answer comes. The favourite must still be saved afterwards.
		ReflectionHelpers.callInstanceMethod(d.detail_list, "layoutChildren");
		assertTrue(d.detail_list.findViewWithTag("show_shoucang") == null);
		assertTrue(waitToast("添加收藏成功"));
		assertTrue(GetConnData.getInstance(d).isFavourite(id));
	}

	@Test
	public void theLocalFavouritesTableAnswersTenAPageAndKnowsWhatIsSaved() {
		GetConnData db = GetConnData.getInstance(RuntimeEnvironment.getApplication());
		for (int i = 1; i <= 12; i++) {
			KETopic t = new KETopic();
			t.setId(String.valueOf(i));
			t.setContent("帖子" + i);
			t.setUser(new com.solrimex.jiazhanghui.model.User());
			db.insertTopic(t);
		}
		// getTopicList takes a row offset as a string. "0" gives 10 rows, and "10" gives the
		// remaining 2, starting at the eleventh one inserted.
		assertEquals(10, db.getTopicList("0").size());
		List<KETopic> rest = db.getTopicList("10");
		assertEquals(2, rest.size());
		assertEquals("帖子11", rest.get(0).getContent());
		assertTrue(db.isFavourite("3"));
		// rest.get(1) is the twelfth topic. Deleting it leaves the eleventh in place.
		db.deleteTopic(rest.get(1));
		assertFalse(db.isFavourite("12"));
		assertTrue(db.isFavourite("11"));
	}

	// ---- job 8: pictures ----

	@Test
	public void aFeedPictureOpensTheSourceViewerWithArrowsAndSaves() throws Exception {
		String li = tokenOf("老李");
		post(li, "看看孩子的画", photo("a.jpg", Color.RED), photo("b.jpg", Color.BLUE));
		ShouyeTempleteActivity_1 feed = latestTab("看看孩子的画");
		ListView list = (ListView) feed.findViewById(R.id.xiaoxi_list);
		// Child 1 of the feed list is the newest topic's row; tapping its picture opens the source
		// viewer.
		list.getChildAt(1).findViewById(R.id.shouye_pic).performClick();
		host.pump();
		final WatchSourceActivity w = host.waitFor(WatchSourceActivity.class);
		final ViewGroup pages = (ViewGroup) w.findViewById(R.id.show_touchview);
		// Two photos give two pages.
		assertEquals(2, pages.getChildCount());
		assertTrue(host.waitUntil(() -> pages.getChildAt(0).findViewById(R.id.load_pb).getVisibility() == View.GONE
				&& pages.getChildAt(1).findViewById(R.id.load_pb).getVisibility() == View.GONE, 10000));
		assertNotNull(((ImageView) pages.getChildAt(0).findViewById(R.id.show_source_image1)).getDrawable());
		// On the first page the left arrow is hidden. After one step right, the second page shows
		// and the right arrow hides.
		assertEquals(View.GONE, w.findViewById(R.id.kantu_left).getVisibility());
		click(w, R.id.kantu_right);
		assertEquals(View.VISIBLE, pages.getChildAt(1).getVisibility());
		assertEquals(View.GONE, pages.getChildAt(0).getVisibility());
		assertEquals(View.VISIBLE, w.findViewById(R.id.kantu_left).getVisibility());
		assertEquals(View.GONE, w.findViewById(R.id.kantu_right).getVisibility());
		click(w, R.id.show_source_bc);
		assertEquals("保存成功", AppHost.lastToast());
		// The sixth URL of the list passed to the viewer names the file that the save wrote.
		ArrayList<String> urls = w.getIntent().getStringArrayListExtra("sourceUrl");
		assertTrue(saved(urls.get(5)).length() > 0);
	}

	File saved(String url) {
		// Saved pictures land under the app's folder on external storage, named by the last path
		// segment of their URL.
		return new File(Environment.getExternalStorageDirectory() + "/jiazhanghui/download_pic/" + url.substring(url.lastIndexOf('/') + 1));
	}

	@Test
	public void aPictureThatFailsToDownloadStopsItsSpinnerAndTheGalleryLoadsItWhenShownAgainOnce() throws Exception {
		startLoggedIn("小明妈妈", "abc123", "1");
		// The file does not exist on the server yet, so every download of this URL fails at first.
		String url = Store.FILES + "later_o.jpg";
		ArrayList<String> urls = new ArrayList<String>(List.of(url, url, url));
		Intent source = new Intent(RuntimeEnvironment.getApplication(), WatchSourceActivity.class);
		source.putStringArrayListExtra("sourceUrl", urls);
		final WatchSourceActivity w = (WatchSourceActivity) host.start(source);
		assertTrue(host.waitUntil(() -> w.findViewById(R.id.load_pb).getVisibility() == View.GONE, 10000));
		// After the failure, the spinner is gone and the URL is no longer listed in
		// Tool.downloadMapInfo.
		assertFalse(Tool.downloadMapInfo.containsKey(url));
		host.back();

		Intent gallery = new Intent(RuntimeEnvironment.getApplication(), WatchSourceActivity_New.class);
		gallery.putStringArrayListExtra("sourceUrl", urls);
		final WatchSourceActivity_New n = (WatchSourceActivity_New) host.start(gallery);
		assertTrue(host.waitUntil(() -> n.findViewById(R.id.photosdetail_pb).getVisibility() == View.GONE, 10000));
		// the picture reaches the server; shown again, it loads
		Store store = ReflectionHelpers.getField(StubServer.start(), "store");
		// StubServer.start() hands back the running server; its store field, read through
		// reflection, receives the file so the URL now answers.
		store.writeFile("later_o.jpg", Files.readAllBytes(new File(photo("later.jpg", Color.GREEN)).toPath()));
		final android.widget.Gallery pictures = (android.widget.Gallery) n.findViewById(R.id.photosdetail_gallery);
		showAgain(pictures);
		assertTrue(host.waitUntil(() -> ((ImageView) pictures.getSelectedView()).getDrawable() != null, 10000));
		// shown again and again, it is not scaled into a new copy each time
		List<?> kept = ReflectionHelpers.getField(n, "bmp_recy");
		// bmp_recy keeps its size through two more showings, so no new scaled copy is made each
		// time.
		int size = kept.size();
		showAgain(pictures);
		showAgain(pictures);
		assertEquals(size, kept.size());
		assertNotNull(((ImageView) pictures.getSelectedView()).getDrawable());
	}

	void showAgain(android.widget.Gallery pictures) {
		((BaseAdapter) pictures.getAdapter()).notifyDataSetChanged();
		// Refreshes the adapter and idles the looper for 100 ms, then pumps, so the gallery binds
		// its selected view again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		host.pump();
	}

	@Test
	public void theOtherViewersWorkWithTheExtrasTheyRead() throws Exception {
		String li = tokenOf("老李");
		String id = post(li, "两张图", photo("a.jpg", Color.RED), photo("b.jpg", Color.BLUE));
		ArrayList<String> urls = topic(li, id).getImageUrls();
		startLoggedIn("小明妈妈", "abc123", "1");
		Intent middle = new Intent(RuntimeEnvironment.getApplication(), WatchMiddleActivity.class);
		// Six URLs (two photos in three sizes each) give a caption of 1/2.
		middle.putStringArrayListExtra("imageUrl", urls);
		middle.putExtra("forwardTopicId", id);
		WatchMiddleActivity m = (WatchMiddleActivity) host.start(middle);
		assertEquals("1/2", text(m, R.id.shouye_show_detail_text));
		final ViewGroup pages = (ViewGroup) m.findViewById(R.id.shouye_show_detail_viewgroup);
		// Waits until the second view inside the second page is GONE before saving.
		assertTrue(host.waitUntil(() -> ((ViewGroup) pages.getChildAt(1)).getChildAt(1).getVisibility() == View.GONE, 10000));
		click(m, R.id.shouye_show_detail_kantu_xiazai);
		// The download button on the middle viewer saves the file named by URL index 1.
		assertTrue(saved(urls.get(1)).length() > 0);
		// the middle picture opens the full-size gallery at that picture
		((ViewGroup) pages.getChildAt(0)).getChildAt(0).performClick();
		host.pump();
		final WatchSourceActivity_New n = host.waitFor(WatchSourceActivity_New.class);
		// The first middle picture opens the gallery at position 0.
		assertEquals(0, n.getIntent().getIntExtra("sourcePos", -1));
		assertTrue(host.waitUntil(() -> n.findViewById(R.id.photosdetail_pb).getVisibility() == View.GONE, 10000));
		click(n, R.id.show_source_bc);
		// The gallery's save writes the file named by URL index 2.
		assertTrue(saved(urls.get(2)).length() > 0);

		WatchSourceWebActivity web = (WatchSourceWebActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), WatchSourceWebActivity.class));
		android.webkit.WebView view = (android.webkit.WebView) web.findViewById(R.id.source_mainview);
		// The web viewer loads its page from the app's assets.
		assertEquals("file:///android_asset/scroll/index.html", shadowOf(view).getLastLoadedUrl());
		Object bridge = shadowOf(view).getJavascriptInterface("show_kantuControl");
		// The page's "show_kantuControl" bridge object is called through reflection; its onClick
		// must hide the show_kantu view.
		bridge.getClass().getMethod("onClick").invoke(bridge);
		host.pump();
		assertEquals(View.GONE, web.findViewById(R.id.show_kantu).getVisibility());
	}

	// ---- the server's rules the jobs rest on ----

	@Test
	public void commentAddCountsOnTheTopicOrTheParentCommentAndReachesTheReceiver() throws Exception {
		String li = tokenOf("老李");
		String wang = tokenOf("王妈妈");
		String id = post(li, "一个问题");
		String c = comment(wang, id, null, "一个回答");
		comment(li, id, c, "一个追问");
		comment(wang, id, null, "第二个回答");
		// The topic's count takes only the two top-level comments; the follow-up is counted on its
		// parent.
		assertEquals(2, topic(li, id).getCommentCount());
		String page = call("comment_searchByTopic", li, "commentTopicId", id, "page", "1", "count", "10");
		JsonData j = new JsonData();
		assertEquals(2, j.getCommentNum(page));
		List<KEComment> top = j.getComment(page);
		assertEquals(2, top.size());
		// Index 1 of the page is the first answer, which holds the one follow-up.
		assertEquals(1, top.get(1).getCommentCount());
		assertEquals(1, j.getComment(call("comment_searchByParent", li, "parentId", c, "page", "1", "count", "10")).size());
		// Receivers: the topic's author gets the two top-level comments, and the first answer's
		// author gets the one follow-up.
		assertEquals(2, new JSONObject(call("comment_searchReceiveByUser", li, "page", "1", "count", "10")).getJSONArray("data").length());
		assertEquals(1, new JSONObject(call("comment_searchReceiveByUser", wang, "page", "1", "count", "10")).getJSONArray("data").length());
	}
}
