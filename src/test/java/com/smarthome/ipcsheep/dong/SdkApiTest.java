/*
 * Drives the account, device, setup and wrapper APIs against the in-process Platform, then checks
 * what its cameras received and what came back through the callbacks. Each test starts from a
 * reset Platform with mounted storage. The login and setting helpers build logged-in accounts
 * whose device list has two entries, and waitFor idles the main looper while polling, because
 * answers arrive as callbacks and posted messages. The inner callback objects fill shared fields
 * such as echoes, setupErrors, loggedIn, videoStarts and alarmed, which the test thread reads.
 * JUnit makes a new instance per test, so these fields start empty each time.
 */
package com.smarthome.ipcsheep.dong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;

import com.melsatra.DongSDK.DongAccount;
import com.melsatra.DongSDK.DongCallback;
import com.melsatra.DongSDK.DongDevice;
import com.melsatra.DongSDK.DongDeviceBase;
import com.melsatra.DongSDK.DongDeviceSetting;
import com.melsatra.DongSDK.DongDeviceSettingBase;
import com.melsatra.DongSDK.DongdongAccount;
import com.melsatra.MobileClientLib.IMobUser;
import com.melsatra.MobileClientLib.IMobView;
import com.melsatra.MobileClientLib.InfoDownloadUrl;
import com.melsatra.MobileClientLib.InfoPush;
import com.melsatra.MobileClientLib.InfoUser;
import com.melsatra.MobileClientLib.InfoWifi;
import com.melsatra.MobileClientLib.LibUIInterface;
import com.melsatra.viewSDK.SDOperation;
import com.smarthome.ipcsheep.control.YunCtrlDataControl;
import com.smarthome.ipcsheep.control.YunCtrlDataDistribute;
import com.smarthome.ipcsheep.pubs.PubFileOperate;
import com.smarthome.ipcsheep.pubs.PublicMSG;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import mobclientsdk.Camera;
import mobclientsdk.Platform;
import mobclientsdk.ShadowMobClientSDK;

/**
 * The calls the SDK offers a caller, answered by the stand-ins of stubs/world.json: the command
 * channel (J56), phone-side recording (J57), door unlock and DO output (J58), the dong/ wrapper
 * API (J59) and the device setup API (J60).
 */
@RunWith(RobolectricTestRunner.class)
public class SdkApiTest {

	private static final String USER = "13800000001";
	private static final String PASSWORD = "123456";
	/**
	 * Upper bound, in milliseconds, that each waitFor call polls before giving up.
	 */
	private static final long WAIT = 10000;

