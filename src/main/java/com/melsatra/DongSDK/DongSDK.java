/*
 * Static entry points that start and stop the client library and set up push delivery.
 * dongSdk_Init calls initSo, then initialises the library and sets its platform, and it reports
 * only the result of MobClientSDKInit.
 */
package com.melsatra.DongSDK;

import android.content.Context;

import com.melsatra.MobileClientLib.LibUIInterface;
import com.melsatra.MobileClientLib.MobClientSDK;
import com.melsatra.Push.RegisterBaiduPush;
import com.igexin.sdk.PushManager;

public class DongSDK extends MobClientSDK {

	/**
	 * 初始化dongdong的底层库
	 * 
	 * @return true:成功 false:失败
	 */
	public static boolean dongSdk_Init() {
		
		initSo();
		
		new LibUIInterface();
		// 初始化sdk
		boolean state = false;
		state = MobClientSDKInit("platform.server.example", 0x01000001);
		MobClientSDKSetPlatform(1);
		return state;
	}

	/**
	 * 关闭底层库
	 */
	public static void dongSdk_Finish() {
		MobClientSDKFinish();

	}

	/**
	 * 辅助参数
	 * 
	 * @param auxiliary
	 */
	public static void dongSdk_SetAuxiliaryParam(String auxiliary) {
		MobClientSDK_SetAuxiliaryParam(auxiliary);
	}

	/**
	 * 初始化推送
	 * 
	 * @param context
	 */
	public static void initializePush(Context context) {
		// The application context is passed so the push manager does not keep a reference to a
		// shorter-lived Activity context.
		PushManager.getInstance().initialize(context.getApplicationContext());
		RegisterBaiduPush.registerPush(context);
	}

}
