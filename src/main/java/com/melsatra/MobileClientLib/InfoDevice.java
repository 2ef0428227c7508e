/*
 * Describes one device with identifiers, parent, status, names, password bytes, access-point name,
 * group, alarm and type codes, capacity and a status message. It is serializable and appears in
 * the device, alarm and device-info callbacks.
 */
package com.melsatra.MobileClientLib;

import java.io.Serializable;

public class InfoDevice implements Serializable {
	
	/**
	 * Kept fixed so that serialized forms stay readable across compatible changes to the class.
	 */
	private static final long serialVersionUID = -7060210544600464481L;

	/**
	 * The constructor does not reference the nested enums; the matching fields hold raw int and
	 * short codes.
	 */
	public static enum DeviceType {
		SERVER,
		SERVER_SD,
		SERVER_NAS,
		SERVER_NETWORK,
		SERVER_NVR,
		LOCAL,
		LOCAL_SD,
		LOCAL_NAS,
		LOCAL_NVR,
		LOCAL_NETWORK,
		DIRECT,
		DIRECT_SD,
		DIRECT_NAS,
		DIRECT_NVR,
		DIRECT_NETWORK
	}
	
	public static enum GroupType_e {
		GroupType_Normal,
		GroupType_Link,
	}
	
	public static enum DeviceTypeMain_e {
		DeviceTypeMain_GM8126,
		DeviceTypeMain_AK3918,
	}
	
	public static enum DeviceTypeSub_e {
		DeviceTypeSub_Alarm,
		DeviceTypeSub_Link,
		DeviceTypeSub_IPC,
	}

	public static enum AlarmType_e {
		AlarmType_NONE,
		AlarmType_DI1,
		AlarmType_DI2,
		AlarmType_DI3,
		AlarmType_BTNE,
		AlarmType_BTNB,
		AlarmType_ONLINE,
		AlarmType_OFFLINE,		
		AlarmType_CALL,		
		AlarmType_BODY,		
	}

	public int dwDeviceID;
	public int tid;
	public String  DeviceName;
	public String  DeviceSerialNO;
	public byte[]  DevicePassword;
	public String  AP_SSID;
	public boolean IsOnline;
	public String  StatusMsg;
	public int dwParentID;
	public int dwStatus;
	public int dwGroupType;
	public int dwAlarmType;
	public short wDeviceMainType;
	public short wDeviceSubType;
	public int dwCapacity;
	
	public InfoDevice(int deviceid, int deviceTid, int parentid, int devStatus, boolean online, String devName, String devSerialNO, byte[] devPassword, String devssid, int grouptype, int alarmtype, short devicetypemain, short devicetypesub, int capacity, String strMsg) {
		dwDeviceID = deviceid;
		tid = deviceTid;
		dwParentID = parentid;
		dwStatus = devStatus;
		IsOnline = online;
		// new String throws NullPointerException when devName or devSerialNO is null, so both must
		// be supplied. The password array, by contrast, is stored by reference.
		DeviceName = new String(devName);
		DeviceSerialNO = new String(devSerialNO);
		DevicePassword = devPassword;
		AP_SSID = devssid;
		StatusMsg = strMsg;
		dwGroupType = grouptype;
		dwAlarmType = alarmtype;
		wDeviceMainType = devicetypemain;
		wDeviceSubType = devicetypesub;
		dwCapacity = capacity;
	}
}
