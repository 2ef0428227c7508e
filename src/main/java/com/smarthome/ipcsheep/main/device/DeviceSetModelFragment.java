/*
 * Shows and edits a device's working mode: an environment mode with one of three sensitivity
 * values, or a time mode with a daily start and end given as seconds from midnight. On each resume
 * the fragment registers itself as the account callback listener and sends a configuration query
 * through the SDK tunnel. The reply reaches OnSdkTunnel, is decoded into a message for the
 * main-thread handler, and that handler fills the fields and switches the layout. The click and
 * radio listeners edit the shared fields sentive, bModel, tstart and tend, and the save button
 * packs them into a set-configuration command over the same tunnel before onPause returns the
 * callbacks to MainActivity.
 */
package com.smarthome.ipcsheep.main.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.melsatra.DongSDK.DeviceInfo;
import com.melsatra.DongSDK.DongCallback;
import com.melsatra.DongSDK.DongdongAccount;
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

/*
 * 设备设置模式
 */
public class DeviceSetModelFragment extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, DongCallback.DongAccountCallback {
	
	private final String TAG = "DeviceSetModelFragment";
	
	private RadioGroup rg;
	private RadioButton rb_low, rb_centre, rb_tall;
	private ImageButton ib_back, ib_save ;
	private LinearLayout ll, ll_time, ll_timepicker;
	private TextView tv_model, tv_concel, tv_confirm, tv_daybegintime, tv_finishtime; //模式描述、取消、确认按钮
	private RelativeLayout rl_model, rl_changethreshold, rl_begintime, rl_finishtime;
	/**
	 * Records which layout is showing; it picks the save branch and what a tap on the mode row
	 * switches to, and TimeModel and EnvironmentModel set it as well.
	 */
	private boolean isTimeModel = false;
	private TimePicker tp_picker;  
	/**
	 * Sensitivity to send: 0 until chosen or loaded, then 900, 850 or 750 for low, centre and
	 * high, as onCheckedChanged assigns them.
	 */
	private int sentive = 0;
	private int begin_hour;
	private int begin_minute;
	private int finish_hour;
	private int finish_minute;
	private int tstart; // 开始时间(秒)
	private int tend; // 结束时间(秒)
	private int model; //0：环境模式  1：时间模式
	/**
	 * Raw start and end seconds from the last configuration reply; they are copied into tstart and
	 * tend only when non-zero.
	 */
	private int day_begin_time; 
	private int day_finish_time;
	/**
	 * Mode byte put in the set command, 0 for environment and 1 for time, kept in step with
	 * isTimeModel.
	 */
	private byte bModel;
	/**
	 * Tells the picker's confirm button whether to fill the start time or the end time.
	 */
	private boolean isBeginTime = false;
	
