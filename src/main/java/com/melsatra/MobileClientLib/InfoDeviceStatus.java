/*
 * Pairs a device ID with its status code, as delivered in OnDeviceStatusList.
 */
package com.melsatra.MobileClientLib;

public class InfoDeviceStatus {
	
	public int dwDeviceID;
	public int dwStatus;

	public InfoDeviceStatus(int deviceid, int devStatus) {
		dwDeviceID = deviceid;
		dwStatus = devStatus;
	}
}
