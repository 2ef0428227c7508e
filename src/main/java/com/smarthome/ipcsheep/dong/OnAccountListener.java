package com.smarthome.ipcsheep.dong;

import java.util.ArrayList;

/**
 * Implemented by callers of AccountApi and LanApi; invoked only while set as their listener.
 */
public interface OnAccountListener
{
	void OnConnect();

	void OnAuthenticate(UserInfo info);

	void OnNewListInfo();

	void OnCall(ArrayList<DeviceInfo> listDevInfo);

	/**
	 * Both wrappers pass the SDK's devID and devName here, despite these names.
	 */
	void OnAddDevice(int userId, String result);

	void OnDelDevice(int devID);

	void OnSetDeviceName(int devID);

	void OnAddDeviceUser(int userId, int devID);

	void OnGetDeviceUserInfo(ArrayList<UserInfo> listUsers);

	void OnError(int errorCode);
}
