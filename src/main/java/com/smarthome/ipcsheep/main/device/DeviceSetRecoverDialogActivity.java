/*
 * Shows a yes/no dialog asking whether to restore the current device (GlobalConfigure.device_info)
 * to factory settings. On confirm, it builds the reset command bytes with YunCtrlDataControl,
 * sends them to the device through the signed-in user's SDK tunnel, shows a success toast and
 * closes; on cancel it only closes. While in front, it records itself in GlobalConfigure.activity
 * and registers as the account callback listener. Of those callbacks, only the login-elsewhere
 * event does anything.
 */
package com.smarthome.ipcsheep.main.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melsatra.DongSDK.DeviceInfo;
import com.melsatra.DongSDK.DongCallback;
import com.melsatra.MobileClientLib.InfoDownloadUrl;
import com.melsatra.MobileClientLib.InfoUser;
import com.smarthome.ipcsheep.R;
import com.smarthome.ipcsheep.app.GlobalConfigure;
import com.smarthome.ipcsheep.control.YunCtrlDataControl;
import com.smarthome.ipcsheep.main.AbnormalLandingDialogActivity;
import com.smarthome.ipcsheep.pubs.PublicFuns;

import java.util.ArrayList;

/***********************************************
 * DESC: 恢复出厂设置对话框Activity<br>
 **********************************************/
public class DeviceSetRecoverDialogActivity extends Activity implements
		DongCallback.DongAccountCallback {
	private final String TAG = DeviceSetRecoverDialogActivity.class
			.getSimpleName();
	private Button btn_ok, btn_no;
	private TextView tv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_set_recover_dialog);
		this.btn_ok = (Button) findViewById(R.id.activity_device_set_recover_dialog_btn_yes);
		this.btn_no = (Button) findViewById(R.id.activity_device_set_recover_dialog_btn_no);
		this.tv_content = (TextView) findViewById(R.id.activity_device_set_recover_dialog_tv_content);
		// The prompt is the device name with the localized question text appended directly after
		// it, with no separator added in code.
		this.tv_content
				.setText(GlobalConfigure.device_info.getDeviceName()
						+ getString(R.string.activity_device_set_recover_dialog_tv_content));

		this.btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 恢复原厂设置
				byte[] data = YunCtrlDataControl.getIPCResetStr();
				// The command is addressed by device ID. The toast below is shown as soon as this
				// call returns, without waiting for any OnSdkTunnel reply, and that callback
				// returns 0 here without reading its data.
				GlobalConfigure.mUser.setSdkTunnel(
						GlobalConfigure.device_info.getDeviceID(), data);
				PublicFuns
						.showToast(
								DeviceSetRecoverDialogActivity.this,
								getString(R.string.DeviceSetRecoverDialogActivity_succeed));
				// 关闭当前页
				DeviceSetRecoverDialogActivity.this.finish();
			}
		});

		this.btn_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 关闭当前页
				DeviceSetRecoverDialogActivity.this.finish();
			}
		});

	}

	@Override
	protected void onResume() {
		// Both steps run on every resume, so returning to this dialog makes it the foreground
		// activity and the listener again. Registration is skipped when no user is signed in
		// (mUser null).
		GlobalConfigure.activity = this;
		if (GlobalConfigure.mUser != null)
			GlobalConfigure.mUser.registerDongAccountCallbackListener(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * This callback and the other empty ones below only return 0; the dialog reacts to no account
	 * event except OnLoginOtherPlace.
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
	 * Called when the account signs in elsewhere: the message is the reported client IP followed
	 * by a localized notice, passed to AbnormalLandingDialogActivity under the extra key "str".
	 */
	@Override
	public int OnLoginOtherPlace(String clientIP) {
		String str = clientIP + getString(R.string.main_onloginotherplace);

		Intent myIntent = new Intent(DeviceSetRecoverDialogActivity.this,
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
	public int OnSdkTunnel(int arg0, byte[] arg1) {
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
