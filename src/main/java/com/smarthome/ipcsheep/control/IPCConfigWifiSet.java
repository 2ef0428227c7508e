/*
 * Sends Wi-Fi credentials to a device over UDP multicast by packing data into the destination
 * addresses themselves. IPCDiscovery rebuilds the address list from four sources, in this order:
 * the access point's BSSID, the password length, the password characters two at a time, and the
 * password's CRC32. Each address is 239.N.x.y, where the second octet N starts at 0, 32, 64 or 96
 * to mark which source it came from and counts up within that source. A background thread then
 * sends the password bytes to every address, round after round. When it stops, it posts
 * MSG_INSERT_OVER to the handler. An 8-character password gives 3 + 1 + 4 + 2 = 10 addresses.
 */
package com.smarthome.ipcsheep.control;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

import com.smarthome.ipcsheep.pubs.PublicMSG;

//IPC配置WiFi设置

public class IPCConfigWifiSet {
	private static final String TAG = "IPCConfigWifiSet";
	
	private String wifiSSID = "";
	private String wifiPwd = "";   
	private ArrayList<String> MulticastIPList = new ArrayList<String>();
	/**
	 * The same port is used for binding the socket and as the destination port of every datagram.
	 */
	private int MulticastPort = 4321;
	/**
	 * Number of full passes over the address list; each pass sends one datagram per address.
	 */
	private int sendCount = 50;
	private Handler mHandler;
	private Context mContext;
	
