/*
 * Drives the login and registration screens through the AppHost and AppTest helpers, then checks
 * the activity that ends on top, the application's logged-in user and the saved preferences. Some
 * accounts are made straight on the server with register(), so a screen meets an existing account.
 * A few tests call the app's utilities directly. DES output is checked against a standard
 * javax.crypto decryption, JsonData's status check gets sample replies, and GetWebData's byte
 * handling is checked for Chinese text. login() rebuilds the app's own login request so a test can
 * confirm on the server that a newly registered password works.
 */
package com.solrimex.jiazhanghui.loginregist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TabHost;

import com.solrimex.jiazhanghui.AppHost;
import com.solrimex.jiazhanghui.AppTest;
import com.solrimex.jiazhanghui.JZHApplication;
import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.model.City;
import com.solrimex.jiazhanghui.model.JsonData;
import com.solrimex.jiazhanghui.setting.SettingActivity;
import com.solrimex.jiazhanghui.shouye.MainActivity;
import com.solrimex.jiazhanghui.shouye.ShowyeTabActivity;
import com.solrimex.jiazhanghui.util.DES;
import com.solrimex.jiazhanghui.util.GetWebData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Base64;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Start, registration, login and logout (issue 2). */
public class LoginRegisterTest extends AppTest {

	/**
	 * The Robolectric application, cast so tests can read the logged-in user the app stored.
	 */
	JZHApplication app() {
		return (JZHApplication) RuntimeEnvironment.getApplication();
	}

	@Test
	public void freshInstallOpensTheLoginScreen() {
		host.launch();
		assertNotNull(host.waitFor(LoginActivity.class));
		assertTrue(host.top() instanceof LoginActivity);
	}

	@Test
	public void savedAccountLogsInByItselfAndOpensTheFourTabs() throws Exception {
		MainActivity main = (MainActivity) startLoggedIn("小明妈妈", "abc123", "1");
		assertNotNull(main);
		TabHost tabs = main.getTabHost();
		assertEquals(4, tabs.getTabWidget().getTabCount());
		assertNotNull(host.waitFor(ShowyeTabActivity.class));
		assertEquals("小明妈妈", app().getLoginUser().getLoginName());
	}

	/**
	 * Walks from a fresh launch through the login screen's register button to the form. It types
	 * the name and the password twice, picks the role by its position in the dialog and presses
	 * finish. It does not wait for the outcome, and returns the form so a caller can check whether
	 * it is still on top.
	 */
	Activity fillRegistration(String name, String pass, int role) {
		host.launch();
		Activity login = host.waitFor(LoginActivity.class);
		click(login, R.id.regist);
		Activity zhuce = host.waitFor(ZhuceActivity.class);
		type(zhuce, R.id.zhuce_id, name);
		type(zhuce, R.id.zhuce_pass, pass);
		type(zhuce, R.id.zhuce_rePass, pass);
		click(zhuce, R.id.zhuce_role);
		chooseInDialog(role);
		click(zhuce, R.id.zhuce_wancheng);
		return zhuce;
	}

	@Test
	public void registeringATeacherOpensTheMainScreenAndTheAccountLogsInAgain() throws Exception {
		fillRegistration("王老师", "teach99", 0);
		assertNotNull(host.waitFor(MainActivity.class));
		// Dialog position 0 ends as user type 2, while position 1 in the next test ends as type 1.
		assertEquals(2, app().getLoginUser().getUserType());
		// the password was sent with the login key, so a later login with it works
		assertTrue(new JsonData().webConnOk(login("王老师", "teach99")));
	}

	@Test
	public void registeringAParentGivesAParentAccount() {
		fillRegistration("lily_mum", "parent1", 1);
		assertNotNull(host.waitFor(MainActivity.class));
		assertEquals(1, app().getLoginUser().getUserType());
		assertEquals("lily_mum", prefs().getString("userName", ""));
	}

	@Test
	public void aTakenNameIsRefusedWithTheCodesToast() throws Exception {
		// The name is registered on the server beforehand, so the form's attempt collides with it.
		register("lily_mum", "other12", "1");
		Activity zhuce = fillRegistration("lily_mum", "parent1", 1);
		// Waits up to five seconds for exactly this toast before asserting it, because the reply
		// comes back after the click returns.
		host.waitUntil(() -> "您注册的账号已经存在，请您更换一个账号来试试吧".equals(AppHost.lastToast()), 5000);
		assertEquals("您注册的账号已经存在，请您更换一个账号来试试吧", AppHost.lastToast());
		// Reference equality: the same registration activity instance must still be on top, and no
		// other screen may have opened.
		assertTrue(host.top() == zhuce);
		assertNull(app().getLoginUser());
	}

	@Test
	public void loginWithNameAndPasswordOpensTheMainScreen() throws Exception {
		register("dad_zhang", "zhang88", "1");
		host.launch();
		Activity login = host.waitFor(LoginActivity.class);
		type(login, R.id.name, "dad_zhang");
		type(login, R.id.pass, "zhang88");
		click(login, R.id.login);
		assertNotNull(host.waitFor(MainActivity.class));
		// A successful login through the form sets the remember flag, which is what lets a later
		// launch log in by itself.
		assertTrue(prefs().getBoolean("remember", false));
	}

