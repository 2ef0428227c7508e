/*
 * Modal dialog shown when the account is logged in elsewhere; it displays the text from the "str"
 * extra and offers two choices. Exit logs the shared account out, removes push registration,
 * clears the stored login, devices and message counts, opens the login screen and closes the main
 * and camera screens. Login re-adds push registration with the force type and closes the dialog.
 * The account callbacks it registers for all return 0 without acting.
 */
package com.smarthome.ipcsheep.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.melsatra.DongSDK.DeviceInfo;
import com.melsatra.DongSDK.DongCallback;
import com.melsatra.DongSDK.DongdongAccount;
import com.melsatra.MobileClientLib.InfoDownloadUrl;
import com.melsatra.MobileClientLib.InfoUser;
import com.smarthome.ipcsheep.LoginActivity;
import com.smarthome.ipcsheep.R;
import com.smarthome.ipcsheep.app.GlobalConfigure;
import com.smarthome.ipcsheep.db.ManInfoDevice;
import com.smarthome.ipcsheep.db.ManLoginMessage;
import com.smarthome.ipcsheep.db.ManMessages;
import com.smarthome.ipcsheep.main.talk.IPCCameraActivity;

import java.util.ArrayList;

/**
 * 异地登录Dialog
 */
public class AbnormalLandingDialogActivity extends Activity implements
		View.OnClickListener ,DongCallback.DongAccountCallback{
	/**
	 * Taken from GlobalConfigure.mUser in onCreate, so it is null when no user is set; onResume
	 * checks for that before registering.
	 */
	private DongdongAccount account;
	private Button btn_exit, btn_login;
	private TextView tv_content;
	private final String TAG = "AbnormalLandingDialogActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_abnormal_landing_dialog);

		btn_exit = (Button) findViewById(R.id.activity_abnormal_landing_dialog_btn_exit);
		btn_login = (Button) findViewById(R.id.activity_abnormal_landing_dialog_btn_login);
		tv_content = (TextView) findViewById(R.id.activity_abnormal_landing_dialog_tv_content);
		String 	content = getIntent().getStringExtra("str");
		tv_content.setText(content);
		
		btn_login.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
		// Together with the empty onBackPressed, this means the dialog cannot be dismissed by
		// tapping outside or pressing back, only through its buttons.
		setFinishOnTouchOutside(false);
		account = GlobalConfigure.mUser;
	}

	@Override
	protected  void onResume() {
		// Records this dialog as the current activity in shared state before registering for
		// account callbacks.
		GlobalConfigure.activity = this;
		if (account!=null) {
			account.registerDongAccountCallbackListener(this);	
		}
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_abnormal_landing_dialog_btn_exit:
			GlobalConfigure.mUser.loginOut();
			account.SetPushInfo(GlobalConfigure.PushType_Del);
			GlobalConfigure.reg_User = "";
			// The saved login is updated in place with null and zero values, while devices are
			// removed outright with deleteAll.
			ManLoginMessage db_LoginMessage = new ManLoginMessage(this);
			db_LoginMessage.updateMSG(1, null, null, 0, null);
			
			ManInfoDevice db_InfoDevice=new ManInfoDevice(this);
			db_InfoDevice.deleteAll();
			ManMessages  db_Messages=new ManMessages(this);
			db_Messages.updateCount();
			
			// The login screen is started before the other screens are finished.
			// MainActivity.mainActivity and the camera instance are static references, and the
			// camera one is null-checked because that screen may not be open.
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			MainActivity.mainActivity.finish();
			if (IPCCameraActivity.theMonitorActivityInstance != null) {
				IPCCameraActivity.theMonitorActivityInstance.finish();
			}
			this.finish();
			break;
		case R.id.activity_abnormal_landing_dialog_btn_login:
			// Keeps the session: push registration is re-added with the force type, and the dialog
			// closes without touching stored data.
			account.SetPushInfo(GlobalConfigure.PushType_Force_Add);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// 屏蔽掉,不让按返回键退出
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The account callbacks from here to the end take no action and return 0, OnLoginOtherPlace
	 * included.
	 */
	@Override
	public int OnConnect() {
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

	@Override
	public int OnAuthenticate(InfoUser arg0) {
		return 0;
	}

	@Override
	public int OnDelDevice(int arg0) {
		return 0;
	}

	@Override
	public int OnAddDevice(int arg0, String arg1) {
		return 0;
	}

	@Override
	public int OnSetDeviceName(int arg0) {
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
	public int OnCall(ArrayList<DeviceInfo> arg0) {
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

	@Override
	public int OnNewListInfo() {
		return 0;
	}

	@Override
	public int OnLoginOtherPlace(String uri) {
		return 0;
	}

	@Override
	public int OnSdkTunnel(int arg0, byte[] arg1) {
		return 0;
	}
}
