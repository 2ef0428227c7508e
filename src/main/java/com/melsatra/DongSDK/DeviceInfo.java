package com.melsatra.DongSDK;

import com.melsatra.MobileClientLib.InfoDevice;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
	
	public boolean IsOnline;

	public String DeviceName;

	public String DeviceSerialNO;

	public int dwCapacity;
	
	public int dwDeviceID;

	public byte[] DevicePassword;

	public String AP_SSID;
	
	public int alarmType;
	
	public String msg;
	
	public int tid;
	
	/**
	 * Copies every field from the library entity. alarmType is filled from dwAlarmType and msg from
	 * StatusMsg, so the names do not match one to one.
	 */
	public DeviceInfo(InfoDevice entity) {
		this.IsOnline       = entity.IsOnline;
		this.DeviceName     =	entity.DeviceName;
		this.DeviceSerialNO = entity.DeviceSerialNO ;
		this.dwCapacity     = entity.dwCapacity;
		this.dwDeviceID     = entity.dwDeviceID;
		// Only the array reference is copied, so this object and the entity share one password
		// array.
		this.DevicePassword = entity.DevicePassword;
		this.AP_SSID        = entity.AP_SSID;
		this.alarmType       = entity.dwAlarmType;
		this.msg = entity.StatusMsg;
		this.tid = entity.tid;
	}
	
}
