/*
 * Routes push messages from the Dong SDK to the user according to their alarm type.
 * pushMessageReceiver checks whether the app is in the background and looks up the sending
 * device's name. It then posts a system notification through MainActivity.sendNotification or
 * showNotification, or opens AlarmDialogActivity on top of GlobalConfigure.activity. Each
 * notification kind draws its ID from its own static counter, so repeated messages stack as
 * separate notifications instead of replacing one another.
 */
package com.melvirex.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.melsatra.DongSDK.DongMessage;
import com.smarthome.ipcsheep.R;
import com.smarthome.ipcsheep.WelcomeActivity;
import com.smarthome.ipcsheep.app.GlobalConfigure;
import com.smarthome.ipcsheep.db.ManInfoDevice;
import com.smarthome.ipcsheep.main.AlarmDialogActivity;
import com.smarthome.ipcsheep.main.MainActivity;
import com.smarthome.ipcsheep.pubs.PublicFuns;

/**
 * 透传消息接收回调
 *
 */
public class PushMessageCallBack{
	private static final String TAG = "PushMessageCallBack";
	// 通知ID，不同的通知不要相同
	static int videoId = 20004;// 视频通知ID
	/**
	 * The base IDs 20001 to 20005 differ modulo 5 and every counter steps by 5, so photo IDs
	 * 20001, 20006, 20011 never meet call IDs 20002, 20007, 20012. These fields are mutable static
	 * state shared by all calls.
	 */
	static int photoId = 20001;// 抓拍通知ID
	static int callId = 20002;// 呼叫通知ID
	static int alarmId = 20003;// 报警通知ID

	static int ipcalarmId = 20005;// IPC

	// 消息类型
	private static int VisitorCallMessage = 8;// 呼叫消息类型
	/**
	 * These values are compared with getAlarmType(); a type that matches no branch below gets
	 * neither a notification nor a dialog.
	 */
	private static int VisitorSnapMessage = 52;// 抓拍图片消息类型
	private static int VideoMessage = 53;// 用户上传视频
	private static int PublicAreaMessage = 54;// 最新公共区消息
	private static int AlarmMessage = 55;// 报警消息
	private static int PublicInfoMessage = 56;// 公告消息
	private static int IpcAlarmMessage = 57; // IPC报警

