/*
 * Wraps one native setup session that is built from an IMobView. The constructor turns the view's
 * handle into a setup handle. Each request method passes that handle and its arguments to a native
 * call and returns the native int. The On methods receive results such as quality values,
 * recording lists, Wi-Fi lists and device info, and forward them to the current sink. mHandle is
 * the only state the native calls share, and destroy clears it.
 */
package com.melsatra.MobileClientLib;

import java.util.ArrayList;

public class IMobSetup implements MobClientSink.IMobSetupSink {
	/**
	 * Native setup handle; 0 means none was created or it has been released, and destroy relies on
	 * that value to release only once.
	 */
	private int mHandle = 0;
	/**
	 * View whose handle the native setup was created from; null when the no-argument constructor
	 * is used.
	 */
	IMobView mView = null;	
	/**
	 * Receiver for the forwarded callbacks; it may be null, in which case every On method returns
	 * -1.
	 */
	MobClientSink.IMobSetupSink mSink = null;
	
	/**
	 * Leaves mHandle at 0, so requests on this instance pass handle 0 to native code and destroy
	 * does nothing.
	 */
	public IMobSetup() {
		
	}
	
	/**
	 * view must be non-null because its mHandle is read here; a view that was already destroyed
	 * hands over 0.
	 */
	public IMobSetup(IMobView view, MobClientSink.IMobSetupSink sink) {
		mView =	view;	
		mSink = sink;
		mHandle = nativeCreateSetup(mView.mHandle);
	}	
	
	/**
	 * Releases the native setup if destroy was never called; since destroy zeroes mHandle, an
	 * explicit destroy followed by finalization does not call nativeDestroySetup a second time.
	 */
	@Override
	protected void finalize(){
		destroy();
	}	
	
	/**
	 * A repeat call is a no-op: the handle is cleared after the native release, so a second call
	 * finds 0 and returns.
	 */
	public void destroy() {
		if(0 != mHandle) {
			nativeDestroySetup(mHandle);
			mHandle = 0;
		}
	}
	
	/**
	 * Replacing the sink redirects all later callbacks; passing null makes them return -1.
	 */
	public void SetSink(MobClientSink.IMobSetupSink sink) {
		mSink = sink;
	}	

	public int RealtimePlay(int nPlayOn) {
		System.out.println("rrrrrrrrrrrrr  " + nPlayOn);
		return nativeRealtimePlay(mHandle, nPlayOn);
	}
	
	public int GetQuality(int nChannel) {
		return nativeGetQuality(mHandle, nChannel);
	}	
	
	public int SetQuality(int nChannel, int nQualityType) {
		return nativeSetQuality(mHandle, nChannel, nQualityType);
	}
	
	public int GetBCHS() {
		return nativeGetBCHS(mHandle);
	}
	
	public int SetBCHS(int nBrightness, int nContrast, int nHue, int nSaturation) {
		return nativeSetBCHS(mHandle, nBrightness, nContrast, nHue, nSaturation);
	}
	
	public int GetAudioQuality() {
		return nativeGetAudioQuality(mHandle);
	}
	
	/**
	 * Both volumes are Java shorts, so callers must narrow wider values into -32768..32767 before
	 * calling.
	 */
	public int SetAudioQuality(short wMicVolume, short wSpkVolume) {
		return nativeSetAudioQuality(mHandle, wMicVolume, wSpkVolume);
	}
	
	public int SystemCommand(short nSystemCommand, int dwParam) {
		return nativeSystemCommand(mHandle, nSystemCommand, dwParam);
	}
	
	public int SetPassword(String oldPwd, String newPwd) {
		return nativeSetPassword(mHandle, oldPwd, newPwd);
	}

	public int SetDeviceName(String strDevName) {
		return nativeSetDeviceName(mHandle, strDevName);
	}
	
	public int DOControl() {
		return nativeDOControl(mHandle);
	}
	
	/**
	 * Recording lookup goes from coarse to fine: GetHourInfo takes a day and GetMinuteInfo takes a
	 * day plus an hour. Their lists come back through OnGetDayInfo, OnGetHourInfo and
	 * OnGetMinuteInfo, which echo the same dwDay and nHour.
	 */
	public int GetDayInfo() {
		return nativeGetDayInfo(mHandle);
	}
	
