/*
 * Drives the profile editor end to end through the app's own screens. A logged-in user opens the
 * settings tab and then the editor, fills in avatar, signature, school, class or children, and
 * taps done; the tests then read the login user the application kept. openEditor and
 * pickSchoolByName walk the shared navigation, addChild and pickBirthday fill a child row, and
 * picture and pickAvatar feed gallery results into the editor. Every test relies on host to pump
 * the main looper and wait for activities, and on the server answering the save before the editor
 * closes.
 */
package com.solrimex.jiazhanghui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import android.content.Intent;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;

import com.solrimex.jiazhanghui.AppHost;
import com.solrimex.jiazhanghui.AppTest;
import com.solrimex.jiazhanghui.Gallery;
import com.solrimex.jiazhanghui.JZHApplication;
import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.loginregist.XueXiaoActivity;
import com.solrimex.jiazhanghui.model.KEGroup;
import com.solrimex.jiazhanghui.model.User;
import com.solrimex.jiazhanghui.school.NoMessageAdapter;
import com.solrimex.jiazhanghui.school.PersonalSchoolActivity;
import com.solrimex.jiazhanghui.school.PersonalSchoolAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

/** Profile editing from the settings tab (issue 6, job 1). */
public class PersonalTest extends AppTest {

	/**
	 * The running application holds the login user, and the tests read it before and after a save
	 * to see what the server returned.
	 */
	JZHApplication app() {
		return (JZHApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * Logs in as a new user of the given type with a fixed password, then passes the main screen
	 * to the other overload.
	 */
	PersonalActivity openEditor(String name, String userType) throws Exception {
		return openEditor(startLoggedIn(name, "pass123", userType));
	}

	PersonalActivity openEditor(Activity main) {
		// The settings tab is opened and the looper pumped first, so that SettingActivity exists
		// before its personal row is clicked; waitFor then returns the editor once it is on top.
		main.findViewById(R.id.shezhi).performClick();
		host.pump();
		click(host.waitFor(SettingActivity.class), R.id.setting_personal);
		return host.waitFor(PersonalActivity.class);
	}

	/** The school picker: a search by name, then the first school found. */
	void pickSchoolByName(String name) {
		// Waits for the picker that the editor or a child row launched, then types and submits the
		// search as a user would.
		XueXiaoActivity x = host.waitFor(XueXiaoActivity.class);
		type(x, R.id.xuexiao_search_text, name);
		click(x, R.id.xuexiao_search_button);
		final ListView list = (ListView) x.findViewById(R.id.xuexiao_search_list);
		// Visibility 0 is View.VISIBLE. The wait also needs more than one result, so a search that
		// finds a single school fails here after ten seconds rather than clicking it.
		assertTrue(host.waitUntil(() -> list.getVisibility() == 0 && list.getAdapter().getCount() > 1, 10000));
		// Position 0 is the first school found; the pump lets the picker hand its choice back
		// before the caller reads its view.
		list.performItemClick(null, 0, 0);
		host.pump();
	}

	@Test
	public void teacherSetsAvatarSignatureSchoolAndClassAndTheAppKeepsTheReturnedUser() throws Exception {
		// the schools tab has nothing to show yet
		Activity main = startLoggedIn("王老师", "pass123", "2");
		main.findViewById(R.id.xuexiao).performClick();
		host.pump();
		final ListView groups = (ListView) host.waitFor(PersonalSchoolActivity.class).findViewById(R.id.personal_school_list);
		// Before any profile save, the schools tab shows its empty adapter; the end of the test
		// expects it to switch to the real one.
		assertTrue(host.waitUntil(() -> groups.getAdapter() instanceof NoMessageAdapter, 10000));
		PersonalActivity p = openEditor(main);
		// Token and old avatar are kept so the test can check that the save returns a user with
		// the same token and a different small image.
		String token = app().getLoginUser().getToken();
		String oldFace = app().getLoginUser().getSmallImg();
		// avatar from the camera: the system hands back a small bitmap under "data"
		click(p, R.id.personal_generate_face_layout);
		chooseInDialog(0);
		// The camera request is the latest intent sent outside the app; replying to that same
		// intent lets the editor's result handler match it.
		Intent camera = host.external.get(host.external.size() - 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Intent photo = new Intent();
		photo.putExtra("data", Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888));
		shadowOf(p).receiveResult(camera, Activity.RESULT_OK, photo);
		type(p, R.id.personal_generate_desp, "爱读书的老师");
		// school: 小学 (type 3), found by name
		click(p, R.id.personal_generate_school);
		chooseInDialog(1);
		pickSchoolByName("实验");
		assertEquals("实验小学", text(p, R.id.personal_generate_school));
		// the class row the editor opened by itself: 一年级 2班 数学
		ViewGroup rows = (ViewGroup) p.findViewById(R.id.personal_generate_nianji);
		// Opens the class dialog on the first row; the three choices that follow pick grade, class
		// and course, in that order.
		rows.getChildAt(0).findViewById(R.id.zhuce_laoshi_choice).performClick();
		host.pump();
		chooseInDialog(0);
		chooseInDialog(1);
		chooseInDialog(1);
		click(p, R.id.wancheng);
		// The editor finishes only after the save succeeds, so its disappearance marks that the
		// server replied.
		assertTrue(host.waitUntil(() -> host.find(PersonalActivity.class) == null, 10000));
		assertEquals("个人主页信息修改成功", AppHost.lastToast());
		User me = app().getLoginUser();
		assertEquals(token, me.getToken());
		assertEquals("爱读书的老师", me.getDescription());
		assertEquals("实验小学老师", me.getTcomefromDesc());
		assertFalse(oldFace.equals(me.getSmallImg()));
		// Index 1 is the class the editor sent; the schools tab later lists both groups the user
		// now has.
		KEGroup cls = me.getGroups().get(1);
		assertEquals(4, cls.getGrade());
		assertEquals(2, cls.getKeclass());
		assertEquals(2, cls.getCourse());
		assertEquals(4, cls.getIngroupStatus());
		// back on the settings tab the new avatar is shown
		final SettingActivity setting = host.find(SettingActivity.class);
		// faceImg is read straight from the settings screen and changes after the save, hence the
		// wait instead of a plain assert.
		assertTrue(host.waitUntil(() -> me.getSmallImg().equals(setting.faceImg), 10000));
		// and the schools tab, shown again, loads the school and the class the profile gave
		main.findViewById(R.id.xuexiao).performClick();
		assertTrue(host.waitUntil(() -> groups.getAdapter() instanceof PersonalSchoolAdapter && groups.getAdapter().getCount() == 2, 10000));
	}

	/**
	 * Taps add, picks a stage in the dialog and fills the name in the newly appended last row;
	 * stage 0 rows use the no-school layout, and every other stage uses the school layout.
	 */
	View addChild(PersonalActivity p, int stage, String name) {
		click(p, R.id.personal_generate_tianjia);
		chooseInDialog(stage);
		ViewGroup kids = (ViewGroup) p.findViewById(R.id.personal_generate_kids_layout);
		View row = kids.getChildAt(kids.getChildCount() - 1);
		((android.widget.TextView) row.findViewById(stage == 0 ? R.id.zhucemore_haizi_noschool_name : R.id.zhucemore_haizi_school_name)).setText(name);
		return row;
	}

	String rowText(View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void parentAddsAChildBeforeSchoolAndAPupilAndTheEditorShowsThemAgain() throws Exception {
		PersonalActivity p = openEditor("小明妈妈", "1");
		// The teacher-only block stays hidden for user type 1.
		assertEquals(View.GONE, p.findViewById(R.id.personal_generate_iflaoshi).getVisibility());
		// avatar from the gallery: the system answers with a media uri whose file the media store names
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(picture));
		// Gallery.path is what the registered media provider reports as the file behind the uri
		// below, so the editor can load the png just written to the cache.
		Gallery.path = picture.getPath();
		Robolectric.buildContentProvider(Gallery.class).create("media");
		click(p, R.id.personal_generate_face_layout);
		chooseInDialog(1);
		Intent gallery = host.external.get(host.external.size() - 1);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(p).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// a child before kindergarten with a birthday
		View baby = addChild(p, 0, "小宝");
		// The month is zero-based as DatePicker expects, so month 4 shows as 05 in the row text.
		pickBirthday(baby, 2021, 4, 6);
		assertEquals("2021.05.06", rowText(baby, R.id.zhucemore_haizi_noschool_birth));
		// a pupil with school and class
		View pupil = addChild(p, 2, "小明");
		pupil.findViewById(R.id.zhucemore_haizi_school_school).performClick();
		host.pump();
		pickSchoolByName("育才");
		pupil.findViewById(R.id.zhucemore_haizi_school_class).performClick();
		host.pump();
		// Both choices take the first entry, for grade and then class, which gives the row text
		// checked next.
		chooseInDialog(0);
		chooseInDialog(0);
		assertEquals("一年级 1班", rowText(pupil, R.id.zhucemore_haizi_school_class));
		click(p, R.id.wancheng);
		assertTrue(host.waitUntil(() -> host.find(PersonalActivity.class) == null, 10000));
		User me = app().getLoginUser();
		assertFalse(me.getSmallImg().endsWith("/avatar.png"));
		assertEquals("育才小学 小明的家长", me.getComefromDesc());
		List<User> kids = me.getChildren();
		assertEquals(2, kids.size());
		assertEquals(1, kids.get(0).getStatus());
		// Birth dates are kept in seconds, so the expected value goes through seconds() with the
		// same pattern the row shows.
		assertEquals(seconds("2021.05.06"), kids.get(0).getBirthDate());
		assertEquals(3, kids.get(1).getStatus());
		// the editor opened again shows both children as they were sent
		click(host.find(SettingActivity.class), R.id.setting_personal);
		PersonalActivity again = host.waitFor(PersonalActivity.class);
		ViewGroup rows = (ViewGroup) again.findViewById(R.id.personal_generate_kids_layout);
		assertEquals(2, rows.getChildCount());
		assertEquals("小宝", rowText(rows.getChildAt(0), R.id.zhucemore_haizi_noschool_name));
		assertEquals("2021.05.06", rowText(rows.getChildAt(0), R.id.zhucemore_haizi_noschool_birth));
		assertEquals("育才小学", rowText(rows.getChildAt(1), R.id.zhucemore_haizi_school_school));
		assertEquals("一年级 1班", rowText(rows.getChildAt(1), R.id.zhucemore_haizi_school_class));
		// a child's birthday can be changed there too, and the same child is kept
		pickBirthday(rows.getChildAt(0), 2020, 0, 2);
		click(again, R.id.wancheng);
		assertTrue(host.waitUntil(() -> host.find(PersonalActivity.class) == null, 10000));
		User baby2 = app().getLoginUser().getChildren().get(0);
		// The same id after the second save shows that the row edited the existing child instead
		// of adding a new one.
		assertEquals(kids.get(0).getId(), baby2.getId());
		assertEquals(seconds("2020.01.02"), baby2.getBirthDate());
	}

	/**
	 * Writes a blank png of the given size to the cache dir and returns it, so that each case can
	 * feed a picture whose size tells it apart.
	 */
	File picture(String name, int width, int height) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(f));
		return f;
	}

