/*
 * Security alarm dialog that names the alarming device and asks whether to view it. Yes sets the
 * shared isgetphoto flag and brings MainActivity forward, passing skip_photo as its "skip" extra;
 * No closes the dialog. While in front it records itself in GlobalConfigure.activity and registers
 * for account callbacks, of which only OnLoginOtherPlace acts, by opening the login-elsewhere
 * dialog.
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
import com.melsatra.MobileClientLib.InfoDownloadUrl;
import com.melsatra.MobileClientLib.InfoUser;
import com.smarthome.ipcsheep.R;
import com.smarthome.ipcsheep.app.GlobalConfigure;

import java.util.ArrayList;

/**
 * 安防报警对话框
 */
public class AlarmDialogActivity extends Activity implements DongCallback.DongAccountCallback{

	private Button btn_yes, btn_no;
	private TextView tv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_alarm_dialog);

		btn_yes = (Button) findViewById(R.id.activity_alarm_dialog_btn_yes);
		btn_no = (Button) findViewById(R.id.activity_alarm_dialog_btn_no);
		tv_content = (TextView) findViewById(R.id.activity_alarm_dialog_tv_content);
		String content1 = getString(R.string.Alarm_content1);
		String content2 = getString(R.string.Alarm_content2);
		String name=getIntent().getStringExtra("name");
		
		// The "name" extra is wrapped in angle brackets between two string resources, so a name of
		// "Door" gives content1 + "<Door>" + content2; a missing extra appears as "null" through
		// string concatenation.
		tv_content.setText(content1+"<"+name+">"+content2);
		
		btn_yes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The shared flag is set before MainActivity is started, so it is already in place
				// when that launch happens.
				GlobalConfigure.isgetphoto = true;
				Intent intent = new Intent(AlarmDialogActivity.this,
						MainActivity.class);
				intent.putExtra("skip", GlobalConfigure.skip_photo);
				// With CLEAR_TOP, if MainActivity is already in the task, the activities above it
				// are closed, this dialog among them, rather than left beneath it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		btn_no.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlarmDialogActivity.this.finish();
			}
		});
		
		// Tapping outside does not close this dialog, but back still does, because onBackPressed
		// is not overridden here.
		setFinishOnTouchOutside(false);
	}
	
	@Override
	protected void onResume() {
		GlobalConfigure.activity = this;
		if(GlobalConfigure.mUser != null) {
			GlobalConfigure.mUser.registerDongAccountCallbackListener(this);
		}
		super.onResume();
	}

	@Override
	public int OnConnect() {
		return 0;
	}

	@Override
	public int OnGetDeviceUserInfo(ArrayList<InfoUser> infoUserList) {
		return 0;
	}

	@Override
	public int OnGetDownloadUrls(int errorCode, ArrayList<InfoDownloadUrl> infoDownloadUrls) {
		return 0;
	}

	@Override
	public int OnAuthenticate(InfoUser usrInfo) {
		return 0;
	}

	@Override
	public int OnDelDevice(int deviceNo) {
		return 0;
	}

	@Override
	public int OnAddDevice(int deviceNo, String deviceName) {
		return 0;
	}

	@Override
	public int OnSetDeviceName(int deviceNo) {
		return 0;
	}

	@Override
	public int OnAddDeviceUser(int deviceNo, int userNo) {
		return 0;
	}

	@Override
	public int OnAddDeviceUser2(int deviceNo) {
		return 0;
	}

	@Override
	public int OnCall(ArrayList<DeviceInfo> deviceInfoList) {
		return 0;
	}

	@Override
	public int OnStopAlarm(ArrayList<DeviceInfo> deviceInfoList) {
		return 0;
	}

	@Override
	public int OnUserError(int errorCode) {
		return 0;
	}

	@Override
	public int OnNewListInfo() {
		return 0;
	}

	@Override
	public int OnLoginOtherPlace(String uuid) {
		// The message is the given value followed by a string resource. It is passed as the "str"
		// extra, which AbnormalLandingDialogActivity shows in its text view.
		String str= uuid+getString(R.string.main_onloginotherplace);
		Intent intent = new Intent(this, AbnormalLandingDialogActivity.class);
		intent.putExtra("str",str);
		startActivity(intent);
		return 0;
	}

	@Override
	public int OnSdkTunnel(int ddOpcode, byte[] bytMsg) {
		return 0;
	}
}
