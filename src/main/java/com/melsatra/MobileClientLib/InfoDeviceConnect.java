/*
 * Holds one endpoint's device ID, public and local addresses, ports, network type and credentials.
 * IMobView.OnConnectInfo receives one for the device and one for a relay. The constructor stores
 * the IP list and the password array by reference.
 */
package com.melsatra.MobileClientLib;

import java.util.ArrayList;

public class InfoDeviceConnect {
	
	public static final int	NetworkType_None 			= 0;
	public static final int	NetworkType_HasPublicIp 	= 1;
	public static final int	NetworkType_UDPAvailable 	= 2;
	/**
	 * Both equals HasPublicIp | UDPAvailable, since 1 | 2 = 3.
	 */
	public static final int	NetworkType_Both 			= 3;
	
	public int dwDeviceID;
	public int dwPublicIP;
	public int wPublicPortTCP;
	public int wPublicPortUDP;
	public int wLocalPortUDP;
	public ArrayList<Integer> LocalIPs;
	public int wNetworkType;
	public String strUserName;
	public byte[]  strPassword;
	
	public InfoDeviceConnect(int deviceid, int pubIP, int pubPortTCP, int pubPortUDP, int locPortUDP, ArrayList<Integer> lanIPlist, int netType, String strUsername, byte[] pwd) {
		dwDeviceID = deviceid;
		dwPublicIP = pubIP;
		wPublicPortTCP = pubPortTCP;
		wPublicPortUDP = pubPortUDP;
		wLocalPortUDP = locPortUDP;
		LocalIPs = lanIPlist;
		wNetworkType = netType;
		strUserName = strUsername;
		strPassword = pwd;
	}
}