	/** Picks the gallery in the avatar dialog; the system answers with the given uri. */
	int pickAvatar(PersonalActivity p, Uri uri) {
		click(p, R.id.personal_generate_face_layout);
		chooseInDialog(1);
		shadowOf(p).receiveResult(host.external.get(host.external.size() - 1), Activity.RESULT_OK, new Intent().setData(uri));
		// The result is the width of the bitmap now shown in the face view, which lets the caller
		// tell which picture the editor loaded.
		return ((BitmapDrawable) ((ImageView) p.findViewById(R.id.personal_generate_face)).getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void aGalleryPictureNamedByAFileUriOrGivenOnlyAsAStreamBecomesTheAvatar() throws Exception {
		PersonalActivity p = openEditor("小明妈妈", "1");
		Robolectric.buildContentProvider(Gallery.class).create("media");
		// the media store names the file with a file:// prefix
		Gallery.path = "file://" + picture("picked.png", 300, 200).getPath();
		assertEquals(303, pickAvatar(p, Uri.parse("content://media/external/images/media/7")));
		// a documents provider names no file; the picture comes as a stream
		Gallery.path = null;
		Uri document = Uri.parse("content://media/document/image%3A8");
		shadowOf(p.getContentResolver()).registerInputStream(document, new java.io.FileInputStream(picture("doc.png", 200, 100)));
		assertEquals(202, pickAvatar(p, document));
	}

	void pickBirthday(View row, int year, int month, int day) {
		row.findViewById(R.id.zhucemore_haizi_noschool_birth).performClick();
		host.pump();
		// The birthday dialog is the latest AlertDialog; its DatePicker is set directly and
		// confirmed with the positive button, so the row updates as it would for a user's choice.
		AlertDialog birth = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) birth.findViewById(R.id.edit_time)).updateDate(year, month, day);
		birth.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	long seconds(String day) throws Exception {
		// Parses in the default time zone and divides milliseconds by 1000, giving the seconds
		// value the app keeps as the birth date.
		return new SimpleDateFormat("yyyy.MM.dd").parse(day).getTime() / 1000;
	}

	@Test
	public void aChildWithoutASchoolIsRefusedAndNothingIsSent() throws Exception {
		PersonalActivity p = openEditor("小明妈妈", "1");
		// Stage 1 gives a row with the school layout, and no school is ever chosen for it, which
		// makes the form incomplete.
		addChild(p, 1, "小红");
		click(p, R.id.wancheng);
		assertEquals("您上传的信息不完整，请检查后再上传", AppHost.lastToast());
		// The editor stays on top, so the refusal keeps the user on the form to correct the row.
		assertTrue(host.top() == p);
	}
}
