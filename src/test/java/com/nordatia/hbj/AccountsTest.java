/*
 * Drives the account screens end to end under Robolectric against StubServer, seeding and reading
 * its users, codes and clicks maps to check what the app sent. Each test builds activities, types
 * into fields and clicks buttons. Where a server reply is needed, it waits with waitFor until a
 * condition holds. It then checks the server map and the account JSON stored in the config
 * preferences. The first group walks the successful flows; the second covers the User JSON round
 * trip and the refusals.
 */
package com.nordatia.hbj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.nordatia.compoment.parallaxview.PullToZoomListView;
import com.nordatia.compoment.zxing.ScanActivity;
import com.nordatia.hbj.model.User;
import com.nordatia.hbj.view.circleview.CircularImage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

/** Login, QQ login, register, identity, password, account, my page. */
public class AccountsTest extends AppTest {

	/**
	 * Application context for building intents, reading strings and opening the preferences.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@After
	public void clearQQ() {
		// Cleared after each test, so QQ properties set by one test do not carry into the next.
		System.clearProperty("qq.openid");
		System.clearProperty("qq.nickname");
	}

	// ---- what the user does

	@Test
	public void loginStoresTheAccount() throws Exception {
		// seed gives the account the password abc123, which the login below types.
		seed("13900000011", "王五", "");
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.et_login_name, "13900000011");
		type(a, R.id.et_login_password, "abc123");
		a.findViewById(R.id.btn_login).performClick();
		// Login finishing the screen marks that the reply arrived; the stored account is checked
		// after it.
		waitFor("login", a::isFinishing);
		assertEquals("13900000011", account().getLoginName());
		assertEquals("王五", account().getName());
	}

	@Test
	public void qqLoginTakesTheServerUserElseTheQQProfile() throws Exception {
		seed("13900000012", "赵六", "QQBOUND12");
		System.setProperty("qq.openid", "QQBOUND12");
		// An openid already bound to a server user logs in as that user, so the stored loginname
		// is the seeded phone.
		assertEquals("13900000012", qqLogin().getLoginName());

		System.setProperty("qq.openid", "QQNEW12");
		System.setProperty("qq.nickname", "小明");
		// An openid no user has gives an account built from the QQ profile: the nickname as name,
		// an empty loginname and the openid as qq.
		User u = qqLogin();
		assertEquals("小明", u.getName());
		assertEquals("", u.getLoginName());
		assertEquals("QQNEW12", u.getQq());
	}

	@Test
	public void registerInThreeSteps() throws Exception {
		String tel = "13900000013";
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// toStep3 does steps 1 and 2 (phone, then SMS code). After them the phone is shown and the
		// code button is disabled.
		toStep3(a, tel);
		assertEquals(tel, text(a, R.id.tv_resister_tel));
		assertFalse(a.findViewById(R.id.tb_resister_yz).isEnabled());
		password(a, R.id.et_resister_pw1, R.id.et_resister_pw2, "abc123", "abc123", R.id.btn_step3);
		waitFor("register", a::isFinishing);
		// The password reached the server map, the new account was stored locally and RESULT_OK
		// went back to the caller.
		assertEquals("abc123", StubServer.users.get(tel).get("password"));
		assertEquals(tel, account().getLoginName());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void identityUpdatesOrCreatesTheUserThenOpensTheForm() throws Exception {
		// a user with an account, as FragmentTSTip sends it
		User u = seed("13900000014", "钱七", "");
		// Stores the account as logged in before the identity screen opens.
		prefs().edit().putString("account", u.toString()).commit();
		Intent i = new Intent(app, PersonIdentityActivity.class).putExtra("loginname", "13900000014");
		identify(i, "钱七", "120101199001011111", "q7@example.com");
		// The ID card is written both to the server user and to the stored account.
		assertEquals("120101199001011111", StubServer.users.get("13900000014").get("IDcards"));
		assertEquals("120101199001011111", account().getIdCard());

		// a QQ user completes the registration first, as FragmentTSTip starts it
		Intent r = new Intent(app, RegisterActivity.class).putExtra("isToComplete", true)
				.putExtra("name", "小明").putExtra("qq", "QQNEW14").putExtra("photoUrl", "");
		// These are the isToComplete extras (name, qq, photoUrl) that a QQ user without an account
		// is sent with.
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, r).setup().get();
		toStep3(reg, "13900000015");
		password(reg, R.id.et_resister_pw1, R.id.et_resister_pw2, "abc123", "abc123", R.id.btn_step3);
		// Completing registration starts the identity screen with isOther set. Once identity is
		// submitted, the server user holds the qq from the extras, the step-3 password and the ID
		// card, and the stored account has its tsUserId.
		Intent next = shadowOf(reg).getNextStartedActivity();
		assertTrue(next.getBooleanExtra("isOther", false));
		identify(next, "孙八", "120101199001012222", "s8@example.com");
		Map<String, String> created = StubServer.users.get("13900000015");
		assertEquals("QQNEW14", created.get("qq"));
		assertEquals("abc123", created.get("password"));
		assertEquals("120101199001012222", created.get("IDcards"));
		assertEquals(created.get("tsUserId"), account().getTsUserId());
	}

	@Test
	public void changePasswordWithAnSmsCode() throws Exception {
		User u = seed("13900000016", "周九", "");
		prefs().edit().putString("account", u.toString()).commit();
		Intent i = new Intent(app, UpdatePSDActivity.class).putExtra("tel", "13900000016");
		UpdatePSDActivity a = Robolectric.buildActivity(UpdatePSDActivity.class, i).setup().get();
		sendCode(a);
		// Types the code the server recorded for this phone.
		type(a, R.id.et_update_psd_yz, StubServer.codes.get("13900000016"));
		password(a, R.id.et_update_psd_pw1, R.id.et_update_psd_pw2, "new456", "new456", R.id.btn_update_psd);
		waitFor("password", a::isFinishing);
		assertEquals("new456", StubServer.users.get("13900000016").get("password"));
		// A password change leaves the stored account as an empty string, so the user has to log
		// in again.
		assertEquals("", prefs().getString("account", null));
	}

	@Test
	public void accountChangesNicknameAndLogsOutToTheMyPage() throws Exception {
		User u = seed("13900000017", "吴十", "");
		prefs().edit().putString("account", u.toString()).commit();
		MainActivity m = myPage();
		// Logged in: the header shows the name, and clicking the photo opens the account screen.
		assertEquals("吴十", header(m, TextView.class).getText().toString());
		header(m, CircularImage.class).performClick();
		Intent toAccount = shadowOf(m).getNextStartedActivity();
		ActivityController<AccountActivity> c = Robolectric.buildActivity(AccountActivity.class, toAccount).setup();
		AccountActivity a = c.get();
		assertEquals("吴十", text(a, R.id.tv_account_photo));

		a.findViewById(R.id.rv_account_psd).performClick();
		// The password row passes the phone as the tel extra.
		assertEquals("13900000017", shadowOf(a).getNextStartedActivity().getStringExtra("tel"));
		a.findViewById(R.id.rv_account_nickname).performClick();
		Intent toNick = shadowOf(a).getNextStartedActivity();
		UpdateNickNameActivity n = Robolectric.buildActivity(UpdateNickNameActivity.class, toNick).setup().get();
		assertEquals("吴十", text(n, R.id.et_update_nickname));
		type(n, R.id.et_update_nickname, "老吴");
		n.findViewById(R.id.btn_update_nickname).performClick();
		waitFor("nickname", n::isFinishing);
		assertEquals("老吴", StubServer.users.get("13900000017").get("name"));
		// After a pause and resume, the account screen shows the new nickname.
		c.pause().resume();
		assertEquals("老吴", text(a, R.id.tv_account_photo));

		a.findViewById(R.id.btn_loginout).performClick();
		assertTrue(a.isFinishing());
		assertEquals("", prefs().getString("account", null));
		// The account screen's result is delivered to the My page with the intent that started it;
		// the header then shows the log-in prompt.
		shadowOf(m).receiveResult(toAccount, shadowOf(a).getResultCode(), null);
		assertEquals(app.getString(R.string.my_click_login), header(m, TextView.class).getText().toString());

		// a login, then a logout, made while another tab is shown: the header follows when shown
		showTab(m, R.id.rbOne);
		// Logs in while the first tab is shown; the header must catch up when rbFour is shown
		// again.
		prefs().edit().putString("account", u.toString()).commit();
		showTab(m, R.id.rbFour);
		assertEquals("吴十", header(m, TextView.class).getText().toString());
		showTab(m, R.id.rbOne);
		prefs().edit().putString("account", "").commit();
		showTab(m, R.id.rbFour);
		assertEquals(app.getString(R.string.my_click_login), header(m, TextView.class).getText().toString());
	}

	/**
	 * Clicks a tab button, then calls idle() so the checks that follow see the switched tab.
	 */
	private static void showTab(MainActivity m, int tab) {
		m.findViewById(tab).performClick();
		idle();
	}

