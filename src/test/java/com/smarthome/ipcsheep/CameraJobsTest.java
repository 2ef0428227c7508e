package com.smarthome.ipcsheep;

import static com.smarthome.ipcsheep.AppHost.setText;
import static com.smarthome.ipcsheep.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.smarthome.ipcsheep.app.GlobalConfigure;
import com.smarthome.ipcsheep.control.YunCtrlDataControl;
import com.smarthome.ipcsheep.db.ManInfoDevice;
import com.smarthome.ipcsheep.entity.InfoDevice;
import com.smarthome.ipcsheep.main.MainActivity;
import com.smarthome.ipcsheep.main.MessageFragment;
import com.smarthome.ipcsheep.main.MyselfFragment;
import com.smarthome.ipcsheep.main.msg.PlayVideotapeFragment;
import com.smarthome.ipcsheep.main.setting.PersonalInfoFragment;
import com.smarthome.ipcsheep.main.talk.IPCCameraActivity;
import com.smarthome.ipcsheep.pubs.PubFileOperate;
import com.smarthome.ipcsheep.widget.RefreshableView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import org.tritonus.lowlevel.gsm.GSMDecoder;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import mobclientsdk.Camera;
import mobclientsdk.Platform;

/**
 * The main screen and live view jobs (J10 - J19), run from the launcher against the platform of
 * stubs/world.json: account 13800000001 / 123456 owns camera 2001 (SD card, on the LAN) and 2002
 * (no SD card).
 */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {

	private static final String USER = "13800000001";
	private static final String PASSWORD = "123456";
	private static final long WAIT = 10000;
	/** IPCCameraActivity closes 3500 ms after its stop; its timers run on real time. */
	private static final long CLOSE_WAIT = 8000;
	/** The first frame waits for the stand-in's clip to be encoded and the decoder to warm up. */
	private static final long VIDEO_WAIT = 30000;
	/**
	 * How far the main looper's clock moves a round. The live view runs endless wave animations;
	 * with the choreographer paused (openLive), each step runs at most a frame or so of them.
	 */
	private static final Duration STEP = Duration.ofMillis(20);

	private Context app;
	/** PCM frames the microphone has handed out. */
	private final AtomicInteger micReads = new AtomicInteger();
	/** PCM blocks with sound in them (not silence) the app wrote to the speaker. */
	private final AtomicInteger heard = new AtomicInteger();
	private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, audioData, format) -> {
		for (byte b : audioData) {
			if (b != 0) {
				heard.incrementAndGet();
				return;
			}
		}
	};

	@Before
	public void freshProcess() {
		AppHost.freshProcess();
		app = RuntimeEnvironment.getApplication();
		GlobalConfigure.isnet = false;
		GlobalConfigure.currentCamera = null;
		// One phone, one external storage: the app keeps the path it found when it first started
		// (PubFileOperate.sdPath, SDOperation), so the host keeps giving that same folder.
		ShadowEnvironment.setExternalStorageDirectory(new File(PubFileOperate.sdPath).toPath());
		// A fresh install: nothing left in the app's folder from an earlier run.
		delete(new File(PubFileOperate.sdPath, "SmartHomeIPCSheep"));
		// The phone's microphone: a 1 kHz tone at 8 kHz, 16-bit, one 20 ms frame at a time.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				pause(20);
				for (int i = 0; i + 1 < size; i += 2) {
					short s = (short) (8000 * Math.sin(2 * Math.PI * 1000 * (i / 2) / 8000.0));
					data[offset + i] = (byte) s;
					data[offset + i + 1] = (byte) (s >> 8);
				}
				micReads.incrementAndGet();
				return size;
			}
		});
		ShadowAudioTrack.addAudioDataListener(speaker);
		// The system keeps the last network change sticky: a receiver registered for it hears it at once.
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@After
	public void release() {
		ShadowAudioRecord.clearSource();
		ShadowChoreographer.setPaused(false);
		ShadowAudioTrack.removeAudioDataListener(speaker);
	}

	// ---- J10 main tabs and back ----

	@Test
	public void tabsSwitchAndBackPopsChildThenMovesToBack() {
		AppHost host = loggedIn();
		MainActivity main = (MainActivity) host.top();
		click(host, main, R.id.activity_main_rb_message);
		assertTrue(shown(main) instanceof MessageFragment);
		click(host, main, R.id.activity_main_rb_myself);
		assertTrue(shown(main) instanceof MyselfFragment);
		click(host, main, R.id.fragment_myself_ly_info);
		assertTrue(shown(main) instanceof PersonalInfoFragment);

		main.onBackPressed();
		settle(host);
		assertTrue(shown(main) instanceof MyselfFragment);
		assertFalse(shadowOf(main).isTaskMovedToBack());
		main.onBackPressed();
		settle(host);
		assertTrue(shadowOf(main).isTaskMovedToBack());
		assertFalse(main.isFinishing());
	}

	// ---- J11 device list ----

	@Test
	public void deviceListShowsTheAccountsCamerasWithTheirState() {
		Platform.camera(2002).online = false;
		AppHost host = loggedIn();
		MainActivity main = (MainActivity) host.top();
		ListView list = waitForList(host, main, 2);

		assertEquals(0, online(2002));
		assertEquals(1, online(2001));
		assertTrue(text(row(list, "IPC20010001"), R.id.item_device_ipc_tv_state).contains(app.getString(R.string.device_on_line)));
		assertTrue(text(row(list, "IPC20020002"), R.id.item_device_ipc_tv_state).contains(app.getString(R.string.device_off_line)));
		assertEquals("客厅", text(row(list, "IPC20010001"), R.id.item_device_ipc_tv_name));
		assertEquals(View.GONE, main.findViewById(R.id.fragment_device_ll_hint).getVisibility());
	}

	@Test
	public void pullToRefreshShowsACameraThatWentOffline() {
		AppHost host = loggedIn();
		MainActivity main = (MainActivity) host.top();
		ListView list = waitForList(host, main, 2);
		Platform.setOnline(2002, false);
		pull(host, main.findViewById(R.id.fragment_device_rv_refreshable_view));

		String offline = app.getString(R.string.device_off_line);
		assertTrue(waitFor(host, () -> list.getAdapter().getCount() == 2
				&& text(row(list, "IPC20020002"), R.id.item_device_ipc_tv_state).contains(offline), WAIT));
		assertEquals(0, online(2002));
	}

	@Test
	public void accountWithoutCamerasShowsTheHint() {
		Platform.camera(2001).owner = "";
		Platform.camera(2002).owner = "";
		AppHost host = loggedIn(false);
		MainActivity main = (MainActivity) host.top();

		assertTrue(waitFor(host, () -> main.findViewById(R.id.fragment_device_ll_hint).getVisibility() == View.VISIBLE, WAIT));
		assertTrue(deviceIds().isEmpty());
	}

	// ---- J12 live view ----

	@Test
	public void liveViewPlaysTheCameraAndShowsItsQuality() {
		Platform.camera(2001).videoAttr[9] = 1;
		AppHost host = loggedIn();
		IPCCameraActivity live = openLive(host, "IPC20010001");

		assertEquals("客厅", text(live, R.id.activity_ipc_camera_tv_title));
		assertTrue(waitFor(host, () -> app.getString(R.string.item_popupwindow_ipc_lc)
				.equals(text(live, R.id.activity_ipc_camera_tv_nature)), WAIT));
		// The decoded frames are drawn and kept: a snapshot has the camera's 320x240 picture.
		waitForVideo(host, live);
		String[] name = new String[1];
		assertTrue(waitFor(host, () -> (name[0] = GlobalConfigure.mUser.takePicture("SmartHomeIPCSheep")) != null, WAIT));
		android.graphics.Bitmap shot = android.graphics.BitmapFactory.decodeFile(GlobalConfigure.IPC_IconPortraits + name[0]);
		assertNotNull(shot);
		assertEquals(320, shot.getWidth());
		assertEquals(240, shot.getHeight());
	}

	@Test
	public void liveViewRefusesAnOfflineCameraAndNoNetwork() {
		Platform.camera(2002).online = false;
		AppHost host = loggedIn();
		MainActivity main = (MainActivity) host.top();
		ListView list = waitForList(host, main, 2);

		tapRow(host, list, "IPC20020002");
		assertEquals(app.getString(R.string.device_PSOnlineDiv), ShadowToast.getTextOfLatestToast());
		changeNetwork(host, false);
		tapRow(host, list, "IPC20010001");
		assertEquals("当前网络不可用", ShadowToast.getTextOfLatestToast());
		assertSame(main, host.top());
	}

	// ---- J13 talk ----

	@Test
	public void talkSendsTheMicrophoneAsGsmFramesUntilStopped() throws Exception {
		AppHost host = loggedIn();
		IPCCameraActivity live = openLive(host, "IPC20010001");
		waitForVideo(host, live);
		Camera cam = Platform.camera(2001);

		click(host, live, R.id.activity_ipc_camera_btn_answer);
		assertTrue(waitFor(host, () -> talkFrames(cam) >= 10, WAIT));
		// GSM 06.10 frames of the microphone's tone, not of silence.
		byte[] frame;
		synchronized (cam) {
			frame = cam.talkFrames.get(cam.talkFrames.size() - 1);
		}
		assertEquals(33, frame.length);
		byte[] pcm = new byte[320];
		new GSMDecoder().decode(frame, 0, pcm, 0, false);
		int loud = 0;
		for (int i = 0; i < pcm.length; i += 2) {
			loud = Math.max(loud, Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))));
		}
		assertTrue(loud > 1000);
		assertTrue(micReads.get() >= 10);
		// While talking the phone plays nothing.
		Platform.drain();
		heard.set(0);
		pause(300);
		Platform.drain();
		assertEquals(0, heard.get());

		click(host, live, R.id.activity_ipc_camera_btn_answer);
		pause(100);
		int stopped = talkFrames(cam);
		pause(300);
		assertEquals(stopped, talkFrames(cam));
		// The camera's sound plays again.
		assertTrue(waitFor(host, () -> heard.get() > 0, WAIT));
	}

	// ---- J14 mute / unmute ----

	@Test
	public void muteStopsTheCamerasSoundAndUnmuteBringsItBack() {
		AppHost host = loggedIn();
		IPCCameraActivity live = openLive(host, "IPC20010001");
		waitForVideo(host, live);
		assertTrue(waitFor(host, () -> heard.get() > 0, WAIT));

		click(host, live, R.id.activity_ipc_camera_btn_voice);
		Platform.drain();
		heard.set(0);
		pause(300);
		Platform.drain();
		assertEquals(0, heard.get());

		click(host, live, R.id.activity_ipc_camera_btn_voice);
		assertTrue(waitFor(host, () -> heard.get() > 0, WAIT));
	}

	// ---- J15 snapshot ----

	@Test
	public void snapshotSavesThePictureUnderTheSerial() {
		AppHost host = loggedIn();
		IPCCameraActivity live = openLive(host, "IPC20010001");
		waitForVideo(host, live);

		// Tapped once the picture shows (the first frame may still be decoding).
		String saved = app.getString(R.string.IPC_Camera_Photo_hint);
		assertTrue(waitFor(host, () -> {
			click(host, live, R.id.activity_ipc_camera_btn_snapshot);
			return saved.equals(ShadowToast.getTextOfLatestToast());
		}, WAIT));
		File[] shots = new File(GlobalConfigure.IPC_IconPortraits).listFiles((d, n) -> n.matches("IPC20010001_\\d{14}\\.jpg"));
		assertNotNull(shots);
		assertEquals(1, shots.length);
		assertTrue(shots[0].length() > 0);
	}

	@Test
	public void snapshotBeforeTheFirstFrameFails() {
		AppHost host = loggedIn();
		IPCCameraActivity live = openLive(host, "IPC20010001");

		click(host, live, R.id.activity_ipc_camera_btn_snapshot);
		assertEquals(app.getString(R.string.monitor_snapshot_fail), ShadowToast.getTextOfLatestToast());
		waitForVideo(host, live);
	}

	// ---- J16 record on the SD card ----

	@Test
	public void recordStartsAndStopsOnTheCamerasCard() {
		AppHost host = loggedIn();
		IPCCameraActivity live = openLive(host, "IPC20010001");
		waitForVideo(host, live);
		Camera cam = Platform.camera(2001);
		int before = cam.recordings.size();

		click(host, live, R.id.activity_ipc_camera_btn_videotape);
		assertTrue(waitFor(host, () -> live.findViewById(R.id.activity_ipc_camera_ib_wave4).getVisibility() == View.VISIBLE, WAIT));
		assertTrue(cam.isRecording());

		click(host, live, R.id.activity_ipc_camera_btn_videotape);
		assertTrue(waitFor(host, () -> !cam.isRecording(), WAIT));
		assertEquals(before + 1, cam.recordings.size());
		assertEquals(View.GONE, live.findViewById(R.id.activity_ipc_camera_ib_wave4).getVisibility());
	}

	@Test
	public void recordRefusedByTheCameraShowsItsReason() {
		AppHost host = loggedIn();
		IPCCameraActivity live = openLive(host, "IPC20010001");
		waitForVideo(host, live);
		// Another phone is already recording on this camera.
		Platform.camera(2001).tunnel(YunCtrlDataControl.getIPCStartRecordStr());
		click(host, live, R.id.activity_ipc_camera_btn_videotape);
		String busy = app.getString(R.string.IPC_Camera_video_failed);
		assertTrue(waitFor(host, () -> busy.equals(ShadowToast.getTextOfLatestToast()), WAIT));
		leave(host, live);

		// Camera 2002 has no SD card.
		IPCCameraActivity noCard = openLive(host, "IPC20020002");
		waitForVideo(host, noCard);
		click(host, noCard, R.id.activity_ipc_camera_btn_videotape);
		String noSd = app.getString(R.string.IPC_Camera_video_failed1);
		assertTrue(waitFor(host, () -> noSd.equals(ShadowToast.getTextOfLatestToast()), WAIT));
		assertEquals(View.GONE, noCard.findViewById(R.id.activity_ipc_camera_ib_wave4).getVisibility());
	}

	// ---- J17 video quality ----

	@Test
	public void qualityPopupSetsTheCamerasVideo() {
		AppHost host = loggedIn();
		IPCCameraActivity live = openLive(host, "IPC20010001");
		waitForVideo(host, live);
		String gq = app.getString(R.string.item_popupwindow_ipc_gq);
		assertTrue(waitFor(host, () -> gq.equals(text(live, R.id.activity_ipc_camera_tv_nature)), WAIT));

		click(host, live, R.id.activity_ipc_camera_ll_nature);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.item_popupwindow_ipc_ll_lc).performClick();
		settle(host);

		assertFalse(popup.isShowing());
		assertEquals(app.getString(R.string.item_popupwindow_ipc_lc), text(live, R.id.activity_ipc_camera_tv_nature));
		Platform.drain();
		assertEquals(1, Platform.camera(2001).videoAttr[9]);
		assertEquals(385, Platform.camera(2001).videoAttr[8]);
	}

	// ---- J18 leave live view ----

	@Test
	public void leavingKeepsTheSnapshotAsTheListThumbnail() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 2, 0);
		AppHost host = loggedIn();
		IPCCameraActivity live = openLive(host, "IPC20010001");
		waitForVideo(host, live);
		assertTrue(audio.isSpeakerphoneOn());
		Camera cam = Platform.camera(2001);
		int restarts = cam.restarts;
		// The picture shows.
		assertTrue(waitFor(host, () -> GlobalConfigure.mUser.takePicture("SmartHomeIPCSheep") != null, WAIT));
		assertFalse(new File(GlobalConfigure.IPC_IconPortraits + "IPC20010001.jpg").exists());

		click(host, live, R.id.activity_ipc_camera_iv_back);
		MainActivity main = waitForScreen(host, MainActivity.class, CLOSE_WAIT);
		assertTrue(live.isFinishing());
		// The phone's speaker, call volume and audio mode are as they were.
		assertFalse(audio.isSpeakerphoneOn());
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
		Platform.drain();
		assertEquals(restarts + 1, cam.restarts);
		assertTrue(new File(GlobalConfigure.IPC_IconPortraits + "IPC20010001.jpg").length() > 0);
		ListView list = waitForList(host, main, 2);
		assertTrue(waitFor(host, () -> {
			ImageView icon = row(list, "IPC20010001").findViewById(R.id.item_device_ipc_iv_icon);
			return icon.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) icon.getDrawable()).getBitmap() != null;
		}, WAIT));
	}

	// ---- J19 live view -> recordings ----

	@Test
	public void recordingsButtonOpensTheRecordingsPage() {
		AppHost host = loggedIn();
		MainActivity main = (MainActivity) host.top();
		IPCCameraActivity live = openLive(host, "IPC20010001");
		waitForVideo(host, live);

		click(host, live, R.id.activity_ipc_camera_btn_play);
		Intent back = waitForStartedActivity(CLOSE_WAIT);
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// MainActivity is singleTop: CLEAR_TOP closes the live view and hands it the intent.
		live.finish();
		settle(host);
		new Instrumentation().callActivityOnNewIntent(main, back);
		settle(host);

		assertSame(main, host.top());
		assertTrue(shown(main) instanceof PlayVideotapeFragment);
	}

	// ---- helpers ----

	private AppHost loggedIn() {
		return loggedIn(true);
	}

	private AppHost loggedIn(boolean withCameras) {
		AppHost host = AppHost.launch();
		LoginActivity login = waitForScreen(host, LoginActivity.class, WAIT);
		setText(login, R.id.activity_login_et_username, USER);
		setText(login, R.id.activity_login_et_password, PASSWORD);
		click(host, login, R.id.activity_login_btn_login);
		waitForScreen(host, MainActivity.class, WAIT);
		if (withCameras) {
			assertTrue(waitFor(host, () -> deviceIds().contains(2001), WAIT));
		}
		return host;
	}

	/** Waits until the device list shows count rows. */
	private ListView waitForList(AppHost host, MainActivity main, int count) {
		ListView list = main.findViewById(R.id.fragment_device_lv_ipclist);
		assertTrue(waitFor(host, () -> list.getAdapter() != null && list.getAdapter().getCount() == count, WAIT));
		return list;
	}

	/** Taps the camera's row in the device list and waits for its live view. */
	private IPCCameraActivity openLive(AppHost host, String serial) {
		MainActivity main = MainActivity.mainActivity;
		ListView list = waitForList(host, main, 2);
		// From here frames wait for the clock to move, so the live view's endless wave animations
		// never keep the main looper busy (nothing below needs the clock to move).
		ShadowChoreographer.setPaused(true);
		tapRow(host, list, serial);
		IPCCameraActivity live = waitForScreen(host, IPCCameraActivity.class, WAIT);
		assertEquals(serial, GlobalConfigure.currentCamera.DeviceSerialNO);
		return live;
	}

	/** Waits for the first decoded frame: the call timer starts again from zero. */
	private void waitForVideo(AppHost host, IPCCameraActivity live) {
		Chronometer timer = live.findViewById(R.id.activity_ipc_camera_chronometer);
		long opened = timer.getBase();
		assertTrue(waitFor(host, () -> timer.getBase() > opened, VIDEO_WAIT));
	}

	private void leave(AppHost host, IPCCameraActivity live) {
		click(host, live, R.id.activity_ipc_camera_iv_back);
		waitForScreen(host, MainActivity.class, CLOSE_WAIT);
	}

	private void tapRow(AppHost host, ListView list, String serial) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (serial.equals(((InfoDevice) list.getAdapter().getItem(i)).getDeviceSerialNO())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				settle(host);
				return;
			}
		}
		throw new AssertionError("no row " + serial);
	}

	private View row(ListView list, String serial) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (serial.equals(((InfoDevice) list.getAdapter().getItem(i)).getDeviceSerialNO())) {
				return list.getAdapter().getView(i, null, list);
			}
		}
		throw new AssertionError("no row " + serial);
	}

	/** A finger pulls the list down and lets go. */
	private void pull(AppHost host, RefreshableView view) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 150; y <= 700; y += 50) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 700, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		settle(host);
	}

	/** The next activity the app asked for, before the host starts it. */
	private Intent waitForStartedActivity(long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(STEP);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			pause(20);
		}
		throw new AssertionError("no activity started");
	}

	/** One round of the host, with the main looper's clock moved on by a frame or so. */
	private static void settle(AppHost host) {
		shadowOf(Looper.getMainLooper()).idleFor(STEP);
		host.settle();
	}

	/** Like host.waitFor, but the main looper's clock moves on a step a round. */
	private static boolean waitFor(AppHost host, BooleanSupplier cond, long timeoutMs) {
		return host.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(STEP);
			return cond.getAsBoolean();
		}, timeoutMs);
	}

	private static <T extends Activity> T waitForScreen(AppHost host, Class<T> cls, long timeoutMs) {
		if (!waitFor(host, () -> cls.isInstance(host.top()) && !host.top().isFinishing(), timeoutMs)) {
			throw new AssertionError("screen " + cls.getSimpleName() + " not reached; at " + host.top().getClass().getSimpleName());
		}
		return cls.cast(host.top());
	}

	private static Fragment shown(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.activity_main_fl_container);
	}

	/** Waits in real time, as the camera's and the microphone's threads run on it. */
	private static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

	private static int talkFrames(Camera cam) {
		synchronized (cam) {
			return cam.talkFrameCount;
		}
	}

	private static void click(AppHost host, Activity a, int id) {
		settle(host);
		View v = a.findViewById(id);
		assertNotNull(v);
		v.performClick();
		settle(host);
	}

	/** The network changes and the system says so, as it does to every CONNECTIVITY_ACTION receiver. */
	private void changeNetwork(AppHost host, boolean up) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(
				up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true,
				up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setActiveNetworkInfo(up ? mobile : null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle(host);
	}

	private ArrayList<Integer> deviceIds() {
		ArrayList<Integer> ids = new ArrayList<>();
		for (InfoDevice d : new ManInfoDevice(app).query("1=1")) {
			ids.add(d.getDeviceID());
		}
		return ids;
	}

	/** The IsOnline the device list stores for the device, or -1 without a row. */
	private int online(int deviceId) {
		for (InfoDevice d : new ManInfoDevice(app).query("1=1")) {
			if (d.getDeviceID() == deviceId) {
				return d.getIsOnline();
			}
		}
		return -1;
	}
}
