package com.smarthome.ipcsheep.pubs;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class PublicFuns {

	/**
	 * The one progress dialog shared by ShowProgressDialog and closeProgressDialog. It is only
	 * touched on the main thread; both methods post their work there, so calls keep their order
	 * whatever thread they come from.
	 */
	private static ProgressDialog progressDialog = null;

	/**
	 * Shows a short toast. Safe from any thread; a null context (e.g. a detached fragment's
	 * getActivity()) is ignored.
	 */
	public static void showToast(Context context, final String text) {
		if (context == null) {
			return;
		}
		final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mainHandler().post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Shows the shared progress dialog with msg, replacing any dialog already showing. It closes
	 * itself after timeoutMs (no auto-close when timeoutMs is not positive).
	 */
	public static void ShowProgressDialog(final Context context, final String msg, final int timeoutMs) {
		if (context == null) {
			return;
		}
		mainHandler().post(new Runnable() {
			@Override
			public void run() {
				dismissDialog();
				if (context instanceof Activity && ((Activity) context).isFinishing()) {
					return;
				}
				final ProgressDialog dialog = new ProgressDialog(context);
				dialog.setMessage(msg);
				dialog.setCancelable(false);
				try {
					dialog.show();
				} catch (RuntimeException e) {
					// The activity window is already gone.
					return;
				}
				progressDialog = dialog;
				if (timeoutMs > 0) {
					mainHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// Only the dialog this call opened; a newer one keeps its own timeout.
							if (progressDialog == dialog) {
								dismissDialog();
							}
						}
					}, timeoutMs);
				}
			}
		});
	}

	/**
	 * Closes the shared progress dialog. Safe from any thread; does nothing when none is showing.
	 */
	public static void closeProgressDialog() {
		mainHandler().post(new Runnable() {
			@Override
			public void run() {
				dismissDialog();
			}
		});
	}

	private static Handler mainHandler() {
		return new Handler(Looper.getMainLooper());
	}

	private static void dismissDialog() {
		ProgressDialog dialog = progressDialog;
		progressDialog = null;
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (RuntimeException e) {
				// The owning activity was destroyed before the dialog closed.
			}
		}
	}

	/**
	 * Four bytes, little-endian (lowest byte first). YunCtrlDataDistribute reads packet ints in
	 * the same order.
	 */
	public static byte[] intToByte(int value) {
		byte[] b = new byte[4];
		b[0] = (byte) value;
		b[1] = (byte) (value >> 8);
		b[2] = (byte) (value >> 16);
		b[3] = (byte) (value >> 24);
		return b;
	}

	/**
	 * Two bytes, little-endian like intToByte.
	 */
	public static byte[] shortToByte(short value) {
		byte[] b = new byte[2];
		b[0] = (byte) value;
		b[1] = (byte) (value >> 8);
		return b;
	}

	/**
	 * UTF-8 bytes of s, without a terminator; null gives an empty array.
	 */
	public static byte[] StringToByte(String s) {
		if (s == null) {
			return new byte[0];
		}
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * True when this app's process is not in the foreground, i.e. none of its activities is
	 * visible to the user (home pressed, another app on top, screen off).
	 */
	public static boolean isApplicationBroughtToBackground(Context context) {
		if (context == null) {
			return false;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return false;
		}
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return true;
		}
		String packageName = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			if (packageName.equals(info.processName)) {
				return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return true;
	}
}
