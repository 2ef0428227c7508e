/*
 * Wraps an IMobSetup session and relays its results to a DongDeviceSettingCallback on the
 * handler's thread. Request methods such as GetWifiList or SetBCHS forward to an inner IMobSetup
 * that is built with this object as its sink. That object answers through the overridden On...
 * methods, which store the value in a field or a Bundle and post a Message whose what code selects
 * the callback in handleMessage. The fields error, list, Brightness and the like are shared
 * between those two sides, and each holds only the latest value. Use the two-argument constructor,
 * because every request method and destroy use mSetup.
 */
package com.melsatra.DongSDK;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.melsatra.MobileClientLib.IMobSetup;
import com.melsatra.MobileClientLib.IMobView;
import com.melsatra.MobileClientLib.InfoDevice;
import com.melsatra.MobileClientLib.InfoWifi;

import java.util.ArrayList;

public class DongDeviceSettingBase extends IMobSetup {
	/**
	 * The On... callbacks write these values and handleMessage reads them later. A second callback
	 * of the same kind overwrites the first, so a message handled after it delivers the newer
	 * value.
	 */
	private int error;
	private int SetPlatformWifiReason;
	private int ForgetPlatformWifiReason;
	private int SetAPReason;
	private int Brightness;
	private short SpkVolume;
	private int QualityType;

	private IMobView mView = null;
	private DongCallback.DongDeviceSettingCallback mSink = null;
	private IMobSetup mSetup = null;

	private ArrayList<InfoWifi> list = null;

	/**
	 * These are the Message what codes. Each must stay distinct because handleMessage dispatches
	 * on them, and the switch drops any code it does not list.
	 */
	private final int SetupErrorWhat = 0;
	private final int WifiListWhat = 1;
	private final int SetPlatformWifiWhat = 2;
	private final int ForgetPlatformWifiWhat = 3;
	private final int SetAPWhat = 4;
	private final int BrightnessWhat = 5;
	private final int AudioQualityWhat = 6;
	private final int QualityWhat = 7;
	private final int SetRegisterWhat = 8;
	private final int GetRegisterWhat = 9;

	/**
	 * Leaves mView, mSink and mSetup null, so the request methods and destroy need the inner
	 * IMobSetup that the other constructor creates.
	 */
	public DongDeviceSettingBase() {
		super();
	}

	public DongDeviceSettingBase(IMobView aView,
			DongCallback.DongDeviceSettingCallback aSink) {
		super();
		mView = aView;
		mSink = aSink;
		// The inner IMobSetup gets this object as its sink, so its results come back through the
		// On... overrides below.
		mSetup = new IMobSetup(mView, this);
	}

	@Override
	public void destroy() {
		mSetup.destroy();
	}

	/**
	 * Registers this object again on the inner setup and swaps the app callback. Passing null
	 * makes later On... callbacks return -1 without posting.
	 */
	public void SetSink(DongCallback.DongDeviceSettingCallback aSink) {
		mSetup.SetSink(this);
		mSink = aSink;
	}

	public int RealtimePlay(int nCurChannel) {
		return mSetup.RealtimePlay(nCurChannel);
	}

	public int GetQuality(int nCurChannel) {
		return mSetup.GetQuality(nCurChannel);
	}

	public int SetQuality(int nCurChannel, int nQualityType) {
		return mSetup.SetQuality(nCurChannel, nQualityType);
	}

	public int GetBCHS() {
		return mSetup.GetBCHS();
	}

	public int SetBCHS(int nBrightness, int nContrast, int nHue, int nSaturation) {
		return mSetup.SetBCHS(nBrightness, nContrast, nHue, nSaturation);
	}

	public int GetAudioQuality() {
		return mSetup.GetAudioQuality();
	}

	public int SetAudioQuality(short wMicVolume, short wSpkVolume) {
		return mSetup.SetAudioQuality(wMicVolume, wSpkVolume);
	}

	public int SystemCommand(short wSubCmd, int nData) {
		return mSetup.SystemCommand(wSubCmd, nData);
	}

