/*
 * Shows a yes/no dialog offering a firmware upgrade for the current device. On confirm, it builds
 * a remote-upgrade command from GlobalConfigure.ipc_versions and the file server's update URL, and
 * sends it through the user's SDK tunnel. It then starts a QueryThread that sends an
 * upgrade-status request, and closes. Replies arriving in OnSdkTunnel are handed to
 * YunCtrlDataDistribute along with the static main-looper handler, whose handleMessage switches on
 * MSG_CMD_ECHO and the echoed command code. The account listener is registered once in onCreate,
 * while onResume only records the foreground activity.
 */
package com.smarthome.ipcsheep.main.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.melsatra.DongSDK.DeviceInfo;
import com.melsatra.DongSDK.DongCallback;
import com.melsatra.MobileClientLib.InfoDownloadUrl;
import com.melsatra.MobileClientLib.InfoUser;
import com.smarthome.ipcsheep.R;
import com.smarthome.ipcsheep.app.GlobalConfigure;
import com.smarthome.ipcsheep.control.YunCtrlDataControl;
import com.smarthome.ipcsheep.control.YunCtrlDataConst;
import com.smarthome.ipcsheep.control.YunCtrlDataDistribute;
import com.smarthome.ipcsheep.main.AbnormalLandingDialogActivity;
import com.smarthome.ipcsheep.main.MainActivity;
import com.smarthome.ipcsheep.pubs.PublicMSG;

import java.util.ArrayList;

/***********************************************
 * DESC: 版本信息对话框Activity<br>
 **********************************************/
public class DeviceSetVersionsDialogActivity extends Activity implements
		DongCallback.DongAccountCallback {
	private final String TAG = DeviceSetVersionsDialogActivity.class
			.getSimpleName();
	private boolean flag = false;
	private Button btn_ok, btn_no; 
	//	消息回传
	private static Handler msg_handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_set_versions_dialog);
		this.btn_ok = (Button) findViewById(R.id.activity_device_set_versions_dialog_btn_yes);
		this.btn_no = (Button) findViewById(R.id.activity_device_set_versions_dialog_btn_no);

		// Registration happens here, once per creation, and is skipped when no user is signed in;
		// unlike the other dialogs, onResume does not repeat it.
		if (GlobalConfigure.mUser != null)
			GlobalConfigure.mUser.registerDongAccountCallbackListener(this);

		this.btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the upgrade command, as DeviceSetFragment does, then polls its status.
				byte[] data = YunCtrlDataControl.getIPCRemoteUpgradeStr(GlobalConfigure.ipc_versions, MainActivity.mFileServer.getUpdateURL());
				// When no user is signed in, the send is skipped, but the status thread is still
				// started and the dialog still closes.
				if (GlobalConfigure.mUser != null)
					GlobalConfigure.mUser.setSdkTunnel(GlobalConfigure.device_info.getDeviceID(), data);
				// The thread is started before finish(), so it runs past the end of this activity.
				// As a non-static inner class, it holds a reference to that activity while it
				// runs.
				new QueryThread().start();
				// 关闭当前页
				DeviceSetVersionsDialogActivity.this.finish();
			}
		});

		this.btn_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 关闭当前页
				DeviceSetVersionsDialogActivity.this.finish();
			}
		});
		
		// Bound to the main looper, so handleMessage runs on the UI thread whichever thread posts
		// to it. Because the field is static, each new instance of this activity replaces it.
		msg_handler = new Handler(Looper.getMainLooper()){

			@Override
			public void handleMessage(Message msg) {
				switch(msg.what)
				{
				case PublicMSG.MSG_CMD_ECHO: //设备返回
					// The echoed command code selects the case, and EchoRet1 carries the device's
					// result for that command.
					switch(msg.getData().getInt("EchoCmd"))
					{
					case YunCtrlDataConst.Cmd_IPC_RemoteUpgrade:
						int nRet0 = msg.getData().getInt("EchoRet1");
						break;
					case YunCtrlDataConst.Cmd_IPC_UpgradeStatus:
						int nRet1 = msg.getData().getInt("EchoRet1");
						break;
					}
					break;
				default:
					break;
				}
			}
			
		};
	}

	/**
	 * Sends the upgrade-status request from a background thread. start() sets running before the
	 * thread begins, exit() clears it, and isRunning reads it.
	 */
	private class QueryThread extends Thread {
		private boolean running;

		@Override
		public synchronized void start() {
			running = true;
			super.start();
		}

		public void exit() {
			running = false;
		}

		public boolean isRunning() {
			return running;
		}

		@Override
		public void run() {

			try {
				do {
					byte[] data = YunCtrlDataControl.getIPCUpgradeStatusStr();
					if (GlobalConfigure.mUser != null)
						GlobalConfigure.mUser.setSdkTunnel(
								GlobalConfigure.device_info.getDeviceID(),
								data);
					// The thread sleeps 5000 ms after each send before the loop condition on
					// running is checked. An interrupt during the sleep lands in the catch below
					// and ends the thread.
					sleep(5000);
				} while (!running);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void onResume() {
		GlobalConfigure.activity = this;
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The raw reply bytes go to a new YunCtrlDataDistribute built with msg_handler on each
	 * callback; the channel number arg0 is not used.
	 */
	@Override
	public int OnSdkTunnel(int arg0, byte[] arg1) {
		YunCtrlDataDistribute yun = new YunCtrlDataDistribute(msg_handler);
		yun.DataDistribute(arg1);
		return 0;
	}

	/**
	 * This callback and the other empty ones below only return 0.
	 */
	@Override
	public int OnAddDevice(int arg0, String arg1) {
		return 0;
	}

	@Override
	public int OnAddDeviceUser(int arg0, int arg1) {
		return 0;
	}

	@Override
	public int OnAddDeviceUser2(int arg0) {
		return 0;
	}

	@Override
	public int OnAuthenticate(InfoUser arg0) {
		return 0;
	}

	@Override
	public int OnCall(ArrayList<DeviceInfo> arg0) {
		return 0;
	}

	@Override
	public int OnConnect() {
		return 0;
	}

	@Override
	public int OnDelDevice(int arg0) {
		return 0;
	}

	@Override
	public int OnGetDeviceUserInfo(ArrayList<InfoUser> arg0) {
		return 0;
	}

	@Override
	public int OnGetDownloadUrls(int arg0, ArrayList<InfoDownloadUrl> arg1) {
		return 0;
	}

	/**
	 * Same handling as the other dialogs: the client IP plus a localized notice is passed to
	 * AbnormalLandingDialogActivity under "str".
	 */
	@Override
	public int OnLoginOtherPlace(String clientIP) {
		String str = clientIP + getString(R.string.main_onloginotherplace);
		Intent myIntent = new Intent(DeviceSetVersionsDialogActivity.this,
				AbnormalLandingDialogActivity.class);
		myIntent.putExtra("str", str);
		startActivity(myIntent);
		return 0;
	}

	@Override
	public int OnNewListInfo() {
		return 0;
	}

	@Override
	public int OnSetDeviceName(int arg0) {
		return 0;
	}

	@Override
	public int OnStopAlarm(ArrayList<DeviceInfo> arg0) {
		return 0;
	}

	@Override
	public int OnUserError(int arg0) {
		return 0;
	}

}