	@Test
	public void aWrongPasswordShowsTheFailureToastAndStays() throws Exception {
		register("dad_zhang", "zhang88", "1");
		host.launch();
		Activity login = host.waitFor(LoginActivity.class);
		type(login, R.id.name, "dad_zhang");
		type(login, R.id.pass, "wrong00");
		click(login, R.id.login);
		// Any toast ends the wait; the next line then checks that it is the login-failure text.
		host.waitUntil(() -> AppHost.lastToast() != null, 5000);
		assertEquals("登录失败，请检查您的账号和密码", AppHost.lastToast());
		assertTrue(host.top() instanceof LoginActivity);
		assertNull(app().getLoginUser());
	}

	@Test
	public void logoutFromTheSettingsTabReturnsToLoginAndTheNextStartStaysThere() throws Exception {
		MainActivity main = (MainActivity) startLoggedIn("dad_zhang", "zhang88", "1");
		main.findViewById(R.id.shezhi).performClick();
		SettingActivity setting = host.waitFor(SettingActivity.class);
		click(setting, R.id.loginOut);
		assertTrue(host.waitUntil(() -> host.top() instanceof LoginActivity, 5000));
		assertFalse(prefs().getBoolean("remember", true));
		// A new host after shutdown acts as a cold restart; with remember now false, the saved
		// account must not log in again.
		host.shutdown();
		host = new AppHost();
		host.launch();
		assertNotNull(host.waitFor(LoginActivity.class));
	}

	@Test
	public void theRegionPickerTakesNoSecondTapUntilTheNextLevelHasCome() {
		Activity s = host.start(new Intent(app(), SuozaidiActivity.class));
		ListView list = (ListView) s.findViewById(R.id.expand4_list);
		// Waits until the province list is shown and holds more than one entry, so that tapping
		// position 1 selects a real row.
		assertTrue(host.waitUntil(() -> list.isShown() && list.getAdapter().getCount() > 1, 10000));
		list.performItemClick(null, 1, 1);
		// the provinces are gone while the cities load, so a quick second tap finds nothing
		assertFalse(list.isShown());
		assertTrue(host.waitUntil(list::isShown, 10000));
		// Once the next level arrives, the title names the chosen province and entry 0 of the list
		// is one of its cities.
		assertEquals("江苏省", text(s, R.id.expand4_title));
		assertEquals("南京市", ((City) list.getAdapter().getItem(0)).getName());
	}

	/**
	 * Builds the login request by hand, with the name and the DES-encrypted password, and sends it
	 * through GetWebData. It returns the raw reply for JsonData.webConnOk to judge.
	 */
	String login(String name, String password) throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("loginName", name);
		map.put("password", DES.encryptDES(password, "DES_KEY_"));
		return new GetWebData().getData(map, "http://school.example:8080/app/login_login.do");
	}

	@Test
	public void desIsTheRoundTripTheServerReliesOn() throws Exception {
		// The sent value must differ from the plain password. Decoding it from Base64 and
		// decrypting with DES/ECB/PKCS5Padding and the same key bytes must then give the password
		// back.
		String sent = DES.encryptDES("abc123", "DES_KEY_");
		assertFalse("abc123".equals(sent));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("DES_KEY_".getBytes("utf-8"), "DES"));
		assertEquals("abc123", new String(cipher.doFinal(Base64.getDecoder().decode(sent)), "utf-8"));
	}

	@Test
	public void theEnvelopeCheckPassesOnlyStatusOne() {
		JsonData j = new JsonData();
		// A status of 1 passes whether it is sent as a number or as the string "1". Status 0, a
		// non-JSON page and null all give false.
		assertTrue(j.webConnOk("{\"status\":1,\"data\":{}}"));
		assertTrue(j.webConnOk("{\"status\":\"1\",\"data\":{}}"));
		assertFalse(j.webConnOk("{\"status\":0,\"data\":\"no\"}"));
		assertFalse(j.webConnOk("<html>error</html>"));
		assertFalse(j.webConnOk(null));
	}

	@Test
	public void getWebDataHandsOnBytesThatJsonDataTurnsBackIntoChinese() throws Exception {
		String reply = register("周老师", "teach99", "2");
		// The raw reply holds the name's UTF-8 bytes read as ISO-8859-1, one character per byte.
		// getUser turns them back into the original Chinese name.
		assertTrue(reply.contains(new String("周老师".getBytes("utf-8"), "iso-8859-1")));
		assertEquals("周老师", new JsonData().getUser(reply, "ziliao").getLoginName());
		// An empty request to a port where nothing answers gives null rather than an exception.
		assertNull(new GetWebData().getData(new HashMap<String, String>(), "http://server.example:9/app/login_login.do"));
	}
}