	public int GetHourInfo(int dwDay) {
		return nativeGetHourInfo(mHandle, dwDay);
	}
	
	public int GetMinuteInfo(int dwDay, int nHour) {
		return nativeGetMinuteInfo(mHandle, dwDay, nHour);
	}
	
	public int PlaybackPlay(int dwPlaySec) {
		return nativePlaybackPlay(mHandle, dwPlaySec);
	}
	
	public int Pause() {
		return nativePause(mHandle);
	}
	
	public int Seek(int dwPlaySec) {
		return nativeSeek(mHandle, dwPlaySec);
	}
	
	public int Resume() {
		return nativeResume(mHandle);
	}
	
	public int PlayMotion(int nOn) {
		return nativePlayMotion(mHandle, nOn);
	}
	
	/**
	 * cPlaySpeed is a Java byte, so only values from -128 to 127 can reach native code.
	 */
	public int PlaySpeed(byte cPlaySpeed) {
		return nativePlaySpeed(mHandle, cPlaySpeed);
	}

	public int Stop(int nStop) {
		System.out.println("kkkkkkkkkkkkkk  "+ nStop);
		return nativeStop(mHandle, nStop);
	}
	
	public int GetWifiList(){
		return nativeGetWifiList(mHandle);
	}
	
	/**
	 * All four strings and the handle go to native code unchanged; the outcome is reported as a
	 * reason code through OnSetPlatformWifi.
	 */
	public int SetPlatformWifi(String flags,String ssid,String mac,String pwd){		
		return nativeSetPlatformWifi(mHandle,flags,ssid,mac,pwd);
	}
	
	public int ForgetPlatformWifi(String flags,String ssid,String mac){
		return nativeForgetPlatformWifi(mHandle,flags,ssid,mac);
	}
	
	public int	SetDeviceAP(String ssid, String pwd){
		return nativeSetDeviceAP(mHandle,ssid,pwd);
	}

	
	public int GetDeviceInfo(){
		return nativeGetDeviceInfo(mHandle);
	}
	
	public int GetRegisterInfo() {
		return nativeGetRegisterInfo(mHandle);
	}
	
	public int SetRegisterInfo(String curserveraddr) {
		return nativeSetRegisterInfo(mHandle,curserveraddr);
	}
	
	/**
	 * Each On method returns the sink's own result, or -1 when no sink is set. It passes the setup
	 * argument through as received rather than substituting this.
	 */
	@Override
	public int OnGetQuality(IMobSetup setup, int nChannel, int nQualityType) {
		
		return mSink == null ? -1 :  mSink.OnGetQuality(setup, nChannel, nQualityType);
	}

	@Override
	public int OnGetBCHS(IMobSetup setup, int nBrightness, int nContrast, int nHue, int nSaturation) {
		
		return mSink == null ? -1 :  mSink.OnGetBCHS(setup, nBrightness, nContrast, nHue, nSaturation);
	}


	@Override
	public int OnGetAudioQuality(IMobSetup setup, short wMicVolume,
			short wSpkVolume) {
		
		return mSink == null ? -1 :  mSink.OnGetAudioQuality(setup, wMicVolume, wSpkVolume);
	}


	@Override
	public int OnGetDayInfo(IMobSetup setup,  ArrayList<Integer> tDays) {
		
		return mSink == null ? -1 :  mSink.OnGetDayInfo(setup, tDays);
	}
	
	@Override
	public int OnGetHourInfo(IMobSetup setup, int dwDay, 
			ArrayList<Byte> tHours) {

		return mSink == null ? -1 :  mSink.OnGetHourInfo(setup, dwDay, tHours);
	}
	
	@Override
	public int OnGetMinuteInfo(IMobSetup setup, int dwDay, int nHour, 
			ArrayList<Byte> tMinutes) {
		
		return mSink == null ? -1 :  mSink.OnGetMinuteInfo(setup, dwDay, nHour, tMinutes);
	}
	
