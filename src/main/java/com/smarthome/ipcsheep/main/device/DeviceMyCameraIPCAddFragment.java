/*
 * Adds a camera to the user's cloud account once a name is chosen. Pressing save checks the serial
 * against GlobalConfigure.groupCam, then logs in to the device over the LAN. The LAN account's
 * authentication leads through Attestation to a GetTSAsyncTask, which starts playback and asks the
 * device for its registration host; if that host is neither ip nor domain, the device is pointed
 * at ip before the cloud addDevice call. OnAddDevice reports the result and, on success, writes
 * the device to the local database and closes the activity. The name travels in the static
 * tv_name, which the name-editing fragment reads and writes.
 */
package com.smarthome.ipcsheep.main.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatra.DongSDK.DeviceInfo;
import com.melsatra.DongSDK.DongCallback;
import com.melsatra.DongSDK.DongLan;
import com.melsatra.MobileClientLib.InfoDownloadUrl;
import com.melsatra.MobileClientLib.InfoUser;
import com.melsatra.MobileClientLib.InfoWifi;
import com.smarthome.ipcsheep.R;
import com.smarthome.ipcsheep.app.GlobalConfigure;
import com.smarthome.ipcsheep.db.ManInfoDevice;
import com.smarthome.ipcsheep.entity.AreaInfo;
import com.smarthome.ipcsheep.entity.InfoDevice;
import com.smarthome.ipcsheep.main.AbnormalLandingDialogActivity;
import com.smarthome.ipcsheep.pubs.PublicFuns;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 添加设备信息
 * 该页面为添加摄像头名称页面
 */
