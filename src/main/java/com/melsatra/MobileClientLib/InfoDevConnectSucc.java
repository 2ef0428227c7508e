/*
 * Holds a successful device connection as handed to IMobView.OnConnect. The constants are the
 * named values for nProType and nConType, and the constructor copies its five arguments into
 * fields unchanged.
 */
package com.melsatra.MobileClientLib;

public class InfoDevConnectSucc {
	
	public static final int ProtocolType_UDP			= 0;
	public static final int ProtocolType_TCP			= 1;
	public static final int ConnectType_Direct_Initiatively 	= 0;
	public static final int ConnectType_Direct_Passively 		= 1;
	public static final int ConnectType_Relay			= 2;
	
	public int dwDeviceID;
	public int dwIP;
	public int wPort;
	public int nProType;
	public int nConType;
	
	public InfoDevConnectSucc(int deviceid, int ip,int port, int protype, int contype) {
		dwDeviceID = deviceid;
		dwIP = ip;
		wPort = port;
		nProType = protype;
		nConType = contype;
	}

}
