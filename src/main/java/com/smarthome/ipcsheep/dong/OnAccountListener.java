/*
 * Callbacks that AccountApi and LanApi forward from the SDK's account callback, with device and
 * user lists already converted to wrapper types.
 */
package com.smarthome.ipcsheep.dong;

import java.util.ArrayList;

public interface OnAccountListener
{
	void OnConnect();

	void OnAuthenticate(UserInfo info);

	void OnNewListInfo();

	void OnCall(ArrayList<DeviceInfo> listDevInfo);

	void OnAddDevice(int nReason, String username);

	void OnDelDevice(int nReason);

	void OnSetDeviceName(int nReason);

	void OnAddDeviceUser(int nReason, int newUserId);

	void OnGetDeviceUserInfo(ArrayList<UserInfo> listUsers);

	void OnError(int errorCode);
}