	public int SetPassword(String curPassword, String newPassword) {
		return mSetup.SetPassword(curPassword, newPassword);
	}

	public int SetDeviceName(String deviceName) {
		return mSetup.SetDeviceName(deviceName);
	}

	public int DOControl() {
		return mSetup.DOControl();
	}

	public int GetDayInfo() {
		return mSetup.GetDayInfo();
	}

	public int GetHourInfo(int dwDay) {
		return mSetup.GetHourInfo(dwDay);
	}

	public int GetMinuteInfo(int dwDay, int nHour) {
		return mSetup.GetMinuteInfo(dwDay, nHour);
	}

	public int PlaybackPlay(int dwPlaySec) {
		return mSetup.PlaybackPlay(dwPlaySec);
	}

	public int GetRegisterInfo() {
		return mSetup.GetRegisterInfo();
	}

	public int SetRegisterInfo(String curserveraddr) {
		return mSetup.SetRegisterInfo(curserveraddr);
	}

	public int Pause() {
		return mSetup.Pause();
	}

	public int Seek(int dwPlaySec) {
		return mSetup.Seek(dwPlaySec);
	}

	public int Resume() {
		return mSetup.Resume();
	}

	public int PlayMotion(int nOn) {
		return mSetup.PlayMotion(nOn);
	}

	public int PlaySpeed(byte cPlaySpeed) {
		return mSetup.PlaySpeed(cPlaySpeed);
	}

	public int Stop(int nType) {
		return mSetup.Stop(nType);
	}

	public int GetWifiList() {
		return mSetup.GetWifiList();
	}

	public int SetPlatformWifi(String encrypt, String ssid, String key,
			String route) {
		return mSetup.SetPlatformWifi(encrypt, ssid, key, route);
	}

	public int ForgetPlatformWifi(String ssid, String encrypt, String route) {
		return mSetup.ForgetPlatformWifi(ssid, encrypt, route);
	}

	public int SetDeviceAP(String ssid, String key) {
		return mSetup.SetDeviceAP(ssid, key);
	}

	public int GetDeviceInfo() {
		return mSetup.GetDeviceInfo();
	}

	/**
	 * Built with the no-argument Handler constructor when the object is created, so it is bound to
	 * that thread's Looper. Every mSink call below runs there, not on the thread that delivered
	 * the result.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SetupErrorWhat:
				mSink.OnSetupError(error);
				break;
			case WifiListWhat:
				mSink.OnWifiList(list);
				break;
			case SetPlatformWifiWhat:
				mSink.OnSetPlatformWifi(SetPlatformWifiReason);
				break;
			case ForgetPlatformWifiWhat:
				mSink.OnForgetPlatformWifi(ForgetPlatformWifiReason);
				break;
			case SetAPWhat:
				mSink.OnSetAP(SetAPReason);
				break;
			case BrightnessWhat:
				mSink.OnGetBCHS(Brightness);
				break;
			case AudioQualityWhat:
				mSink.OnGetAudioQuality(SpkVolume);
				break;
			case QualityWhat:
				mSink.OnGetQuality(QualityType);
				break;
			case SetRegisterWhat:
				// Register results travel in the Message Bundle rather than in a field, so each
				// message carries the value it was sent with.
				mSink.OnSetRegisterInfo(msg.getData().getInt("result"));
				break;
			case GetRegisterWhat:
				mSink.OnGetRegisterInfo(msg.getData().getString("curserveraddr"));
				break;
			}
		}
	};

	/**
	 * Keeps only the quality type; the channel number is not passed to the sink.
	 */
	@Override
	public int OnGetQuality(IMobSetup aSetup, int nCurChannel, int nQualityType) {
		if (mSink == null) {
			return -1;
		}
		
		QualityType = nQualityType;
		Message mes = new Message();
		mes.what = QualityWhat;
		handler.sendMessage(mes);
		
		return 0;
	}

	@Override
	public int OnGetBCHS(IMobSetup aSetup, int nBrightness, int nContrast,
			int nHue, int nSaturation) {
		// Only brightness reaches OnGetBCHS; contrast, hue and saturation are dropped.
		if (mSink == null) {
			return -1;
		}
		Brightness = nBrightness;
		Message mes = new Message();
		mes.what = BrightnessWhat;
		handler.sendMessage(mes);
		return 0;
	}