	private DongdongAccount account;
	/**
	 * Static and replaced on every onCreateView; OnSdkTunnel hands it to the decoder, so replies
	 * go to the handler of the latest view.
	 */
	private static Handler msg_handler;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates with a fixed Holo Light theme without an action bar, whatever theme the
		// activity uses.
		Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_NoActionBar);
		 // clone the inflater using the ContextThemeWrapper 
		LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
		View v = localInflater.inflate(R.layout.fragment_device_set_model, container, false);
		ll = (LinearLayout) v.findViewById(R.id.fragment_device_set_model_ll); //父部局
		ll_time= (LinearLayout) v.findViewById(R.id.fragment_device_set_model_ll_time);
		ll_timepicker = (LinearLayout) v.findViewById(R.id.fragment_device_set_model_ll_timepicker);
		ib_back = (ImageButton) v.findViewById(R.id.fragment_device_set_model_ib_back); //返回
		ib_save = (ImageButton) v.findViewById(R.id.fragment_device_set_model_ib_save); //保存
		rl_model = (RelativeLayout) v.findViewById(R.id.fragment_device_set_model_rl_model); //模式选择
		rl_changethreshold = (RelativeLayout) v.findViewById(R.id.fragment_device_set_model_rl_changethreshold); //模式选择中的整体
		rl_begintime = (RelativeLayout)v.findViewById(R.id.fragment_device_set_model_rl_begintime); //开启时间选择
		rl_finishtime = (RelativeLayout)v.findViewById(R.id.fragment_device_set_model_rl_finishtime); //关闭时间选择
		tv_model = (TextView) v.findViewById(R.id.fragment_device_set_model_tv_model); //设备模式描述
		rg = (RadioGroup) v.findViewById(R.id.fragment_device_set_model_rg); //灵敏度选择
		tv_concel = (TextView) v.findViewById(R.id.fragment_device_set_model_tv_cancel); //取消(选择时间)
		tv_confirm = (TextView) v.findViewById(R.id.fragment_device_set_model_tv_confirm); //确定(选择时间)
		tv_daybegintime = (TextView) v.findViewById(R.id.fragment_device_set_model_tv_daybegintime); //开启时间默认
		tv_finishtime = (TextView) v.findViewById(R.id.fragment_device_set_model_tv_finishtime); //关闭时间默认
		tp_picker = (TimePicker) v.findViewById(R.id.fragment_device_set_model_tp_picker); //时间选择器
		rb_low = (RadioButton) v.findViewById(R.id.fragment_device_set_model_rb_low); //低灵敏度
		rb_centre = (RadioButton) v.findViewById(R.id.fragment_device_set_model_rb_centre); //中灵敏度
		rb_tall = (RadioButton) v.findViewById(R.id.fragment_device_set_model_rb_tall); //高灵敏度
		
		rg.setOnCheckedChangeListener(this);
		// Setting even a null listener makes the root clickable, so taps on blank areas stop here
		// instead of reaching views beneath this fragment.
		ll.setOnClickListener(null);
		ib_back.setOnClickListener(this);
		ib_save.setOnClickListener(this);
		rl_model.setOnClickListener(this);
		rl_begintime.setOnClickListener(this);
		rl_finishtime.setOnClickListener(this);
		tv_concel.setOnClickListener(this);
		tv_confirm.setOnClickListener(this);
		// Shows hours 0 to 23, the same range getCurrentHour yields for the seconds arithmetic in
		// the confirm handler.
		tp_picker.setIs24HourView(true);
		
		account =  GlobalConfigure.mUser;
		// Bound to the main looper so the view updates below run on the UI thread, whichever
		// thread the tunnel callback arrives on.
		msg_handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case PublicMSG.MSG_CMD_ECHO: {
					switch (msg.getData().getInt("EchoCmd")) {
					case YunCtrlDataConst.Cmd_IPC_GetSwitchConfig: { // 查询设备配置信息应答
						// Reply fields: EchoRet1 is the mode, EchoRet2 and EchoRet3 the start and
						// end seconds, EchoRet4 the sensitivity.
						model = msg.getData().getInt("EchoRet1");
						day_begin_time = msg.getData().getInt("EchoRet2");
						day_finish_time = msg.getData().getInt("EchoRet3");
						sentive = msg.getData().getInt("EchoRet4");
						if (model == 0) { // 如果读取返回为环境模式
							bModel = 0;
							EnvironmentModel();
							// Any other sensitivity leaves every radio unchecked but stays in
							// sentive, so a save without touching the radios sends it back
							// unchanged.
							if (sentive == 900) {
								rb_low.setChecked(true);
							} else if (sentive == 850) {
								rb_centre.setChecked(true);
							} else if(sentive == 750){
								rb_tall.setChecked(true);
							}
						} else { // 如果为时间模式
							bModel = 1;
							TimeModel();
							// A value of 0 counts as not set: the label keeps its layout text and
							// tstart keeps its previous value, so a start of exactly 00:00 is not
							// shown.
							if (day_begin_time != 0) {
								tstart = day_begin_time;
								tv_daybegintime.setText(intToTime(day_begin_time));
							}
							if (day_finish_time != 0) {
								tend = day_finish_time;
								tv_finishtime.setText(intToTime(day_finish_time));
							}
						}
						// The progress dialog opened in onResume is closed here, once a
						// configuration reply arrives.
						PublicFuns.closeProgressDialog();
					}
					break;
					}
					}
				}
			}
		};
		return v;
	}
	
	@Override
	public void onResume() {
		if (account != null) {
			// Registered before the query below is sent, so the reply's OnSdkTunnel call reaches
			// this fragment.
			account.registerDongAccountCallbackListener(this);
		}
		if(GlobalConfigure.SetFragmentName.equals("fSetModel")) {
			// An offline device only gets a failure toast; the query below is still sent.
			if (GlobalConfigure.device_info.getIsOnline() == 0) {
				PublicFuns.showToast(getActivity(), getString(R.string.fragment_device_set_Obtain_failed)); // 获取模式失败
			} else {
				PublicFuns.ShowProgressDialog(getActivity(),getActivity().getString(R.string.progress_getDeviceList), 2000);
			}
		}
		// The configuration is requested on every resume. The answer comes back through
		// OnSdkTunnel and the handler's Cmd_IPC_GetSwitchConfig case.
		byte [] data = YunCtrlDataControl.getIPCSwitchConfigStr();
		if (account != null){
			account.setSdkTunnel(GlobalConfigure.device_info.getDeviceID(), data);
		}
		super.onResume();
	};
	
	@Override
	public void onPause() {
		// Hands the callbacks back to MainActivity once this page leaves; onResume takes them again.
		if (account != null) {
			account.registerDongAccountCallbackListener(MainActivity.mainActivity);
		}
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		byte[] data = null;
		switch (v.getId()) {
		case R.id.fragment_device_set_model_ib_back:
			getActivity().onBackPressed();
			break;
		case R.id.fragment_device_set_model_ib_save: //保存
			if(!isTimeModel) { //环境模式
				if (sentive == 0) { // 如果用户未选择灵敏度，默认为低
					sentive = 900;
				}
				// Environment mode sends zero start and end times with the chosen sensitivity; the
				// send and its toast need an account, but the page closes either way.
				data = YunCtrlDataControl.getIPCSetSwitchConfigStr(bModel, 0, 0,sentive);
				if (account != null) {
					account.setSdkTunnel(GlobalConfigure.device_info.getDeviceID(), data);
					PublicFuns.showToast(getActivity(), getString(R.string.fragment_device_set_configuration_toast));
				}
				getActivity().onBackPressed();
			} else { // 时间模式
				if (tv_daybegintime.getText().toString().equals("")) { // 开始时间不为空
					PublicFuns.showToast(getActivity(),getString(R.string.Device_Set_Model_daystime));
				} else if (tv_finishtime.getText().toString().equals("")) {// 结束时间不为空
					PublicFuns.showToast(getActivity(),getString(R.string.Device_Set_Model_dayftime));
				} else {
					// Time mode sends the fixed 900 sensitivity with tstart and tend; the checks
					// above read the label text, so they pass whenever the labels show any text.
					data = YunCtrlDataControl.getIPCSetSwitchConfigStr(bModel,tstart, tend, 900);
					if (account != null) {
						account.setSdkTunnel(GlobalConfigure.device_info.getDeviceID(), data);
						PublicFuns.showToast(getActivity(), getString(R.string.fragment_device_set_configuration_toast));
					}
					getActivity().onBackPressed();
				}
			}
			break;
		case R.id.fragment_device_set_model_rl_model: // 选择模式
			// Toggles between the two layouts; bModel follows, so the next save sends the mode
			// that is on screen.
			if (!isTimeModel) { // 时间模式
				TimeModel();
				bModel = 1;
				isTimeModel = true;
			} else { // 环境模式
				EnvironmentModel();
				bModel = 0;
				isTimeModel = false;
			}
			break;
		case R.id.fragment_device_set_model_rl_begintime: // 打开开始时间选择
			// Both rows share one picker, and isBeginTime records which label its confirm button
			// fills.
			ll_timepicker.setVisibility(View.VISIBLE);                    
			isBeginTime = true;
			break;
		case R.id.fragment_device_set_model_rl_finishtime: //打开结束时间选择
			ll_timepicker.setVisibility(View.VISIBLE);
			isBeginTime = false;
			break;
		case R.id.fragment_device_set_model_tv_cancel: //timepicker取消
			// Cancel hides the picker and leaves tstart, tend and both labels as they were.
			ll_timepicker.setVisibility(View.GONE);
			break;
		case R.id.fragment_device_set_model_tv_confirm: //timepicker确定
			if(!isBeginTime) {
				finish_hour = tp_picker.getCurrentHour();
				finish_minute = tp_picker.getCurrentMinute();
				// Seconds from midnight; for example 08:30 gives 8*3600 + 30*60 = 30600.
				tend = finish_hour*3600+finish_minute*60;
				tv_finishtime.setText(intToTime(tend));
			} else {
				begin_hour = tp_picker.getCurrentHour();
				begin_minute = tp_picker.getCurrentMinute();
				tstart = begin_hour*3600+begin_minute*60;
				tv_daybegintime.setText(intToTime(tstart));
			}
			ll_timepicker.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	// 灵敏度选择
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only updates sentive; the value reaches the device when save is pressed.
		switch (checkedId) {
		case R.id.fragment_device_set_model_rb_low: 
			sentive = 900; // 低
			break;
		case R.id.fragment_device_set_model_rb_centre: 
			sentive = 850; // 中
			break;
		case R.id.fragment_device_set_model_rb_tall: 
			sentive = 750; // 高
			break;
		default:
			break;
		}
	}

	// 时间模式
	private void TimeModel() {
		// Hides the sensitivity block and shows the start and end rows; the picker keeps its
		// current visibility.
		isTimeModel = true;
		rl_changethreshold.setVisibility(View.GONE);
		ll_time.setVisibility(View.VISIBLE);
		tv_model.setText(getString(R.string.fragment_device_set_model_tv_timemodel));
	}
	
	// 环境模式
	private void EnvironmentModel() {
		rl_changethreshold.setVisibility(View.VISIBLE);
		ll_time.setVisibility(View.GONE);
		// Also hides the shared picker, which TimeModel does not reopen.
		ll_timepicker.setVisibility(View.GONE);
		tv_model.setText(getString(R.string.fragment_device_set_model_tv_environmentmodel));
		isTimeModel = false;
	}
	
	/**
	 * Turns seconds from midnight into zero-padded hour and minute text with localized unit
	 * strings; 30600 gives hour 8 and minute 30, so "08" + Hour + ":" + "30" + Minute, and
	 * leftover seconds are dropped.
	 */
	private String intToTime(int t){
		String s_hour = null;
		String s_min = null;
		int hour = t/3600;
		int min = (t%3600)/60;
		if(hour < 10) {
			s_hour = "0"+String.valueOf(hour);
		} else {
			s_hour = String.valueOf(hour);
		}
		if(min < 10) {
			s_min = "0"+String.valueOf(min);
		} else {
			s_min = String.valueOf(min);
		}
		return (s_hour+getString(R.string.Hour)+":"+s_min+getString(R.string.Minute));
	}
	
	/**
	 * Keeps only the low eight bits, so 300 becomes 44.
	 */
	public static byte intToByte(int value) {
		return (byte) value;
	}
	
	/**
	 * This and the other account callbacks without a body here do nothing and return 0.
	 */
	@Override
	public int OnStopAlarm(ArrayList<DeviceInfo> arg0) {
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
	public int OnSetDeviceName(int arg0) {
		return 0;
	}
	
	@Override
	public int OnUserError(int arg0) {
		return 0;
	}

	@Override
	public int OnSdkTunnel(int arg0, byte[] arg1) {
		// Every tunnel payload is passed on whatever its first argument, and only the handler's
		// Cmd_IPC_GetSwitchConfig case acts on it.
		YunCtrlDataDistribute mDistribute = new YunCtrlDataDistribute(msg_handler);
		mDistribute.DataDistribute(arg1);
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