	/**
	 * handler fills echoes from MSG_CMD_ECHO messages; setupErrors gets each error number
	 * SettingAnswers.OnSetupError is given.
	 */
	private final List<Bundle> echoes = new ArrayList<>();
	private final List<Integer> setupErrors = new ArrayList<>();
	private InfoUser loggedIn;
	/**
	 * Counted by deviceSink.OnVideoSucc; tests wait for it to rise above zero before recording or
	 * using playback controls.
	 */
	private int videoStarts;
	/** The camera each OnCall named, as it was handed over. */
	private final List<Integer> alarmed = new ArrayList<>();

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == PublicMSG.MSG_CMD_ECHO) {
				echoes.add(msg.getData());
			}
		}
	};

	/**
	 * OnCall records only the first device of the list it is given. OnSdkTunnel turns each tunnel
	 * reply into a MSG_CMD_ECHO message for handler.
	 */
	private final DongCallback.DongAccountCallback accountSink = new DongCallback.DongAccountCallback() {
		public int OnConnect() { return 0; }
		public int OnAuthenticate(InfoUser info) { loggedIn = info; return 0; }
		public int OnNewListInfo() { return 0; }
		public int OnCall(ArrayList<com.melsatra.DongSDK.DeviceInfo> list) { alarmed.add(list.get(0).dwDeviceID); return 0; }
		public int OnStopAlarm(ArrayList<com.melsatra.DongSDK.DeviceInfo> list) { return 0; }
		public int OnAddDevice(int nReason, String username) { return 0; }
		public int OnDelDevice(int nReason) { return 0; }
		public int OnSetDeviceName(int nReason) { return 0; }
		public int OnGetDeviceUserInfo(ArrayList<InfoUser> list) { return 0; }
		public int OnAddDeviceUser(int nReason, int newUserId) { return 0; }
		public int OnAddDeviceUser2(int nReason) { return 0; }
		public int OnUserError(int nErrNo) { return 0; }
		public int OnGetDownloadUrls(int deviceId, ArrayList<InfoDownloadUrl> list) { return 0; }
		public int OnLoginOtherPlace(String time) { return 0; }

		public int OnSdkTunnel(int deviceId, byte[] data) {
			new YunCtrlDataDistribute(handler).DataDistribute(data);
			return 0;
		}
	};

	private final DongCallback.DongDeviceCallback deviceSink = new DongCallback.DongDeviceCallback() {
		public int OnConnect(int nType) { return 0; }
		public int OnAuthenticate(int nType) { return 0; }
		public int OnVideoSucc() { videoStarts++; return 0; }
		public int OnTrafficStatistics(float upload, float download) { return 0; }
		public int OnPlayError(int nReason, String name) { return 0; }
		public int OnViewError(int nErrNo) { return 0; }
	};

	/** Records what the setup API answers. */
	private class SettingAnswers implements DongCallback.DongDeviceSettingCallback {
		/**
		 * Each field stays null until its callback fires, which is what the tests poll for; a
		 * reason of 0 is what successful requests return here.
		 */
		ArrayList<InfoWifi> wifi;
		Integer platformWifi, forgot, ap;

		public int OnSetupError(int nErrNo) { setupErrors.add(nErrNo); return 0; }
		public int OnWifiList(ArrayList<InfoWifi> list) { wifi = list; return 0; }
		public int OnSetPlatformWifi(int nReason) { platformWifi = nReason; return 0; }
		public int OnForgetPlatformWifi(int nReason) { forgot = nReason; return 0; }
		public int OnSetAP(int nReason) { ap = nReason; return 0; }
		public int OnGetBCHS(int brightness) { return 0; }
		public int OnGetAudioQuality(short spkVolume) { return 0; }
		public int OnGetQuality(int qualityType) { return 0; }
		public int OnSetRegisterInfo(int nReason) { return 0; }
		public int OnGetRegisterInfo(String serverAddr) { return 0; }
	}

	@Before
	public void freshWorld() {
		Platform.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// One phone, one storage folder: the one the app's paths were fixed to when first loaded.
		ShadowEnvironment.setExternalStorageDirectory(new File(PubFileOperate.sdPath).toPath());
	}

	// ---- J56 command channel: home automation ----

	@Test
	public void homeAutomationPacketReachesTheCameraAndIsAcknowledged() {
		DongdongAccount account = login();
		byte[] open = YunCtrlDataControl.getEhomeOpenStr("0101", (byte) 0x00, 3, (byte) 1);
		// setSdkTunnel returns 0 once the packet is accepted for camera 2001.
		assertEquals(0, account.setSdkTunnel(2001, open));

		assertTrue(waitFor(() -> echoes.size() == 1));
		// The camera acknowledges with an echo whose command code is 16 and first result 0, and it
		// keeps a byte-identical copy of the packet.
		assertEquals(16, echoes.get(0).getInt("EchoCmd"));
		assertEquals(0, echoes.get(0).getInt("EchoRet1"));
		List<byte[]> received = Platform.camera(2001).homeCommands;
		assertEquals(1, received.size());
		assertArrayEquals(open, received.get(0));
	}

	@Test
	public void alarmsArrivingTogetherEachNameTheirOwnCamera() {
		login();
		Platform.alarm(2001, 1, "motion detected");
		Platform.alarm(2002, 1, "motion detected");
		// drain and the looper idle let both alarms be delivered before the check. Comparing with
		// a list also checks order: each OnCall names its own camera, first 2001, then 2002.
		Platform.drain();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(java.util.Arrays.asList(2001, 2002), alarmed);
	}

	@Test
	public void packetToAnOfflineCameraIsRefused() {
		DongdongAccount account = login();
		Platform.setOnline(2002, false);

		// -1 comes back at once for an offline camera; draining and idling afterwards makes sure
		// no late echo or delivered packet is missed.
		assertEquals(-1, account.setSdkTunnel(2002, YunCtrlDataControl.getEhomeOpenStr("0101", (byte) 0x00, 3, (byte) 1)));
		Platform.drain();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(echoes.isEmpty());
		assertTrue(Platform.camera(2002).homeCommands.isEmpty());
	}

	// ---- J57 phone-side AVI recording ----

	@Test
	public void recordingWritesAPlayableAviUnderVideo() throws IOException {
		DongdongAccount account = login();
		account.registerDongDeviceCallbackListener(deviceSink);
		account.startPlayDevice(activity(), surface(), device(account, 2001));
		account.realtimePlay(2);
		// Recording needs decoded pictures, so the test waits for OnVideoSucc first.
		assertTrue(waitFor(() -> videoStarts > 0));

		List<File> made = recorded(account::openRecord, account::closeRecord);
		account.stopDevice();

		assertEquals(1, made.size());
		File avi = made.get(0);
		// The file name starts with the camera's name and an underscore.
		assertTrue(avi.getName().startsWith(Platform.camera(2001).name + "_"));
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(avi.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF size field counts every byte after its own eight-byte header.
		assertEquals("RIFF", fourcc(b, 0));
		assertEquals(b.capacity() - 8, b.getInt(4));
		assertEquals("AVI ", fourcc(b, 8));
		// avih sits at 24, after the 12-byte RIFF header and the 12-byte LIST hdrl header.
		assertEquals("avih", fourcc(b, 24));
		// The total frame count is the fifth four-byte field of the main header: 24 + 8 skips the
		// chunk header, and + 16 skips the four fields before it.
		int frames = b.getInt(24 + 8 + 16);
		assertTrue(frames > 5);
		// The movi LIST header starts 12 bytes before the first data chunk at 224, so its list
		// type sits 8 bytes in, at 220.
		int movi = 224 - 12;
		assertEquals("movi", fourcc(b, movi + 8));
		// The LIST size counts from the movi fourcc on, so idx1 begins at 212 + 8 + size. Each
		// index entry is 16 bytes, one per frame.
		int idx1 = movi + 8 + b.getInt(movi + 4);
		assertEquals("idx1", fourcc(b, idx1));
		assertEquals(frames * 16, b.getInt(idx1 + 4));
		assertEquals("00dc", fourcc(b, 224));
		// The first chunk's size is at 228 and its data starts at 232, right after the 00dc
		// fourcc.
		byte[] first = new byte[b.getInt(228)];
		b.position(232);
		b.get(first);
		// The first chunk is a key frame a decoder starts from.
		assertEquals(0x10, b.getInt(idx1 + 8 + 4));
		// jcodec decodes that key frame into a 320 by 240 buffer; a null picture or another size
		// fails the test.
		Picture pic = new H264Decoder().decodeFrame(ByteBuffer.wrap(first),
				Picture.create(320, 240, ColorSpace.YUV420J).getData());
		assertNotNull(pic);
		assertEquals(320, pic.getWidth());
		assertEquals(240, pic.getHeight());
	}

	@Test
	public void noPictureIsTakenOnceTheCameraIsStopped() {
		DongdongAccount account = login();
		account.registerDongDeviceCallbackListener(deviceSink);
		account.startPlayDevice(activity(), surface(), device(account, 2001));
		account.realtimePlay(2);
		// takePicture returns null while nothing can be taken, so the poll ends at the first
		// picture saved.
		assertTrue(waitFor(() -> account.takePicture("SmartHomeIPCSheep") != null));
		account.stopDevice();

		assertNull(account.takePicture("SmartHomeIPCSheep"));
	}

	@Test
	public void configurationTheLibrarySavesIsReportedAsSavedOnlyWhenWritten() throws IOException {
		LibUIInterface ui = new LibUIInterface();
		File folder = new File(PubFileOperate.sdPath, "sheep");
		// A file where the configuration's folder goes.
		assertTrue(folder.createNewFile());
		try {
			// With a plain file in the way the folder cannot be made, so the save reports false;
			// finally removes the file even if the assert fails.
			assertFalse(ui.javaUISetConfigureXml("<list/>".getBytes(), 7));
		} finally {
			folder.delete();
		}
		// Once the path is free, the same save succeeds and reading it back returns the same text.
		assertTrue(ui.javaUISetConfigureXml("<list/>".getBytes(), 7));
		assertEquals("<list/>", ui.javaUIGetConfigureXml());
		// The saved file sits in the folder as list.xml and must go first, since File.delete does
		// not remove a non-empty folder.
		new File(folder, "list.xml").delete();
		folder.delete();
	}

	// ---- J58 door unlock and DO output ----

	@Test
	public void unlockGoesThroughTheTunnelAndDoOutputThroughTheSetup() {
		DongdongAccount account = login();
		// lockControlEx takes a device id and is called here before any device is opened; after
		// drain the camera counts one unlock.
		account.lockControlEx(2001);
		Platform.drain();
		assertEquals(1, Platform.camera(2001).unlocks);

		account.registerDongDeviceCallbackListener(deviceSink);
		account.startPlayDevice(activity(), surface(), device(account, 2001));
		// lockControl acts on the opened device and reaches the camera as a DO pulse, leaving the
		// unlock count at 1.
		assertEquals(0, account.lockControl());
		assertTrue(waitFor(() -> Platform.camera(2001).doPulses == 1));
		assertEquals(1, Platform.camera(2001).unlocks);
		account.stopDevice();
	}

	@Test
	public void doOutputWithNoCameraOpenReportsNotConnected() {
		DongdongAccount account = login();
		account.registerDongDeviceSettingCallbackListener(new SettingAnswers());
		// With no device opened, lockControl answers through the setting callback with one setup
		// error, and the camera sees no pulse.
		account.lockControl();

		assertTrue(waitFor(() -> setupErrors.size() == 1));
		assertEquals(0, Platform.camera(2001).doPulses);
	}

	// ---- J59 the dong/ wrapper API ----

	@Test
	public void baseApiStartsAndEndsTheLibrary() {
		assertTrue(BaseApi.init());
		assertTrue(ShadowMobClientSDK.initialised);
		BaseApi.finish();
		assertFalse(ShadowMobClientSDK.initialised);
	}

	@Test
	public void accountApiLogsInListsAndPlaysADevice() throws IOException {
		Answers answers = new Answers();
		AccountApi api = new AccountApi(answers);
		api.login(USER, PASSWORD);
		assertTrue(waitFor(() -> answers.user != null));
		assertEquals(1001, answers.user.UserID);

		api.requestDeviceList();
		assertTrue(waitFor(() -> api.getDeviceList().size() == 2));
		DeviceInfo cam = api.getDeviceList().get(0);
		assertEquals(2001, cam.DeviceID);
		assertEquals("IPC20010001", cam.DeviceSerialNO);
		api.setOnPlayListener(answers);
		api.startPlayDevice(activity(), surface(), cam);
		api.realtimePlay(2);
		assertTrue(waitFor(() -> answers.videoStarts > 0));
		// The wrapper's lockControl reaches the camera as a DO pulse, as the account's does.
		api.lockControl();
		assertTrue(waitFor(() -> Platform.camera(2001).doPulses == 1));

		List<File> made = recorded(api::openRecord, api::closeRecord);
		api.stopDevice();
		assertEquals(1, made.size());
		// More than 224 bytes means the file goes past the headers that the AVI test found before
		// the first chunk at 224.
		assertTrue(made.get(0).length() > 224);
	}

	@Test
	public void accountApiReportsAWrongPasswordAsAnError() {
		Answers answers = new Answers();
		new AccountApi(answers).login(USER, "654321");

		assertTrue(waitFor(() -> answers.error != null));
		assertEquals(Platform.ERR_WRONG_PASSWORD, (int) answers.error);
		assertNull(answers.user);
	}

	@Test
	public void lanApiFindsTheCamerasOnTheLan() {
		Answers answers = new Answers();
		LanApi lan = new LanApi(answers);
		assertEquals(0, lan.LanStartScan());

		// The scan reports through OnNewListInfo; cameras 2001 and 2004 answer on the LAN and 2002
		// does not.
		assertTrue(waitFor(() -> answers.listChanges > 0));
		ArrayList<Integer> ids = new ArrayList<>();
		for (com.melsatra.DongSDK.DeviceInfo d : lan.getDongdongAccount().getDeviceList()) {
			ids.add(d.dwDeviceID);
		}
		assertTrue(ids.contains(2001) && ids.contains(2004));
		assertFalse(ids.contains(2002));
	}

	@Test
	public void registApiRegistersANewPhone() {
		String phone = "13900000009";
		RegAnswers answers = new RegAnswers();
		RegistApi reg = new RegistApi(answers);
		reg.queryUser(phone);
		assertTrue(waitFor(() -> answers.query != null));
		// true means the number is free to register; the already registered USER number gets false
		// in the next test.
		assertTrue(answers.query);
		reg.smsAuth("246810", phone);
		assertTrue(waitFor(() -> answers.sms != null));
		assertTrue(answers.sms);
		// The code passed to smsAuth is what Platform recorded as sent to the phone, and the value
		// passed to setSecret becomes the account password.
		assertEquals("246810", Platform.lastSms(phone));
		reg.setSecret("abc123", phone);
		assertTrue(waitFor(() -> answers.secret != null));

		assertTrue(answers.secret);
		assertEquals("abc123", Platform.account(phone).password);
	}

	@Test
	public void registApiSaysARegisteredPhoneIsTaken() {
		RegAnswers answers = new RegAnswers();
		new RegistApi(answers).queryUser(USER);

		assertTrue(waitFor(() -> answers.query != null));
		assertFalse(answers.query);
	}

	// ---- J60 device setup API ----

	@Test
	public void wifiListPlatformWifiForgetAndApAreAnswered() {
		SettingAnswers answers = new SettingAnswers();
		DongDeviceSetting setting = setting(2001, answers);
		Camera cam = Platform.camera(2001);

		setting.GetWifiList();
		assertTrue(waitFor(() -> answers.wifi != null));
		InfoWifi office = null;
		for (InfoWifi w : answers.wifi) {
			if ("Office-2.4G".equals(w.SSID)) {
				office = w;
			}
		}
		assertNotNull(office);
		// SetPlatformWifi takes the network GetWifiList found, named by SSID and Mac; a reason of
		// 0 comes with the camera storing the SSID and password.
		setting.SetPlatformWifi("WPA2", office.SSID, office.Mac, "office-pass");
		assertTrue(waitFor(() -> answers.platformWifi != null));
		assertEquals(0, (int) answers.platformWifi);
		assertEquals("Office-2.4G", cam.wifiSsid);
		assertEquals("office-pass", cam.wifiPassword);

		setting.ForgetPlatformWifi("WPA2", office.SSID, office.Mac);
		assertTrue(waitFor(() -> answers.forgot != null));
		assertEquals(0, (int) answers.forgot);
		assertNull(cam.wifiSsid);

		setting.SetDeviceAP("Camera-AP", "ap-pass-123");
		assertTrue(waitFor(() -> answers.ap != null));
		assertEquals(0, (int) answers.ap);
		assertEquals("Camera-AP", cam.apName);
		assertTrue(setupErrors.isEmpty());
	}

	@Test
	public void passwordNameAndSystemCommandReachTheCamera() {
		DongDeviceSetting setting = setting(2001, new SettingAnswers());
		Camera cam = Platform.camera(2001);

		// SetPassword takes the current password first; here it matches PASSWORD, unlike in the
		// refused test below.
		setting.SetPassword(PASSWORD, "new-pass");
		setting.SetDeviceName("Hall");
		setting.SystemCommand((short) 3, 7);
		// The camera takes the requests in order.
		assertTrue(waitFor(() -> cam.systemCommands.size() == 1));

		assertEquals("new-pass", cam.password);
		assertEquals("Hall", cam.name);
		assertEquals(1, cam.systemCommands.size());
		assertArrayEquals(new int[] { 3, 7 }, cam.systemCommands.get(0));
		assertTrue(setupErrors.isEmpty());
	}

	@Test
	public void refusedSetupRequestsComeBackAsSetupErrors() {
		DongDeviceSetting setting = setting(2001, new SettingAnswers());
		Camera cam = Platform.camera(2001);

		// A wrong current password and the AP password "short" are each refused with one setup
		// error, and the camera keeps its old password and has no AP name.
		setting.SetPassword("wrong", "new-pass");
		assertTrue(waitFor(() -> setupErrors.size() == 1));
		setting.SetDeviceAP("Camera-AP", "short");
		assertTrue(waitFor(() -> setupErrors.size() == 2));

		assertEquals(PASSWORD, cam.password);
		assertNull(cam.apName);
	}

	@Test
	public void playbackControlsAreAnsweredByTheCamera() throws ParseException {
		DongdongAccount account = login();
		// Builds the lower layers by hand: a user logged in directly on the library, a player over
		// it, a view of camera 2001, and the playback controls on that view.
		IMobUser user = new IMobUser(null);
		user.Login("", 0, USER, PASSWORD, 2, new InfoPush(0, InfoPush.OSType_android, 0, "sdk-caller"));
		Platform.drain();
		DongDeviceBase player = new DongDeviceBase(user, deviceSink);
		player.initDeviceConfig(activity(), surface(), device(account, 2001));
		IMobView view = new IMobView(user, player);
		view.ViewCamera(2001, 0);
		DongDeviceSettingBase playback = new DongDeviceSettingBase(view, new SettingAnswers());
		// Camera 2001 holds "rec:2024-05-01-08-30-00", 125 s long.
		int start = (int) (new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").parse("2024-05-01-08-30-00").getTime() / 1000);

		// start is in seconds since the epoch, parsed in the JVM's default time zone; the offsets
		// of 10 and 60 s both fall inside the recording.
		playback.PlaybackPlay(start + 10);
		assertTrue(waitFor(() -> videoStarts > 0));
		playback.Pause();
		playback.PlaySpeed((byte) 2);
		playback.Resume();
		playback.Seek(start + 60);
		// Draining and idling delivers any error that pause, speed, resume or seek would raise
		// before the check.
		Platform.drain();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(setupErrors.isEmpty());

		// Nothing was recorded on or after this day.
		int after = (int) (new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").parse("2024-05-03-00-00-00").getTime() / 1000);
		playback.PlaybackPlay(after);
		assertTrue(waitFor(() -> setupErrors.size() == 1));
		// The player and view were built by hand, so they are stopped and destroyed here rather
		// than through an account.
		player.stopDevice();
		view.destroy();
	}

	// ---- helpers ----

	private DongdongAccount login() {
		// Waits for both login and a two-entry device list, so callers can pick camera 2001 or
		// 2002 at once.
		DongdongAccount account = new DongdongAccount(accountSink);
		account.login(USER, PASSWORD);
		assertTrue(waitFor(() -> loggedIn != null));
		account.requestDeviceList();
		assertTrue(waitFor(() -> account.getDeviceList().size() == 2));
		return account;
	}

	/** The setup API as a caller builds it: account, device opened on the camera, its setting. */
	private DongDeviceSetting setting(int deviceId, DongCallback.DongDeviceSettingCallback answers) {
		DongAccount account = new DongAccount(accountSink);
		account.Login(USER, PASSWORD, "cid");
		assertTrue(waitFor(() -> loggedIn != null));
		account.requestDeviceList();
		assertTrue(waitFor(() -> account.GetDeviceList().size() == 2));
		// info stays null if deviceId is not in the list.
		com.melsatra.DongSDK.DeviceInfo info = null;
		for (com.melsatra.DongSDK.DeviceInfo d : account.GetDeviceList()) {
			if (d.dwDeviceID == deviceId) {
				info = d;
			}
		}
		// The caller keeps the device: once it is collected, its finalizer closes the view the setting uses.
		openDevice = new DongDevice(account, deviceSink);
		openDevice.initDeviceConfig(activity(), surface(), info);
		return new DongDeviceSetting(openDevice, answers);
	}

	private DongDevice openDevice;

	private static com.melsatra.DongSDK.DeviceInfo device(DongdongAccount account, int deviceId) {
		for (com.melsatra.DongSDK.DeviceInfo d : account.getDeviceList()) {
			if (d.dwDeviceID == deviceId) {
				return d;
			}
		}
		// An unknown id fails the test at once instead of handing null on.
		throw new AssertionError("no device " + deviceId);
	}

	private Activity activity;

	/**
	 * One activity per test instance, built lazily and shared by every surface.
	 */
	private Activity activity() {
		if (activity == null) {
			activity = Robolectric.buildActivity(Activity.class).setup().get();
		}
		return activity;
	}

	/** A surface shown on the screen, as a caller's player page has one. */
	private SurfaceView surface() {
		// Each call makes a new view and replaces the activity's content with it.
		SurfaceView view = new SurfaceView(activity());
		activity().setContentView(view);
		return view;
	}

	/** Records for 1.5 s of the playing camera; the AVI files this made under video/. */
	private List<File> recorded(Runnable open, Runnable close) throws IOException {
		// The folder the SDK records into (fixed when the SDK first loads, as on a phone).
		File dir = new File(SDOperation.recordAccess("probe")).getParentFile();
		assertTrue(dir.getPath().endsWith("SmartHomeIPCSheep/video"));
		// Files already in the folder are remembered, so only this call's recordings are returned.
		List<File> before = avis(dir);
		// The recorder takes its size from the first decoded picture; until then it opens nothing.
		assertTrue(waitFor(() -> {
			// open runs on every poll, so it may be called several times before the file shows up.
			open.run();
			return avis(dir).size() > before.size();
		}));
		sleep(1500);
		close.run();
		List<File> made = avis(dir);
		// removeAll matches by path, since File.equals compares paths.
		made.removeAll(before);
		return made;
	}

	private static List<File> avis(File dir) {
		File[] files = dir.listFiles((d, name) -> name.endsWith(".avi"));
		// listFiles returns null for a missing folder, which gives an empty list. The copy is a
		// mutable ArrayList because recorded calls removeAll on it.
		return files == null ? new ArrayList<File>() : new ArrayList<File>(java.util.Arrays.asList(files));
	}

	private static String fourcc(ByteBuffer b, int at) {
		// The absolute gets leave the buffer's position untouched, and the four bytes are read as
		// ASCII.
		return new String(new byte[] { b.get(at), b.get(at + 1), b.get(at + 2), b.get(at + 3) },
				java.nio.charset.StandardCharsets.US_ASCII);
	}

	private static class Answers implements OnAccountListener, OnPlayListener {
		/**
		 * volatile so that the polling test thread sees values the callbacks set, whatever thread
		 * delivers them.
		 */
		volatile UserInfo user;
		volatile Integer error;
		volatile int listChanges;
		volatile int videoStarts;

		public void OnConnect() {}
		public void OnAuthenticate(UserInfo info) { user = info; }
		public void OnNewListInfo() { listChanges++; }
		public void OnCall(ArrayList<DeviceInfo> listDevInfo) {}
		public void OnAddDevice(int userId, String result) {}
		public void OnDelDevice(int devID) {}
		public void OnSetDeviceName(int devID) {}
		public void OnAddDeviceUser(int userId, int devID) {}
		public void OnGetDeviceUserInfo(ArrayList<UserInfo> listUsers) {}
		public void OnError(int errorCode) { error = errorCode; }
		public void OnConnect(int ret) {}
		public void OnVideoSucc() { videoStarts++; }
		public void OnAuthenticate(int ret) {}
		public void OnViewError(int code) {}
	}

	private static class RegAnswers implements OnRegisterListener {
		/**
		 * Each stays null until its callback answers, which the tests wait for.
		 */
		volatile Boolean query, sms, secret;

		public void OnQueryUser(Boolean bQuery) { query = bQuery; }
		public void OnSmsAuth(Boolean bAuth) { sms = bAuth; }
		public void OnSetSecret(Boolean bSet) { secret = bSet; }
		public void OnRegisterError(int errorCode) {}
	}

	/** Runs the main looper until cond holds; false after WAIT. */
	private static boolean waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + WAIT;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return true;
			}
			// Returns false after WAIT ms instead of failing, so every caller wraps it in
			// assertTrue.
			if (System.currentTimeMillis() > end) {
				return false;
			}
			sleep(10);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restores the interrupt flag instead of throwing, so callers need no checked
			// exception.
			Thread.currentThread().interrupt();
		}
	}
}
