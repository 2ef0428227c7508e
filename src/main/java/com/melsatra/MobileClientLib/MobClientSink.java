/*
 * Declares four callback contracts that the native library calls with the wrapper object that
 * raised the event as first argument, each returning an int. IMobRegister shows the relay pattern:
 * it implements its sink interface, keeps a second sink of the same type, and passes each call on
 * to it, returning -1 when that sink is null. There is no shared state or call order beyond that:
 * each interface belongs to one wrapper type.
 */
package com.melsatra.MobileClientLib;

import java.util.ArrayList;

/**
 * Callback interfaces of the native library. Each is implemented by its wrapper (IMobUser,
 * IMobView, IMobSetup, IMobRegister), which passes the call on to the sink it was given.
 */
public interface MobClientSink {

	/**
	 * Account-level events: connection, login, alarm start and stop, list updates and the replies
	 * to device and user management requests. OnNewListInfo carries no list; DongLan relies on it
	 * meaning that getDeviceList() now holds the current devices.
	 */
	public interface IMobUserSink {
		int OnConnect(IMobUser user);
		int OnAuthenticate(IMobUser user, InfoUser userinfo);
		int OnAlarm(IMobUser user, ArrayList<InfoDevice> list);
		int OnStopAlarm(IMobUser user, ArrayList<InfoDevice> list);
		int OnDeviceList(IMobUser user, ArrayList<InfoDevice> list);
		int OnGroupList(IMobUser user, ArrayList<InfoGroup> list);
		int OnNewListInfo(IMobUser user);
		int OnDeviceStatusList(IMobUser user, ArrayList<InfoDeviceStatus> list);
		int OnAddDevice(IMobUser user, int dwReason, String username);
		int OnSdkTunnel(IMobUser user, int dwDeviceID, byte[] pBuf);
		int OnDelDevice(IMobUser user, int dwReason);
		int OnSetDeviceName(IMobUser user, int dwReason);
		int OnGetDeviceUserInfo(IMobUser user, ArrayList<InfoUser> tUserInfos);
		int OnAddDeviceUser(IMobUser user, int dwReason, int dwNewUserID);
		int OnAddDeviceUser2(IMobUser user, int dwReason);
		int OnSetPushInfo(IMobUser user);
		int OnUserError(IMobUser user, int nErrNo);
		/**
		 * The time arrives as a String, which DongAccountCallback.OnLoginOtherPlace also takes.
		 */
		int OnLoginOtherPlace(IMobUser user, int dwType, String dwTime);
		int OnGetDownloadUrls(IMobUser user, int dwDeviceid, ArrayList<InfoDownloadUrl> tInfos);
	}

	/**
	 * Events of one playback or live view, from connection through media data to errors and
	 * traffic figures.
	 */
	public interface IMobViewSink {
		int OnConnectInfo(IMobView view, InfoDeviceConnect devCon, InfoDeviceConnect relayCon);
		int OnConnect(IMobView view, int nType, InfoDevConnectSucc tDevConSuccInfo);
		int OnAuthenticate(IMobView view, int nType);
		int OnVideoData(IMobView view, InfoMediaData MediaData);
		int OnAudioData(IMobView view, InfoMediaData MediaData);
		int OnPlaybackFinished(IMobView view);
		/**
		 * The app-side counterpart, DongDeviceCallback.OnViewError, runs on the library thread,
		 * and its return value goes back to that thread.
		 */
		int OnViewError(IMobView view, int nErrNo);
		int OnTrafficStatistics(IMobView view, float upload, float download);
		int OnPlayError(IMobView view, int nReason, String username);
	}

	/**
	 * Replies to device setup queries and commands. OnGetBCHS delivers four picture values here,
	 * while DongDeviceSettingCallback.OnGetBCHS takes only the brightness.
	 */
	public interface IMobSetupSink {
		int OnGetQuality(IMobSetup setup, int nChannel, int nQualityType);
		int OnGetBCHS(IMobSetup setup, int nBrightness, int nContrast, int nHue, int nSaturation);
		int OnGetAudioQuality(IMobSetup setup, short wMicVolume, short wSpkVolume);
		int OnGetDayInfo(IMobSetup setup, ArrayList<Integer> tDays);
		int OnGetHourInfo(IMobSetup setup, int dwDay, ArrayList<Byte> tHours);
		int OnGetMinuteInfo(IMobSetup setup, int dwDay, int nHour, ArrayList<Byte> tMinutes);
		int OnSetupError(IMobSetup setup, int nErrNo);
		int OnWifiList(IMobSetup setup, ArrayList<InfoWifi> tWifiList);
		int OnSetPlatformWifi(IMobSetup setup, int dwReason);
		int OnForgetPlatformWifi(IMobSetup setup, int dwReason);
		int OnSetAP(IMobSetup setup, int dwReason);
		int OnDeviceInfo(IMobSetup setup, InfoDevice info);
		int OnGetRegisterInfo(IMobSetup setup, String curserveraddr);
		int OnSetRegisterInfo(IMobSetup setup, int dwReason);
	}

	/**
	 * nReason follows DongRegisterCallback: 0 means not registered yet for OnQueryUser, SMS sent
	 * for OnSmsAuth and password set for OnSetSecret. A -1 from IMobRegister's relay can also mean
	 * that no sink was set.
	 */
	public interface IMobRegisterSink {
		int OnQueryUser(IMobRegister reg, int nReason);
		int OnSmsAuth(IMobRegister reg, int nReason);
		int OnSetSecret(IMobRegister reg, int nReason);
		int OnRegisterError(IMobRegister reg, int nReason);
	}
}
