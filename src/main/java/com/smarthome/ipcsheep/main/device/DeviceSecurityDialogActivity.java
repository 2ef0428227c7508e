/*
 * A dialog-style activity for choosing one of three security modes for a device. It reads name,
 * area, DeviceOrder and clickId from the intent and pre-checks the matching radio button with its
 * highlighted icon: 801 is out, 802 is home, and any other value is night. Choosing a mode stores
 * 801, 802 or 803 through ManInfoDevice under that device id and closes the dialog. Of the account
 * callbacks, only OnLoginOtherPlace acts.
 */
package com.smarthome.ipcsheep.main.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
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

public class DeviceSecurityDialogActivity extends Activity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener,DongCallback.DongAccountCallback{

	private final String TAG = "DeviceSecurityDialogActivity";
	private RadioButton rb_out,rb_home,rb_night;
	private ImageButton ib_finish;
	private TextView tv_name;
	private ImageView iv_alarm;
	/**
	 * content and deviceType are set by onCheckedChanged to the chosen mode's label and "2".
	 */
	private String content,SysTime,deviceType;
	/**
	 * Taken from the "clickId" extra, defaulting to 0, and used as the key for
	 * ManInfoDevice.updateOrder.
	 */
	private int deviceId;
	private RadioGroup rg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_device_security_dialog);
		
		rb_out = (RadioButton) findViewById(R.id.activity_device_security_dialog_rb_out);
		rb_home = (RadioButton) findViewById(R.id.activity_device_security_dialog_rb_home);
		rb_night = (RadioButton) findViewById(R.id.activity_device_security_dialog_rb_night);
		ib_finish = (ImageButton) findViewById(R.id.activity_device_security_dialog_ib_finish);
		tv_name = (TextView) findViewById(R.id.activity_device_security_dialog_tv_name);
		iv_alarm = (ImageView) findViewById(R.id.activity_device_security_dialog_iv_alarm);
		rg = (RadioGroup) findViewById(R.id.activity_device_security_dialog_rg);
		
		//获取传递过来的数据
		Intent intentSecurity = getIntent();
		String name = intentSecurity.getStringExtra("name");
		String area = intentSecurity.getStringExtra("area");
		// A missing extra gives 0, which falls to the else branch, so night mode is pre-checked.
		int DeviceOrder = intentSecurity.getIntExtra("DeviceOrder", 0);
		deviceId = intentSecurity.getIntExtra("clickId", 0);
		
		//进行相关的UI设置
		if(DeviceOrder == 801){
			rb_out.setChecked(true);
			// Clearing all compound drawables first, then setting only the top one, leaves the
			// highlighted icon as the button's single drawable.
			rb_out.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			rb_out.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.security_out1, 0, 0);
		}else if(DeviceOrder == 802){
			rb_home.setChecked(true);
			rb_home.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			rb_home.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.security_home1, 0, 0);
		}else{
			rb_night.setChecked(true);
			rb_night.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			rb_night.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.security_night1, 0, 0);
		}
		
		// Without an area only the name is shown; otherwise the area is prefixed with no
		// separator, e.g. area "Hall" and name "Cam" show "HallCam".
		if(area == null ){
			tv_name.setText(name);
		}else{
			tv_name.setText(area+name);
		}
		
		//设置监听器
		rg.setOnCheckedChangeListener(this);
		// The radio buttons and iv_alarm share onClick, which acts only on ib_finish; mode changes
		// are handled through the group listener instead.
		rb_out.setOnClickListener(this);
		rb_home.setOnClickListener(this);
		rb_night.setOnClickListener(this);
		ib_finish.setOnClickListener(this);
		iv_alarm.setOnClickListener(this);
	}
	
	@Override
	protected void onResume()
	{
		// Publishes this activity as the app's current one in GlobalConfigure each time it comes
		// to the front.
		GlobalConfigure.activity = this;
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.activity_device_security_dialog_ib_finish:	//关闭
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// A new ManInfoDevice is created on each change and used for one update.
		ManInfoDevice manInfoDevice = new ManInfoDevice(this);
		// Only the three mode ids are handled; any other id leaves the stored order unchanged and
		// the dialog open.
		switch (checkedId)
		{
		case R.id.activity_device_security_dialog_rb_out:	//外出模式
			// The new order is written before finish(), so the icon swap below shows only until
			// the dialog closes.
			manInfoDevice.updateOrder(deviceId, 801);
			content = getString(R.string.device_security_dialog_out);
			deviceType	= "2";
			rb_out.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			rb_out.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.security_out1, 0, 0);
			finish();
			break;
			
		case R.id.activity_device_security_dialog_rb_home:	//在家模式
			manInfoDevice.updateOrder(deviceId, 802);
			content = getString(R.string.device_security_dialog_home);
			deviceType	= "2";
			rb_home.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			rb_home.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.security_home1, 0, 0);
			finish();
			break;
			
		case R.id.activity_device_security_dialog_rb_night:	//夜间模式
			manInfoDevice.updateOrder(deviceId, 803);
			content = getString(R.string.device_security_dialog_night);
			deviceType	= "2";
			rb_night.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			rb_night.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.security_night1, 0, 0);
			finish();
			break;

		default:
			break;
		}
	}
	/**
	 * The account callbacks this dialog does not use return 0 and take no action.
	 */
	@Override
	public int OnAddDevice(int code, String deviceId)
	{
		return 0;
	}

	@Override
	public int OnAddDeviceUser(int code, int userId)
	{
		return 0;
	}

	@Override
	public int OnAddDeviceUser2(int code)
	{
		return 0;
	}

	@Override
	public int OnAuthenticate(InfoUser user)
	{
		return 0;
	}

	@Override
	public int OnCall(ArrayList<DeviceInfo> deviceList)
	{
		return 0;
	}

	@Override
	public int OnConnect()
	{
		return 0;
	}

	@Override
	public int OnDelDevice(int code)
	{
		return 0;
	}

	@Override
	public int OnGetDeviceUserInfo(ArrayList<InfoUser> users)
	{
		return 0;
	}

	@Override
	public int OnGetDownloadUrls(int code, ArrayList<InfoDownloadUrl> downloadUrl)
	{
		return 0;
	}

	@Override
	public int OnLoginOtherPlace(String userName)
	{
		// Prefixes the user name to the localized notice and hands it to
		// AbnormalLandingDialogActivity under the "str" extra.
		String str = userName + getString(R.string.main_onloginotherplace);
		Intent intent = new Intent(this, AbnormalLandingDialogActivity.class);		//提示用户已经在别的地方登录
		intent.putExtra("str", str);
		startActivity(intent);
		return 0;
	}

	@Override
	public int OnNewListInfo()
	{
		return 0;
	}

	@Override
	public int OnSdkTunnel(int deviceId, byte[] data)
	{
		return 0;
	}

	@Override
	public int OnSetDeviceName(int code)
	{
		return 0;
	}

	@Override
	public int OnStopAlarm(ArrayList<DeviceInfo> deviceList)
	{
		return 0;
	}

	@Override
	public int OnUserError(int err)
	{
		return 0;
	}
}
