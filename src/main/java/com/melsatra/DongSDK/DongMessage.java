package com.melsatra.DongSDK;

/**
 * A push message: the device it is about, its alarm type and its text.
 */
public class DongMessage {

	private String message;
	private String deviceId;
	private int alarmType;

	public DongMessage(String message, String deviceId, int alarmType) {
		this.message = message;
		this.deviceId = deviceId;
		this.alarmType = alarmType;
	}

	public String getMessage() {
		return message;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public int getAlarmType() {
		return alarmType;
	}
}
