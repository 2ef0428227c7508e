package com.smarthome.ipcsheep;

import static com.smarthome.ipcsheep.AppHost.click;
import static com.smarthome.ipcsheep.AppHost.setText;
import static com.smarthome.ipcsheep.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsatra.DongSDK.DeviceInfo;
import com.melsatra.MobileClientLib.InfoDownloadUrl;
import com.smarthome.ipcsheep.app.GlobalConfigure;
import com.smarthome.ipcsheep.control.IPCVideoList;
import com.smarthome.ipcsheep.db.ManMessages;
import com.smarthome.ipcsheep.db.SqliteDBHelper;
import com.smarthome.ipcsheep.main.MainActivity;
import com.smarthome.ipcsheep.main.talk.PlayVideoActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import mobclientsdk.Camera;
import mobclientsdk.Platform;

/**
 * The message jobs (J37 album, J38 large photo, J39 cache trim, J40 recording list, J41 playback,
 * J42 badge), run from the launcher against the platform of stubs/world.json: account
 * 13800000001 / 123456 owns cameras 2001 (snapshots 2024-05-01 12:05:10 and 2024-05-02 09:15:00;
 * recordings rec 2024-05-01 125 s, warn 2024-05-01 15 s, rec 2024-05-02 60 s) and 2002 (snapshot
 * 2024-05-02 18:20:30, no SD card).
 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

	private static final String USER = "13800000001";
	private static final String PASSWORD = "123456";
	private static final long WAIT = 10000;
	private static final int MB = 1024 * 1024;

	private Context app;
	private File cache;

	@BeforeClass
	public static void warmUpImageIo() throws IOException {
		// The picture server draws its JPEGs with ImageIO; its first use is slow, and the app's
		// badge count only waits 500 ms for the photo links.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new ByteArrayOutputStream());
	}

	@Before
	public void freshProcess() {
		AppHost.freshProcess();
		app = RuntimeEnvironment.getApplication();
		GlobalConfigure.JPG.clear();
		GlobalConfigure.isnet = false;
		GlobalConfigure.msg_tv_photo = 0;
		setFreeStorage(1024);
		Gallery.inserted.clear();
		cache = new File(Environment.getExternalStorageDirectory(), "SmartHomeIPCSheep/Cache");
	}

	// ---- J37 photo album ----

	@Test
	public void albumGroupsPhotosByDayAndCachesThumbnails() {
		AppHost host = loggedIn();
		ExpandableListView album = openAlbum(host, (MainActivity) host.top());

		ExpandableListAdapter days = album.getExpandableListAdapter();
		assertEquals(2, days.getGroupCount());
		assertEquals("2024-05-02", days.getGroup(0));
		assertEquals("2024-05-01", days.getGroup(1));
		assertEquals(2, days.getChildrenCount(0));
		assertEquals("2024-05-02 18:20:30", ((InfoDownloadUrl) days.getChild(0, 0)).timeStamp);
		assertEquals("门口", ((InfoDownloadUrl) days.getChild(0, 0)).deviceName);
		assertEquals("2024-05-02 09:15:00", ((InfoDownloadUrl) days.getChild(0, 1)).timeStamp);
		assertEquals(1, days.getChildrenCount(1));
		assertEquals("2024-05-01 12:05:10", ((InfoDownloadUrl) days.getChild(1, 0)).timeStamp);
		assertTrue(host.waitFor(() -> cached("20240502182030") && cached("20240502091500")
				&& cached("20240501120510"), WAIT));
		// Each row, on either day, shows the thumbnail cached under its own time.
		assertTrue(host.waitFor(() -> showsOwnPhoto(album, 0, 0) && showsOwnPhoto(album, 0, 1)
				&& showsOwnPhoto(album, 1, 0), WAIT));
	}

	// ---- J38 large photo, save to the gallery ----

	@Test
	@Config(shadows = Gallery.class)
	public void largePhotoLongPressSavesToTheGallery() {
		AppHost host = loggedIn();
		MainActivity main = (MainActivity) host.top();
		ExpandableListView album = openAlbum(host, main);
		ViewPager pager = openLargePhoto(host, main, album, 0, 1);

		TextView title = main.findViewById(R.id.fragment_msg_photo_largephoto_tv_title);
		assertTrue(host.waitFor(() -> "2/3".equals(title.getText().toString()), WAIT));
		assertTrue(host.waitFor(() -> cached("20240502091500"), WAIT));
		View photo = pager.findViewWithTag(1);
		assertNotNull(photo);
		photo.performLongClick();
		host.settle();
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.alertdialog_save_photo_btn_yes).performClick();

		assertTrue(host.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()), WAIT));
		File[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
		assertEquals(Collections.singletonList(saved[0].getAbsolutePath()), Gallery.inserted);
		Intent scan = lastBroadcast(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		assertEquals("file://" + saved[0].getAbsolutePath(), scan.getDataString());
	}

	@Test
	public void swipingThroughThePhotosDropsThePagesLeftBehind() {
		AppHost host = loggedIn();
		MainActivity main = (MainActivity) host.top();
		ViewPager pager = openLargePhoto(host, main, openAlbum(host, main), 0, 0);
		pager.setCurrentItem(1);
		pager.setCurrentItem(2);
		host.settle();

		// The first photo is two pages away: only the second and third pages stay.
		assertEquals(2, pager.getChildCount());
		assertEquals(null, pager.findViewWithTag(0));
	}

	// ---- J39 cache trim ----

	@Test
	public void pagingTrimsTheOldestCacheFilesWhenOverTenMegabytes() throws IOException {
		File[] stale = staleCacheFiles(6, 2 * MB);
		AppHost host = loggedIn();
		MainActivity main = (MainActivity) host.top();
		ViewPager pager = openLargePhoto(host, main, openAlbum(host, main), 0, 0);
		assertTrue(host.waitFor(() -> cached("20240502182030") && cached("20240502091500")
				&& cached("20240501120510"), WAIT));
		assertEquals(9, cache.listFiles().length);
		pager.setCurrentItem(1);
		host.settle();

		// 9 files over 10 MB: floor(0.4 * 9 + 1) = 4 go, the least recently used first.
		for (int i = 0; i < 4; i++) {
			assertFalse(stale[i].exists());
		}
		assertTrue(stale[4].exists() && stale[5].exists());
		assertTrue(cached("20240502182030") && cached("20240502091500") && cached("20240501120510"));
	}

	@Test
	public void withLittleFreeStorageNothingIsCachedAndTheCacheIsTrimmed() throws IOException {
		File[] stale = staleCacheFiles(3, 1024);
		setFreeStorage(20);
		AppHost host = loggedIn();
		MainActivity main = (MainActivity) host.top();
		ViewPager pager = openLargePhoto(host, main, openAlbum(host, main), 0, 0);
		View photo = pager.findViewWithTag(0);
		assertTrue(host.waitFor(() -> photo.getBackground() != null
				&& photo.getBackground().getConstantState() != app.getResources()
						.getDrawable(R.drawable.no_photo).getConstantState(), WAIT));
		pager.setCurrentItem(1);
		host.settle();

		// Under 30 MB free: photos are shown but not cached, and floor(0.4 * 3 + 1) = 2 files go.
		assertFalse(stale[0].exists() || stale[1].exists());
		assertTrue(stale[2].exists());
		assertEquals(1, cache.listFiles().length);
	}

	// ---- J40 recording list ----

	@Test
	public void recordingListSplitsAlarmAndPlainRecordings() {
		AppHost host = loggedIn();
		MainActivity main = (MainActivity) host.top();
		openRecordings(host, main, 2001);

		ListView warn = main.findViewById(R.id.fragment_msg_playvideotape_lv_warn);
		ListView rec = main.findViewById(R.id.fragment_msg_playvideotape_lv_rec);
		assertTrue(host.waitFor(() -> rec.getAdapter() != null && rec.getAdapter().getCount() == 2, WAIT));
		assertEquals(1, warn.getAdapter().getCount());
		assertEquals("warn:2024-05-01-12-05-10", file(warn, 0));
		assertEquals("rec:2024-05-02-19-00-00", file(rec, 0));
		assertEquals("rec:2024-05-01-08-30-00", file(rec, 1));
		assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_msg_playvideotape_ll).getVisibility());
	}

	@Test
	public void recordingsWithoutAnyCameraSayNoCamera() throws IOException {
		File world = File.createTempFile("world", ".json");
		world.deleteOnExit();
		Files.write(world.toPath(), ("{\"accounts\": [{\"id\": 1003, \"user\": \"13800000003\", "
				+ "\"password\": \"123456\"}], \"cameras\": []}").getBytes("UTF-8"));
		Platform.load(world.getPath());
		AppHost host = loggedIn("13800000003", 0);
		MainActivity main = (MainActivity) host.top();
		click(host, main, R.id.activity_main_rb_message);
		click(host, main, R.id.fragment_message_rl_playvideotape);

		assertEquals(app.getString(R.string.PlayVideotape_Toast_no_ipc), ShadowToast.getTextOfLatestToast());
		assertEquals(null, main.findViewById(R.id.fragment_msg_playvideo_ipclist_lv));
	}

	// ---- J41 playback ----

	@Test
	public void playbackShowsLengthSeeksPausesPlaysAndStops() throws Exception {
		AppHost host = loggedIn();
		MainActivity main = (MainActivity) host.top();
		openRecordings(host, main, 2001);
		ListView rec = main.findViewById(R.id.fragment_msg_playvideotape_lv_rec);
		assertTrue(host.waitFor(() -> rec.getAdapter() != null && rec.getAdapter().getCount() == 2, WAIT));
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_VOICE_CALL, 2, 0);
		PlayVideoActivity play = openPlayback(host, rec, 0);
		Camera camera = Platform.camera(2001);

		assertTrue(waitFrames(host, () -> "/01:00".equals(text(play, R.id.activity_play_video_tv_ztime)), WAIT));
		SeekBar bar = play.findViewById(R.id.activity_play_video_seekBar);
		assertEquals(60, bar.getMax());
		assertTrue(playPosition(camera) >= 0);

		// Drag the bar to 0:30.
		assertTrue(dragTo(host, bar, 30, () -> playPosition(camera) >= 30000));
		assertTrue(playPosition(camera) < 40000);

		// Pause just after the bar moves, then play again from where the bar stands.
		int ticked = bar.getProgress();
		while (bar.getProgress() == ticked) {
			Thread.sleep(1);
		}
		play.findViewById(R.id.activity_play_video_ib_play).performClick();
		assertEquals(View.GONE, play.findViewById(R.id.activity_play_video_tv_play).getVisibility());
		Thread.sleep(800);
		bar.setProgress(45);
		play.findViewById(R.id.activity_play_video_ib_play).performClick();
		assertEquals(View.VISIBLE, play.findViewById(R.id.activity_play_video_tv_play).getVisibility());
		assertTrue(waitFrames(host, () -> playPosition(camera) >= 45000, WAIT));
		assertTrue(playPosition(camera) < 55000);
		// The bar moves a second each second.
		int from = bar.getProgress();
		Thread.sleep(3000);
		assertTrue(bar.getProgress() - from <= 4);

		// Back stops the camera's playback and closes the screen.
		play.findViewById(R.id.activity_play_video_ib_back).performClick();
		assertTrue(waitFrames(host, () -> playPosition(camera) == -1, WAIT));
		assertTrue(waitFrames(host, () -> host.top() == main, WAIT));
		// The phone's speaker, call volume and audio mode are as they were.
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		assertFalse(audio.isSpeakerphoneOn());
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
	}

	@Test
	public void recordingGoneFromTheCardFailsToPlay() {
		AppHost host = loggedIn();
		MainActivity main = (MainActivity) host.top();
		openRecordings(host, main, 2001);
		ListView rec = main.findViewById(R.id.fragment_msg_playvideotape_lv_rec);
		assertTrue(host.waitFor(() -> rec.getAdapter() != null && rec.getAdapter().getCount() == 2, WAIT));
		// The card no longer holds the newest recording: the camera answers a length of 0.
		Camera camera = Platform.camera(2001);
		synchronized (camera) {
			camera.recordings.removeIf(r -> r.file.equals(file(rec, 0)));
		}
		PlayVideoActivity play = openPlayback(host, rec, 0);

		String failed = app.getString(R.string.PlayVideoActivity_StartPlay_failed);
		assertTrue(waitFrames(host, () -> failed.equals(ShadowToast.getTextOfLatestToast()), WAIT));
		assertTrue(play.isFinishing());
		assertTrue(waitFrames(host, () -> host.top() == main, WAIT));
	}

	// ---- J42 message badge ----

	@Test
	public void badgeCountsThePhotosOfAFirstStart() {
		AppHost host = loggedIn();
		MainActivity main = (MainActivity) host.top();
		ManMessages messages = new ManMessages(app);
		assertTrue(host.waitFor(() -> messages.queryMessagesCount(1) == 3, WAIT));
		click(host, main, R.id.activity_main_rb_message);

		TextView badge = main.findViewById(R.id.fragment_message_photo_tv_nub);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("3", badge.getText().toString());
	}

	@Test
	public void badgeCountsOnlyPhotosNewSinceTheLastCountAndClearsInTheAlbum() {
		SqliteDBHelper.CreateDB(app);
		new ManMessages(app).updateCounts(1, 3);
		Platform.camera(2002).takeSnapshot();
		AppHost host = loggedIn();
		MainActivity main = (MainActivity) host.top();
		ManMessages messages = new ManMessages(app);
		assertTrue(host.waitFor(() -> messages.queryMessagesCount(1) == 4, WAIT));
		click(host, main, R.id.activity_main_rb_message);
		assertEquals("1", text(main, R.id.fragment_message_photo_tv_nub));

		click(host, main, R.id.fragment_message_rl_photo);
		main.onBackPressed();
		host.settle();
		assertEquals(View.GONE, main.findViewById(R.id.fragment_message_photo_tv_nub).getVisibility());
	}

	// ---- helpers ----

	/**
	 * Stands in for the phone's gallery (its media provider) behind MediaStore.Images.Media.insertImage,
	 * which Robolectric's legacy graphics cannot decode a file for.
	 */
	@Implements(MediaStore.Images.Media.class)
	public static class Gallery {
		static final List<String> inserted = new ArrayList<>();

		@Implementation
		protected static String insertImage(ContentResolver cr, String imagePath, String name, String description) {
			inserted.add(imagePath);
			return MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + inserted.size();
		}
	}

	private AppHost loggedIn() {
		return loggedIn(USER, 2);
	}

	private AppHost loggedIn(String user, int cameras) {
		AppHost host = AppHost.launch();
		LoginActivity login = host.waitForScreen(LoginActivity.class, WAIT);
		setText(login, R.id.activity_login_et_username, user);
		setText(login, R.id.activity_login_et_password, PASSWORD);
		click(host, login, R.id.activity_login_btn_login);
		host.waitForScreen(MainActivity.class, WAIT);
		assertTrue(host.waitFor(() -> GlobalConfigure.groupCam.size() == cameras, WAIT));
		// The system hands a new CONNECTIVITY_ACTION receiver the sticky network state.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.settle();
		return host;
	}

	/** Message tab, then the photo row; waits until the album has its days. */
	private ExpandableListView openAlbum(AppHost host, MainActivity main) {
		click(host, main, R.id.activity_main_rb_message);
		click(host, main, R.id.fragment_message_rl_photo);
		ExpandableListView album = main.findViewById(R.id.fragment_msg_photo_elv);
		assertNotNull(album);
		assertTrue(host.waitFor(() -> album.getExpandableListAdapter().getGroupCount() > 0, WAIT));
		return album;
	}

	/** Taps a photo of the album and waits for the large photo pager. */
	private ViewPager openLargePhoto(AppHost host, MainActivity main, ExpandableListView album, int day, int photo) {
		int flat = album.getFlatListPosition(ExpandableListView.getPackedPositionForChild(day, photo));
		View row = album.getChildAt(flat - album.getFirstVisiblePosition());
		album.performItemClick(row, flat, album.getItemIdAtPosition(flat));
		assertTrue(host.waitFor(() -> main.findViewById(R.id.fragment_msg_photo_largephoto_vp) != null, WAIT));
		ViewPager pager = main.findViewById(R.id.fragment_msg_photo_largephoto_vp);
		assertTrue(host.waitFor(() -> pager.findViewWithTag(photo) != null, WAIT));
		return pager;
	}

	/** Message tab, the recordings row, then the camera deviceId in the camera list. */
	private void openRecordings(AppHost host, MainActivity main, int deviceId) {
		click(host, main, R.id.activity_main_rb_message);
		click(host, main, R.id.fragment_message_rl_playvideotape);
		ListView cameras = main.findViewById(R.id.fragment_msg_playvideo_ipclist_lv);
		assertTrue(host.waitFor(() -> cameras.getAdapter() != null && cameras.getAdapter().getCount() == 2, WAIT));
		for (int i = 0; i < cameras.getAdapter().getCount(); i++) {
			if (((DeviceInfo) cameras.getAdapter().getItem(i)).dwDeviceID == deviceId) {
				clickItem(host, cameras, i);
				return;
			}
		}
		throw new AssertionError("camera " + deviceId + " not listed");
	}

	/**
	 * Taps a recording. The playback screen runs endless wave animations: with frames drawn only as
	 * the clock moves, running the main looper until idle ends; waitFrames moves the clock a frame
	 * at a time.
	 */
	private static PlayVideoActivity openPlayback(AppHost host, ListView rec, int position) {
		ShadowChoreographer.setPaused(true);
		clickItem(host, rec, position);
		return host.waitForScreen(PlayVideoActivity.class, WAIT);
	}

	/**
	 * Drags the seek bar to second and lets go, until moved holds. The screen's progress thread
	 * moves the bar once a second, also while it is held, so a release right after its tick seeks
	 * to the wrong place; the user then drags again.
	 */
	private static boolean dragTo(AppHost host, SeekBar bar, int second, BooleanSupplier moved) {
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		for (int i = 0; i < 3; i++) {
			drag.onStartTrackingTouch(bar);
			bar.setProgress(second);
			drag.onStopTrackingTouch(bar);
			if (waitFrames(host, moved, 3000)) {
				return true;
			}
		}
		return false;
	}

	/** Like AppHost.waitFor, but draws a frame (16 ms of clock) each round. */
	private static boolean waitFrames(AppHost host, BooleanSupplier cond, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			host.settle();
			if (cond.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	private static String file(ListView list, int position) {
		return ((IPCVideoList.list) list.getAdapter().getItem(position)).getfilename();
	}

	private boolean cached(String name) {
		return new File(cache, name + ".jpg").isFile();
	}

	/** Whether the album's row shows its own photo, as its link serves it. */
	private static boolean showsOwnPhoto(ExpandableListView album, int day, int photo) {
		int flat = album.getFlatListPosition(ExpandableListView.getPackedPositionForChild(day, photo));
		Drawable shown = album.getChildAt(flat - album.getFirstVisiblePosition())
				.findViewById(R.id.item_msg_photo_iv_photo).getBackground();
		if (!(shown instanceof BitmapDrawable)) {
			return false;
		}
		String url = ((InfoDownloadUrl) album.getExpandableListAdapter().getChild(day, photo)).url;
		try (InputStream in = new URL(url).openStream()) {
			return ((BitmapDrawable) shown).getBitmap().sameAs(BitmapFactory.decodeStream(in));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Files a previous run left in the image cache, oldest first. */
	private File[] staleCacheFiles(int count, int size) throws IOException {
		cache.mkdirs();
		File[] files = new File[count];
		long base = System.currentTimeMillis() - 30L * 24 * 3600 * 1000;
		for (int i = 0; i < count; i++) {
			files[i] = new File(cache, "2020010100000" + i + ".jpg");
			try (FileOutputStream out = new FileOutputStream(files[i])) {
				out.write(new byte[size]);
			}
			files[i].setLastModified(base + i * 60000L);
		}
		return files;
	}

	/** The phone's external storage has mb megabytes free. */
	private static void setFreeStorage(int mb) {
		int blocks = mb * (MB / 4096);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, blocks, blocks);
	}

	/** Where the camera's playback stands in ms, -1 when none runs. */
	private static int playPosition(Camera camera) {
		try {
			Method m = Camera.class.getDeclaredMethod("playPosition");
			m.setAccessible(true);
			return (Integer) m.invoke(camera);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private Intent lastBroadcast(String action) {
		Intent found = null;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				found = i;
			}
		}
		assertNotNull("no broadcast " + action, found);
		return found;
	}

	private static void clickItem(AppHost host, ListView list, int position) {
		host.settle();
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		host.settle();
	}
}
