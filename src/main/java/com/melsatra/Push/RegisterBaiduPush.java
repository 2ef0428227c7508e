/*
 * Starts the Baidu push service, using an API key read from the application's manifest meta-data
 * under "api_key".
 */
package com.melsatra.Push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.baidu.android.pushservice.PushManager;

public class RegisterBaiduPush {

	public static void registerPush(Context context)   //初始化百度推送SDK
	{
		String api_key = null;

		try {
			ApplicationInfo applicationInfo = context.getPackageManager(
					).getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			api_key =applicationInfo.metaData.getString("api_key");
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, api_key stays null and is still passed to startWork
			// below.
			e.printStackTrace();
		}


	   System.out.println("--------------初始化百度KEy " + api_key);
	   PushManager.startWork( context, 0, api_key);
	 }

}
