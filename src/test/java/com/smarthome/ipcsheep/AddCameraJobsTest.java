/*
 * Drives the add-camera flow of the app end to end under Robolectric, through AppHost, and checks
 * the results on the platform's camera objects, in toasts, in the fragment shown by
 * MyCameraActivity and in the device table read through ManInfoDevice. Each test follows the same
 * order: freshProcess resets the static state, loggedIn logs in, openWifiForm opens the Wi-Fi
 * form, sendWifi sends the password, waitForScanList waits for the found cameras, and then tapRow
 * opens the add page. Each step needs the screen the step before it left behind. Some tests change
 * Platform camera fields between steps to make the app take a given branch.
 */
package com.smarthome.ipcsheep;

import static com.smarthome.ipcsheep.AppHost.click;
import static com.smarthome.ipcsheep.AppHost.setText;
import static com.smarthome.ipcsheep.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.melsatra.DongSDK.DeviceInfo;
import com.smarthome.ipcsheep.app.GlobalConfigure;
import com.smarthome.ipcsheep.db.ManInfoDevice;
import com.smarthome.ipcsheep.entity.InfoDevice;
import com.smarthome.ipcsheep.main.MainActivity;
import com.smarthome.ipcsheep.main.device.DeviceMyCameraFragment;
import com.smarthome.ipcsheep.main.device.DeviceMyCameraIPCAddFragment;
import com.smarthome.ipcsheep.main.device.DeviceMyCameraIPCAddNameFragment;
import com.smarthome.ipcsheep.main.device.DeviceMyCameraIPCFragment;
import com.smarthome.ipcsheep.main.device.DeviceMyCameraPasswordFragment;
import com.smarthome.ipcsheep.main.device.MyCameraActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import mobclientsdk.Camera;
import mobclientsdk.Platform;

/**
 * Adding a camera (J20 - J23), from the device list's menu, against the platform of
 * stubs/world.json: camera 2003 is not yet on any Wi-Fi and belongs to no account; 2001 (on the
 * LAN) is already the account's. The Wi-Fi set-up's datagrams go out on the loopback interface
 * (surefire sets ipcsheep.multicast.interface=lo), where the stand-in camera listens.
 */
@RunWith(RobolectricTestRunner.class)
public class AddCameraJobsTest {

	/**
	 * The login name, and also the owner value the platform records when a bind succeeds;
	 * cam.owner is compared with it.
	 */
	private static final String USER = "13800000001";
	private static final String PASSWORD = "123456";
	private static final String SSID = "HomeNet";
	private static final String WIFI_PASSWORD = "wifi-pass1";
	/**
	 * The shared timeout in milliseconds. It is wall-clock time, because waitFor measures it with
	 * System.currentTimeMillis and not with the looper's clock.
	 */
	private static final long WAIT = 15000;

	/**
	 * Set in freshProcess and used for string resources and for opening the device table.
	 */
	private Context app;

