/*
 * Wraps one SDK DongdongAccount so the app deals only with its own listener interfaces and the
 * DeviceInfo and UserInfo wrapper types. The constructor creates the account with a callback that
 * forwards account events to mListener, turning SDK device and user lists into wrapper lists. It
 * then registers a device callback that forwards play events to mPlayListener. The remaining
 * methods call the account directly and return its int result unchanged. Both listeners are read
 * when each event fires, so a setter call affects only events that arrive after it.
 */
package com.smarthome.ipcsheep.dong;

import android.view.SurfaceView;

import com.melsatra.DongSDK.DongdongAccount;
import com.melsatra.MobileClientLib.InfoDownloadUrl;
import com.melsatra.MobileClientLib.InfoUser;

import java.util.ArrayList;

public class AccountApi
{
	/**
	 * Null is allowed; each forwarding callback checks it and then returns 0 without delivering
	 * the event.
	 */
	private OnAccountListener mListener = null;
	private OnPlayListener mPlayListener = null;
	private DongdongAccount mAccount = null;

	public AccountApi(OnAccountListener listener)
	{
		mListener = listener;
		// The account is created once here and every later method call goes to this same object,
		// so one AccountApi stands for one SDK account.
		mAccount = new DongdongAccount(new com.melsatra.DongSDK.DongCallback.DongAccountCallback(){
			@Override
			public int OnConnect()
			{
				if(mListener!=null)
				{
					mListener.OnConnect();
				}
				return 0;
			}

			@Override
			public int OnAuthenticate(InfoUser info)
			{
				if(mListener!=null)
				{
					mListener.OnAuthenticate(new UserInfo(info));
				}
				return 0;
			}

			@Override
			public int OnNewListInfo()
			{
				if(mListener!=null)
				{
					mListener.OnNewListInfo();
				}
				return 0;
			}

			@Override
			public int OnCall(ArrayList<com.melsatra.DongSDK.DeviceInfo> infos)
			{
				if(mListener!=null)
				{
					// Each SDK entry becomes a new wrapper DeviceInfo in the same order; an empty
					// SDK list reaches the listener as an empty list.
					ArrayList<DeviceInfo> rList = new ArrayList<DeviceInfo>();
					for(com.melsatra.DongSDK.DeviceInfo obj : infos)
					{
						rList.add(new DeviceInfo(obj));
					}
					mListener.OnCall(rList);
				}
				return 0;
			}

			@Override
			public int OnAddDevice(int nReason, String username)
			{
				if(mListener!=null)
				{
					mListener.OnAddDevice(nReason, username);
				}
				return 0;
			}

			@Override
			public int OnDelDevice(int nReason)
			{
				if(mListener!=null)
				{
					mListener.OnDelDevice(nReason);
				}
				return 0;
			}

			@Override
			public int OnSetDeviceName(int nReason)
			{
				if(mListener!=null)
				{
					mListener.OnSetDeviceName(nReason);
				}
				return 0;
			}

			@Override
			public int OnAddDeviceUser(int nReason, int newUserId)
			{
				if(mListener!=null)
				{
					mListener.OnAddDeviceUser(nReason, newUserId);
				}
				return 0;
			}

			@Override
			public int OnGetDeviceUserInfo(ArrayList<InfoUser> listUsers)
			{
				if(mListener!=null)
				{
					ArrayList<UserInfo> rList = new ArrayList<UserInfo>();
					for(InfoUser obj : listUsers)
					{
						rList.add(new UserInfo(obj));
					}
					mListener.OnGetDeviceUserInfo(rList);
				}
				return 0;
			}

			@Override
			public int OnUserError(int errorCode)
			{
				if(mListener!=null)
				{
					// The SDK's OnUserError is delivered under the listener's name OnError, with
					// the code passed through.
					mListener.OnError(errorCode);
				}
				return 0;
			}

			// This and the next four account callbacks have no OnAccountListener method, so they
			// return 0 and their data is dropped.
			@Override
			public int OnGetDownloadUrls(int status,
					ArrayList<InfoDownloadUrl> listUrls) {
				return 0;
			}

			@Override
			public int OnLoginOtherPlace(String UserName) {
				return 0;
			}

			@Override
			public int OnStopAlarm(
					ArrayList<com.melsatra.DongSDK.DeviceInfo> listDeviceInfo) {
				return 0;
			}

			@Override
			public int OnAddDeviceUser2(int status) {
				return 0;
			}

			@Override
			public int OnSdkTunnel(int TunnelId, byte[] data) {
				return 0;
			}
		});
		// Play callbacks read mPlayListener when they fire, as the account callbacks read mListener.
		mAccount.registerDongDeviceCallbackListener(new com.melsatra.DongSDK.DongCallback.DongDeviceCallback(){
			@Override
			public int OnConnect(int nType)
			{
				if(mPlayListener!=null)
				{
					mPlayListener.OnConnect(nType);
				}
				return 0;
			}

			@Override
			public int OnAuthenticate(int nType)
			{
				if(mPlayListener!=null)
				{
					mPlayListener.OnAuthenticate(nType);
				}
				return 0;
			}

			@Override
			public int OnVideoSucc()
			{
				if(mPlayListener!=null)
				{
					mPlayListener.OnVideoSucc();
				}
				return 0;
			}

			@Override
			public int OnViewError(int nErrNo)
			{
				if(mPlayListener!=null)
				{
					mPlayListener.OnViewError(nErrNo);
				}
				return 0;
			}

			// These callbacks have no OnPlayListener method; they return 0 and their data is
			// dropped.
			@Override
			public int OnTrafficStatistics(float upload, float download) {
				return 0;
			}

			@Override
			public int OnPlayError(int nReason, String name) {
				return 0;
			}
		});
	}

