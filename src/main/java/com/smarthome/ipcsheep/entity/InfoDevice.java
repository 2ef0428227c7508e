/*
 * Mutable holder for one device entry: identity, online flag, name, serial, password and
 * access-point SSID, plus display data such as area, visibility, image, index and order. It also
 * defines two separate sets of type constants, string codes of the same type as the DeviceType
 * field and int codes, and the two sets number the types differently, so they must not be mixed.
 */
package com.smarthome.ipcsheep.entity;

public class InfoDevice{
		private int	DeviceNo;
		private int	DeviceID;
		/**
		 * IsOnline here and IsShow below are int flags; the class does not restrict them to 0 and
		 * 1.
		 */
		private int	IsOnline;
		private String	DeviceName;
		private String	DeviceSerialNO;
		private int	Capacity;
		private String	DevicePassword;
		private String	AP_SSID;
		private int	Count;
		private String	Timestamp;
		private String	DeviceType;
		private int	AreaNo;
		private int	IsShow;
		private String	DeviceImage;
		private	int DeviceIndex;
		private	int DeviceOrder;
		/**
		 * String codes of the same type as DeviceType: "0" names a ladder device, "1" an IPC and
		 * "2" an indoor unit.
		 */
		public static String LadderDevice="0";  
		public static String IPCDevice="1";
		public static String MyIndoorUnit="2";
		/**
		 * The int codes use a different numbering: IPC is 0 here but "1" above, and ladder is 1
		 * here but "0" above, so converting between the sets needs an explicit mapping.
		 */
		public static int  IPC=0;
		public static int  ladder=1;
		public static int  indoor=2;
		public static int  appliance=3;
	public int getDeviceNo(){
		return this.DeviceNo;
	}
	public int getDeviceID(){
		return this.DeviceID;
	}
	public int getIsOnline(){
		return this.IsOnline;
	}
	public String getDeviceName(){
		return this.DeviceName;
	}
	public String getDeviceSerialNO(){
		return this.DeviceSerialNO;
	}
	public int getCapacity(){
		return this.Capacity;
	}
	public String getDevicePassword(){
		return this.DevicePassword;
	}
	public String getAP_SSID(){
		return this.AP_SSID;
	}
	public int getCount(){
		return this.Count;
	}
	public String getTimestamp(){
		return this.Timestamp;
	}
	public String getDeviceType(){
		return this.DeviceType;
	}
	public int getAreaNo(){
		return this.AreaNo;
	}
	public int getIsShow(){
		return this.IsShow;
	}
	public String getDeviceImage(){
		return this.DeviceImage;
	}
	public int getDeviceIndex(){
		return this.DeviceIndex;
	}
	public int getDeviceOrder(){
		return this.DeviceOrder;
	}	
	
	public void setDeviceNo(int value){
		this.DeviceNo = value;
	}
	public void setDeviceID(int value){
		this.DeviceID = value;
	}
	public void setIsOnline(int value){
		this.IsOnline = value;
	}
	public void setDeviceName(String value){
		this.DeviceName = value;
	}
	public void setDeviceSerialNO(String value){
		this.DeviceSerialNO = value;
	}
	public void setCapacity(int value){
		this.Capacity = value;
	}
	public void setDevicePassword(String value){
		this.DevicePassword = value;
	}
	public void setAP_SSID(String value){
		this.AP_SSID = value;
	}
	public void setCount(int value){
		this.Count = value;
	}
	public void setTimestamp(String value){
		this.Timestamp = value;
	}
	public void setDeviceType(String value){
		this.DeviceType = value;
	}
	public void setAreaNo(int value){
		this.AreaNo = value;
	}
	public void setIsShow(int value){
		this.IsShow = value;
	}
	public void setDeviceImage(String value){
		this.DeviceImage = value;
	}
	public void setDeviceIndex(int value){
		this.DeviceIndex = value;
	}
	public void setDeviceOrder(int value){
		this.DeviceOrder = value;
	}	
}
