/*
 * Keeps the Baidu push token for login. A successful bind stores the channel id in the static
 * baiduPushInfo and in the private preferences file "baidupushChannelId". A failed bind falls back
 * to the saved id, and incoming messages go to PushMessageChange.
 */
package com.melsatra.Push;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.melsatra.MobileClientLib.InfoPush;

public class BaiduPushMessageReceiver extends PushMessageReceiver {

	/**
	 * Shared across the process; it stays null until a bind succeeds or a channel id saved earlier
	 * is found.
	 */
	public static InfoPush baiduPushInfo = null;

	/**
	 * A successful bind gives the channel id used as push token; it is saved so that a later
	 * start still has a token when the bind fails.
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
		System.out.println("--------------------baidu bind " + errorCode + "  " + channelId);
		SharedPreferences settings = context.getSharedPreferences("baidupushChannelId", Context.MODE_PRIVATE);
		if (errorCode == 0 && channelId != null && !channelId.equals("")) {
			baiduPushInfo = new InfoPush(0, InfoPush.OSType_android, 0, channelId);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("channelId", channelId);
			editor.commit();
		} else {
			String oldChannelId = settings.getString("channelId", "");
			// The saved id is used only when nothing is set yet, so it never replaces a token from
			// a successful bind in this process.
			if (baiduPushInfo == null && !oldChannelId.equals("")) {
				baiduPushInfo = new InfoPush(0, InfoPush.OSType_android, 0, oldChannelId);
			}
		}
	}

	@Override
	public void onMessage(Context context, String message, String customContent) {
		System.out.println("--------------------baiduMessage " + message);
		PushMessageChange.pushMessageChange(context, message);
	}
}