	@Override
	public int OnGetAudioQuality(IMobSetup aSetup, short wMicVolume,
			short wSpkVolume) {
		if (mSink == null) {
			return -1;
		}
		// Only the speaker volume is forwarded; the mic volume is dropped.
		SpkVolume = wSpkVolume;
		Message mes = new Message();
		mes.what = AudioQualityWhat;
		handler.sendMessage(mes);
		return 0;
	}

	/**
	 * The day, hour and minute lists are not forwarded to the sink; these methods return -1
	 * whether or not a sink is set.
	 */
	@Override
	public int OnGetDayInfo(IMobSetup aSetup, ArrayList<Integer> tDays) {
		if (mSink == null) {
			return -1;
		}

		return -1;
	}

	@Override
	public int OnGetHourInfo(IMobSetup aSetup, int dwDay,
			ArrayList<Byte> tHours) {
		if (mSink == null) {
			return -1;
		}

		return -1;
	}

	@Override
	public int OnGetMinuteInfo(IMobSetup aSetup, int dwDay, int nHour,
			ArrayList<Byte> tMinutes) {
		if (mSink == null) {
			return -1;
		}

		return -1;
	}

	@Override
	public int OnSetupError(IMobSetup aSetup, int nErrNo) {
		if (mSink == null) {
			return -1;
		}

		// The error code is stored in error and replayed to OnSetupError on the handler thread.
		error = nErrNo;
		Message mes = new Message();
		mes.what = SetupErrorWhat;
		handler.sendMessage(mes);

		return 0;
	}

	@Override
	public int OnWifiList(IMobSetup aSetup, ArrayList<InfoWifi> tList) {
		if (mSink == null) {
			return -1;
		}

		// Stores the list reference itself, so the sink receives the same ArrayList object that
		// the setup passed in.
		list = tList;
		Message mes = new Message();
		mes.what = WifiListWhat;
		handler.sendMessage(mes);

		return 0;
	}

	@Override
	public int OnSetPlatformWifi(IMobSetup aSetup, int nReason) {
		if (mSink == null) {
			return -1;
		}

		SetPlatformWifiReason = nReason;
		Message mes = new Message();
		mes.what = SetPlatformWifiWhat;
		handler.sendMessage(mes);

		return 0;
	}

	@Override
	public int OnForgetPlatformWifi(IMobSetup aSetup, int nReason) {
		if (mSink == null) {
			return -1;
		}
		
		ForgetPlatformWifiReason = nReason;
		Message mes = new Message();
		mes.what = ForgetPlatformWifiWhat;
		handler.sendMessage(mes);
		
		return -1;
	}

	@Override
	public int OnSetAP(IMobSetup aSetup, int nReason) {
		if (mSink == null) {
			return -1;
		}
		SetAPReason = nReason;
		Message mes = new Message();
		mes.what = SetAPWhat;
		handler.sendMessage(mes);
		
		return -1;
	}

	@Override
	public int OnSetRegisterInfo(IMobSetup aSetup, int nReason) {
		if (mSink == null) {
			return -1;
		}
		Message msg = new Message();
		msg.what = SetRegisterWhat;
		Bundle bundle = new Bundle();
		bundle.putInt("result", nReason);
		msg.setData(bundle);
		handler.sendMessage(msg);

		return -1;
	}

	@Override
	public int OnGetRegisterInfo(IMobSetup aSetup, String curserveraddr) {
		if (mSink == null) {
			return -1;
		}

		Message msg = new Message();
		msg.what = GetRegisterWhat;
		Bundle bundle = new Bundle();
		bundle.putString("curserveraddr", curserveraddr);
		msg.setData(bundle);
		handler.sendMessage(msg);

		return -1;
	}

	@Override
	public int OnDeviceInfo(IMobSetup aSetup, InfoDevice tInfo) {
		if (mSink == null) {
			return -1;
		}

		return -1;
	}

}
