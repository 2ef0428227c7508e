/*
 * Holds one device record (number, ID, timestamp, type string and content) and defines the string
 * codes that classify records. Most codes take the form group_variant, so "1_3" is group 1,
 * variant 3, while others are bare numbers such as "55"; nothing here checks that a stored type is
 * one of these codes.
 */
package com.smarthome.ipcsheep.entity;

public class DeviceRecord{
		private int	DeviceNo;
		private int	DeviceID;
		private String	Timestamp;
		private String	DeviceType;
		private String	Content;
		
		public static String  MISSED_CALLS="0_0";//未接来电
		public static String  MISSED_CALLS_UNLOCKING="0_1";//还有回复消息的未接来电
		public static String  TELEPHONE_CALLS="0_2";//未接来电
		public static String  TELEPHONE_CALLS_UNLOCKING="0_3";//还有回复消息的未接来电
		public static String  SURVEILLANCE="1_0";//接听布控消息
		public static String  SURVEILLANCE_UNLOCKING="1_1";//带还有回复消息的接听布控消息
		public static String  CALL="1_2";//接听来电
		public static String  CALL_UNLOCKING="1_3";//带还有回复消息的接听来电
		public static String  SECURITY="2";//添加布防消息
		public static String  SURVEILLANCE_TIME="4_1";//点击布控的消息
		public static String  SURVEILLANCE_VIDEO="4_2";//点击布控的视频
		public static String  CALL_TIME="4_3";//点击  来电的消息
		public static String  CALL_VIDEO="4_4";//的视频
		
		/**
		 * A second set of bare numeric codes, kept apart from the grouped codes above.
		 */
		public static String  IPC_ZONE_SIREN="57";//布控消息
		public static String  ZONE_SIREN="55";//布控消息
		public static String  LYLY="53";//来电消息
		public static String  SNAPSHOT="52";//布控抓图消息
	public int getDeviceNo(){
		return this.DeviceNo;
	}
	public int getDeviceID(){
		return this.DeviceID;
	}
	public String getTimestamp(){
		return this.Timestamp;
	}
	/**
	 * The type and content getters carry a "re" prefix while their setters do not, so
	 * setDeviceType pairs with getreDeviceType and setContent with getreContent.
	 */
	public String getreDeviceType(){
		return this.DeviceType;
	}
	public String getreContent(){
		return this.Content;
	}
	public void setDeviceNo(int value){
		this.DeviceNo = value;
	}
	public void setDeviceID(int value){
		this.DeviceID = value;
	}
	public void setTimestamp(String value){
		this.Timestamp = value;
	}
	public void setDeviceType(String value){
		this.DeviceType = value;
	}
	public void setContent(String value){
		this.Content = value;
	}
}