public class DeviceMyCameraIPCAddFragment extends Fragment implements DongCallback.DongAccountCallback,
		DongCallback.DongDeviceSettingCallback, View.OnClickListener {
	private String TAG = DeviceMyCameraIPCAddFragment.class.getSimpleName();

	private ImageButton ib_back, ib_save;
	private RelativeLayout rl_name;
	/**
	 * Static so DeviceMyCameraIPCAddNameFragment can prefill its editor from it and write the
	 * accepted name back; addDevice and addSQL both read the final name from here.
	 */
	public static TextView tv_name;
	private static Handler msg_handler;
	private ArrayList<AreaInfo> mArea;
	private DeviceInfo playDevice;
	private DeviceInfo newDevice;
	private Fragment fFragment;
	private DeviceMyCameraIPCAddNameFragment fDeviceMyCameraIPCAddName;
	private GetTSAsyncTask getTSTask;
	/**
	 * Stays null until save starts a LAN login; OnAuthenticate relies on that to tell the LAN flow
	 * apart from cloud account reports.
	 */
	private DongLan dongLan = null;
	/**
	 * Registration host the camera is expected to report; OnGetRegisterInfo compares the reported
	 * host with this and with domain, and sends this value to the device when neither matches.
	 */
	private String ip = "203.0.113.10";
	private String domain = "cloud.example";
	private boolean flag = false;
	/**
	 * Set when save starts an add and cleared by the first OnAddDevice, so later add results
	 * reaching this listener show no toast and start no second database write.
	 */
	private boolean isOnce = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_device_mycamera_ipc_add, container, false);
		ib_back = (ImageButton) view.findViewById(R.id.fragment_device_mycamera_ipc_add_ib_back);
		ib_save = (ImageButton) view.findViewById(R.id.fragment_device_mycamera_ipc_add_ib_save);
		rl_name = (RelativeLayout) view.findViewById(R.id.fragment_device_mycamera_ipc_add_rl_name);
		tv_name = (TextView) view.findViewById(R.id.fragment_device_mycamera_ipc_add_tv_name);
		ib_back.setOnClickListener(this);
		ib_save.setOnClickListener(this);
		rl_name.setOnClickListener(this);
		// Registering here and in onResume makes this page receive OnAddDevice and OnAuthenticate
		// from the cloud account; onDestroy hands the account listener back to
		// DeviceMyCameraPasswordFragment.instance.
		if (GlobalConfigure.mUser != null) {
			GlobalConfigure.mUser.registerDongAccountCallbackListener(this);
		}
		tv_name.setText(getString(R.string.DeviceMyCameraIPCAdpter_device_name));
		return view;
	}

	@Override
	public void onClick(View v) {
		// Looked up on each click so that whatever page is in the activity_mycamera container can
		// be hidden when the name editor slides in.
		fFragment = getFragmentManager().findFragmentById(R.id.activity_mycamera);
		switch (v.getId()) {
		case R.id.fragment_device_mycamera_ipc_add_ib_back:
			getActivity().onBackPressed();
			break;
		case R.id.fragment_device_mycamera_ipc_add_ib_save:
			Log.i("====", "------fragment_device_mycamera_ipc_add_ib_save------");
			newDevice = GlobalConfigure.add_ipc_info;
			boolean alreadyAdded = false;
			// Linear search by serial that stops at the first match; an empty groupCam leaves
			// alreadyAdded false, so the add goes ahead.
			for (int i = 0; i < GlobalConfigure.groupCam.size(); i++) {
				if (newDevice.DeviceSerialNO.equals(GlobalConfigure.groupCam.get(i).DeviceSerialNO)) {
					alreadyAdded = true;
					break;
				} else {
					alreadyAdded = false;
				}
			}
			if (alreadyAdded) {
				PublicFuns.showToast(getActivity(),
						getString(R.string.DeviceMyCameraIPCAddFragment_toaset_device_added));
			} else {
				// The chain continues in OnAuthenticate(InfoUser) once the LAN login answers.
				userlogin(); // 用户登陆
				isOnce = true;
			}
			break;
		case R.id.fragment_device_mycamera_ipc_add_rl_name:
			// Created once and reused, so every later visit to the editor shows the same fragment
			// instance.
			if (fDeviceMyCameraIPCAddName == null) {
				fDeviceMyCameraIPCAddName = new DeviceMyCameraIPCAddNameFragment();
			}
			showChildFragment(fDeviceMyCameraIPCAddName, fFragment);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		if (GlobalConfigure.mUser != null) {
			GlobalConfigure.mUser.registerDongAccountCallbackListener(this);
			GlobalConfigure.mUser.registerDongDeviceSettingCallbackListener(this);
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Stops the scan owned by DeviceMyCameraPasswordFragment and restores its account
		// listener, so that page receives account callbacks again once this one is gone.
		DeviceMyCameraPasswordFragment.mLan.LanStopScan();
		if (GlobalConfigure.mUser != null) {
			GlobalConfigure.mUser.registerDongAccountCallbackListener(DeviceMyCameraPasswordFragment.instance);
		}
		super.onDestroy();
	}

	private void showChildFragment(Fragment show, Fragment noshow) {
		// A fragment already in the manager is not added twice; repeated taps on the name row then
		// do nothing.
		if (!show.isAdded()) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			// Enter and exit animations for the forward step, then pop-enter and pop-exit for
			// going back.
			ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left,
					R.anim.slide_out_right);
			ft.add(R.id.activity_mycamera, show);
			if (noshow != null) {
				ft.hide(noshow);
			}
			// On the back stack, so popBackStack in the name editor or the back key removes the
			// editor and shows the hidden page again.
			ft.addToBackStack(null);
			// Lets the commit go through even after the activity has saved its state, at the cost
			// of this transaction not being restored.
			ft.commitAllowingStateLoss();
		}
	}

	private void userlogin() {
		// playDevice is the device that Attestation caches and whose serial the later addDevice
		// calls send.
		playDevice = newDevice;
		dongLan = new DongLan(this);
		String password = "1";
		// Logs in to the device on the LAN with its ID, its name and a fixed password string.
		dongLan.LanExploreLogin(newDevice.dwDeviceID, newDevice.DeviceName, password);
	}

	/**
	 * Caches playDevice in the application and reads it back, so playDevice becomes whatever
	 * getCamera returns. The LAN account becomes GlobalConfigure.lUser with this page registered
	 * on it, and a non-null device starts a GetTSAsyncTask.
	 */
	private void Attestation() {
		GlobalConfigure app = (GlobalConfigure) this.getActivity().getApplication();
		app.cacheCamera(playDevice);
		GlobalConfigure.lanApi = dongLan;
		GlobalConfigure.lUser = dongLan.getDongdongAccount();
		if (GlobalConfigure.lUser != null) {
			GlobalConfigure.lUser.registerDongAccountCallbackListener(this);
			GlobalConfigure.lUser.registerDongDeviceSettingCallbackListener(this);
		}
		playDevice = ((GlobalConfigure) getActivity().getApplication()).getCamera();
		if (playDevice == null) {
			PublicFuns.showToast(getActivity(), getString(R.string.monitor_select_device));
		} else {
			/*
			 * 连接设备，认证后查询其注册服务器
			 */
			getTSTask = new GetTSAsyncTask();
		}
	}

	/**
	 * Refreshes groupCam from the cloud account and takes the listed entry with the new serial,
	 * the last one if several match, so the online state and password come from the account. It
	 * then stores that entry with the name from tv_name, area 1 and shown set to 1, as an IPC
	 * device.
	 */
	private void addSQL(Context context) {
		GlobalConfigure.groupCam = GlobalConfigure.mUser.getDeviceList();
		for (int i = 0; i < GlobalConfigure.groupCam.size(); i++) {
			if (newDevice.DeviceSerialNO.equals(GlobalConfigure.groupCam.get(i).DeviceSerialNO)) {
				newDevice = GlobalConfigure.groupCam.get(i);
			}
		}
		ManInfoDevice manInfoDevice = new ManInfoDevice(context);
		int IsDevOn = 0;
		// Online flag stored as an int: IsOnline true gives 1, false gives 0.
		if (!newDevice.IsOnline) {
			IsDevOn = 0;
		} else {
			IsDevOn = 1;
		}
		String password = String.valueOf(newDevice.DevicePassword);
		InfoDevice obj = new InfoDevice();
		obj.setDeviceID(newDevice.dwDeviceID);
		obj.setDeviceName(tv_name.getText().toString());
		obj.setIsOnline(IsDevOn);
		obj.setDevicePassword(password);
		obj.setDeviceSerialNO(newDevice.DeviceSerialNO);
		obj.setCapacity(newDevice.dwCapacity);
		obj.setAP_SSID(newDevice.AP_SSID);
		obj.setCount(0);
		obj.setTimestamp(null);
		obj.setDeviceType(InfoDevice.IPCDevice);
		obj.setAreaNo(1);
		obj.setIsShow(1);
		obj.setDeviceImage("func_0005");
		manInfoDevice.add(obj);

	}

	@Override
	public int OnAddDevice(int arg0, String arg1) {
		Log.i("====", "------OnAddDevice------arg0=" + arg0);
		if (isOnce) {
			if (arg0 == 0) {
				PublicFuns.showToast(getActivity(), getString(R.string.DeviceMyCameraIPCFragment_OnAddDevice_succeed));
				final Timer t = new Timer();
				// After 500 ms addSQL stores the device locally and the activity closes, also when
				// back has left this page meanwhile.
				final Activity activity = getActivity();
				// The task runs once on the Timer's own thread, not the UI thread, and t.cancel
				// then ends that thread.
				t.schedule(new TimerTask() {
					public void run() {
						addSQL(activity);
						activity.finish();
						t.cancel();
					}
				}, 500);
			} else if (arg0 == 1) {
				PublicFuns.showToast(getActivity(), getString(R.string.DeviceMyCameraIPCFragment_OnAddDevice_nullity));
			} else if (arg0 == 3) {
				PublicFuns.showToast(getActivity(), getString(R.string.device_mycamera_ipc_hint));
			} else {
				PublicFuns.showToast(getActivity(), getString(R.string.DeviceMyCameraIPCFragment_OnAddDevice_failed));
			}
			isOnce = false;
		}
		return 0;
	}

	@Override
	public int OnLoginOtherPlace(String arg0) {
		// Appends the localized notice to the text from the SDK and shows it in
		// AbnormalLandingDialogActivity under the extra key "str".
		arg0 += getString(R.string.main_onloginotherplace);
		Intent intent = new Intent(getActivity(), AbnormalLandingDialogActivity.class);
		intent.putExtra("str", arg0);
		startActivity(intent);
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
		// The cloud account reports here too; only the LAN login started by save goes on.
		if (dongLan != null) {
			Attestation();
		}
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

	@Override
	public int OnForgetPlatformWifi(int arg0) {

		return 0;
	}

	@Override
	public int OnGetAudioQuality(short arg0) {

		return 0;
	}

	@Override
	public int OnGetBCHS(int arg0) {

		return 0;
	}

	@Override
	public int OnGetQuality(int arg0) {

		return 0;
	}

	@Override
	public int OnSetAP(int arg0) {

		return 0;
	}

	@Override
	public int OnSetPlatformWifi(int arg0) {

		return 0;
	}

	@Override
	public int OnSetupError(int arg0) {

		return 0;
	}

	@Override
	public int OnWifiList(ArrayList<InfoWifi> arg0) {

		return 0;
	}

	@Override
	public int OnGetRegisterInfo(String host) {
		// When the device already reports the expected host, the camera goes straight to the cloud
		// account; otherwise the device is told to use ip and OnSetRegisterInfo continues the add.
		if (host.equals(ip) || host.equals(domain)) {
			if (GlobalConfigure.mUser != null) {
				GlobalConfigure.mUser.addDevice(tv_name.getText().toString(), playDevice.DeviceSerialNO);
			}
		} else {
			if (GlobalConfigure.lUser != null) {
				GlobalConfigure.lUser.SetRegisterInfo(ip);
			}
		}
		return 0;
	}

	@Override
	public int OnSetRegisterInfo(int arg0) {
		// 0 means the device accepted the new host; only then is addDevice sent, with the same
		// name and serial as in OnGetRegisterInfo.
		if (arg0 == 0) {
			if (GlobalConfigure.mUser != null) {
				GlobalConfigure.mUser.addDevice(tv_name.getText().toString(), playDevice.DeviceSerialNO);

			}
		} else {
			PublicFuns.showToast(getActivity(), getString(R.string.DeviceMyCameraIPCFragment_OnAddDevice_failed));
		}
		return 0;
	}

	/**
	 * The constructor registers the task for device callbacks on lUser and starts playback of
	 * playDevice into a new SurfaceView that is not placed in any layout; the first device
	 * authentication then requests the registration host.
	 */
	private class GetTSAsyncTask implements DongCallback.DongDeviceCallback {
		public static final boolean isAdd = false;
		/**
		 * Guards against repeated authentication callbacks, so GetRegisterInfo is requested once
		 * per task.
		 */
		private boolean registerInfoRequested = false;

		public GetTSAsyncTask() {
			GlobalConfigure.lUser.registerDongDeviceCallbackListener(this);
			SurfaceView videoSurface = new SurfaceView(getActivity());
			GlobalConfigure.lUser.startPlayDevice(getActivity(), videoSurface, playDevice);

		}

		@Override
		public int OnConnect(int nType) {

			return 0;
		}

		@Override
		public int OnAuthenticate(int nType) {
			if (!registerInfoRequested) {
				if (GlobalConfigure.lUser != null) {
					GlobalConfigure.lUser.GetRegisterInfo();
				}
				registerInfoRequested = true;
			}
			return 0;
		}

		@Override
		public int OnVideoSucc() {

			return 0;
		}

		@Override
		public int OnViewError(int nErrNo) {

			return 0;
		}

		@Override
		public int OnTrafficStatistics(float upload, float download) {

			return 0;
		}

		@Override
		public int OnPlayError(int nReason, String username) {

			return 0;
		}
	}
}
