package com.smarthome.ipcsheep;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.smarthome.ipcsheep.app.GlobalConfigure;
import com.smarthome.ipcsheep.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import mobclientsdk.Platform;

/**
 * Plays the part of Android's activity manager for the app in Robolectric: starts the launcher
 * activity named by the manifest, then starts each activity the app asks for, keeping a back stack.
 */
public class AppHost {

	private final ArrayList<ActivityController<? extends Activity>> stack = new ArrayList<>();

	/**
	 * A new process: the stand-in's world from its data file, and the app's static state that a
	 * test reads or that routes the app, at its defaults.
	 */
	public static void freshProcess() {
		Platform.reset();
		GlobalConfigure.mUser = null;
		GlobalConfigure.loginMessage = null;
		GlobalConfigure.reg_User = "";
		GlobalConfigure.user_NickName = "";
		GlobalConfigure.groupCam = new ArrayList<>();
		MainActivity.mainActivity = null;
	}

	/**
	 * Starts the app the way the launcher does: the MAIN / LAUNCHER activity of the manifest, on a
	 * phone whose external storage is mounted.
	 */
	public static AppHost launch() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppHost host = new AppHost();
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		host.start(launcher);
		return host;
	}

	public void start(Intent intent) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
			if (!stack.isEmpty() && !top().isFinishing()) {
				stack.get(stack.size() - 1).pause().stop();
			}
			stack.add(c);
			c.setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The activity on top of the back stack. */
	public Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	/** Runs the main looper and starts what the app asked for, until cond holds or timeoutMs passes. */
	public boolean waitFor(BooleanSupplier cond, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			settle();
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

	/** Waits until the top activity is of class cls. */
	public <T extends Activity> T waitForScreen(Class<T> cls, long timeoutMs) {
		if (!waitFor(() -> cls.isInstance(top()) && !top().isFinishing(), timeoutMs)) {
			throw new AssertionError("screen " + cls.getSimpleName() + " not reached; at " + top().getClass().getSimpleName());
		}
		return cls.cast(top());
	}

	/** One round: the main looper's due work, then the activities it started or finished. */
	public void settle() {
		shadowOf(Looper.getMainLooper()).idle();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent next;
		while ((next = app.getNextStartedActivity()) != null) {
			if (next.getComponent() != null) {
				start(next);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		while (stack.size() > 1 && top().isFinishing()) {
			stack.remove(stack.size() - 1).pause().stop().destroy();
			stack.get(stack.size() - 1).restart().resume();
		}
	}

	public static void setText(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static void click(AppHost host, Activity a, int id) {
		host.settle();
		host.tap(a.findViewById(id));
	}

	public static void click(AppHost host, Dialog d, int id) {
		host.settle();
		host.tap(d.findViewById(id));
	}

	private void tap(View v) {
		assertNotNull(v);
		v.performClick();
		settle();
	}

	/** Clicks a button of the shown alert dialog whose message is message. */
	public static void clickDialog(AppHost host, String message, int button) {
		AlertDialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && d.isShowing()
					&& message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
				found = (AlertDialog) d;
			}
		}
		assertNotNull("no dialog saying " + message, found);
		found.getButton(button).performClick();
		host.settle();
	}
}
