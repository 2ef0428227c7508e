/*
 * Edits a dimmable light's stored order code through an on/off checkbox and a brightness seek bar.
 * One int holds both: when off, the code is the bar position 0 to 100; when on, it is the position
 * plus 100. onCreate decodes the code from the intent into the two controls. The code is written
 * back through ManInfoDevice when the switch changes, when the done button is pressed, and on
 * every pause. Like the curtain dialog, it registers as the account callback while resumed, and
 * only the login-elsewhere callback does anything.
 */
package com.smarthome.ipcsheep.main.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SeekBar;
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

public class DeviceLightDialogActivity extends Activity implements
		View.OnClickListener, DongCallback.DongAccountCallback {

	private final String TAG = DeviceLightDialogActivity.class.getSimpleName();
	private CheckBox cb_switch;
	private ImageButton ib_finish;
	private TextView tv_name;
	private SeekBar seekBar;
	private int DeviceOrder;
	private int clickId;
	/**
	 * Bar position 0 to 100; it is refreshed from the seek bar before each write rather than
	 * tracked on every move.
	 */
	private int schedule;
	private int type;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_device_light_dialog);
		cb_switch = (CheckBox) findViewById(R.id.activity_device_light_dialog_cb_switch);
		ib_finish = (ImageButton) findViewById(R.id.activity_device_light_dialog_ib_finish);
		tv_name = (TextView) findViewById(R.id.activity_device_light_dialog_tv_name);
		seekBar = (SeekBar) findViewById(R.id.activity_device_light_dialog_seekbar);
		Intent intentLight = getIntent();
		String name = intentLight.getStringExtra("name");
		String area = intentLight.getStringExtra("area");
		DeviceOrder = intentLight.getIntExtra("DeviceOrder", 0);
		clickId = intentLight.getIntExtra("clickId", 0);
		//将前一个界面返回的DeviceOrder转换为Schedule和type
		schedule = DeviceOrder % 100;
		// Worked split: 175 gives schedule 75 and type 1, 200 gives 0 and 2, 40 gives 40 and 0.
		type = DeviceOrder / 100;

		//当DeviceOrder小于等于100时，代表开关是关闭的，将关闭状态显示
		if (DeviceOrder <= 100) {
			// A code of 100 means off with the bar at 100, but 100 % 100 is 0, so schedule is
			// reset from the raw code below instead of the remainder.
			cb_switch.setChecked(false);
			// Off stores the bar position itself, 0 to 100.
			schedule = DeviceOrder;
			seekBar.setProgress(schedule);
		} else {
			//当DeviceOrder大于100时，代表开关是打开的，将打开状态显示
			cb_switch.setChecked(true);
			//此时如果schedule为0，设置schedule为100，代表为最亮
			if (schedule == 0) {
				// An on code with remainder 0, such as 200, is shown as the full bar rather than
				// as 0.
				schedule = 100;
				seekBar.setProgress(schedule);
			}else {
				//否则设置为前一个界面返回的schedule值
				seekBar.setProgress(schedule);
			}
		}
		//设置名称
		if(area == null){
			tv_name.setText(name);
		}else{
			tv_name.setText(area + name);
		}

		//为seekBar设置监听器，改变其中Schedule值
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Only releasing the thumb updates schedule and the switch; releasing at 0
				// unchecks it and any other position checks it. When this flips the checkbox
				// state, its listener below writes a code.
				schedule = seekBar.getProgress();
				if (schedule == 0) {
					cb_switch.setChecked(false);
				} else {
					cb_switch.setChecked(true);
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
		
		cb_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				ManInfoDevice deviceInfo = new ManInfoDevice(
						getApplicationContext());

				//checkbox选中的时候改变其数据以及seekBar数据。把当前的DeviceOrder存入数据库
				if (isChecked) {
					cb_switch.setChecked(true);
					// Switching on with the bar at 0 or 100 stores 200 and moves the bar to full.
					// Otherwise the DeviceOrder field is written unchanged. setProgress does not
					// refresh schedule, because onProgressChanged is empty.
					if (schedule == 0||schedule==100) {
						DeviceOrder = 200;
						seekBar.setProgress(100);
					} 
					deviceInfo.updateOrder(clickId, DeviceOrder);
				} else {//checkbox为没选中的时候改变其数据以及seekBar数据。把当前的DeviceOrder存入数据库
					cb_switch.setChecked(false);
					// Off stores the raw bar position, so a bar at 60 is saved as 60.
					schedule = seekBar.getProgress();
					deviceInfo.updateOrder(clickId, schedule);
				}
			}
		});

		// 点击完成按钮，结束当前界面
		ib_finish.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		GlobalConfigure.activity=this;
		if(GlobalConfigure.mUser !=null){
			GlobalConfigure.mUser.registerDongAccountCallbackListener(this);
		}
		super.onResume();
	}
	@Override
	protected void onPause() {

		// Pausing re-derives the code from the two controls and saves it. This also runs when
		// finish() closes the dialog, so the last state is written even when it is dismissed
		// without the done button.
		ManInfoDevice deviceInfo = new ManInfoDevice(this);
		//界面暂停时，根据当前的Schedule值，把DeviceOrder存入数据库
		schedule = seekBar.getProgress();
		if (!cb_switch.isChecked()) {
			DeviceOrder = schedule;
			deviceInfo.updateOrder(clickId, DeviceOrder);
		}else{
			// For example, a bar at 60 saves 160, and a bar at 100 saves 200, which onCreate reads
			// back as on at full brightness.
			DeviceOrder = schedule + 100;
			deviceInfo.updateOrder(clickId, DeviceOrder);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_device_light_dialog_ib_finish:
			// Uses the same encoding as onPause and then finishes; the pause that follows writes
			// the same value again.
			ManInfoDevice deviceInfo = new ManInfoDevice(this);
			//点击完成之后，根据当前的Schedule值，把DeviceOrder存入数据库
			schedule = seekBar.getProgress();
			if (!cb_switch.isChecked()) {
				DeviceOrder = schedule;
				deviceInfo.updateOrder(clickId, DeviceOrder);
			}else{
				DeviceOrder = schedule + 100;
				deviceInfo.updateOrder(clickId, DeviceOrder);
			}
			// 点击完成按钮，结束当前界面
			finish();
			break;
		default:
			break;
		}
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
		// AbnormalLandingDialogActivity with it as the "str" extra.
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