	@Test
	public void myPageGridOpensEachServiceAndReportsIt() throws Exception {
		// Logged out: the account is an empty string.
		prefs().edit().putString("account", "").commit();
		MainActivity m = myPage();
		assertEquals(app.getString(R.string.my_click_login), header(m, TextView.class).getText().toString());
		header(m, CircularImage.class).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());

		// Listed in the order of the myservice labels: grid cell i must open screens[i].
		Class<?>[] screens = { XZSPSearchActivity.class, HBCActivity.class, FSActivity.class,
				YearKQZLActivity.class, BSZNlistActivity.class, HBCSActivity.class, ScanActivity.class,
				SettingActivity.class };
		final String[] labels = app.getResources().getStringArray(R.array.myservice);
		GridView gv = (GridView) m.findViewById(R.id.gv_my);
		assertEquals(8, gv.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			final String label = labels[i];
			// The count is read before each click, so the check holds whatever earlier tests
			// reported for the same label.
			final int before = clicks(label);
			gv.getAdapter().getView(i, null, gv).performClick();
			assertEquals(screens[i].getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
			// The count changes only once the server receives the report, so the test waits for
			// it.
			waitFor("click " + label, () -> clicks(label) == before + 1);
		}
	}

	// ---- rules

	@Test
	public void userRoundTripsThroughTheStoredAccount() throws Exception {
		// Server JSON with every field. setInfo maps it to a User, toString gives the stored form
		// and getUserByJson reads it back; imgid returns as the photo URL and IDcards as the ID
		// card.
		JSONObject server = new JSONObject().put("name", "张三").put("username", "张三丰")
				.put("loginname", "13800000001").put("imgid", "http://img/1.png").put("qq", "Q1")
				.put("email", "z@example.com").put("IDcards", "120101199001011234")
				.put("tsUserId", "1001").put("tel", "13800000009");
		User u = new User();
		u.setInfo(server);
		User back = User.getUserByJson(new JSONObject(u.toString()));
		assertEquals(u.toString(), back.toString());
		assertEquals("http://img/1.png", back.getPhotoUrl());
		assertEquals("120101199001011234", back.getIdCard());
		assertEquals("1001", back.getTsUserId());
		assertEquals("13800000009", back.getTel());
		// a QQ login fills only some fields: the rest come back empty, not missing
		User q = new User();
		q.setName("小明");
		q.setLoginName("");
		q.setQq("Q2");
		User qb = User.getUserByJson(new JSONObject(q.toString()));
		assertEquals("Q2", qb.getQq());
		assertEquals("", qb.getIdCard());
		assertEquals("", qb.getTsUserId());
	}

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() throws Exception {
		seed("13900000018", "郑一", "");
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The checks run in order: empty name first, then empty password. Each refusal is a toast.
		assertRefused(a, R.id.btn_login, R.string.login_no_name);
		type(a, R.id.et_login_name, "13900000018");
		assertRefused(a, R.id.btn_login, R.string.login_no_password);
		type(a, R.id.et_login_password, "abc124");
		a.findViewById(R.id.btn_login).performClick();
		// The server refuses a wrong password, shown as the login_fail toast, and no account is
		// stored.
		waitFor("refusal", () -> app.getString(R.string.login_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		assertEquals("", prefs().getString("account", ""));
	}

	@Test
	public void registerRefusals() throws Exception {
		String tel = "13900000019";
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		assertRefused(a, R.id.btn_step1, R.string.register_no_tel);
		type(a, R.id.et_resister_tel, tel);
		a.findViewById(R.id.btn_step1).performClick();
		waitFor("code", () -> a.findViewById(R.id.ll_step2).getVisibility() == View.VISIBLE);
		assertRefused(a, R.id.btn_step2, R.string.register_no_yzm);
		// A code with an extra digit is refused, and step 3 stays hidden.
		type(a, R.id.et_resister_yz, StubServer.codes.get(tel) + "0");
		assertRefused(a, R.id.btn_step2, R.string.register_yzm_error);
		assertEquals(View.GONE, a.findViewById(R.id.ll_step3).getVisibility());
		type(a, R.id.et_resister_yz, StubServer.codes.get(tel));
		a.findViewById(R.id.btn_step2).performClick();
		assertRefused(a, R.id.btn_step3, R.string.register_no_password);
		password(a, R.id.et_resister_pw1, R.id.et_resister_pw2, "abc123", "abc124", 0);
		assertRefused(a, R.id.btn_step3, R.string.register_password_no_equal);
		// Letters only, digits only and fewer than six characters are each refused as unsafe.
		for (String weak : new String[] { "abcdef", "123456", "ab12" }) {
			password(a, R.id.et_resister_pw1, R.id.et_resister_pw2, weak, weak, 0);
			assertRefused(a, R.id.btn_step3, R.string.register_psd_no_safe);
		}
		// None of these refusals reached the server.
		assertFalse(StubServer.users.containsKey(tel));
		// the phone got registered meanwhile: the server refuses a second account
		seed(tel, "冯二", "");
		// The phone was seeded with abc123, so registering with xyz789 is refused and the seeded
		// password stays.
		password(a, R.id.et_resister_pw1, R.id.et_resister_pw2, "xyz789", "xyz789", R.id.btn_step3);
		waitFor("refusal", () -> app.getString(R.string.register_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		assertEquals("abc123", StubServer.users.get(tel).get("password"));
	}

	@Test
	public void passwordChangeRefusals() throws Exception {
		seed("13900000020", "陈三", "");
		// forgot password: no phone given, the phone field is shown
		UpdatePSDActivity a = Robolectric.buildActivity(UpdatePSDActivity.class).setup().get();
		// With no tel extra, the phone field is shown and must be filled.
		assertTrue(a.findViewById(R.id.et_update_tel).isShown());
		assertRefused(a, R.id.btn_update_psd, R.string.register_no_tel);
		assertRefused(a, R.id.tb_update_psd_yz, R.string.register_no_tel);
		type(a, R.id.et_update_tel, "13900000020");
		password(a, R.id.et_update_psd_pw1, R.id.et_update_psd_pw2, "new456", "new456", 0);
		// Before any code is sent, a filled form is refused as a wrong code.
		assertRefused(a, R.id.btn_update_psd, R.string.register_yzm_error);
		sendCode(a);
		String code = StubServer.codes.get("13900000020");
		type(a, R.id.et_update_psd_yz, code + "0");
		assertRefused(a, R.id.btn_update_psd, R.string.register_yzm_error);
		type(a, R.id.et_update_psd_yz, code);
		password(a, R.id.et_update_psd_pw1, R.id.et_update_psd_pw2, "", "", 0);
		assertRefused(a, R.id.btn_update_psd, R.string.register_no_password);
		password(a, R.id.et_update_psd_pw1, R.id.et_update_psd_pw2, "new456", "new457", 0);
		assertRefused(a, R.id.btn_update_psd, R.string.register_password_no_equal);
		// newpsd has no digit, so it is refused as unsafe.
		password(a, R.id.et_update_psd_pw1, R.id.et_update_psd_pw2, "newpsd", "newpsd", 0);
		assertRefused(a, R.id.btn_update_psd, R.string.register_psd_no_safe);
		assertEquals("abc123", StubServer.users.get("13900000020").get("password"));
		// the code holds only for the phone it was sent to
		seed("13900000021", "卫四", "");
		// The code sent to the phone ending 20 fails once the phone is switched to the one ending
		// 21.
		type(a, R.id.et_update_tel, "13900000021");
		password(a, R.id.et_update_psd_pw1, R.id.et_update_psd_pw2, "new456", "new456", 0);
		assertRefused(a, R.id.btn_update_psd, R.string.register_yzm_error);
		assertEquals("abc123", StubServer.users.get("13900000021").get("password"));

		// a phone with no account: the server refuses, and the stored account stays
		String stored = seed("13900000022", "蒋五", "").toString();
		// A logged-in account is stored first, so the test can show that a failed change leaves it
		// in place.
		prefs().edit().putString("account", stored).commit();
		UpdatePSDActivity b = Robolectric.buildActivity(UpdatePSDActivity.class).setup().get();
		// This phone was never seeded, so the server has no user for it. A code is still sent, and
		// the refusal comes at the password update.
		type(b, R.id.et_update_tel, "13900000029");
		sendCode(b);
		type(b, R.id.et_update_psd_yz, StubServer.codes.get("13900000029"));
		password(b, R.id.et_update_psd_pw1, R.id.et_update_psd_pw2, "new456", "new456", R.id.btn_update_psd);
		waitFor("refusal", () -> app.getString(R.string.account_update_psd_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(b.isFinishing());
		assertEquals(stored, prefs().getString("account", null));
	}

	// ---- helpers

	private SharedPreferences prefs() {
		// The same preferences file and keys (account, first_page_num) that the app reads.
		return app.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	private User account() throws Exception {
		// Parses the stored account JSON; when no account is stored, the parse throws.
		return User.getUserByJson(new JSONObject(prefs().getString("account", "")));
	}

	/** A server user with password abc123; returns it as the app stores it after login. */
	private static User seed(String loginname, String name, String qq) throws Exception {
		// Writes the same fields to the server map and to the JSON given to setInfo, so the
		// returned User matches what the server holds. tsUserId is "2" plus the phone's last four
		// digits: 13900000011 gives 20011.
		Map<String, String> u = new HashMap<String, String>();
		String[] kv = { "name", name, "username", "", "loginname", loginname, "imgid", "", "qq", qq,
				"email", "", "IDcards", "", "tsUserId", "2" + loginname.substring(7), "tel", loginname,
				"password", "abc123" };
		JSONObject json = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			u.put(kv[i], kv[i + 1]);
			json.put(kv[i], kv[i + 1]);
		}
		StubServer.users.put(loginname, u);
		User user = new User();
		user.setInfo(json);
		return user;
	}

	private static int clicks(String label) {
		Integer n = StubServer.clicks.get(label);
		// 0 for a label never reported.
		return n == null ? 0 : n;
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Fills both password fields, then clicks the button (0: none). */
	private static void password(Activity a, int pw1, int pw2, String p1, String p2, int button) {
		type(a, pw1, p1);
		type(a, pw2, p2);
		// With button 0 the fields are only filled, for refusals that assertRefused then checks.
		if (button != 0)
			a.findViewById(button).performClick();
	}

	private void assertRefused(Activity a, int button, int message) {
		// Resetting first means the asserted toast comes from this click. There is no waitFor: the
		// refusal must appear without a server reply.
		ShadowToast.reset();
		a.findViewById(button).performClick();
		idle();
		assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
	}

	private User qqLogin() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Uses the QQ button on a fresh login screen; the result is whatever account is stored
		// once the screen finishes.
		a.findViewById(R.id.btn_qq_login).performClick();
		waitFor("qq login", a::isFinishing);
		return account();
	}

	private static void toStep3(final RegisterActivity a, String tel) throws Exception {
		type(a, R.id.et_resister_tel, tel);
		a.findViewById(R.id.btn_step1).performClick();
		// Step 2 appears only after the code request is answered, so the test waits for it.
		waitFor("code", () -> a.findViewById(R.id.ll_step2).getVisibility() == View.VISIBLE);
		type(a, R.id.et_resister_yz, StubServer.codes.get(tel));
		a.findViewById(R.id.btn_step2).performClick();
		// The right code shows step 3 at once, with no server wait.
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_step3).getVisibility());
	}

	private static void sendCode(final UpdatePSDActivity a) throws Exception {
		a.findViewById(R.id.tb_update_psd_yz).performClick();
		// The code button disables once the request goes through; after that StubServer.codes has
		// the code for the phone.
		waitFor("code", () -> !a.findViewById(R.id.tb_update_psd_yz).isEnabled());
	}

	private void identify(Intent i, String name, String idCard, String email) throws Exception {
		PersonIdentityActivity p = Robolectric.buildActivity(PersonIdentityActivity.class, i).setup().get();
		type(p, R.id.et_person_name, name);
		type(p, R.id.et_person_sfz, idCard);
		type(p, R.id.et_person_email, email);
		p.findViewById(R.id.pb_person_do).performClick();
		waitFor("identity", p::isFinishing);
		// Once identity is submitted, the next screen started is TSActivity.
		assertEquals(TSActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
	}

	/** The main screen opened on the My tab, as Settings can choose. */
	private MainActivity myPage() {
		// Page index 3 makes MainActivity open on the My tab.
		prefs().edit().putInt("first_page_num", 3).commit();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The first view of that type on the My page's header (photo, name). */
	private static <T extends View> T header(MainActivity m, Class<T> type) {
		// The header's children are searched by type under the parent of the list's header view.
		FragmentMy f = (FragmentMy) m.getSupportFragmentManager().findFragmentById(R.id.fragement_my);
		ViewGroup h = (ViewGroup) ((PullToZoomListView) f.getView().findViewById(R.id.listview))
				.getHeaderView().getParent();
		for (int i = 0; i < h.getChildCount(); i++)
			if (type.isInstance(h.getChildAt(i)))
				return type.cast(h.getChildAt(i));
		// null when no child of that type exists.
		return null;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
