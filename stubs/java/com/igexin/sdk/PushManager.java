// Stand-in for the Getui push SDK's PushManager: instead of talking to a push service it hands the
// app a client id (and, on request, a payload) by the broadcast the real service sends.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

	/** Value of the "action" extra that carries a payload. */
	public static final int GET_MSG_DATA = 10001;
	/** Value of the "action" extra that carries the client id. */
	public static final int GET_CLIENTID = 10002;

	private static final String PREFS = "igexin_standin";

	private static PushManager instance;

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	/**
	 * Sends the app its client id. The id is made once per install and kept in this stand-in's
	 * preferences.
	 */
	public void initialize(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String cid = prefs.getString("clientid", null);
		if (cid == null) {
			cid = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("clientid", cid).commit();
		}
		Intent intent = newIntent(context, GET_CLIENTID);
		intent.putExtra("clientid", cid);
		context.sendBroadcast(intent);
	}

	/** Delivers a pass-through message to the app, as a push from the server would. */
	public static void deliverPayload(Context context, byte[] payload) {
		Intent intent = newIntent(context, GET_MSG_DATA);
		intent.putExtra("payload", payload);
		context.sendBroadcast(intent);
	}

	private static Intent newIntent(Context context, int action) {
		Intent intent = new Intent("com.igexin.sdk.action." + context.getPackageName());
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", action);
		return intent;
	}
}
