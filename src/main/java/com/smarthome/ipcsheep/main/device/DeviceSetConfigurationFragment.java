/*
 * Shows and edits a camera's motion detection arming settings: mode, sensitivity, time window and
 * repeat. onResume registers the page as the account callback listener and sends a get-config
 * request through the SDK tunnel. Replies arrive in OnSdkTunnel, which passes them to
 * YunCtrlDataDistribute; that class posts messages to msg_handler, which fills the fields and
 * views. Save reads the time window from GlobalConfigure.Configuration_begintime and
 * Configuration_finishtime. The reply handler fills these two values and the activity clears them
 * before opening this page. onPause hands the callbacks back to MainActivity.
 */
package com.smarthome.ipcsheep.main.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.smarthome.ipcsheep.pubs.PublicFuns;
import com.smarthome.ipcsheep.pubs.PublicMSG;

import java.util.ArrayList;

public class DeviceSetConfigurationFragment extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, DongCallback.DongAccountCallback {
	
	private final String TAG = "DeviceSetConfigurationFragment";
	/**
	 * Static and replaced on each onCreateView, so OnSdkTunnel and the query post to the handler
	 * of the most recently created view.
	 */
	private static Handler msg_handler;
	private LinearLayout ll;
	private RelativeLayout rl_period, rl_sensitivity;
	private ImageButton ib_back, ib_save, ib_alarm;
	public static TextView tv_time;
	private View vw;
	private RadioGroup rg;
	private RadioButton rb_centre;
	private RadioButton rb_low;
	private RadioButton rb_tall;
	/**
	 * Set from the reply's EchoRet5 and sent back unchanged, except that mode 2 forces it to 255.
	 */
	private int repeat = 255;
	//记录当前设备是否处于报警状态
	private boolean isAlarm = false;
	private int mode;
	/**
	 * 80 is low, 50 is centre and 20 is high sensitivity. It stays 0 until a button is checked or
	 * a reply arrives.
	 */
	private int sentive;
	/**
	 * Seconds; intToTime shows them as hours and minutes.
	 */
	private int tstart;
	private int tend;
	
	private boolean querying = false; //标识是否启动查询线程
	
