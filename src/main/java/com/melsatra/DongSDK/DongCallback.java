package com.melsatra.DongSDK;

import com.melsatra.MobileClientLib.InfoDownloadUrl;
import com.melsatra.MobileClientLib.InfoUser;
import com.melsatra.MobileClientLib.InfoWifi;

import java.util.ArrayList;

/**
 * App-side callbacks of the Dong classes. They are called on the thread that built the Dong*Base
 * object (through its Handler), except DongDeviceCallback.OnViewError, which runs on the library
 * thread.
 */
public interface DongCallback {

	/** Results for DongAccount, DongdongAccount and DongLan. */
	public interface DongAccountCallback {
		/** Connected to the server. */
		int OnConnect();
		/** Login succeeded. */
		int OnAuthenticate(InfoUser info);
		/** The device list changed; read it with getDeviceList(). */
		int OnNewListInfo();
		/** Devices that are calling or alarming. */
		int OnCall(ArrayList<DeviceInfo> list);
		/** Devices whose alarm stopped. */
		int OnStopAlarm(ArrayList<DeviceInfo> list);
		/** 0 = added. */
		int OnAddDevice(int nReason, String username);
		/** 0 = deleted. */
		int OnDelDevice(int nReason);
		int OnSetDeviceName(int nReason);
		/** The accounts authorised on the device. */
		int OnGetDeviceUserInfo(ArrayList<InfoUser> list);
		int OnAddDeviceUser(int nReason, int newUserId);
		int OnAddDeviceUser2(int nReason);
		int OnUserError(int nErrNo);
		/** Tunnel data from a device. */
		int OnSdkTunnel(int deviceId, byte[] data);
		int OnGetDownloadUrls(int deviceId, ArrayList<InfoDownloadUrl> list);
		/** The account logged in elsewhere at the given time. */
		int OnLoginOtherPlace(String time);
	}

	/** Results for DongDevice. */
	public interface DongDeviceCallback {
		int OnConnect(int nType);
		int OnAuthenticate(int nType);
		/** The first video frame arrived. */
		int OnVideoSucc();
		int OnTrafficStatistics(float upload, float download);
		int OnPlayError(int nReason, String name);
		/** Called on the library thread; the return value goes back to it. */
		int OnViewError(int nErrNo);
	}

	/** Results for DongDeviceSetting. */
	public interface DongDeviceSettingCallback {
		int OnSetupError(int nErrNo);
		int OnWifiList(ArrayList<InfoWifi> list);
		int OnSetPlatformWifi(int nReason);
		int OnForgetPlatformWifi(int nReason);
		int OnSetAP(int nReason);
		int OnGetBCHS(int brightness);
		int OnGetAudioQuality(short spkVolume);
		int OnGetQuality(int qualityType);
		/** 0 = accepted by the device. */
		int OnSetRegisterInfo(int nReason);
		int OnGetRegisterInfo(String serverAddr);
	}

	/** Results for DongRegister. */
	public interface DongRegisterCallback {
		/** 0 = the phone number is not registered yet. */
		int OnQueryUser(int nReason);
		/** 0 = SMS sent. */
		int OnSmsAuth(int nReason);
		/** 0 = password set. */
		int OnSetSecret(int nReason);
		int OnRegisterError(int nReason);
	}
}
