/*
 * Wraps a native user handle that is created with no arguments. Request methods for login, push
 * settings, device and user management, the SDK tunnel, download URLs and LAN exploring pass
 * mHandle to a native call and return its int. The On methods forward account and device events to
 * the current sink, or return -1 without one. IMobView is built from this object's mHandle, so a
 * user must exist before any view. GetListCache reuses one IMobListCache object across calls.
 */
package com.melsatra.MobileClientLib;

import java.util.ArrayList;

public class IMobUser implements MobClientSink.IMobUserSink {
	
	/**
	 * Package-private so that IMobView can read it when creating a view; it is 0 after destroy.
	 */
	int mHandle = 0;
	MobClientSink.IMobUserSink mSink = null;
	/**
	 * Created once per user and reused, so every GetListCache call returns this same object.
	 */
	IMobListCache mListCache = new IMobListCache();
	
	public IMobUser(MobClientSink.IMobUserSink sink) {
		mSink = sink;
		mHandle = nativeCreateUser();
	}	
	
	@Override
	protected void finalize(){
		destroy();
	}
	
	/**
	 * Clears mHandle after the native release, so a repeat call, or finalization after an explicit
	 * call, does nothing.
	 */
	public void destroy() {
		if(0 != mHandle) {
			nativeDestroyUser(mHandle);
			mHandle = 0;
		}
	}
	
	public void SetSink(MobClientSink.IMobUserSink sink) {
		mSink = sink;
	}	
		
	public int GetList() {
		return nativeGetList(mHandle);
	}
	
	public IMobListCache GetListCache() {
		// A native list-cache handle is fetched on each call and given to SetHandle on the shared
		// object before it is returned. Callers that kept an earlier result hold this same object.
		int handle = nativeGetListCache(mHandle);
		mListCache.SetHandle(handle);
		return mListCache;
	}
	
	/**
	 * tInfoPush must be non-null because its fields are read. Its four fields are unpacked into
	 * separate native arguments, with dwUserID going into the slot named pself.
	 */
	public int Login(String strServerIP,int nServerPort, String strUser, String strPwd,int nIsPhoneOrTablet, InfoPush tInfoPush) {
		// the password is not written to the log
		System.out.println("wwwwwwwwwwwwwwwwwwwww  " + strServerIP + "  " + nServerPort + "  " + strUser + "  " + "******" + "   " + nIsPhoneOrTablet + "   " + tInfoPush.dwUserID + "  " + tInfoPush.OS + "  " + tInfoPush.Language + "  " + tInfoPush.Token );
		return nativeLogin(mHandle, strServerIP, nServerPort, strUser, strPwd, nIsPhoneOrTablet, tInfoPush.dwUserID, tInfoPush.OS, tInfoPush.Language, tInfoPush.Token);
	}
	
	/**
	 * Sends the same four InfoPush fields as Login, plus nType; tInfoPush must be non-null.
	 */
	public int SetPushInfo(int nType,InfoPush tInfoPush) {
		return nativeSetPushInfo(mHandle, nType, tInfoPush.dwUserID, tInfoPush.OS, tInfoPush.Language, tInfoPush.Token);
	}
	
	public int AddDevice(String strDeviceName, String strDeviceSerialNO,String strDeviceRoom) {
		return nativeAddDevice(mHandle, strDeviceName, strDeviceSerialNO,strDeviceRoom);
	}
	
	public int SetDeviceName(int dwDeviceID, String strDeviceName) {
		return nativeSetDeviceName(mHandle, dwDeviceID, strDeviceName);
	}	
	
	public int GetDeviceUserInfo(int dwDeviceID) {
		return nativeGetDeviceUserInfo(mHandle, dwDeviceID);
	}
	
	public int AddDeviceUser(String strUser, int dwDeviceID) {
		return nativeAddDeviceUser(mHandle, strUser, dwDeviceID);
	}	
	
	public int DelDevice(int dwUserID, int dwDeviceID) {
		return nativeDelDevice(mHandle, dwUserID, dwDeviceID);
	}
	
	/**
	 * pBuf goes to native code as it is; OnSdkTunnel carries a device ID and a byte array back to
	 * the sink.
	 */
	public int SdkTunnel(int dwDeviceID, byte[] pBuf) {
		return nativeSdkTunnel(mHandle, dwDeviceID, pBuf);
	}
	
	public int GetDownloadUrls(int dwDeviceID) {
		return nativeGetDownloadUrls(mHandle, dwDeviceID);
	}	

	/**
	 * Takes its own per-device credentials, separate from the server credentials given to Login;
	 * the start, stop and flush calls take only the handle.
	 */
	public int LanExploreLogin(int dwDeviceID, String strUser, String strPwd) {
		return nativeLanExploreLogin(mHandle, dwDeviceID, strUser, strPwd);
	}	
	
	public int LanExploreStart() {
		return nativeLanExploreStart(mHandle);
	}
	
	public int LanExploreStop() {
		return nativeLanExploreStop(mHandle);
	}	
	
	public int LanExploreFlush() {
		return nativeLanExploreFlush(mHandle);
	}	
	
	/**
	 * Unlike AddDeviceUser, which takes a user name, this takes a device name and a room string.
	 * Its outcome has a separate callback, OnAddDeviceUser2, that carries only a reason code.
	 */
	public int AddDeviceUser2(String strDeviceName, int dwDeviceID, String room) {
		return nativeAddDeviceUser2(mHandle, strDeviceName, dwDeviceID, room);
	}	
	
