/*
 * Shows a curtain device's name in a dialog with a radio group of three commands (open, stop and
 * close). Picking one writes that command's code for the device key from the intent through
 * ManInfoDevice, then closes the dialog. While resumed, the dialog stores itself in
 * GlobalConfigure and registers as the account callback when a user object exists. Every callback
 * returns 0, and all but the login-elsewhere one do nothing.
 */
package com.smarthome.ipcsheep.main.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melsatra.DongSDK.DeviceInfo;
import com.melsatra.DongSDK.DongCallback;
import com.melsatra.MobileClientLib.InfoDownloadUrl;
import com.melsatra.MobileClientLib.InfoUser;
import com.smarthome.ipcsheep.R;
import com.smarthome.ipcsheep.app.GlobalConfigure;
import com.smarthome.ipcsheep.db.ManInfoDevice;
import com.smarthome.ipcsheep.main.AbnormalLandingDialogActivity;

import java.util.ArrayList;

public class DeviceCurtainDialogActivity extends Activity implements RadioGroup.OnCheckedChangeListener, DongCallback.DongAccountCallback{

	private final String TAG = DeviceCurtainDialogActivity.class.getSimpleName();
	private ImageButton ib_finish;
	private TextView tv_name;
	private RadioGroup rg;
	/**
	 * Starts from the "DeviceOrder" extra, 0 when it is absent, and is overwritten with the code
	 * of whichever command is picked.
	 */
	private int DeviceOrder;
	/**
	 * Key handed to updateOrder; it defaults to 0 when the intent has no "clickId" extra.
	 */
	private int clickId;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_device_curtain_dialog);
		ib_finish = (ImageButton) findViewById(R.id.activity_device_curtain_dialog_ib_finish);
		tv_name = (TextView) findViewById(R.id.activity_device_curtain_dialog_tv_name);
		rg = (RadioGroup) findViewById(R.id.activity_device_curtain_dialog_rg);
		
		Intent intentCurtain = getIntent();
		String name = intentCurtain.getStringExtra("name");
		String area = intentCurtain.getStringExtra("area");
		DeviceOrder = intentCurtain.getIntExtra("DeviceOrder", 0);
		clickId = intentCurtain.getIntExtra("clickId", 0);
		//点击完成，结束当前界面
		ib_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// With no area extra only the name is shown; otherwise the two are joined with no
		// separator, so area "Hall" and name "Curtain" show "HallCurtain".
		if(area == null){
			tv_name.setText(name);
		}else{
			tv_name.setText(area + name);
		}
		//点击选着按钮，传递DeviceOrder值，并更新数据
		rg.setOnCheckedChangeListener(this);
	}
	@Override
	protected void onResume() {
		// Runs on every resume, so the shared field and the callback registration point at this
		// dialog again after another screen has been on top.
		GlobalConfigure.activity=this;
		if(GlobalConfigure.mUser !=null){
			GlobalConfigure.mUser.registerDongAccountCallbackListener(this);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each of the three buttons maps to one code (open 403, stop 402, close 401), which is
		// written and then the dialog finishes, so one pick ends the dialog; an unknown id changes
		// nothing.
		ManInfoDevice deviceInfo = new ManInfoDevice(this);
		switch (checkedId) {
		case R.id.activity_device_curtain_dialog_rb_open:
			DeviceOrder = 403;
			deviceInfo.updateOrder(clickId, DeviceOrder);
			finish();
			break;
		case R.id.activity_device_curtain_dialog_rb_stop:
			DeviceOrder = 402;
			deviceInfo.updateOrder(clickId, DeviceOrder);
			finish();
			break;
		case R.id.activity_device_curtain_dialog_rb_close:
			DeviceOrder = 401;
			deviceInfo.updateOrder(clickId, DeviceOrder);
			finish();
			break;
		default:
			break;
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	
	}
	/**
	 * This and the other empty account callbacks ignore their arguments and return 0.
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
	@Override
	public int OnLoginOtherPlace(String arg0) {

		// Appends the localized message to the text the SDK passes in and opens
		// AbnormalLandingDialogActivity with it as the "str" extra; this dialog stays open
		// underneath.
		String str = arg0+this.getString(R.string.main_onloginotherplace);
		
		Intent intent = new Intent(this,
				AbnormalLandingDialogActivity.class);
		intent.putExtra("str", str);
		startActivity(intent);
		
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
