/*
 * Checks that starting the app with no saved login goes through the welcome screen to the login
 * screen, and that pressing back on the login screen asks before quitting. Start-up must also
 * create the database, the photo cache folder, the update script and the push state. Both tests
 * drive the app through AppHost and read the SDK's initialised flag, which is set by the time the
 * application exists and is cleared on the quit path.
 */
package com.smarthome.ipcsheep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import com.melsatra.Push.BaiduPushMessageReceiver;
import com.melsatra.Push.GetuiPushReceiver;
import com.smarthome.ipcsheep.app.GlobalConfigure;
import com.smarthome.ipcsheep.db.ManLoginMessage;
import com.smarthome.ipcsheep.pubs.PubFileOperate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.security.Permission;

import mobclientsdk.ShadowMobClientSDK;

/** J01 start and J04 quit from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startWithoutSavedLoginShowsLogin() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof GlobalConfigure);
		assertTrue(ShadowMobClientSDK.initialised);

		AppHost host = AppHost.launch();
		assertTrue(host.top() instanceof WelcomeActivity);
		host.waitForScreen(LoginActivity.class, 5000);

		// By the time the login screen shows, start-up has created the database with an entry
		// queryInfo(1) finds, the photo cache folder and a non-empty update script under external
		// storage.
		assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("smarthomesheep.db").exists());
		assertNotNull(new ManLoginMessage(RuntimeEnvironment.getApplication()).queryInfo(1));
		assertTrue(new File(PubFileOperate.sdPath + PubFileOperate.dirPhotoCache).isDirectory());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "SmartHomeIPCSheep/update1.21.sh").length() > 0);
		assertNotNull(GetuiPushReceiver.getuiPushInfo);
		assertNotNull(BaiduPushMessageReceiver.baiduPushInfo);
	}

	@Test
	public void backOnLoginAsksThenExitFinishesSdk() {
		AppHost host = AppHost.launch();
		LoginActivity login = host.waitForScreen(LoginActivity.class, 5000);

		login.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(login.getString(R.string.login_quit_hint), shadowOf(dialog).getTitle().toString());

		// The negative button only closes the dialog, so the SDK must still be initialised
		// afterwards.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertTrue(ShadowMobClientSDK.initialised);

		login.onBackPressed();
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		SecurityManager before = System.getSecurityManager();
		// System.exit would end the test JVM, so this manager turns it into a SecurityException
		// carrying the status. The empty checkPermission lets every other check pass, including
		// putting the old manager back in finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		String exit = null;
		try {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		} catch (SecurityException e) {
			exit = e.getMessage();
		} finally {
			System.setSecurityManager(before);
		}
		// exit stays null if the positive button never reaches System.exit. Because the exception
		// cuts the click short at exit, initialised being false shows the SDK was finished before
		// exit was called.
		assertEquals("exit 0", exit);
		assertFalse(ShadowMobClientSDK.initialised);
	}
}
