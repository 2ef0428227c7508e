/*
 * Checks push handling end to end. Login registers both push tokens with the platform account and
 * logout withdraws them, and platform alarms become an alarm dialog while the app is in front or
 * notifications once it is behind. Taps on the dialog or on those notifications then bring
 * MainActivity to the right page. Each test logs in with loggedIn, sends pushes with
 * Platform.alarm, lets them through with Platform.drain and host.settle, then inspects screens,
 * the notification manager's shadow or the account's token list. freshProcess clears static
 * GlobalConfigure and receiver fields that would otherwise carry state between tests, and
 * toBackground must run before alarms that should become notifications.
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

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.widget.RadioButton;

import com.melsatra.Push.BaiduPushMessageReceiver;
import com.melsatra.Push.GetuiPushReceiver;
import com.smarthome.ipcsheep.app.GlobalConfigure;
import com.smarthome.ipcsheep.main.AlarmDialogActivity;
import com.smarthome.ipcsheep.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobclientsdk.Platform;

/**
 * The push jobs (J46 registration, J47 push messages, J48 alarm dialog, J49 deep links into
 * MainActivity), run from the launcher against the platform of stubs/world.json: account
 * 13800000001 / 123456 owns cameras 2001 (客厅) and 2002 (门口). Platform.alarm sends the platform's
 * push "<deviceId>|<type>|<text>" through the Getui stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

	private static final String USER = "13800000001";
	private static final String PASSWORD = "123456";
	private static final long WAIT = 10000;
	/**
	 * Push type codes passed to Platform.alarm; a snapshot notification returns its code as the
	 * text "52" in the "skip" extra.
	 */
	private static final int SNAPSHOT = 52;
	private static final int ALARM = 55;
	private static final int IPC_ALARM = 57;

	private Context app;

	@Before
	public void freshProcess() {
		AppHost.freshProcess();
		app = RuntimeEnvironment.getApplication();
		// These statics keep their values from a previous test, so each test starts without a
		// recorded running app or activity.
		GlobalConfigure.isAPPrunning = false;
		GlobalConfigure.activity = null;
		GlobalConfigure.JPG.clear();
		// Token and info fields of both receivers are static; clearing them makes this test's
		// login register again.
		GetuiPushReceiver.token = null;
		GetuiPushReceiver.getuiPushInfo = null;
		BaiduPushMessageReceiver.baiduPushInfo = null;
	}

	// ---- J46 push registration ----

	@Test
	public void loginRegistersTheGetuiAndBaiduTokensWithThePlatform() {
		loggedIn();
		// The "" default makes a missing token fail the isEmpty checks below.
		String cid = app.getSharedPreferences("getuipushCid", Context.MODE_PRIVATE).getString("cid", "");
		String channel = app.getSharedPreferences("baidupushChannelId", Context.MODE_PRIVATE).getString("channelId", "");

		assertFalse(cid.isEmpty());
		assertFalse(channel.isEmpty());
		// Both tokens must appear in the account's list kept by the platform.
		assertTrue(tokens().contains(cid));
		assertTrue(tokens().contains(channel));
	}

	@Test
	public void logOutWithdrawsThePushTokens() {
		AppHost host = loggedIn();
		String cid = app.getSharedPreferences("getuipushCid", Context.MODE_PRIVATE).getString("cid", "");
		String channel = app.getSharedPreferences("baidupushChannelId", Context.MODE_PRIVATE).getString("channelId", "");
		assertTrue(tokens().contains(cid) && tokens().contains(channel));
		MainActivity main = (MainActivity) host.top();
		click(host, main, R.id.activity_main_rb_myself);
		click(host, main, R.id.fragment_myself_ly_info);
		click(host, main, R.id.fragment_personal_info_rl_quit);
		// Confirms the quit dialog, found by its message text, with its positive button.
		clickDialog(host, app.getString(R.string.personal_info_dialog_msg), DialogInterface.BUTTON_POSITIVE);

		host.waitForScreen(LoginActivity.class, WAIT);
		// After logout, neither token is left in the account's list.
		assertFalse(tokens().contains(cid));
		assertFalse(tokens().contains(channel));
	}

	// ---- J47 push messages ----

	@Test
	public void ipcAlarmInTheForegroundOpensTheAlarmDialog() {
		AppHost host = loggedIn();
		Platform.alarm(2001, IPC_ALARM, "motion detected");

		AlarmDialogActivity dialog = host.waitForScreen(AlarmDialogActivity.class, WAIT);
		// The content is the camera's name in angle brackets between the two Alarm_content
		// strings.
		assertEquals(app.getString(R.string.Alarm_content1) + "<客厅>" + app.getString(R.string.Alarm_content2),
				text(dialog, R.id.activity_alarm_dialog_tv_content));
		// In the foreground the alarm opens the dialog and posts no notification.
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void alarmInTheForegroundShowsItsTimeInTheDialog() {
		AppHost host = loggedIn();
		Platform.alarm(2002, ALARM, "ALARM at 2024-05-02 18:20:30 door");

		AlarmDialogActivity dialog = host.waitForScreen(AlarmDialogActivity.class, WAIT);
		// The time comes from the push text, cut to the minute with the seconds dropped.
		assertTrue(text(dialog, R.id.activity_alarm_dialog_tv_content).contains("<2024-05-02 18:20>"));
	}

	@Test
	public void repeatedPushIsDropped() {
		AppHost host = loggedIn();
		Platform.alarm(2001, IPC_ALARM, "motion detected");
		AlarmDialogActivity first = host.waitForScreen(AlarmDialogActivity.class, WAIT);
		Platform.alarm(2001, IPC_ALARM, "motion detected");
		// drain lets the second push through and settle runs the resulting UI work, so a missed
		// duplicate check would show before the asserts.
		Platform.drain();
		host.settle();

		// The same dialog stays on top and no new activity was started, so the duplicate push was
		// dropped.
		assertSame(first, host.top());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void inTheBackgroundEachTypeGoesToANotification() {
		AppHost host = loggedIn();
		toBackground(host);
		Platform.alarm(2001, SNAPSHOT, "snapshot taken");
		Platform.alarm(2001, IPC_ALARM, "motion detected");
		Platform.alarm(2002, ALARM, "ALARM at 2024-05-02 18:20:30 door");
		Platform.alarm(2002, 8, "visitor calling");
		Platform.drain();
		host.settle();

		List<Notification> posted = notifications();
		// Four pushes give three notifications, so one of the four types posts none.
		assertEquals(3, posted.size());
		assertFalse(host.top() instanceof AlarmDialogActivity);
		for (Notification n : posted) {
			// Each notification needs a custom content view and an intent to start on tap.
			assertNotNull(n.contentView);
			assertNotNull(n.contentIntent);
		}
	}

	// ---- J48 alarm dialog ----

	@Test
	public void alarmDialogYesOpensThePhotoPage() {
		AppHost host = loggedIn();
		MainActivity main = (MainActivity) host.top();
		Platform.alarm(2001, IPC_ALARM, "motion detected");
		AlarmDialogActivity dialog = host.waitForScreen(AlarmDialogActivity.class, WAIT);
		dialog.findViewById(R.id.activity_alarm_dialog_btn_yes).performClick();

		// The yes button's start is read from the application's shadow.
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// skip_photo in "skip" asks MainActivity for the photo page.
		assertEquals(GlobalConfigure.skip_photo, open.getStringExtra("skip"));
		deliverToMain(host, open);
		assertSame(main, host.top());
		// The photo page shows under the message tab, which must be checked.
		assertTrue(((RadioButton) main.findViewById(R.id.activity_main_rb_message)).isChecked());
		assertNotNull(main.findViewById(R.id.fragment_msg_photo_elv));
	}

	@Test
	public void alarmDialogNoJustClosesIt() {
		AppHost host = loggedIn();
		MainActivity main = (MainActivity) host.top();
		Platform.alarm(2001, IPC_ALARM, "motion detected");
		AlarmDialogActivity dialog = host.waitForScreen(AlarmDialogActivity.class, WAIT);
		click(host, dialog, R.id.activity_alarm_dialog_btn_no);

		// No finishes the dialog, leaves MainActivity on top and does not open the photo page.
		assertTrue(dialog.isFinishing());
		assertSame(main, host.top());
		assertNull(main.findViewById(R.id.fragment_msg_photo_elv));
	}

	// ---- J49 deep links into MainActivity ----

	@Test
	public void snapshotNotificationTapOpensThePhotoPage() {
		AppHost host = loggedIn();
		MainActivity main = (MainActivity) host.top();
		toBackground(host);
		Platform.alarm(2001, SNAPSHOT, "snapshot taken");
		Platform.drain();
		host.settle();

		Intent tap = tapIntent(notifications().get(0));
		// The snapshot notification carries its type code as the "skip" text.
		assertEquals("52", tap.getStringExtra("skip"));
		deliverToMain(host, tap);
		assertNotNull(main.findViewById(R.id.fragment_msg_photo_elv));
	}

	@Test
	public void ipcAlarmNotificationTapOpensThePhotoPage() {
		AppHost host = loggedIn();
		MainActivity main = (MainActivity) host.top();
		toBackground(host);
		Platform.alarm(2001, IPC_ALARM, "motion detected");
		Platform.drain();
		host.settle();

		Intent tap = tapIntent(notifications().get(0));
		// The IPC alarm notification uses skip_photo instead of its code.
		assertEquals(GlobalConfigure.skip_photo, tap.getStringExtra("skip"));
		deliverToMain(host, tap);
		assertNotNull(main.findViewById(R.id.fragment_msg_photo_elv));
	}

	@Test
	public void alarmNotificationTapOnlyBringsBackTheMainScreen() {
		AppHost host = loggedIn();
		MainActivity main = (MainActivity) host.top();
		toBackground(host);
		Platform.alarm(2002, ALARM, "ALARM at 2024-05-02 18:20:30 door");
		Platform.drain();
		host.settle();

		Intent tap = tapIntent(notifications().get(0));
		// With no "skip" extra, MainActivity stays on the device list and opens no photo page.
		assertNull(tap.getStringExtra("skip"));
		deliverToMain(host, tap);
		assertNull(main.findViewById(R.id.fragment_msg_photo_elv));
		assertNotNull(main.findViewById(R.id.fragment_device_lv_ipclist));
	}

	// ---- helpers ----

	private AppHost loggedIn() {
		AppHost host = AppHost.launch();
		LoginActivity login = host.waitForScreen(LoginActivity.class, WAIT);
		setText(login, R.id.activity_login_et_username, USER);
		setText(login, R.id.activity_login_et_password, PASSWORD);
		click(host, login, R.id.activity_login_btn_login);
		host.waitForScreen(MainActivity.class, WAIT);
		// Waiting for both cameras to load lets pushes for either be matched to a camera name.
		assertTrue(host.waitFor(() -> GlobalConfigure.groupCam.size() == 2, WAIT));
		return host;
	}

	/** The push tokens the platform keeps for the account. */
	private static List<String> tokens() {
		// The copy is made while holding the lock on Platform.class, so callers check a snapshot
		// rather than the live list.
		synchronized (Platform.class) {
			return new ArrayList<>(Platform.account(USER).pushTokens);
		}
	}

	/** Back on the main screen sends the app to the background; the system ranks its process so. */
	private void toBackground(AppHost host) {
		host.top().onBackPressed();
		host.settle();
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
				app.getPackageName(), Process.myPid(), new String[] { app.getPackageName() });
		// IMPORTANCE_CACHED ranks the process as not in front; the shadow ActivityManager then
		// reports only this process.
		info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Collections.singletonList(info));
	}

	private List<Notification> notifications() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications();
	}

	/** The intent the system starts when the notification is tapped. */
	private static Intent tapIntent(Notification n) {
		assertTrue(shadowOf(n.contentIntent).isActivity());
		// getSavedIntent returns the intent that the notification's PendingIntent wraps.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	/**
	 * Starts intent as the system does for MainActivity (launchMode singleTop): with
	 * FLAG_ACTIVITY_CLEAR_TOP the screens above it close; the running instance then gets the intent
	 * in onNewIntent and comes back to the front.
	 */
	private static void deliverToMain(AppHost host, Intent intent) {
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// The static mainActivity is the running instance that must receive the intent.
		MainActivity main = MainActivity.mainActivity;
		// Only with CLEAR_TOP are the screens above finished, one at a time with a settle after
		// each.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			while (host.top() != main) {
				host.top().finish();
				host.settle();
			}
		}
		// Without CLEAR_TOP, MainActivity must already be on top for singleTop to reuse it.
		assertSame("singleTop reuses MainActivity only on top", main, host.top());
		// onNewIntent is protected, so it is called through reflection.
		ReflectionHelpers.callInstanceMethod(main, "onNewIntent", ClassParameter.from(Intent.class, intent));
		host.settle();
	}

}
