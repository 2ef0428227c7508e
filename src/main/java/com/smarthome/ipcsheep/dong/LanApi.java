/*
 * Wraps the SDK's DongLan for local network device discovery, forwarding its account-style
 * callbacks to an OnAccountListener the same way AccountApi does. The constructor creates the
 * DongLan with a callback that checks mListener each time, converts SDK device and user lists into
 * wrapper lists, and returns 0. The scan methods and requestDeviceList pass straight to DongLan
 * and return its int result. getDongdongAccount hands out the account object the DongLan holds.
 */
package com.smarthome.ipcsheep.dong;

import com.melsatra.DongSDK.DongLan;
import com.melsatra.DongSDK.DongdongAccount;
import com.melsatra.MobileClientLib.InfoDownloadUrl;
import com.melsatra.MobileClientLib.InfoUser;

import java.util.ArrayList;

public class LanApi
{
	/**
	 * Read when each callback fires; while it is null, events are dropped and the callbacks still
	 * return 0.
	 */
	private OnAccountListener mListener = null;
	private DongLan mLan = null;

	public LanApi(OnAccountListener listener)
	{
		mListener = listener;
		mLan = new DongLan(new com.melsatra.DongSDK.DongCallback.DongAccountCallback(){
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
					mListener.OnError(errorCode);
				}
				return 0;
			}

			// This and the next four callbacks have no OnAccountListener method, so they return 0
			// and their data is dropped.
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

			public int OnAddDeviceUser2(int status){
				return 0;
			}

			public int OnSdkTunnel(int TunnelId, byte[] bytes){return 0;}

		});
	}

	public void setOnAccountListener(OnAccountListener listener)
	{
		mListener = listener;
	}

	/**
	 * Returns whatever account object the DongLan holds; LanApi keeps no reference to it and
	 * attaches no listener to it.
	 */
	public DongdongAccount getDongdongAccount(){ return mLan.getDongdongAccount(); }

	public int requestDeviceList()
	{
		return mLan.requestDeviceList();
	}

	public int LanStartScan()
	{
		// No scan state is kept here, so the order of start, stop and refresh calls is left to the
		// caller; the SDK's int is returned unchanged.
		return mLan.LanStartScan();
	}

	/**
	 * 局域网停止搜索设备
	 */
	public int LanStopScan(){
		return mLan.LanStopScan();
	}

	/**
	 * 局域网刷新设备列表
	 */
	public int LanRefresh()
	{
		// LanRefresh maps to the SDK's LanFlush.
		return mLan.LanFlush();
	}
}