	public void setOnAccountListener(OnAccountListener listener)
	{
		mListener = listener;
	}

	/**
	 * Passing null stops forwarding the play callbacks; they then only return 0.
	 */
	public void setOnPlayListener(OnPlayListener listener)
	{
		mPlayListener = listener;
	}

	public int login(String userName, String password)
	{
		// The SDK's return code is passed back as is; events from the account arrive separately
		// through the callback built in the constructor.
		return mAccount.login(userName, password);
	}

	public void logout()
	{
		mAccount.loginOut();
	}

	public int requestDeviceList()
	{
		return mAccount.requestDeviceList();
	}

	public ArrayList<DeviceInfo> getDeviceList()
	{
		// Each call copies the SDK's current list into new wrappers, so changing fields on a
		// returned DeviceInfo leaves the SDK entry alone, though DevicePassword still refers to
		// the same byte array.
		ArrayList<DeviceInfo> rList = new ArrayList<DeviceInfo>();
		for(com.melsatra.DongSDK.DeviceInfo info : mAccount.getDeviceList())
		{
			rList.add(new DeviceInfo(info));
		}
		return rList;
	}

	public int addDevice(String userName, String serialNO)
	{
		return mAccount.addDevice(userName, serialNO);
	}

	public int delDevice(int userId, int devID)
	{
		// Arguments go to deleteDevice in the same order, user ID first and device ID second.
		return mAccount.deleteDevice(userId, devID);
	}

	public int setDeviceName(int devID, String devName)
	{
		return mAccount.setDeviceName(devID, devName);
	}

	/**
	 * 获取 设备的 授权用户列表
	 * @param devID  : 设备ID
	 */
	public int getDeviceAuthorizeAccounts(int devID){
		return mAccount.getDeviceAuthorizeAccounts(devID);
	}

	public int authorize(String friendName, int devID )
	{
		return mAccount.authorize(friendName, devID);
	}

	public int realtimePlay(int nCurChannel)
	{
		return mAccount.realtimePlay(nCurChannel);
	}

	public int stop(int nCurChannel)
	{
		return mAccount.stop(nCurChannel);
	}

	public void startPlayDevice(android.content.Context myContext, SurfaceView playWind
			, DeviceInfo devInfo)
	{
		mAccount.startPlayDevice(myContext, playWind, devInfo.toDongEntity());
	}
	public void stopDevice()
	{
		mAccount.stopDevice();
	}

	/**
	 * 锁定设备控制权
	 */
	public int lockControl(){
		return mAccount.lockControl();
	}


	/**
	 * 通过此API打开SDK中的录像功能
	 */
	public void openRecord(){
		mAccount.openRecord();
	}

	/**
	 * 通过此API关闭SDK中的录像功能
	 */
	public void closeRecord(){
		mAccount.closeRecord();
	}

	/**
	 * 通过此API打开SDK中的拾音功能
	 */
	public void openPhoneMic(){
		mAccount.openPhoneMic();
	}

	/**
	 * 通过此API关闭SDK中的拾音功能
	 */
	public void closePhoneMic(){
		mAccount.closePhoneMic();
	}

	/**
	 * 通过此API开启SDK中的播音功能
	 */
	public void openPhoneSound() {
		mAccount.openPhoneSound();
	}

	/**
	 * 通过此API关闭SDK中的播音功能
	 */
	public void closePhoneSound() {
		mAccount.closePhoneSound();
	}
}
