/*
 * Handles incoming broadcasts by checking whether mobile data or Wi-Fi is connected, and records
 * the result in the shared flag GlobalConfigure.isnet. When either network is up, it also sends a
 * broadcast with its own action and a "msg" extra of "login" so that other parts of the app can
 * react.
 */
package com.smarthome.ipcsheep.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.smarthome.ipcsheep.app.GlobalConfigure;

/**
 * 网络状态监测和变化通知界面
 * 
 * */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	/**
	 * Action of the broadcast sent on reconnect; only receivers registered for this action get the
	 * "login" message.
	 */
	private static final String DYNAMICACTION = "com.smarthome.ipcsheep";

	@Override
	public void onReceive(Context context, Intent intent) {
		// 获得网络连接服务
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// 设备可能没有移动网络或WIFI
		boolean mobConnected = mobNetInfo != null && mobNetInfo.isConnected();
		boolean wifiConnected = wifiNetInfo != null && wifiNetInfo.isConnected();
		
		if (!mobConnected && !wifiConnected){
			// When the network is lost, only the flag is cleared and no broadcast is sent.
			GlobalConfigure.isnet=false;
		} 
		else 
		{ // 有网络
			Log.i("=====", "网络可以用");
			Intent sendintent = new Intent();  
			sendintent.setAction(DYNAMICACTION);
			sendintent.putExtra("msg", "login");  
	        // The broadcast is sent on every event that finds a connection, so the same connection
	        // can trigger it more than once.
	        context.sendBroadcast(sendintent);  
			
			GlobalConfigure.isnet =true;
		}
	}
}
