// Stand-in for the Baidu push SDK's PushManager: instead of binding to a push service it sends the
// app's PushMessageReceiver a bind result (and, on request, a message) by broadcast.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Random;
import java.util.UUID;

public class PushManager {

	static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";

	static final String EXTRA_ERROR_CODE = "error_msg";
	static final String EXTRA_APP_ID = "app_id";
	static final String EXTRA_USER_ID = "user_id";
	static final String EXTRA_CHANNEL_ID = "channel_id";
	static final String EXTRA_REQUEST_ID = "request_id";
	static final String EXTRA_MESSAGE = "message_string";
	static final String EXTRA_CUSTOM_CONTENT = "custom_content";

	private static final String PREFS = "baidupush_standin";

	/**
	 * Binds the app: the user id and channel id are made once per install and kept in this
	 * stand-in's preferences; the app id is the api key.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String userId = prefs.getString("user_id", null);
		String channelId = prefs.getString("channel_id", null);
		if (userId == null || channelId == null) {
			Random random = new Random();
			userId = String.valueOf(random.nextLong() & Long.MAX_VALUE);
			channelId = String.valueOf(random.nextLong() & Long.MAX_VALUE);
			prefs.edit().putString("user_id", userId).putString("channel_id", channelId).commit();
		}
		Intent intent = newIntent(context, ACTION_RECEIVE);
		intent.putExtra(EXTRA_ERROR_CODE, 0);
		intent.putExtra(EXTRA_APP_ID, apiKey);
		intent.putExtra(EXTRA_USER_ID, userId);
		intent.putExtra(EXTRA_CHANNEL_ID, channelId);
		intent.putExtra(EXTRA_REQUEST_ID, UUID.randomUUID().toString());
		context.sendBroadcast(intent);
	}

	/** Delivers a pass-through message to the app, as a push from the server would. */
	public static void deliverMessage(Context context, String message, String customContent) {
		Intent intent = newIntent(context, ACTION_MESSAGE);
		intent.putExtra(EXTRA_MESSAGE, message);
		intent.putExtra(EXTRA_CUSTOM_CONTENT, customContent);
		context.sendBroadcast(intent);
	}

	private static Intent newIntent(Context context, String action) {
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		return intent;
	}
}