	/**
	 * Every On method forwards its arguments unchanged and returns the sink's result, or -1 when
	 * mSink is null.
	 */
	@Override
	public int OnConnect(IMobUser user) {
		
		return mSink == null ? -1 : mSink.OnConnect(user);
	}

	@Override
	public int OnAuthenticate(IMobUser user, InfoUser userinfo) {
		
		return mSink == null ? -1 : mSink.OnAuthenticate(user, userinfo);
	}

	@Override
	public int OnAlarm(IMobUser user, ArrayList<InfoDevice> list) {
		
		return mSink == null ? -1 : mSink.OnAlarm(user, list);
	}

	@Override
	public int OnStopAlarm(IMobUser user, ArrayList<InfoDevice> list) {
		
		return mSink == null ? -1 : mSink.OnStopAlarm(user, list);
	}

	@Override
	public int OnDeviceList(IMobUser user, ArrayList<InfoDevice> list) {
		
		return mSink == null ? -1 : mSink.OnDeviceList(user, list);
	}

	@Override
	public int OnGroupList(IMobUser user, ArrayList<InfoGroup> list) {
		
		return mSink == null ? -1 : mSink.OnGroupList(user, list);
	}
	
	@Override
	public int OnNewListInfo(IMobUser user) {
		return mSink == null ? -1 : mSink.OnNewListInfo(user);
	}
	
	@Override
	public int OnDeviceStatusList(IMobUser user, ArrayList<InfoDeviceStatus> list) {
		
		return mSink == null ? -1 : mSink.OnDeviceStatusList(user, list);
	}

	@Override	
	public int OnAddDevice(IMobUser user, int dwReason, String username) {

		return mSink == null ? -1 : mSink.OnAddDevice(user, dwReason, username);
	}
	
	@Override
	public int OnSdkTunnel(IMobUser user, int dwDeviceID, byte[] pBuf) {

		return mSink == null ? -1 : mSink.OnSdkTunnel(user, dwDeviceID, pBuf);
	}
	
	@Override
	public int OnDelDevice(IMobUser user, int dwReason) {
		
		return mSink == null ? -1 : mSink.OnDelDevice(user, dwReason);
	}

	@Override
	public int OnSetDeviceName(IMobUser user, int dwReason) {
		
		return mSink == null ? -1 : mSink.OnSetDeviceName(user, dwReason);
	}

	@Override
	public int OnGetDeviceUserInfo(IMobUser user,
			ArrayList<InfoUser> tUserInfos) {
		
		return mSink == null ? -1 : mSink.OnGetDeviceUserInfo(user, tUserInfos);
	}

	@Override
	public int OnAddDeviceUser(IMobUser user, int dwReason, int dwNewUserID) {
		
		return mSink == null ? -1 : mSink.OnAddDeviceUser(user, dwReason, dwNewUserID);
	}
	@Override
	public int OnAddDeviceUser2(IMobUser user, int dwReason)
	{
		return mSink == null ? -1 : mSink.OnAddDeviceUser2(user, dwReason);
	}
	@Override
	public int OnSetPushInfo(IMobUser user) {
		
		return mSink == null ? -1 : mSink.OnSetPushInfo(user);
	}

	@Override
	public int OnUserError(IMobUser user, int nErrNo) {
		
		return mSink == null ? -1 : mSink.OnUserError(user, nErrNo);
	}
	
	@Override
	public int OnLoginOtherPlace(IMobUser user, int dwType, String dwTime) {
		
		return mSink == null ? -1 : mSink.OnLoginOtherPlace(user, dwType, dwTime);
	}

	@Override
	public int OnGetDownloadUrls(IMobUser user, int dwDeviceid, ArrayList<InfoDownloadUrl> tInfos)
	{
		return mSink == null ? -1 : mSink.OnGetDownloadUrls(user, dwDeviceid, tInfos);
	}
	
	/**
	 * Only nativeCreateUser takes no handle; every other native call receives mHandle as its first
	 * argument.
	 */
	private native int  nativeCreateUser();
	private native int	nativeDestroyUser(int lHandle);
	private native int	nativeLogin(int lUserHandle,String strServerIP,int nServerPort, String strUser, String strPwd, int nIsPhoneOrTablet, int pself, int OS, int Language, String Token);
	private native int	nativeAddDevice(int lUserHandle, String strDeviceName, String strDeviceSerialNO,String strDeviceRoom);
	private native int	nativeAddDeviceUser2(int lUserHandle, String strDeviceName, int dwDeviceID, String roomIDList);
	private native int	nativeSetPushInfo(int lUserHandle, int nType, int pself, int OS, int Language, String Token);
	private native int	nativeGetList(int lUserHandle);
	private native int	nativeGetListCache(int lUserHandle);
	private native int	nativeGetDeviceUserInfo(int lUserHandle, int dwDeviceID);
	private native int	nativeAddDeviceUser(int lUserHandle, String strUser, int dwDeviceID);
	private native int	nativeSetDeviceName(int lUserHandle, int dwDeviceID, String strDeviceName);
	private native int	nativeDelDevice(int lUserHandle, int dwUserID, int dwDeviceID);
	private native int	nativeSdkTunnel(int lUserHandle, int dwDeviceID, byte[] pBuf);
	private native int	nativeGetDownloadUrls(int lUserHandle, int dwDeviceID);
	private native int	nativeLanExploreLogin(int lUserHandle, int dwDeviceID, String strUser, String strPwd);
	private native int	nativeLanExploreStart(int lUserHandle);
	private native int	nativeLanExploreStop(int lUserHandle);
	private native int	nativeLanExploreFlush(int lUserHandle);
}
