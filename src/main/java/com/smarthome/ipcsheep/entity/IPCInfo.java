/*
 * Mutable settings holder for one IPC camera: its row number and ID, the alarm switch, a
 * surveillance window and a separate daytime window, sensitivity, mode, threshold and version.
 * Times are kept as plain strings and numeric settings as ints, with no parsing, range checks or
 * cross-field rules, so callers must keep each begin and finish pair consistent themselves.
 */
package com.smarthome.ipcsheep.entity;

public class IPCInfo {
	private int IPCInfoNo;
	private int IPCInfoId;  //IPC id
	private int AlarmSwitch;//报警开关
	/**
	 * Begin and finish times are stored exactly as given; nothing here checks their format or that
	 * begin comes before finish.
	 */
	private String BeginTime;//开始布控时间
	private String FinishTime;//结束布控时间
	private int Sensitivity;//灵敏度
	private int Model;//模式
	private String DayBeginTime;//开始白天模式布控
	private String DayFinishTime;//结束白天模式布控
	/**
	 * Stored beside Sensitivity with no link between the two in this class.
	 */
	private int Threshold;//临界值
	private String Versions; //版本
	
	public int getIPCInfoNo(){
		return this.IPCInfoNo;
	}
	
	public int getIPCInfoId(){
		return this.IPCInfoId;
	}
	
	public int getAlarmSwitch(){
		return this.AlarmSwitch;
	}
	
	public String getBeginTime(){
		return this.BeginTime;
	}
	
	public String getFinishTime(){
		return this.FinishTime;
	}
	
	public int getSensitivity(){
		return this.Sensitivity;
	}
	
	public int getModel(){
		return this.Model;
	}
	
	public String getDayBeginTime(){
		return this.DayBeginTime;
	}
	
	public String getDayFinishTime(){
		return this.DayFinishTime;
	}
	
	public int getThreshold(){
		return this.Threshold;
	}
	
	public String getVersions(){
		return this.Versions;
	}
	
	public void setIPCInfoNo(int value){
		this.IPCInfoNo = value;
	}
	
	public void setIPCInfoId(int value){
		this.IPCInfoId = value;
	}
	
	public void setAlarmSwitch(int value){
		this.AlarmSwitch = value;
	}
	
	public void setBeginTime(String value){
		this.BeginTime = value;
	}
	
	public void setFinishTime(String value){
		this.FinishTime = value;
	}
	
	public void setSensitivity(int value){
		this.Sensitivity = value;
	}
	
	public void setModel(int value){
		this.Model = value;
	}
	
	public void setDayBeginTime(String value){
		this.DayBeginTime = value;
	}
	
	public void setDayFinishTime(String value){
		this.DayFinishTime = value;
	}
	
	public void setThreshold(int value){
		this.Threshold = value;
	}
	
	public void setVersions(String value){
		this.Versions = value;
	}
}