	private DeviceSetConfigurationTimeFragment fConfigurationTime;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_device_set_configuration, container, false);
		ll = (LinearLayout) view.findViewById(R.id.fragment_device_set_configuration_ll);
		rl_period = (RelativeLayout) view.findViewById(R.id.fragment_device_set_configuration_rl_period);
		rl_sensitivity= (RelativeLayout) view.findViewById(R.id.fragment_device_set_configuration_rl_sensitivity);
		ib_back = (ImageButton) view.findViewById(R.id.fragment_device_set_configuration_ib_back);
		ib_save = (ImageButton) view.findViewById(R.id.fragment_device_set_configuration_ib_save);
		ib_alarm = (ImageButton) view.findViewById(R.id.fragment_device_set_configuration_ib_alarm);
		tv_time=(TextView) view.findViewById(R.id.fragment_device_set_configuration_tv_time);
		vw = view.findViewById(R.id.fragment_device_set_configuration_view);
		rg = (RadioGroup) view.findViewById(R.id.fragment_device_set_configuration_rg);
		rb_low = (RadioButton) view.findViewById(R.id.fragment_device_set_configuration_rb_low);
		rb_centre = (RadioButton) view.findViewById(R.id.fragment_device_set_configuration_rb_centre);
		rb_tall = (RadioButton) view.findViewById(R.id.fragment_device_set_configuration_rb_tall);
		// setOnClickListener makes the view clickable even with a null listener, so this layout
		// takes taps on empty areas instead of letting them reach views behind it.
		ll.setOnClickListener(null);
		ib_back.setOnClickListener(this);
		ib_save.setOnClickListener(this);
		ib_alarm.setOnClickListener(this);
		rg.setOnCheckedChangeListener(this);
		//点击时间项由Activity弹出时间Fragment
		FragmentActivity act = this.getActivity();
		// If the host activity is not a click listener, the time row does nothing when tapped.
		if(act instanceof View.OnClickListener){
			rl_period.setOnClickListener((View.OnClickListener)act);
		}
		//读取布防时间设置
		msg_handler = new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case PublicMSG.MSG_CMD_ECHO://配置信息
					// Only a reply to Cmd_IPC_GetDetectionConfig updates the page. The progress dialog is
					// closed for every MSG_CMD_ECHO message.
					if (msg.getData().getInt("EchoCmd") == YunCtrlDataConst.Cmd_IPC_GetDetectionConfig) {
						// The five echo values are, in order: mode, sensitivity, start, end and
						// repeat.
						mode = msg.getData().getInt("EchoRet1"); //模式
						sentive = msg.getData().getInt("EchoRet2");
						tstart = msg.getData().getInt("EchoRet3"); //单位：秒
						tend = msg.getData().getInt("EchoRet4");
						repeat = msg.getData().getInt("EchoRet5");
						GlobalConfigure.Configuration_begintime = tstart;
						GlobalConfigure.Configuration_finishtime = tend;
						Log.i("=====", "tstart="+tstart+" tend="+tend);
						// In mode 0 the period and sensitivity rows are hidden and only the switch
						// is shown.
						if (mode == 0) {//不布防
							isAlarm = false;
							closelayout();
							ib_alarm.setBackgroundResource(R.drawable.switch_close);
						} else {//布防
							isAlarm = true;
							openlayout();
							ib_alarm.setBackgroundResource(R.drawable.switch_open);
							// Start and end both 0 mean no time window and show blank, matching
							// mode 1 on save.
							if (tstart == 0 && tend == 0) {
								tv_time.setText("");
							}else {
								tv_time.setText(intToTime(tstart) + " - " + intToTime(tend));
							}
							// A value of 0 is shown as centre. Any value other than 0, 20, 50 or
							// 80 leaves the radio buttons as they were.
							if (sentive == 0 || sentive == 50) {//中灵敏度
								rb_centre.setChecked(true);
							} else if (sentive == 20) {//高灵敏度
								rb_tall.setChecked(true);
							} else if (sentive == 80) {//低灵敏度
								rb_low.setChecked(true);
							}
						}
					}
					PublicFuns.closeProgressDialog();
					break;
				default:
					break;
				}
			};
		};
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Registered here so that OnSdkTunnel receives the config reply requested just below.
		if (null != GlobalConfigure.mUser) {
			GlobalConfigure.mUser.registerDongAccountCallbackListener(this);
		}
		if(querying == false){
			// run() is called directly, so the request is sent on this thread before the lines
			// below run, and querying is false again when run() returns.
			new QueryRegionalThread().run();
			// The activity sets this name when it opens this page from its row. On other resumes
			// the query is still sent, but without the toast or progress dialog.
			if (GlobalConfigure.SetFragmentName.equals("fSetConfiguration")) {//从摄像机配置选项进入配置
				if (GlobalConfigure.device_info.getIsOnline() == 0) {
					PublicFuns.showToast(getActivity(), getString(R.string.fragment_device_set_Obtain_failed));
				} else {
					// The handler closes this dialog when an echo arrives.
					PublicFuns.ShowProgressDialog(getActivity(), getActivity().getString(R.string.Device_Set_Configuration_GetConfiguration), 2000);
				}
			} 
		}
	}

	@Override
	public void onPause() {
		// Hands the callbacks back to MainActivity once this page leaves; onResume takes them again.
		if (null != GlobalConfigure.mUser) {
			GlobalConfigure.mUser.registerDongAccountCallbackListener(MainActivity.mainActivity);
		}
		super.onPause();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.fragment_device_set_configuration_ib_back:
			getActivity().onBackPressed();
			break;
		case R.id.fragment_device_set_configuration_ib_save:
			if (sentive == 0) {//未选择时默认中灵敏度
				sentive = 50;
			}
			
			// Mode 0 means disarmed. Mode 1 means armed with no window, when both times are 0.
			// Mode 2 means armed with the picked window, for example 28800 to 64800, and repeat
			// forced to 255.
			if (!isAlarm) {
				mode = 0;
			} else if (GlobalConfigure.Configuration_begintime == 0 && GlobalConfigure.Configuration_finishtime == 0 && isAlarm) {
				mode = 1;
				tstart = 0;
				tend = 0;
			} else {
				mode = 2;
				repeat = 255;
				tstart = GlobalConfigure.Configuration_begintime;
				tend = GlobalConfigure.Configuration_finishtime;
			}
			// getIPCSetDetectionConfigStr packs the five values into a command, which is sent to
			// the current device. The toast and the return to the previous page do not wait for a
			// reply.
			byte[] data = YunCtrlDataControl.getIPCSetDetectionConfigStr(mode, sentive, tstart, tend, repeat);
			Log.i(TAG, "mode=" + String.valueOf(mode) + "sentive="+String.valueOf(sentive)+ "tstart="+String.valueOf(tstart) +"tend="+String.valueOf(tend) + "repeat="+String.valueOf(repeat));
			GlobalConfigure.mUser.setSdkTunnel(GlobalConfigure.device_info.getDeviceID(), data);
			PublicFuns.showToast(getActivity(), getString(R.string.fragment_device_set_configuration_toast));
			getActivity().onBackPressed();
			break;
		case R.id.fragment_device_set_configuration_ib_alarm:
			if (!isAlarm) {
				// Checking centre triggers onCheckedChanged, so turning arming on sets sentive to
				// 50.
				rb_centre.setChecked(true);
				openlayout();
				ib_alarm.setBackgroundResource(R.drawable.switch_open);
				isAlarm = true;
			} else {
				// Turning arming off keeps the sensitivity and times, but a save then sends mode
				// 0.
				closelayout();
				ib_alarm.setBackgroundResource(R.drawable.switch_close);
				isAlarm = false;
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.fragment_device_set_configuration_rb_low:
			sentive = 80;
			break;
		case R.id.fragment_device_set_configuration_rb_centre:
			sentive = 50;
			break;
		case R.id.fragment_device_set_configuration_rb_tall:
			sentive = 20;
			break;
		default:
			break;
		}
	}
	
	private void openlayout(){
		vw.setVisibility(View.GONE);
		rl_period.setVisibility(View.VISIBLE);
		rl_sensitivity.setVisibility(View.VISIBLE);
	}
	
	private void closelayout(){
		vw.setVisibility(View.VISIBLE);
		rl_period.setVisibility(View.GONE);
		rl_sensitivity.setVisibility(View.GONE);
	}
	
	/**
	 * Splits seconds into hours and minutes and zero-pads each part that is below 10; any leftover
	 * seconds are dropped. For example, 28800 gives hour 8 and minute 0, shown as "08" + Hour +
	 * ":" + "00" + Minute. 45300 gives 12 and 35, shown without padding.
	 */
	private String intToTime(int val) {
		String time;
		int hour = val/3600;
		int min = (val%3600)/60;
		if (hour < 10 && min >= 10) {
			time = "0" + String.valueOf(hour) + getString(R.string.Hour) + ":" + String.valueOf(min)+ getString(R.string.Minute);
		} else if (min < 10 && hour >= 10 ) {
			time = String.valueOf(hour) + getString(R.string.Hour) + ":" + "0"+String.valueOf(min)+ getString(R.string.Minute);
		} else if(min < 10 && hour < 10) {
			time = "0" + String.valueOf(hour) + getString(R.string.Hour) + ":" + "0"+String.valueOf(min)+ getString(R.string.Minute);
		} else {
			time = String.valueOf(hour) + getString(R.string.Hour) + ":" + String.valueOf(min)+ getString(R.string.Minute);
		}
		return time;
	}
	
	//查询布防配置
	private class QueryRegionalThread implements Runnable {
		@Override
		public void run() {
			querying = true;
			try {
				Message msg = new Message();
				// The handler has no case for MSG_SELECT, so this message falls to default.
				msg.what = PublicMSG.MSG_SELECT;
				byte[] data = YunCtrlDataControl.getIPCDetectionConfigStr();
				GlobalConfigure.mUser.setSdkTunnel(GlobalConfigure.device_info.getDeviceID(), data);
				msg_handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				querying = false;
			}
		}
	}


	@Override
	public int OnSdkTunnel(int deviceID, byte[] data) {
		// A new distributor is built for each packet and bound to the current msg_handler. It
		// turns the packet into messages such as MSG_CMD_ECHO.
		YunCtrlDataDistribute yun = new YunCtrlDataDistribute(msg_handler);
		yun.DataDistribute(data);
		return 0;
	}

	@Override
	public int OnAddDevice(int code, String address) {
		// This and the other account callbacks below return 0 and do nothing, except
		// OnLoginOtherPlace.
		return 0;
	}

	@Override
	public int OnAddDeviceUser(int code, int deviceID) {
		return 0;
	}

	@Override
	public int OnAddDeviceUser2(int code) {
		return 0;
	}

	@Override
	public int OnAuthenticate(InfoUser info_user) {
		return 0;
	}

	@Override
	public int OnCall(ArrayList<DeviceInfo> device_info) {
		return 0;
	}

	@Override
	public int OnConnect() {
		return 0;
	}

	@Override
	public int OnDelDevice(int code) {
		return 0;
	}

	@Override
	public int OnGetDeviceUserInfo(ArrayList<InfoUser> info_user) {
		return 0;
	}

	@Override
	public int OnGetDownloadUrls(int errorCode, ArrayList<InfoDownloadUrl> list_info_download_url) {
		return 0;
	}

	@Override
	public int OnLoginOtherPlace(String address) {
		// When the account logs in elsewhere, a dialog activity is opened with the reported
		// address followed by the notice text.
		String s = address + getString(R.string.main_onloginotherplace);
		Intent intent = new Intent(getActivity(), AbnormalLandingDialogActivity.class);
		intent.putExtra("str", s);
		startActivity(intent);
		return 0;
	}

	@Override
	public int OnNewListInfo() {
		return 0;
	}

	@Override
	public int OnSetDeviceName(int code) {
		return 0;
	}

	@Override
	public int OnStopAlarm(ArrayList<DeviceInfo> device_info) {
		return 0;
	}

	@Override
	public int OnUserError(int i) {
		return 0;
	}

	
}