	@Before
	public void freshProcess() {
		AppHost.freshProcess();
		app = RuntimeEnvironment.getApplication();
		// These statics outlive a test in the same JVM, so they are cleared here as well as in
		// AppHost.freshProcess. The empty-scan test reads deviceListIPC afterwards.
		GlobalConfigure.deviceListIPC = null;
		GlobalConfigure.add_ipc_info = null;
		GlobalConfigure.isnet = false;
		// The phone is on the Wi-Fi HomeNet, whose access point the last scan saw.
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		// The SSID is wrapped in double quotes, as WifiInfo reports named networks. The first test
		// expects the form to show the bare name.
		shadowOf(info).setSSID("\"" + SSID + "\"");
		shadowOf(wm).setConnectionInfo(info);
		shadowOf(wm).setScanResults(Collections.singletonList(
				ShadowScanResult.newInstance(SSID, "a4:5e:60:12:34:56", "[WPA2-PSK-CCMP]", -40, 2437)));
		// The broadcast is sticky, so receivers the app registers later, after launch, still get
		// this connectivity change.
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	// ---- J20 Wi-Fi set-up ----

	@Test
	public void wifiSetupTellsTheNewCameraThePassword() {
		AppHost host = loggedIn();
		MyCameraActivity add = openWifiForm(host);
		assertEquals(SSID, text(add, R.id.fragment_device_mycamera_password_tv_wifiname));
		Camera cam = Platform.camera(2003);

		sendWifi(host, add);
		// This state text is read at once after the click, so it must be set before the join
		// finishes.
		assertEquals(app.getString(R.string.device_mycamera_password_join_up), text(add, R.id.fragment_device_mycamera_password_tv_state));
		// The configured flag flips only once the camera has received the set-up datagrams.
		// waitFor keeps the main looper running while it waits.
		assertTrue(host.waitFor(() -> cam.configured, WAIT));
		assertEquals(WIFI_PASSWORD, cam.wifiPassword);
		assertTrue(cam.onLan);
		String searching = app.getString(R.string.device_mycamera_password_search);
		// After the camera has joined, the state label moves on from joining to searching.
		assertTrue(host.waitFor(() -> searching.equals(text(add, R.id.fragment_device_mycamera_password_tv_state)), WAIT));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void menuOnADenseScreenSitsTheButtonsWidthFromTheRightEdge() {
		MainActivity main = (MainActivity) loggedIn().top();
		View button = main.findViewById(R.id.fragment_dev_iv_menu);
		button.performClick();
		// The popup opened by the menu button's click is fetched from the application shadow.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The popup's root view carries WindowManager.LayoutParams, whose x is the window's offset
		// on screen.
		WindowManager.LayoutParams at = (WindowManager.LayoutParams) menu.getContentView().getRootView().getLayoutParams();

		assertEquals(main.getWindowManager().getDefaultDisplay().getWidth() - button.getWidth(), at.x);
	}

	// ---- J21 LAN scan ----

	@Test
	public void lanScanListsTheCameraThatJoined() {
		AppHost host = loggedIn();
		MyCameraActivity add = openWifiForm(host);
		sendWifi(host, add);
		ListView list = waitForScanList(host, add);

		assertTrue(serials(list).contains("IPC20030003"));
		// The camera already in the account still shows in the scan list next to the new one.
		assertTrue(serials(list).contains("IPC20010001"));
		assertEquals(app.getString(R.string.DeviceMyCameraIPCAdpter_device_name),
				text(row(list, "IPC20030003"), R.id.item_device_mycamera_ipc_tv_name));
		assertEquals(app.getString(R.string.device_mycamera_ipc_on_line),
				text(row(list, "IPC20030003"), R.id.item_device_mycamera_ipc_tv_state));
	}

	@Test
	public void lanScanFindingNothingGoesBackToTheForm() {
		// No camera on the LAN, and none waiting for a Wi-Fi.
		Platform.camera(2001).onLan = false;
		Platform.camera(2004).onLan = false;
		Platform.camera(2003).configured = true;
		AppHost host = loggedIn();
		MyCameraActivity add = openWifiForm(host);
		sendWifi(host, add);

		// Ten rounds of five seconds.
		View overlay = add.findViewById(R.id.fragment_device_mycamera_password_rl_screen);
		// The timeout is 60000 rather than WAIT, because ten five-second rounds take longer than
		// 15 seconds. The overlay going invisible marks the return to the form.
		assertTrue(host.waitFor(() -> overlay.getVisibility() == View.INVISIBLE, 60000));
		assertTrue(shown(add) instanceof DeviceMyCameraPasswordFragment);
		// Either state is accepted: the list was never set or was left empty.
		assertTrue(GlobalConfigure.deviceListIPC == null || GlobalConfigure.deviceListIPC.isEmpty());
	}

	@Test
	public void backRightAfterTheFormOpensGoesBack() {
		AppHost host = loggedIn();
		MyCameraActivity add = openWifiForm(host);
		// Back is pressed before any Wi-Fi is sent.
		click(host, add, R.id.fragment_device_mycamera_password_ib_back);

		assertTrue(shown(add) instanceof DeviceMyCameraFragment);
	}

	// ---- J22 bind ----

	@Test
	public void bindingAddsTheCameraToTheAccountAndTheList() {
		AppHost host = loggedIn();
		MyCameraActivity add = openWifiForm(host);
		sendWifi(host, add);
		ListView list = waitForScanList(host, add);
		tapRow(host, list, "IPC20030003");
		assertTrue(shown(add) instanceof DeviceMyCameraIPCAddFragment);
		String name = text(add, R.id.fragment_device_mycamera_ipc_add_tv_name);

		click(host, add, R.id.fragment_device_mycamera_ipc_add_ib_save);
		String added = app.getString(R.string.DeviceMyCameraIPCFragment_OnAddDevice_succeed);
		// Success is only known once the platform answers, so the toast is polled.
		assertTrue(host.waitFor(() -> added.equals(ShadowToast.getTextOfLatestToast()), WAIT));
		MainActivity main = host.waitForScreen(MainActivity.class, WAIT);

		assertEquals(USER, Platform.camera(2003).owner);
		assertEquals("203.0.113.10", Platform.camera(2003).server);
		InfoDevice row = deviceRow("IPC20030003");
		assertNotNull(row);
		assertEquals(name, row.getDeviceName());
		assertEquals(2003, row.getDeviceID());
		ListView devices = main.findViewById(R.id.fragment_device_lv_ipclist);
		// advanceUntil is used, not waitFor, so the main looper's clock moves and delayed work
		// that refreshes the list can run.
		assertTrue(advanceUntil(host, () -> devices.getAdapter() != null && devices.getAdapter().getCount() == 3, WAIT));
	}

	@Test
	public void bindingRefusalsShowTheirReasons() {
		AppHost host = loggedIn();
		MyCameraActivity add = openWifiForm(host);
		sendWifi(host, add);
		ListView list = waitForScanList(host, add);

		// Already in the account.
		tapRow(host, list, "IPC20010001");
		click(host, add, R.id.fragment_device_mycamera_ipc_add_ib_save);
		// The toast is read right after one settle round, with no waiting, so this refusal must be
		// decided without waiting for an answer.
		assertEquals(app.getString(R.string.DeviceMyCameraIPCAddFragment_toaset_device_added), ShadowToast.getTextOfLatestToast());
		click(host, add, R.id.fragment_device_mycamera_ipc_add_ib_back);
		// Back returns to the same scan list, which the next tapRow reuses.
		assertTrue(shown(add) instanceof DeviceMyCameraIPCFragment);

		// Bound to another account meanwhile: reason 3.
		Camera cam = Platform.camera(2003);
		// The camera object is changed directly between the scan and the save, so the platform now
		// reports another owner.
		cam.owner = "13800000002";
		tapRow(host, list, "IPC20030003");
		click(host, add, R.id.fragment_device_mycamera_ipc_add_ib_save);
		String elsewhere = app.getString(R.string.device_mycamera_ipc_hint);
		assertTrue(host.waitFor(() -> elsewhere.equals(ShadowToast.getTextOfLatestToast()), WAIT));

		// A serial the platform does not know: reason 1.
		cam.owner = "";
		// The same add page is saved again, with the platform now holding an emptied owner and a
		// changed serial.
		cam.serial = "IPC20030099";
		click(host, add, R.id.fragment_device_mycamera_ipc_add_ib_save);
		String unknown = app.getString(R.string.DeviceMyCameraIPCFragment_OnAddDevice_nullity);
		assertTrue(host.waitFor(() -> unknown.equals(ShadowToast.getTextOfLatestToast()), WAIT));

		// No refusal leaves the add activity, binds the camera or writes a row.
		assertSame(add, host.top());
		assertEquals("", cam.owner);
		assertEquals(null, deviceRow("IPC20030003"));
	}

	@Test
	public void backRightAfterTheAddStillStoresTheCamera() {
		AppHost host = loggedIn();
		MyCameraActivity add = openWifiForm(host);
		sendWifi(host, add);
		tapRow(host, waitForScanList(host, add), "IPC20030003");
		click(host, add, R.id.fragment_device_mycamera_ipc_add_ib_save);
		String added = app.getString(R.string.DeviceMyCameraIPCFragment_OnAddDevice_succeed);
		assertTrue(host.waitFor(() -> added.equals(ShadowToast.getTextOfLatestToast()), WAIT));
		click(host, add, R.id.fragment_device_mycamera_ipc_add_ib_back);

		host.waitForScreen(MainActivity.class, WAIT);
		assertNotNull(deviceRow("IPC20030003"));
	}

	@Test
	public void backToTheListBeforeTheAddIsAnsweredStoresTheCamera() throws InterruptedException {
		AppHost host = loggedIn();
		MyCameraActivity add = openWifiForm(host);
		sendWifi(host, add);
		tapRow(host, waitForScanList(host, add), "IPC20030003");
		// performClick is called directly rather than click, so no settle round runs and the
		// platform's answer is not yet handled.
		add.findViewById(R.id.fragment_device_mycamera_ipc_add_ib_save).performClick();
		// The app's work runs one step at a time until the platform has bound the camera.
		Camera cam = Platform.camera(2003);
		long end = System.currentTimeMillis() + WAIT;
		// Tasks run one at a time, sleeping briefly when idle so background threads can post, and
		// the loop stops as soon as the platform records the owner. The back press therefore lands
		// between the bind and the app's handling of its answer.
		while (!USER.equals(cam.owner) && System.currentTimeMillis() < end) {
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(5);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
		// The activity's own back press, not a view click, mimics the hardware key.
		add.onBackPressed();

		host.waitForScreen(MainActivity.class, WAIT);
		assertNotNull(deviceRow("IPC20030003"));
	}

	// ---- J23 name ----

	@Test
	public void namingChecksTheNameAndShowsItOnTheAddPage() {
		AppHost host = loggedIn();
		MyCameraActivity add = openWifiForm(host);
		sendWifi(host, add);
		ListView list = waitForScanList(host, add);
		tapRow(host, list, "IPC20030003");
		click(host, add, R.id.fragment_device_mycamera_ipc_add_rl_name);
		assertTrue(shown(add) instanceof DeviceMyCameraIPCAddNameFragment);

		setText(add, R.id.fragment_device_mycamera_ipc_add_name_et_name, "");
		click(host, add, R.id.fragment_device_mycamera_ipc_add_name_tv_save);
		// An empty name is refused with its own toast.
		assertEquals(app.getString(R.string.device_setName_null), ShadowToast.getTextOfLatestToast());
		setText(add, R.id.fragment_device_mycamera_ipc_add_name_et_name, "前门走廊摄像机一号");
		click(host, add, R.id.fragment_device_mycamera_ipc_add_name_tv_save);
		// This longer name is refused with a different toast, and the name page stays shown.
		assertEquals(app.getString(R.string.changedevicename_hint), ShadowToast.getTextOfLatestToast());
		assertTrue(shown(add) instanceof DeviceMyCameraIPCAddNameFragment);

		setText(add, R.id.fragment_device_mycamera_ipc_add_name_et_name, "书房");
		click(host, add, R.id.fragment_device_mycamera_ipc_add_name_tv_save);
		assertTrue(shown(add) instanceof DeviceMyCameraIPCAddFragment);
		// An accepted name returns to the add page and replaces the shown name.
		assertEquals("书房", text(add, R.id.fragment_device_mycamera_ipc_add_tv_name));
	}

	// ---- helpers ----

	private AppHost loggedIn() {
		AppHost host = AppHost.launch();
		// launch starts the manifest's launcher activity, which must lead to the login screen.
		LoginActivity login = host.waitForScreen(LoginActivity.class, WAIT);
		setText(login, R.id.activity_login_et_username, USER);
		setText(login, R.id.activity_login_et_password, PASSWORD);
		click(host, login, R.id.activity_login_btn_login);
		host.waitForScreen(MainActivity.class, WAIT);
		// Waits until camera 2001's row is in the device table, so the device list has loaded
		// before a test opens the menu.
		assertTrue(host.waitFor(() -> deviceRow("IPC20010001") != null, WAIT));
		return host;
	}

	/** Device list menu -> my camera -> next: the Wi-Fi form. */
	private MyCameraActivity openWifiForm(AppHost host) {
		MainActivity main = (MainActivity) host.top();
		click(host, main, R.id.fragment_dev_iv_menu);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		// The my-camera item is clicked inside the popup's own content view, since the popup is
		// not part of the activity's views.
		menu.getContentView().findViewById(R.id.item_popupwindow_btn_mycamera).performClick();
		MyCameraActivity add = host.waitForScreen(MyCameraActivity.class, WAIT);
		// The first fragment's next button leads to the Wi-Fi form.
		click(host, add, R.id.fragment_device_mycamera_rl_next);
		assertTrue(shown(add) instanceof DeviceMyCameraPasswordFragment);
		return add;
	}

	private void sendWifi(AppHost host, MyCameraActivity add) {
		setText(add, R.id.fragment_device_mycamera_password_et_password, WIFI_PASSWORD);
		click(host, add, R.id.fragment_device_mycamera_password_ib_ok);
		// The overlay must be visible straight after OK, and it stays visible while the set-up and
		// the scan run.
		assertEquals(View.VISIBLE, add.findViewById(R.id.fragment_device_mycamera_password_rl_screen).getVisibility());
	}

	/** The scan finds cameras, and two seconds later the list of them shows. */
	private ListView waitForScanList(AppHost host, MyCameraActivity add) {
		// Up to 30 seconds are allowed, with the looper clock advanced each round, so the delay
		// before the list shows can pass.
		assertTrue(advanceUntil(host, () -> shown(add) instanceof DeviceMyCameraIPCFragment, 30000));
		ListView list = add.findViewById(R.id.fragment_device_mycamera_ipc_lv);
		assertNotNull(list.getAdapter());
		return list;
	}

	/** Like host.waitFor, but the main looper's clock moves on too, 100 ms a round. */
	private static boolean advanceUntil(AppHost host, BooleanSupplier cond, long timeoutMs) {
		return host.waitFor(() -> {
			// Each round moves the main looper's clock on 100 ms, plus whatever waitFor's own
			// settle and 10 ms sleep add.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return cond.getAsBoolean();
		}, timeoutMs);
	}

	private static Fragment shown(MyCameraActivity add) {
		// The shown fragment is whatever sits in the activity_mycamera container.
		return add.getSupportFragmentManager().findFragmentById(R.id.activity_mycamera);
	}

	private static ArrayList<String> serials(ListView list) {
		ArrayList<String> s = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Items are cast to DeviceInfo. A scan list holding any other type fails here with a
			// ClassCastException.
			s.add(((DeviceInfo) list.getAdapter().getItem(i)).DeviceSerialNO);
		}
		return s;
	}

	private static View row(ListView list, String serial) {
		int i = serials(list).indexOf(serial);
		assertTrue("no row " + serial, i >= 0);
		// getView is given a null convertView, so each call inflates a fresh row that is not
		// attached to the list.
		return list.getAdapter().getView(i, null, list);
	}

	private static void tapRow(AppHost host, ListView list, String serial) {
		int i = serials(list).indexOf(serial);
		assertTrue("no row " + serial, i >= 0);
		// Position and id are both passed as i. settle then runs the fragment change the click
		// starts.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		host.settle();
	}

	private InfoDevice deviceRow(String serial) {
		// The where clause 1=1 matches every row. The scan returns the first row with an equal
		// serial, or null when none matches.
		for (InfoDevice d : new ManInfoDevice(app).query("1=1")) {
			if (serial.equals(d.getDeviceSerialNO())) {
				return d;
			}
		}
		return null;
	}

}
