/*
 * Drives the account screens end to end under Robolectric: each test starts from
 * AppHost.freshProcess(), launches the app, waits for a screen, fills and clicks its views through
 * the AppHost helpers, then checks the latest toast, the top activity, GlobalConfigure statics and
 * the rows the app stored through ManLoginMessage, ManUsers and ManInfoDevice. The network is
 * faked by setting the shadow ConnectivityManager and, for a change during a test, by sending
 * CONNECTIVITY_ACTION. The stub platform in mobclientsdk.Platform is read back (lastSms, account)
 * and changed (setOnline) to check or provoke effects on the platform side. Every wait takes a
 * condition and WAIT as its limit, so replies that arrive later can come in before the assertions
 * run.
 */
package com.smarthome.ipcsheep;

import static com.smarthome.ipcsheep.AppHost.click;
import static com.smarthome.ipcsheep.AppHost.clickDialog;
import static com.smarthome.ipcsheep.AppHost.setText;
import static com.smarthome.ipcsheep.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;

import com.melsatra.MobileClientLib.IMobUser;
import com.melsatra.MobileClientLib.InfoPush;
import com.smarthome.ipcsheep.app.GlobalConfigure;
import com.smarthome.ipcsheep.db.ManInfoDevice;
import com.smarthome.ipcsheep.db.ManLoginMessage;
import com.smarthome.ipcsheep.db.ManUsers;
import com.smarthome.ipcsheep.db.SqliteDBHelper;
import com.smarthome.ipcsheep.entity.InfoDevice;
import com.smarthome.ipcsheep.entity.LoginMessage;
import com.smarthome.ipcsheep.entity.Users;
import com.smarthome.ipcsheep.main.AbnormalLandingDialogActivity;
import com.smarthome.ipcsheep.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import mobclientsdk.Platform;

