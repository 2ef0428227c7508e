/*
 * Static entry points to a native client SDK, each forwarding to a matching native method. The
 * class is abstract and has only static members, so it is used without instances. initSo loads the
 * native library and must run before any other method, or their native calls fail with
 * UnsatisfiedLinkError. The static block only logs a message and loads nothing.
 */
package com.melsatra.MobileClientLib;

import android.util.Log;

/**
 * MobClientSDK = SDK总控接口
 */

public abstract class MobClientSDK {

	// 总控接口
	private static native boolean nativeMobClientSDKInit(String strDomain, int nVendorID);
	private static native boolean nativeMobClientSDKReInit();
	private static native void nativeMobClientSDKFinish();
	
	private static native void nativeMobClientSDKSetPlatform(int nClientSDKType);
	private static native void nativeMobClientSDKSetAuxiliaryParam(String strAuxiliaryParam);
	
	
	static
	{
		Log.d("MobClientSDK", "loadLibrary: libMobClientSDK.so");
	}
	
	// 加载so库
	public static void initSo(){
		System.loadLibrary("MobClientSDK");
	}
	/**
	 * 初始化SDK
	 * @return 是否成功
	 */
	public static boolean MobClientSDKInit(String strVendorName, int nVendorID)
	{
		// The vendor name is passed as the native strDomain argument.
		return nativeMobClientSDKInit(strVendorName, nVendorID);
	}
	
	/**
	 * 恢复SDK
	 * @return 是否成功
	 */
	public static boolean MobClientSDKReInit()
	{
		return nativeMobClientSDKReInit();
	}
	
	
	/**
	 * 反初始化接口
	 */
	public static void MobClientSDKFinish()
	{
		nativeMobClientSDKFinish();
	}
	
	public static void MobClientSDKSetPlatform(int nClientSDKType)
	{
		nativeMobClientSDKSetPlatform(nClientSDKType);
	}
	
	public static void MobClientSDK_SetAuxiliaryParam(String strAuxiliaryParam)
	{
		nativeMobClientSDKSetAuxiliaryParam(strAuxiliaryParam);
	}
}
