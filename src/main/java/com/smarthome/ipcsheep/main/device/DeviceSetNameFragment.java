/*
 * Lets the user edit a device's display name and sends it to the server through the global
 * account. onCreateView fills the field from GlobalConfigure.device_info and opens the keyboard
 * after a delay, and save checks the length, keeps the text in sentName and sends the request. The
 * answer arrives in OnSetDeviceName, which on success writes sentName to the global device, the
 * settings page label and the local database, then leaves the page. onResume makes this fragment
 * the account callback listener so that answer reaches it, and onPause hands the listener back to
 * MainActivity.
 */
package com.smarthome.ipcsheep.main.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melsatra.DongSDK.DeviceInfo;
import com.melsatra.DongSDK.DongCallback;
import com.melsatra.MobileClientLib.InfoDownloadUrl;
import com.melsatra.MobileClientLib.InfoUser;
import com.smarthome.ipcsheep.R;
import com.smarthome.ipcsheep.app.GlobalConfigure;
import com.smarthome.ipcsheep.db.ManInfoDevice;
import com.smarthome.ipcsheep.entity.InfoDevice;
import com.smarthome.ipcsheep.main.AbnormalLandingDialogActivity;
import com.smarthome.ipcsheep.main.MainActivity;
import com.smarthome.ipcsheep.pubs.PublicFuns;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/*
 * 设备设置备注名
 */
public class DeviceSetNameFragment extends Fragment implements View.OnClickListener, DongCallback.DongAccountCallback {
	
	private final String TAG = "DeviceSetNameFragment";
	
	private ImageButton ib_back;
	private EditText et_name;
	private TextView tv_save;
	/**
	 * Same object as GlobalConfigure.device_info at creation; its ID and other fields feed the
	 * request and the database update.
	 */
	private InfoDevice infoDevice;
	private InputMethodManager inputManager;
	/** The name last sent to the server, stored when it confirms. */
	private String sentName;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		View v = inflater.inflate(R.layout.fragment_device_set_name, container,false);
		ib_back = (ImageButton) v.findViewById(R.id.fragment_device_set_name_ib_back); // 返回
		et_name = (EditText) v.findViewById(R.id.fragment_device_set_name_et_name); // 备注名输入框
		tv_save = (TextView) v.findViewById(R.id.fragment_device_set_name_tv_save); // 保存
		infoDevice = GlobalConfigure.device_info; // 选择的设备信息

		et_name.setText(infoDevice.getDeviceName());
		ib_back.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		et_name.clearFocus();
		// Clearing and then requesting focus puts the cursor in the name field before the keyboard
		// opens.
		et_name.requestFocus();
		keyboard();
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_device_set_name_ib_back: // 返回
			CloseWindow();
			// 放弃未保存的修改,恢复原备注名
			et_name.setText(infoDevice.getDeviceName());
			getActivity().onBackPressed();
			break;
		case R.id.fragment_device_set_name_tv_save: // 保存
			// Accepted names are 1 to 8 characters as counted by String.length; empty or longer
			// input only shows a toast, and nothing is sent.
			if (et_name.getText().toString().length() == 0) { //判断字符是否为0
				PublicFuns.showToast(getActivity(), getString(R.string.device_setName_null));
			} else if(et_name.getText().toString().length() > 8){//输入过长
				PublicFuns.showToast(getActivity(), getString(R.string.changedevicename_hint));
			}else {
				// Stored before sending because OnSetDeviceName receives only a result code and
				// needs the name to apply.
				sentName = et_name.getText().toString();
				GlobalConfigure.mUser.setDeviceName(infoDevice.getDeviceID(), sentName);
				// The page stays open here; it closes only when OnSetDeviceName reports success.
				CloseWindow();
			}
			break;
		default:
			break;
		}
	}

	/** 开启键盘 */
	public void keyboard() {
		// Waits 500 ms, then shows the keyboard from the Timer's own thread; cancel ends that
		// thread after the single run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				inputManager = (InputMethodManager) et_name.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(et_name, 0);
				timer.cancel();
			}
		}, 500);
	}

	public void CloseWindow() {
		/** 关闭键盘 */
		View view = getActivity().getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(GlobalConfigure.mUser!=null){
			GlobalConfigure.mUser.registerDongAccountCallbackListener(this);
		}
	}

	@Override
	public void onPause() {
		// Hands the callbacks back to MainActivity once this page leaves; onResume takes them again.
		if (GlobalConfigure.mUser != null) {
			GlobalConfigure.mUser.registerDongAccountCallbackListener(MainActivity.mainActivity);
		}
		super.onPause();
	}
	
	@Override
	public int OnSetDeviceName(int result) {
		// 0 means success. On success the global device, the settings page label and the database
		// all take the name that was sent, and then the page closes.
		if (result == 0) {
			GlobalConfigure.device_info.setDeviceName(sentName);
			// Writes straight into the static label on the settings page.
			DeviceSetFragment.tv_name.setText(sentName);
			PublicFuns.showToast(getActivity(),getString(R.string.device_setName_suc));
			// 更新数据库
			ManInfoDevice mInfoDevice = new ManInfoDevice(getActivity());
			// The update passes the device's serial number, ID, online state and capacity
			// unchanged, along with the new name.
			mInfoDevice.updateNI(infoDevice.getDeviceSerialNO(),infoDevice.getDeviceID(), sentName,
					infoDevice.getIsOnline(), infoDevice.getCapacity());
			getActivity().onBackPressed();
		} else {
			PublicFuns.showToast(getActivity(),getString(R.string.device_setName_fail));
		}
		return 0;
	}
	
	@Override
	public int OnLoginOtherPlace(String arg0) {
		// Builds the message from the argument and a localized suffix and opens the dialog
		// activity with it under the "str" extra.
		String str = arg0 + getString(R.string.main_onloginotherplace); 
		Intent intent = new Intent(getActivity(), AbnormalLandingDialogActivity.class);
		intent.putExtra("str", str);
		startActivity(intent);
		return 0;
	}

	/**
	 * The account callbacks below are not used on this page and return 0.
	 */
	@Override
	public int OnStopAlarm(ArrayList<DeviceInfo> arg0) {
		return 0;
	}

	@Override
	public int OnCall(ArrayList<DeviceInfo> arg0) {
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
	public int OnDelDevice(int arg0) {
		return 0;
	}
	
	@Override
	public int OnAddDevice(int arg0, String arg1) {
		return 0;
	}
	
	@Override
	public int OnAuthenticate(InfoUser arg0) {
		return 0;
	}
	
	@Override
	public int OnConnect() {
		return 0;
	}
	
	@Override
	public int OnUserError(int arg0) {
		return 0;
	}

	@Override
	public int OnSdkTunnel(int arg0, byte[] arg1) {
		return 0;
	}


	@Override
	public int OnNewListInfo() {
		return 0;
	}

	@Override
	public int OnGetDownloadUrls(int index, ArrayList<InfoDownloadUrl> urls) {
		return 0;
	}


	@Override
	public int OnGetDeviceUserInfo(ArrayList<InfoUser> userlist) {
		return 0;
	}

}
