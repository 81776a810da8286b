/*
 * Drives the account screens under Robolectric against the test server that start() fetches from
 * Kuai.server before each test. Tests open screens with open(), fill fields with type() and press
 * views with click(); next() builds whatever screen the last one started, so a flow moves from
 * screen to screen as the app would. Results are checked three ways: toasts, the "kuai" shared
 * preferences where the app keeps idToken and phone, and the server's own data through user().
 * Steps that wait on a request go through Kuai.until, while checks made before any request read
 * the latest toast at once.
 */
package com.evritec.kuai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evritec.kuai.ui.FindActivity;
import com.evritec.kuai.ui.FindNewPassword;
import com.evritec.kuai.ui.FindPassword;
import com.evritec.kuai.ui.InputLoginActivity;
import com.evritec.kuai.ui.ModifyName;
import com.evritec.kuai.ui.ModifyNewPhone;
import com.evritec.kuai.ui.ModifyPWD;
import com.evritec.kuai.ui.RegisterActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.KuaiServer;

/** Login, register, find password, More tab, my account, opinion, about */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private KuaiServer server;

	@Before
	public void start() throws Exception {
		server = Kuai.server();
	}

	/**
	 * setup() takes the screen through create, start and resume, so its views exist and its
	 * onCreate requests have been sent when this returns.
	 */
	static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** the screen the activity starts next, built */
	static Activity next(Activity from) throws Exception {
		// A lambda can't assign a local, so the one-slot array carries the intent found by the
		// poll out of it. getNextStartedActivity takes the intent off the queue, so each started
		// screen is built at most once.
		Intent[] started = new Intent[1];
		Kuai.until(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return Robolectric.buildActivity(StartTest.activityClass(started[0]), started[0]).setup().get();
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	static void toast(String text) throws Exception {
		// Waits until the newest toast has exactly this text; an older toast with the same text
		// would satisfy it too.
		Kuai.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static String kuai(String key) {
		// Missing keys read as "", which is how the tests spell "logged out" or "never stored".
		return RuntimeEnvironment.getApplication().getSharedPreferences("kuai", Context.MODE_PRIVATE).getString(key, "");
	}

	JSONObject user(String phone) throws Exception {
		// Reads the server's live user record, so server-side changes made by the app show up
		// here; returns null for an unknown phone.
		return KuaiServer.find(server.data.getJSONArray("users"), "phone", phone);
	}

	/** sends the code of this type to the phone and types it in */
	String code(Activity screen, int button, String phone, String type) throws Exception {
		click(screen, button);
		// The server files codes under phone and type, e.g. "13800000009/100" for registering; the
		// tests use 102 for a found password, 103 for the bound phone and 104 for a new phone.
		Kuai.until(() -> server.smsCodes.containsKey(phone + "/" + type));
		return server.smsCodes.get(phone + "/" + type);
	}

	void login(String phone, String pwd) throws Exception {
		InputLoginActivity login = open(InputLoginActivity.class);
		type(login, R.id.input_name_text, phone);
		type(login, R.id.input_pwd_text, pwd);
		click(login, R.id.login_button);
		// The login screen closing itself is the sign that the server accepted the phone and
		// password.
		Kuai.until(login::isFinishing);
	}

	@Test
	public void loginStoresANewTokenAndThePhone() throws Exception {
		login("13800000001", "123456");
		String secret = user("13800000001").getString("secret");
		// The seeded secret is "s1", so a different one proves that login issued a new token. The
		// stored idToken is the user id, a bar and that secret, e.g. "1|" plus the new secret for
		// user 1.
		assertNotEquals("s1", secret);
		assertEquals("1|" + secret, kuai("idToken"));
		assertEquals("13800000001", kuai("phone"));
	}

	@Test
	public void registerSendsTheCodeAndTheLocatedDistrict() throws Exception {
		RegisterActivity register = open(RegisterActivity.class);
		click(register, R.id.agreement);
		// The agreement link opens a WebView screen; its last loaded URL shows which page it asked
		// for.
		WebView page = (WebView) next(register).findViewById(R.id.agreement_webview);
		assertEquals("http://m.errand-service.example/agreement.php", shadowOf(page).getLastLoadedUrl());

		type(register, R.id.input_phone, "13800000009");
		String code = code(register, R.id.get_code, "13800000009", "100");
		// A code sure to differ from the real one: 111111 when the real code is 000000, otherwise
		// 000000.
		type(register, R.id.input_code, code.equals("000000") ? "111111" : "000000");
		type(register, R.id.set_pwd, "abc123");
		type(register, R.id.confirm_pwd, "abc123");
		click(register, R.id.beautiful);
		// The stub gives no location fix, so registering stops with a location error. Clearing the
		// property lets the default location through, which yields district 210202 below.
		System.setProperty("kuai.location", "stubs/none.properties");	// no fix
		click(register, R.id.register_button);
		toast("定位失败,请重试");
		System.clearProperty("kuai.location");
		click(register, R.id.register_button);
		// With the location found, the wrong code typed earlier now reaches the server and is
		// refused.
		toast("验证码错误");
		type(register, R.id.input_code, code);	// a second try is sent too
		click(register, R.id.register_button);
		Kuai.until(() -> kuai("phone").equals("13800000009"));
		JSONObject user = user("13800000009");
		assertEquals("210202", user.getString("qu"));
		assertEquals(user.getString("id") + "|" + user.getString("secret"), kuai("idToken"));
		// The "2" stored under gender in the "user" preferences follows from the click on
		// beautiful earlier in the form.
		assertEquals("2", register.getSharedPreferences("user", Context.MODE_PRIVATE).getString("gender", ""));
	}

	@Test
	public void foundPasswordLogsIn() throws Exception {
		FindPassword find = open(FindPassword.class);
		type(find, R.id.input_find_phone, "13800000001");
		// The find-password screen sends a type 102 code; the code is typed back before verify is
		// pressed.
		type(find, R.id.input_find_code, code(find, R.id.find_code, "13800000001", "102"));
		click(find, R.id.verify);
		Activity password = next(find);
		type(password, R.id.input_new_pwd, "654321");
		type(password, R.id.input_new_again, "654321");
		click(password, R.id.find_new_pwd);
		Kuai.until(password::isFinishing);
		// Logging in with the new password only finishes if the server stored it.
		login("13800000001", "654321");
	}

	@Test
	public void moreTabLoggedOutOpensLoginAboutAndOpinion() throws Exception {
		FindActivity more = open(FindActivity.class);
		// A volume key is not consumed by this screen, so onKeyDown returns false and the system
		// keeps handling it.
		assertFalse(more.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		click(more, R.id.login_button);
		assertTrue(next(more) instanceof InputLoginActivity);
		ListView list = (ListView) more.findViewById(R.id.more_list);
		// Row 1 of the More list opens the about screen, whose version line is checked; row 2
		// opens the opinion form.
		list.performItemClick(null, 1, 1);
		assertEquals("当前版本:V1.0", ((TextView) next(more).findViewById(R.id.app_version)).getText().toString());

		list.performItemClick(null, 2, 2);
		Activity opinion = next(more);
		type(opinion, R.id.whereabouts, "希望夜里也能下单");
		type(opinion, R.id.you_phone, "13800000005");
		click(opinion, R.id.submit_button);
		toast("提交成功,感谢您宝贵的意见或建议");
		// The first feedback entry on the server holds what the form sent, detail and phone alike.
		JSONObject feedback = server.data.getJSONArray("feedback").getJSONObject(0);
		assertEquals("希望夜里也能下单", feedback.getString("detail"));
		assertEquals("13800000005", feedback.getString("phone"));
	}

	@Test
	public void moreTabLoggedInShowsTheMemberAndTheRankRules() throws Exception {
		Kuai.login();
		FindActivity more = open(FindActivity.class);
		TextView name = (TextView) more.findViewById(R.id.user_nick_name);
		// The member's name arrives by request after the screen opens, hence the wait before the
		// rank fields are read.
		Kuai.until(() -> name.getText().toString().equals("小明"));
		assertEquals("LV.2", ((TextView) more.findViewById(R.id.current_rank)).getText().toString());
		assertEquals("VIP1", ((TextView) more.findViewById(R.id.VIP_rank)).getText().toString());
		// Experience 40 of 100 shows as progress 40, and the dialog below words it as "经验:40/100".
		assertEquals(40, ((ProgressBar) more.findViewById(R.id.rank_progress)).getProgress());

		click(more, R.id.rank_progress_btn);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("经验:40/100", shadowOf(dialog).getMessage().toString());
		// The dialog's positive button opens the points-rules screen, which loads its fixed URL.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		WebView page = (WebView) next(more).findViewById(R.id.rule_webview);
		assertEquals("http://m.errand-service.example/integral_rule.php", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void myAccountChangesNamePasswordPhoneAndLogsOut() throws Exception {
		Kuai.login();
		FindActivity more = open(FindActivity.class);
		Kuai.until(() -> ((TextView) more.findViewById(R.id.user_nick_name)).getText().toString().equals("小明"));
		click(more, R.id.goto_user_info);
		Activity account = next(more);
		TextView nick = (TextView) account.findViewById(R.id.nick_name_text);
		// The account screen shows the current nickname as the hint of nick_name_text, not as its
		// text.
		assertEquals("小明", nick.getHint().toString());
		assertEquals("13800000001", ((TextView) account.findViewById(R.id.bound_phone)).getText().toString());

		click(account, R.id.my_account1);
		Activity name = next(account);
		type(name, R.id.name_edit, "小红");
		click(name, R.id.name_modify);
		Kuai.until(name::isFinishing);
		// The name screen was built apart from the account screen, so its result is handed back by
		// hand for the account screen to update its hint.
		shadowOf(account).receiveResult(new Intent(account, ModifyName.class), 0, shadowOf(name).getResultIntent());
		assertEquals("小红", nick.getHint().toString());
		assertEquals("小红", user("13800000001").getString("username"));

		click(account, R.id.my_account2);
		Activity pwd = next(account);
		type(pwd, R.id.oldPWD, "123456");
		type(pwd, R.id.newPWD, "654321");
		type(pwd, R.id.againPWD, "654321");
		click(pwd, R.id.password_modify);
		Kuai.until(pwd::isFinishing);
		assertEquals("654321", user("13800000001").getString("password"));

		click(account, R.id.my_account3);
		Activity phone = next(account);
		// The bound phone first proves itself with a type 103 code, then the next screen takes the
		// new number.
		type(phone, R.id.input_code, code(phone, R.id.modify_get_code, "13800000001", "103"));
		click(phone, R.id.phone_modify);
		Activity first = next(phone);
		type(first, R.id.input_new_phone, "13800000002");
		String sent = code(first, R.id.modify_new_code, "13800000002", "104");
		Activity newPhone = open(ModifyNewPhone.class);	// reopened: the code is confirmed without sending again
		type(newPhone, R.id.input_new_phone, "13800000002");
		type(newPhone, R.id.input_new_code, sent);
		click(newPhone, R.id.phone_new_modify);
		Kuai.until(newPhone::isFinishing);
		// The user with id 1 is now found under the new number, and the app's stored phone follows
		// it.
		assertEquals("1", user("13800000002").getString("id"));
		assertEquals("13800000002", kuai("phone"));

		click(account, R.id.exit_login);
		// Logging out asks in a popup; pressing its sure button closes the account screen and
		// empties idToken.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.sure_button).performClick();
		assertTrue(account.isFinishing());
		assertEquals("", kuai("idToken"));
	}

	@Test
	public void emptyFieldsMismatchedPasswordsAndUncheckedAgreementAreRefused() throws Exception {
		// Empty and mismatched fields are refused before any request is sent, so the latest toast
		// is read at once without waiting.
		click(open(InputLoginActivity.class), R.id.login_button);
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());

		RegisterActivity register = open(RegisterActivity.class);
		type(register, R.id.input_phone, "13800000009");
		click(register, R.id.register_button);
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		type(register, R.id.input_code, "1234");
		type(register, R.id.set_pwd, "abc123");
		type(register, R.id.confirm_pwd, "abc124");
		click(register, R.id.register_button);
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
		type(register, R.id.confirm_pwd, "abc123");
		// This click leaves the agreement unaccepted, so the form stops at the agreement toast.
		click(register, R.id.agree);
		click(register, R.id.register_button);
		assertEquals("请同意365用户协议", ShadowToast.getTextOfLatestToast());

		ModifyPWD pwd = open(ModifyPWD.class);
		type(pwd, R.id.oldPWD, "123456");
		type(pwd, R.id.newPWD, "654321");
		type(pwd, R.id.againPWD, "654320");
		click(pwd, R.id.password_modify);
		assertEquals("两次输入密码不相同", ShadowToast.getTextOfLatestToast());
		// None of the refused forms reached the server: the phone used for registering has no
		// user.
		assertNull(user("13800000009"));
	}

	@Test
	public void wrongPasswordAndWrongCodeShowTheServersError() throws Exception {
		InputLoginActivity login = open(InputLoginActivity.class);
		type(login, R.id.input_name_text, "13800000001");
		type(login, R.id.input_pwd_text, "111111");
		click(login, R.id.login_button);
		toast("密码错误");
		// A refused login stores no token.
		assertEquals("", kuai("idToken"));

		Kuai.login();
		ModifyPWD pwd = open(ModifyPWD.class);
		type(pwd, R.id.oldPWD, "111111");
		type(pwd, R.id.newPWD, "654321");
		type(pwd, R.id.againPWD, "654321");
		click(pwd, R.id.password_modify);
		// The server checks the old password, so a wrong one leaves the stored password at 123456.
		toast("当前密码错误");
		assertEquals("123456", user("13800000001").getString("password"));

		FindPassword find = open(FindPassword.class);
		type(find, R.id.input_find_phone, "13800000001");
		String wrong = code(find, R.id.find_code, "13800000001", "102").equals("000000") ? "111111" : "000000";
		type(find, R.id.input_find_code, wrong);
		click(find, R.id.verify);
		toast("验证码错误");
		// A wrong code starts no next screen.
		assertNull(shadowOf(find).getNextStartedActivity());

		// the new password needs the phone's code checked first
		Activity password = Robolectric.buildActivity(FindNewPassword.class,
				new Intent().putExtra("phone", "13800000001")).setup().get();
		type(password, R.id.input_new_pwd, "654321");
		type(password, R.id.input_new_again, "654321");
		click(password, R.id.find_new_pwd);
		// Built straight from an intent, the screen skips the code check, and the server refuses
		// the new password.
		toast("请先验证手机号");
		assertEquals("123456", user("13800000001").getString("password"));
	}

	@Test
	public void aFailedRequestSaysSo() throws Exception {
		KuaiServer.stop();	// no server: the next test's start() starts it again
		InputLoginActivity login = open(InputLoginActivity.class);
		type(login, R.id.input_name_text, "13800000001");
		type(login, R.id.input_pwd_text, "123456");
		click(login, R.id.login_button);
		toast("网络加载失败");
		// With no server the request fails, the app shows the network failure toast and stores no
		// token.
		assertEquals("", kuai("idToken"));
	}

	@Test
	public void anOlderTokenIsLoggedInElsewhere() throws Exception {
		login("13800000001", "123456"); // another device
		Kuai.login(); // this one still holds the older token
		FindActivity more = open(FindActivity.class);
		// Opening More with the older token makes the app show this toast, show the login button
		// again and empty idToken.
		toast("您的账号在其他设备登录,请重新登陆");
		assertTrue(more.findViewById(R.id.login_button).isShown());
		assertEquals("", kuai("idToken"));
	}
}
