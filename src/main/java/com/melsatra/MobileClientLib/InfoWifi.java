/*
 * A holder for one scanned Wi-Fi access point: whether it is current or configured, its SSID, MAC,
 * flags, signal level and frequency.
 */
package com.melsatra.MobileClientLib;

public class InfoWifi {

	public boolean bCur;			//当前连接AP
	public boolean bConfigured;		//配置AP
	public String SSID;				//AP名称
	public String Mac;				//AP MAC
	public String Flags;			//加密格式
	public int nSignalLevel;		//信号强度
	public int nFrequency;			//频率
	
	public InfoWifi(boolean bCur, boolean bCfged, String strSSID, String strMac,
			        String strflags, int nSignalLevel, int nFrequency)
	{
		this.bCur 			= bCur;
		this.bConfigured	= bCfged;
		// Each new String copy throws NullPointerException if the SSID, MAC or flags argument is
		// null.
		this.SSID 			= new String(strSSID);
		this.Mac 			= new String(strMac);
		this.Flags 			= new String(strflags);
		this.nSignalLevel 	= nSignalLevel;
		this.nFrequency 	= nFrequency;
	}
	
}