	/**
	 * Leaves mHandler, mContext and the credentials unset, so IPCDiscovery needs an object built
	 * with the four-argument constructor.
	 */
	public IPCConfigWifiSet(){
		
	}
	public IPCConfigWifiSet(Handler handler,Context context,String wifiSSID,String wifiPwd){
		mHandler = handler;
		mContext = context;
		this.wifiSSID = wifiSSID;
		this.wifiPwd = wifiPwd;
	}
    //通过BSSID地址计算组播地址
	private void getMulticastIPByBSSID(){
		String[] _bssid = new String[3];
		String bssid = "00:00:00:00:00:00";
		int packetID = 0;
		WifiManager wm=(WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
	    // Takes the first scan result whose SSID equals wifiSSID exactly; if none matches, the
	    // initial bssid string is encoded instead.
	    List<ScanResult> wifiList=wm.getScanResults();
	    for (int i=0;i<wifiList.size();i++)  
	    { 
	    	ScanResult result=wifiList.get(i);
	    	if(wifiSSID.equals(result.SSID)){
	    		Log.d("===========WIFI BSSID============", result.BSSID);
	    		bssid = result.BSSID;
	    		break;
	    	}
	    	
	    }  		
		String[] octets = bssid.split(":");	
		for(int i=0;i<_bssid.length;i++){
			//make ip
			_bssid[i] = "239" + "." + (0 + packetID) + "." + Integer.parseInt(octets[i*2 + 1], 16) + "." + Integer.parseInt(octets[i*2], 16);	
			packetID++;
			MulticastIPList.add(_bssid[i]);
		}
	}
	
	//通过WIFI密码位数计算组播地址
		private void getMulticastIPByPwdLen(){
			// Exactly one address, carrying the length twice; an 8-character password gives
			// 239.32.8.8.
			String[] _pwdlen = new String[1];		
			int packetID = 0;
			for(int i=0;i<_pwdlen.length;i++){
				//make ip
				_pwdlen[i] = "239" + "." + (32 + packetID) + "." + wifiPwd.length() + "." + wifiPwd.length();
				packetID++;
				MulticastIPList.add(_pwdlen[i]);
			}		
		}
	
	//通过WIFI密码编码计算组播地址 
	private void getMulticastIPByPwd(){
			char[] _c = wifiPwd.toCharArray();
			int pwdLen = _c.length;
			// One address per two characters, rounded up; an empty password adds no addresses
			// here.
			String[] _pwd = new String[pwdLen/2 + pwdLen % 2];		
			int packetID = 0;
			for(int i=0;i<_pwd.length;i++){
				//make ip
				if((i*2+1) < _c.length){
					_pwd[i] = "239" + "." + (64 + packetID) + "." + (int) _c[i*2+1] + "." + (int) _c[i*2];
					packetID++;
					MulticastIPList.add(_pwd[i]);
				}else{
					_pwd[i] = "239" + "." + (64 + packetID) + "." + 0 + "." + (int) _c[i*2];
					packetID++;
					MulticastIPList.add(_pwd[i]);
				}
				
			}		
	}
	
	//通过WIFI密码CRC计算组播地址
	private void getMulticastIPByPwdCrc(){
		String[] _pwdcrc = new String[2];
		int packetID = 0;
		CRC32 crc32 = new CRC32();
		// getBytes() uses the platform default charset, so the CRC covers those bytes rather than
		// the chars used by getMulticastIPByPwd.
		byte[] _pwd = wifiPwd.getBytes();
		crc32.update(_pwd);
		long crc = crc32.getValue();
		_pwdcrc[0] = "239" + "." + (96 + packetID) +  "." + ((crc >> 8)&0xFF) + "." + (crc&0xFF);
		packetID++;
		MulticastIPList.add(_pwdcrc[0]);
		
		_pwdcrc[1] = "239" + "." + (96 + packetID) +  "." + ((crc >> 24)&0xFF) + "." + ((crc >> 16)&0xFF);
		packetID++;
		MulticastIPList.add(_pwdcrc[1]);	
	}
	//设备发现
	private MulticastSocketThread mMulticastSocketThread;
	
	public void IPCDiscovery(){
		// A fresh list for each call, so repeated discoveries do not append to the addresses from
		// an earlier run.
		MulticastIPList = new ArrayList<String>();
		getMulticastIPByBSSID();
		getMulticastIPByPwdLen();
		getMulticastIPByPwd();
		getMulticastIPByPwdCrc();
		Log.d("===========MulticastIPListCount=========", "count:"+MulticastIPList.size());
		// Closing the earlier thread's socket makes its pending socket call throw, which ends that
		// thread's loop before the new sender starts.
		if(mMulticastSocketThread != null){
			mMulticastSocketThread.cancel();
			mMulticastSocketThread = null;
		}    	
    	mMulticastSocketThread = new MulticastSocketThread();
    	mMulticastSocketThread.start();
	}
	
	private class MulticastSocketThread extends Thread{
		private MulticastSocket mSocket;
		private byte[] buff; 		
		/**
		 * Any failure here is only logged and leaves mSocket null; run then fails on its first
		 * socket call, and its finally block still posts the completion message.
		 */
		public MulticastSocketThread(){
			Log.d(TAG, "Create MulticastSocketThread");
			try{
				mSocket = new MulticastSocket(MulticastPort);
				// Unset on a phone; a host names the interface the datagrams go out on (e.g. lo).
				String nif = System.getProperty("ipcsheep.multicast.interface");
				if(nif != null){
					mSocket.setNetworkInterface(NetworkInterface.getByName(nif));
				}
				// The datagram payload is the raw password bytes; the other data travels only in
				// the addresses.
				buff = wifiPwd.getBytes();
				
			}catch(Exception e){
				Log.e(TAG, "MulticastSocketThread not created", e);
			}
		}
		public void run(){			
			try{
				//发送多次
				for(int i=0;i<sendCount;i++){
					//遍历组播地址发送
					for(int j=0;j<MulticastIPList.size();j++ ){
						Log.d("==============", MulticastIPList.get(j));
						InetAddress group = InetAddress.getByName(MulticastIPList.get(j));
	    				mSocket.joinGroup(group);
	    				// TTL 4 limits how many router hops each datagram may cross.
	    				mSocket.setTimeToLive(4);
	    				DatagramPacket packet = new DatagramPacket(buff,buff.length,group,MulticastPort);
		    			mSocket.send(packet);
		    			// A 5 ms pause after each send means one pass over 10 addresses takes at
		    			// least 50 ms, and 50 passes at least 2.5 s.
		    			Thread.sleep(5);
		    			mSocket.leaveGroup(group);
					}
					
				}
			}catch(Exception e){
				Log.d("======================", e.toString());
			}finally{
				// socket may be missing after a failed creation or cancel()
				MulticastSocket socket = mSocket;
				// Copied into a local first because cancel() may set mSocket to null from another
				// thread in between.
				if(socket != null){
					socket.close();
				}
				// Sent in finally, so the handler gets MSG_INSERT_OVER whether the sends completed, failed or
				// were cancelled.
				Message msg = Message.obtain();
				msg.what = PublicMSG.MSG_INSERT_OVER;
				mHandler.sendMessage(msg);
			}
		}
		
		/**
		 * Called from IPCDiscovery on another thread; closing the socket interrupts run's loop
		 * through an exception instead of a flag.
		 */
		public void cancel(){
			try{
				if(mSocket != null){
					mSocket.close();
					mSocket = null;
				}
			}catch(Exception e){
				Log.e(TAG, "close() of MulticastSocketThread failed", e);
			}
		}
	}
}