	@Override
	public int OnSetupError(IMobSetup setup, int nErrNo) {		
		return mSink == null ? -1 : mSink.OnSetupError(setup, nErrNo);
	}

	@Override
	public int OnWifiList(IMobSetup setup, ArrayList<InfoWifi> tWifiList) {
		return mSink == null ? -1 : mSink.OnWifiList(setup, tWifiList);
	}

	@Override
	public int OnSetPlatformWifi(IMobSetup setup,int dwReason){
		return mSink == null ? -1 : mSink.OnSetPlatformWifi(setup, dwReason);
	}

	@Override
	public int OnForgetPlatformWifi(IMobSetup setup,int dwReason){
		return mSink == null ? -1 : mSink.OnForgetPlatformWifi(setup, dwReason);
	}
	
	
	@Override
	public int OnSetAP(IMobSetup setup,int dwReason){
		return mSink == null ? -1 : mSink.OnSetAP(setup, dwReason);		
	}
	
	@Override
	public int OnDeviceInfo(IMobSetup setup,InfoDevice info){
		return mSink == null ? -1 : mSink.OnDeviceInfo(setup, info);			
	}
	
	@Override
	public int OnGetRegisterInfo(IMobSetup setup, String curserveraddr) {
		return mSink == null ? -1 : mSink.OnGetRegisterInfo(setup, curserveraddr);
	}
	
	@Override
	public int OnSetRegisterInfo(IMobSetup setup, int dwReason) {
		return mSink == null ? -1 : mSink.OnSetRegisterInfo(setup, dwReason);
	}
	
	/**
	 * Every native method takes the handle produced by nativeCreateSetup, except nativeCreateSetup
	 * itself, which takes the view's handle.
	 */
	private native int  nativeCreateSetup(int Handle);
	private native int	nativeDestroySetup(int lSetupHandle);	
	private native int	nativeGetQuality(int lSetupHandle, int nChannel);
	private native int	nativeSetQuality(int lSetupHandle, int nChannel, int nQualityType);
	private native int	nativeGetBCHS(int lSetupHandle);
	private native int	nativeSetBCHS(int lSetupHandle, int nBrightness, int nContrast, int nHue, int nSaturation);
	private native int	nativeGetAudioQuality(int lSetupHandle);
	private native int	nativeSetAudioQuality(int lSetupHandle, short wMicVolume, short wSpkVolume);
	private native int	nativeSystemCommand(int lSetupHandle, short nCmd, int dwParam);
	private native int	nativeSetPassword(int lSetupHandle, String oldPwd, String newPwd);
	private native int	nativeSetDeviceName(int lSetupHandle, String strDevName);
	private native int	nativeDOControl(int lSetupHandle);
	private native int	nativeGetDayInfo(int lSetupHandle);
	private native int	nativeGetHourInfo(int lSetupHandle, int dwDay);
	private native int	nativeGetMinuteInfo(int lSetupHandle, int dwDay, int nHour);
	private native int	nativePlaybackPlay(int lSetupHandle, int dwPlaySec);
	private native int	nativeSeek(int lSetupHandle, int dwPlaySec);
	private native int	nativeResume(int lSetupHandle);
	private native int	nativePause(int lSetupHandle);
	private native int	nativePlayMotion(int lSetupHandle, int nOn);
	private native int	nativePlaySpeed(int lSetupHandle, byte cPlaySpeed); 	
	private native int  nativeRealtimePlay(int lSetupHandle, int nPlayOn);
	private native int	nativeStop(int lSetupHandle, int nStop);
	private native int	nativeGetWifiList(int lSetupHandle);
	private native int  nativeSetPlatformWifi(int lSetupHandle,String flags,String ssid,String mac,String pwd);
	private native int	nativeForgetPlatformWifi(int lSetupHandle,String flags,String ssid,String mac);
	private native int	nativeSetDeviceAP(int lSetupHandle,String name,String pwd);
	private native int	nativeGetDeviceInfo(int lSetupHandle);
	private native int	nativeGetRegisterInfo(int lSetupHandle);
	private native int	nativeSetRegisterInfo(int lSetupHandle,String serveraddr);
	
	
}
