/*
 * Receives push broadcasts. It takes the client ID from the "clientid" extra, keeps it in a
 * private preferences file, and builds a shared static InfoPush with it on first use. A "payload"
 * byte extra, when present, is turned into a string and passed to PushMessageChange. Other code
 * can read the static token and getuiPushInfo fields after a broadcast has arrived.
 */
package com.melsatra.Push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.melsatra.MobileClientLib.InfoPush;

public class GetuiPushReceiver extends BroadcastReceiver {
	
	/**
	 * Set only when no cid is stored yet, so it stays null on later runs where the ID comes from
	 * preferences.
	 */
	public static String token = null;   //个推token
	
	public static InfoPush getuiPushInfo = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		String getuiToken = bundle.getString("clientid");   //个推token
		System.out.println("--------------------getuiToken  " + getuiToken);
		if(context != null)
		{
			SharedPreferences sharedoldcid = context.getSharedPreferences("getuipushCid", context.MODE_PRIVATE);
			// An empty stored cid means none has been saved yet. Only then is the incoming ID
			// adopted and saved.
			if (sharedoldcid == null ||  sharedoldcid.getString("cid", "").equals("")) {
				if (getuiToken != null) {
					token = getuiToken;
					if (getuiPushInfo == null) {
						// Created only once per process. Later broadcasts with a new ID do not
						// replace it.
						getuiPushInfo = new InfoPush(0, 4, 0, getuiToken);
					}
					
					//保存当前个推token
					SharedPreferences settings = context.getSharedPreferences("getuipushCid",
							context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					// 保存cid
					editor.putString("cid", getuiToken);
					// 提交数据
					editor.commit();
				}
			}
			else
			{
				if (getuiPushInfo == null) {
					// Falls back to the saved cid when one exists, ignoring the ID in this
					// broadcast.
					getuiPushInfo = new InfoPush(0, 4, 0, sharedoldcid.getString("cid", ""));
				}
				
			}

			//个推推送消息
			byte[] payload = bundle.getByteArray("payload");
			if (payload != null)
			{
				// Decodes the payload with the platform default charset.
				String getuiMessage = new String(payload);
				System.out.println("--------------------getuiMessage " + getuiMessage);
				PushMessageChange.pushMessageChange(context, getuiMessage);
			}
		}
	}
}