	/**
	 * 系统透传消息接收回调函数
	 * 
	 * @param context
	 * @param dongMessageObject
	 */
	public static void pushMessageReceiver(Context context,
			DongMessage dongMessageObject) {
		Log.i("---------TAG", "-----gl-----pushMessageReceiver---------"+dongMessageObject.getMessage());
		boolean isBackground = PublicFuns
				.isApplicationBroughtToBackground(context);
		ManInfoDevice mInfoDevice = new ManInfoDevice(context);
		String name = mInfoDevice.queryDeviceName(dongMessageObject
				.getDeviceId());
		// Call, snapshot and video messages only notify while the app is in the background; in the
		// foreground they produce nothing.
		if (dongMessageObject.getAlarmType() == VisitorCallMessage) {
			if (isBackground) {
				callId = getCallID();
				MainActivity.sendNotification(context, name,
						dongMessageObject.getMessage(), callId);
			}
		} else if (dongMessageObject.getAlarmType() == VisitorSnapMessage) {
			if (isBackground) {
				photoId = getPhotoID();
				MainActivity.sendNotification(context, name,
						dongMessageObject.getMessage(), photoId);
			}

		} else if (dongMessageObject.getAlarmType() == VideoMessage) {
			if (isBackground) {
				videoId = getVideoID();
				MainActivity.sendNotification(context, name,
						dongMessageObject.getMessage(), videoId);
			}
		} else if (dongMessageObject.getAlarmType() == AlarmMessage) {
			String str = dongMessageObject.getMessage();
			// Characters 9 to 24 of the alarm text become the dialog's name; a message shorter
			// than 25 characters makes substring throw StringIndexOutOfBoundsException.
			String content = str.substring(9, 25);
			if (!isBackground) {// 非后台
				// The dialog is started from the stored foreground activity rather than from
				// context.
				Intent mintent = new Intent(GlobalConfigure.activity,
						AlarmDialogActivity.class);
				mintent.putExtra("name", content);
				GlobalConfigure.activity.startActivity(mintent);
			} else {
				alarmId = getAlarmID();
				MainActivity.sendNotification(context, name, str, alarmId);
			}

		} else if (dongMessageObject.getAlarmType() == IpcAlarmMessage) {
			Log.i("========", "GlobalConfigure.isAPPrunning="+GlobalConfigure.isAPPrunning);
			// When the app is not running there is no activity to host a dialog, so the message
			// becomes a notification that launches the app.
			if (GlobalConfigure.isAPPrunning) {
				if (!isBackground) {// 非后台
					Intent mintent = new Intent(GlobalConfigure.activity,
							AlarmDialogActivity.class);
					mintent.putExtra("name", name);
					GlobalConfigure.activity.startActivity(mintent);
				}else {
					ipcalarmId = getIPCAlarmID();
					MainActivity.sendNotification(context, name,
							dongMessageObject.getMessage(), ipcalarmId);
				}
			} else {

				ipcalarmId = getIPCAlarmID();
				Intent startIntent = new Intent(context,WelcomeActivity.class);
				Bundle bund = new Bundle();  
				bund.putBoolean("isSkipPhoto", true);
				startIntent.putExtras(bund);
				
				// ACTION_MAIN with CATEGORY_LAUNCHER aimed at WelcomeActivity makes a tap start
				// the app as the launcher icon would, carrying isSkipPhoto=true in its extras.
				ComponentName cn = new ComponentName("com.smarthome.ipcsheep",  
		                WelcomeActivity.class.getName());  
				Intent intent = new Intent(Intent.ACTION_MAIN);  
		        intent.addCategory(Intent.CATEGORY_LAUNCHER);  
		        intent.setComponent(cn); 
				intent.putExtras(bund);
				
				showNotification(context, name,
						dongMessageObject.getMessage(), ipcalarmId,intent);
			}
		}
	}

	public static int getPhotoID() {
		// Checking after the add keeps the value at or below Integer.MAX_VALUE - 5, so the next +=
		// 5 cannot overflow; past that limit the sequence restarts at its base. The four getters
		// below repeat this with their own bases.
		photoId += 5;
		if (photoId > Integer.MAX_VALUE - 5) {
			photoId = 20001;
		}
		return photoId;
	}

	public static int getCallID() {
		callId += 5;
		if (callId > Integer.MAX_VALUE - 5) {
			callId = 20002;
		}
		return callId;
	}

	public static int getAlarmID() {
		alarmId += 5;
		if (alarmId > Integer.MAX_VALUE - 5) {
			alarmId = 20003;
		}
		return alarmId;
	}

	public static int getIPCAlarmID() {
		ipcalarmId += 5;
		if (ipcalarmId > Integer.MAX_VALUE - 5) {
			ipcalarmId = 20005;
		}
		return ipcalarmId;
	}

	public static int getVideoID() {
		videoId += 5;
		if (videoId > Integer.MAX_VALUE - 5) {
			videoId = 20004;
		}
		return videoId;
	}

	public static void showNotification(Context context, String deviceName,
			String text, int id,Intent intent) {
		NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = new Notification(R.drawable.app_icon,
				"", System.currentTimeMillis());
		// 7 combines DEFAULT_SOUND (1), DEFAULT_VIBRATE (2) and DEFAULT_LIGHTS (4).
		n.defaults = 7;
		// FLAG_AUTO_CANCEL removes the notification once the user taps it.
		n.flags = Notification.FLAG_AUTO_CANCEL;

		PendingIntent contentIntent = PendingIntent
				.getActivity(context, 0, intent, 0);
		n.setLatestEventInfo(context,deviceName,text, contentIntent);
		// Posting under a fresh id adds a notification; reusing an id would replace the earlier
		// one.
		mManager.notify(id, n);
	}
}
