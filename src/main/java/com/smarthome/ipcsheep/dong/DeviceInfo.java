package com.smarthome.ipcsheep.dong;

public class DeviceInfo
{
	public int DeviceID;
	public boolean IsOnline;
	public String DeviceName;
	public String DeviceSerialNO;
	public int Capacity;
	public byte[] DevicePassword;
	public String AP_SSID;

	public DeviceInfo(){}

	public DeviceInfo(com.melsatra.DongSDK.DeviceInfo info)
	{
		DeviceID = info.dwDeviceID;
		IsOnline = info.IsOnline;
		DeviceName = info.DeviceName;
		DeviceSerialNO = info.DeviceSerialNO;
		Capacity = info.dwCapacity;
		DevicePassword = info.DevicePassword;
		AP_SSID = info.AP_SSID;
	}

	public com.melsatra.DongSDK.DeviceInfo toDongEntity()
	{
		// The InfoDevice gets the wrapped values plus zeros and an empty string; the assignments
		// below then set the same seven values on the SDK object directly.
		com.melsatra.DongSDK.DeviceInfo obj = new com.melsatra.DongSDK.DeviceInfo(new com.melsatra.MobileClientLib.InfoDevice(
				DeviceID, 0, 0, 0, IsOnline, DeviceName, DeviceSerialNO, DevicePassword, AP_SSID, 0, 0, (short) 0, (short) 0, Capacity, ""));
		obj.dwDeviceID = DeviceID;
		obj.IsOnline = IsOnline;
		obj.DeviceName = DeviceName;
		obj.DeviceSerialNO = DeviceSerialNO;
		obj.dwCapacity = Capacity;
		obj.DevicePassword = DevicePassword;
		obj.AP_SSID = AP_SSID;

		return obj;
	}
}