/**
 * The account jobs (J02 auto-login, J03 login, J05 register, J06 lost password, J07 log out,
 * J08 signed in elsewhere, J09 network watch), run from the launcher against the platform of
 * stubs/world.json: account 13800000001 / 123456 owns cameras 2001 and 2002.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	private static final String USER = "13800000001";
	private static final String PASSWORD = "123456";
	/**
	 * Limit handed to every waitFor and waitForScreen call in this class.
	 */
	private static final long WAIT = 10000;

	private Context app;

	@Before
	public void freshProcess() {
		AppHost.freshProcess();
		app = RuntimeEnvironment.getApplication();
		// isnet is a static flag, so it is reset after each fresh start; a value left by an
		// earlier test cannot leak in, and the J09 tests can watch it change.
		GlobalConfigure.isnet = false;
	}

	// ---- J02 auto-login ----

	@Test
	public void savedLoginLogsInAtStart() {
		// User id 1001 is the one loginStoresLoginAndUserAndOpensMain expects the platform to
		// return for this account, so the saved rows look like a real earlier login.
		saveLogin(USER, PASSWORD, 1001);
		AppHost host = AppHost.launch();
		MainActivity main = host.waitForScreen(MainActivity.class, WAIT);

		ListView cameras = main.findViewById(R.id.fragment_device_lv_ipclist);
		// The adapter is set later, hence the null check inside the wait; two rows match the
		// account's cameras 2001 and 2002.
		assertTrue(host.waitFor(() -> cameras.getAdapter() != null && cameras.getAdapter().getCount() == 2, WAIT));
		assertNotNull(GlobalConfigure.mUser);
		assertEquals(USER, GlobalConfigure.reg_User);
		assertTrue(deviceIds().contains(2001) && deviceIds().contains(2002));
	}

	@Test
	public void savedLoginWithoutNetworkOpensMainWithSavedUser() {
		saveLogin(USER, PASSWORD, 1001);
		// The network goes down after the login is saved but before launch, so the auto-login
		// already finds no network at start.
		setNetwork(false);
		AppHost host = AppHost.launch();
		MainActivity main = host.waitForScreen(MainActivity.class, WAIT);

		assertEquals(app.getString(R.string.login_no_network), ShadowToast.getTextOfLatestToast());
		clickMyselfTab(host, main);
		// The main screen still opens and shows the saved account, but without a platform session
		// (mUser null) and with no device rows.
		assertEquals(USER, text(main, R.id.fragment_myself_tv_username));
		assertNull(GlobalConfigure.mUser);
		assertTrue(deviceIds().isEmpty());
	}

	@Test
	public void savedLoginRefusedByPlatformGoesToLogin() {
		// This stored password differs from the platform's, so the auto-login is refused.
		saveLogin(USER, "old-password", 1001);
		AppHost host = AppHost.launch();
		host.waitForScreen(LoginActivity.class, WAIT);

		assertNull(GlobalConfigure.mUser);
		assertTrue(deviceIds().isEmpty());
	}

	// ---- J03 login ----

	@Test
	public void loginWithoutNetworkIsRefused() {
		AppHost host = AppHost.launch();
		LoginActivity login = host.waitForScreen(LoginActivity.class, WAIT);
		// The network is cut only after the login screen is up, so the refusal comes from the
		// login button's own check, not from start-up.
		setNetwork(false);
		login(host, login, USER, PASSWORD);

		assertEquals(app.getString(R.string.login_no_network), ShadowToast.getTextOfLatestToast());
		assertTrue(host.top() instanceof LoginActivity);
		// Row 1 of the login table exists but holds no user, which shows the attempt saved
		// nothing.
		assertNull(new ManLoginMessage(app).queryInfo(1).getUser());
	}

	@Test
	public void loginChecksEmptyUserThenEmptyPassword() {
		AppHost host = AppHost.launch();
		LoginActivity login = host.waitForScreen(LoginActivity.class, WAIT);

		// The empty user is checked first; the second call fills the user, so only the empty
		// password is left to report.
		login(host, login, "", PASSWORD);
		assertEquals(app.getString(R.string.Login_filluser), ShadowToast.getTextOfLatestToast());
		login(host, login, USER, "");
		assertEquals(app.getString(R.string.Login_fillpasswordr), ShadowToast.getTextOfLatestToast());
		assertTrue(host.top() instanceof LoginActivity);
		assertNull(new ManLoginMessage(app).queryInfo(1).getUser());
	}

	@Test
	public void loginWithWrongPasswordShowsWrongUser() {
		AppHost host = AppHost.launch();
		LoginActivity login = host.waitForScreen(LoginActivity.class, WAIT);
		login(host, login, USER, "654321");

		String wrong = app.getString(R.string.Login_wronguser);
		// The refusal comes back from the platform later, so the toast is waited for instead of
		// read at once.
		assertTrue(host.waitFor(() -> wrong.equals(ShadowToast.getTextOfLatestToast()), WAIT));
		assertTrue(host.top() instanceof LoginActivity);
		assertNull(new ManLoginMessage(app).queryInfo(1).getUser());
	}

	@Test
	public void loginStoresLoginAndUserAndOpensMain() {
		AppHost host = AppHost.launch();
		LoginActivity login = host.waitForScreen(LoginActivity.class, WAIT);
		login(host, login, USER, PASSWORD);
		host.waitForScreen(MainActivity.class, WAIT);

		LoginMessage saved = new ManLoginMessage(app).queryInfo(1);
		assertEquals(USER, saved.getUser());
		assertEquals(PASSWORD, saved.getPassWord());
		assertEquals(1001, saved.getUserID());
		// A new user row takes the account as its name too.
		Users user = new ManUsers(app).queryOneUserinfo(USER);
		assertEquals(USER, user.getUserAccount());
		assertEquals(USER, user.getUserName());
		assertTrue(deviceIds().contains(2001));
	}

	// ---- J05 register ----

	@Test
	public void registerGetCodeSendsSmsAndStartsCountdown() {
		AppHost host = AppHost.launch();
		RegisterActivity reg = openRegister(host);
		// A phone with no account on the stub platform, so a code can be sent to it.
		setText(reg, R.id.activity_register_et_username, "13900000009");
		click(host, reg, R.id.activity_register_tv_getcode);

		assertTrue(host.waitFor(() -> Platform.lastSms("13900000009") != null, WAIT));
		String second = app.getString(R.string.lostpassword_second);
		// While the countdown runs the button text ends with the seconds string and the button
		// cannot be clicked.
		assertTrue(host.waitFor(() -> text(reg, R.id.activity_register_tv_getcode).endsWith(second), WAIT));
		assertFalse(reg.findViewById(R.id.activity_register_tv_getcode).isClickable());
	}

	@Test
	public void registerGetCodeWithoutPhoneAsksForIt() {
		AppHost host = AppHost.launch();
		RegisterActivity reg = openRegister(host);
		// With the phone left empty the check is made locally: the toast is there at once and the
		// button stays clickable.
		click(host, reg, R.id.activity_register_tv_getcode);

		assertEquals(app.getString(R.string.lostpassword_phone_number), ShadowToast.getTextOfLatestToast());
		assertTrue(reg.findViewById(R.id.activity_register_tv_getcode).isClickable());
	}

	@Test
	public void registerGetCodeForRegisteredPhoneSaysExisting() {
		AppHost host = AppHost.launch();
		RegisterActivity reg = openRegister(host);
		setText(reg, R.id.activity_register_et_username, USER);
		click(host, reg, R.id.activity_register_tv_getcode);

		String existing = app.getString(R.string.register_phone_existing);
		assertTrue(host.waitFor(() -> existing.equals(ShadowToast.getTextOfLatestToast()), WAIT));
		// No code is sent to an account that already exists.
		assertNull(Platform.lastSms(USER));
	}

	@Test
	public void registerChecksItsSevenFields() {
		AppHost host = AppHost.launch();
		RegisterActivity reg = openRegister(host);
		String phone = "13900000009";
		setText(reg, R.id.activity_register_et_username, phone);
		click(host, reg, R.id.activity_register_tv_getcode);
		assertTrue(host.waitFor(() -> Platform.lastSms(phone) != null, WAIT));
		// The one code the platform sent is reused; each call below changes one field of an
		// otherwise valid set, and the fields are checked in this order.
		String code = Platform.lastSms(phone);

		assertRegisterRefused(host, reg, "", code, "abc123", "abc123", R.string.lostpassword_phone_number);
		assertRegisterRefused(host, reg, phone, "", "abc123", "abc123", R.string.lostpassword_verification);
		assertRegisterRefused(host, reg, phone, code, "", "abc123", R.string.lostpassword_password);
		assertRegisterRefused(host, reg, phone, code, "abc123", "", R.string.lostpassword_repassword);
		assertRegisterRefused(host, reg, phone, code, "abc123", "abc124", R.string.lostpassword_password_different);
		assertRegisterRefused(host, reg, phone, wrong(code), "abc123", "abc123", R.string.lostpassword_verification_error);
		// A different phone from the one that received the code is refused even with the right
		// code.
		assertRegisterRefused(host, reg, "13900000007", code, "abc123", "abc123", R.string.lostpassword_phone_error);
		// None of the refused attempts created the account.
		assertNull(Platform.account(phone));
	}

	@Test
	public void registerThenLoginWithTheNewPassword() {
		AppHost host = AppHost.launch();
		RegisterActivity reg = openRegister(host);
		String phone = "13900000009";
		setText(reg, R.id.activity_register_et_username, phone);
		click(host, reg, R.id.activity_register_tv_getcode);
		assertTrue(host.waitFor(() -> Platform.lastSms(phone) != null, WAIT));
		fillRegister(reg, phone, Platform.lastSms(phone), "abc123", "abc123");
		click(host, reg, R.id.activity_register_btn_register);

		LoginActivity login = host.waitForScreen(LoginActivity.class, WAIT);
		// The success toast of a new account reuses the lost-password string.
		assertEquals(app.getString(R.string.lostpassword_setpassword_success), ShadowToast.getTextOfLatestToast());
		login(host, login, phone, "abc123");
		host.waitForScreen(MainActivity.class, WAIT);
		assertEquals(phone, new ManLoginMessage(app).queryInfo(1).getUser());
		assertEquals(phone, new ManUsers(app).queryOneUserinfo(phone).getUserAccount());
	}

	// ---- J06 lost password ----

	@Test
	public void lostPasswordForUnknownPhoneSaysNotRegistered() {
		AppHost host = AppHost.launch();
		LostPasswordActivity lost = openLostPassword(host);
		setText(lost, R.id.activity_lostpassword_et_username, "13900000008");
		click(host, lost, R.id.activity_lostpassword_tv_getcode);

		String unknown = app.getString(R.string.lostpassword_phone_no_existing);
		assertTrue(host.waitFor(() -> unknown.equals(ShadowToast.getTextOfLatestToast()), WAIT));
		assertNull(Platform.lastSms("13900000008"));
	}

	@Test
	public void lostPasswordResetThenLoginWithTheNewPassword() {
		AppHost host = AppHost.launch();
		LostPasswordActivity lost = openLostPassword(host);
		// The phone must belong to an account, since an unknown phone gets no code, as the test
		// above shows.
		String phone = "13800000002";
		setText(lost, R.id.activity_lostpassword_et_username, phone);
		click(host, lost, R.id.activity_lostpassword_tv_getcode);
		assertTrue(host.waitFor(() -> Platform.lastSms(phone) != null, WAIT));
		setText(lost, R.id.activity_lostpassword_et_randomcode, Platform.lastSms(phone));
		setText(lost, R.id.activity_lostpassword_et_password, "new-pass");
		setText(lost, R.id.activity_lostpassword_et_repassword, "new-pass");
		click(host, lost, R.id.activity_lostpassword_btn_changepassword);

		LoginActivity login = host.waitForScreen(LoginActivity.class, WAIT);
		assertEquals(app.getString(R.string.lostpassword_setpassword_success), ShadowToast.getTextOfLatestToast());
		login(host, login, phone, "new-pass");
		host.waitForScreen(MainActivity.class, WAIT);
		assertEquals("new-pass", new ManLoginMessage(app).queryInfo(1).getPassWord());
	}

	// ---- J07 log out ----

	@Test
	public void logOutClearsTheSavedLoginAndOpensLogin() {
		saveLogin(USER, PASSWORD, 1001);
		AppHost host = AppHost.launch();
		MainActivity main = host.waitForScreen(MainActivity.class, WAIT);
		// Devices are waited for first, so their removal after logging out can be checked.
		assertTrue(host.waitFor(() -> !deviceIds().isEmpty(), WAIT));
		clickMyselfTab(host, main);
		click(host, main, R.id.fragment_myself_ly_info);
		click(host, main, R.id.fragment_personal_info_rl_quit);
		// The quit dialog is confirmed with its positive button.
		clickDialog(host, app.getString(R.string.personal_info_dialog_msg), DialogInterface.BUTTON_POSITIVE);

		host.waitForScreen(LoginActivity.class, WAIT);
		// The main screen is finishing, and both the saved login and the device rows are gone.
		assertTrue(main.isFinishing());
		assertNull(new ManLoginMessage(app).queryInfo(1).getUser());
		assertTrue(deviceIds().isEmpty());
	}

	// ---- J08 signed in elsewhere ----

	@Test
	public void signedInElsewhereThenExitLogsOut() {
		AppHost host = loggedIn();
		AbnormalLandingDialogActivity notice = loginOnAnotherPhone(host);
		click(host, notice, R.id.activity_abnormal_landing_dialog_btn_exit);

		host.waitForScreen(LoginActivity.class, WAIT);
		assertTrue(MainActivity.mainActivity.isFinishing());
		assertNull(new ManLoginMessage(app).queryInfo(1).getUser());
		assertTrue(deviceIds().isEmpty());
	}

	@Test
	public void signedInElsewhereThenContinueKeepsTheSession() {
		AppHost host = loggedIn();
		AbnormalLandingDialogActivity notice = loginOnAnotherPhone(host);
		// Choosing to log in again keeps the saved login and the device rows.
		click(host, notice, R.id.activity_abnormal_landing_dialog_btn_login);

		host.waitForScreen(MainActivity.class, WAIT);
		assertEquals(USER, new ManLoginMessage(app).queryInfo(1).getUser());
		assertTrue(deviceIds().contains(2001));
	}

	// ---- J09 network watch ----

	@Test
	public void networkBackRefreshesTheDeviceList() {
		AppHost host = loggedIn();
		// Device 2002 must be recorded as online before the network drops, so the later change to
		// 0 can only come from a refresh.
		assertTrue(host.waitFor(() -> online(2002) == 1, WAIT));
		changeNetwork(host, false);
		assertFalse(GlobalConfigure.isnet);
		// The platform changes while the phone is offline, so only the refresh after reconnecting
		// can bring it into the stored list.
		Platform.setOnline(2002, false);
		changeNetwork(host, true);

		assertTrue(GlobalConfigure.isnet);
		assertTrue(host.waitFor(() -> online(2002) == 0, WAIT));
		// Device 2001 was not changed on the platform and stays online.
		assertEquals(1, online(2001));
	}

	@Test
	public void networkBackLogsInWhenStartedOffline() {
		saveLogin(USER, PASSWORD, 1001);
		setNetwork(false);
		AppHost host = AppHost.launch();
		host.waitForScreen(MainActivity.class, WAIT);
		// Started offline, so no session exists until the network comes back.
		assertNull(GlobalConfigure.mUser);
		changeNetwork(host, true);

		assertTrue(host.waitFor(() -> GlobalConfigure.mUser != null, WAIT));
		// Runs the main-looper tasks scheduled within the next two seconds of simulated time
		// before the device rows are waited for.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(host.waitFor(() -> deviceIds().contains(2001) && deviceIds().contains(2002), WAIT));
		assertTrue(host.top() instanceof MainActivity);
	}

	// ---- helpers ----

	/** The login a previous run left: T_LoginMessages row 1 and the T_Users row, as LoginActivity stores them. */
	private void saveLogin(String user, String password, int userId) {
		// CreateDB is called before the managers write, as the database of a fresh process may not
		// exist yet.
		SqliteDBHelper.CreateDB(app);
		// Row 1 is the single login row that every test reads back with queryInfo(1).
		new ManLoginMessage(app).updateMSG(1, user, password, userId, "");
		Users u = new Users();
		u.setUserAccount(user);
		u.setUserPass(password);
		u.setUserName(user);
		u.setUserSex(0);
		u.setUserSign("");
		new ManUsers(app).add(u);
	}

	private AppHost loggedIn() {
		AppHost host = AppHost.launch();
		LoginActivity login = host.waitForScreen(LoginActivity.class, WAIT);
		login(host, login, USER, PASSWORD);
		host.waitForScreen(MainActivity.class, WAIT);
		assertTrue(host.waitFor(() -> deviceIds().contains(2001), WAIT));
		return host;
	}

	/** The same account logs in from another phone: the platform tells the first one. */
	private AbnormalLandingDialogActivity loginOnAnotherPhone(AppHost host) {
		// A separate IMobUser logs in with the same account and a push identity of its own; the
		// first client should then get the signed-in-elsewhere notice.
		new IMobUser(null).Login("", 0, USER, PASSWORD, 2, new InfoPush(0, InfoPush.OSType_android, 0, "other-phone"));
		AbnormalLandingDialogActivity notice = host.waitForScreen(AbnormalLandingDialogActivity.class, WAIT);
		String elsewhere = app.getString(R.string.main_onloginotherplace);
		// endsWith because the notice text may carry more before the standard message.
		assertTrue(text(notice, R.id.activity_abnormal_landing_dialog_tv_content).endsWith(elsewhere));
		return notice;
	}

	private void login(AppHost host, LoginActivity login, String user, String password) {
		setText(login, R.id.activity_login_et_username, user);
		setText(login, R.id.activity_login_et_password, password);
		click(host, login, R.id.activity_login_btn_login);
	}

	private RegisterActivity openRegister(AppHost host) {
		LoginActivity login = host.waitForScreen(LoginActivity.class, WAIT);
		click(host, login, R.id.activity_login_tv_register);
		return host.waitForScreen(RegisterActivity.class, WAIT);
	}

	private LostPasswordActivity openLostPassword(AppHost host) {
		LoginActivity login = host.waitForScreen(LoginActivity.class, WAIT);
		click(host, login, R.id.activity_login_tv_lostpassword);
		return host.waitForScreen(LostPasswordActivity.class, WAIT);
	}

	private void fillRegister(RegisterActivity reg, String phone, String code, String password, String again) {
		setText(reg, R.id.activity_register_et_username, phone);
		setText(reg, R.id.activity_register_et_randomCode, code);
		setText(reg, R.id.activity_register_et_password, password);
		setText(reg, R.id.activity_register_et_repassword, again);
	}

	private void assertRegisterRefused(AppHost host, RegisterActivity reg, String phone, String code, String password,
			String again, int toast) {
		fillRegister(reg, phone, code, password, again);
		click(host, reg, R.id.activity_register_btn_register);
		assertEquals(app.getString(toast), ShadowToast.getTextOfLatestToast());
		assertSame(reg, host.top());
	}

	private static String wrong(String code) {
		// Gives a code that always differs from the sent one: a sent 100000 gives 100001, any
		// other code gives 100000.
		return code.equals("100000") ? "100001" : "100000";
	}

	private void clickMyselfTab(AppHost host, MainActivity main) {
		click(host, main, R.id.activity_main_rb_myself);
	}

	/** Sets the phone's mobile network up or down, as ShadowConnectivityManager reports it. */
	private void setNetwork(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the mobile network is faked; its detailed and plain states both follow up.
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(
				up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true,
				up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		// With the network down there is no active network at all (null), not a disconnected one.
		shadowOf(cm).setActiveNetworkInfo(up ? mobile : null);
	}

	/** The network changes and the system says so, as it does to every CONNECTIVITY_ACTION receiver. */
	private void changeNetwork(AppHost host, boolean up) {
		setNetwork(up);
		// Receivers only learn of the change through this broadcast; settle then lets the app
		// handle it before the test goes on.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.settle();
	}

	private ArrayList<Integer> deviceIds() {
		ArrayList<Integer> ids = new ArrayList<>();
		// "1=1" selects every device row.
		for (InfoDevice d : new ManInfoDevice(app).query("1=1")) {
			ids.add(d.getDeviceID());
		}
		return ids;
	}

	/** The IsOnline the device list stores for the device, or -1 without a row. */
	private int online(int deviceId) {
		for (InfoDevice d : new ManInfoDevice(app).query("1=1")) {
			if (d.getDeviceID() == deviceId) {
				// The stored online flag: 1 online, 0 offline, as the J09 tests compare.
				return d.getIsOnline();
			}
		}
		return -1;
	}
}
