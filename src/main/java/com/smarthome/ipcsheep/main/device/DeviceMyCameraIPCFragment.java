/*
 * Shows the IPC cameras from GlobalConfigure.deviceListIPC and, on a tap, records the chosen
 * device and opens the add screen in the activity's container. While resumed, it listens to the
 * cloud account's callbacks. A LAN login through userlogin leads to Attestation, which caches the
 * device, adopts the LAN account and starts playback; authentication of that playback triggers a
 * register-info query. OnGetRegisterInfo and OnSetRegisterInfo then ask the cloud account to add
 * the device, and a successful OnAddDevice stores it in the local database and closes the
 * activity. newDevice, playDevice and dongLan are shared across these callbacks, so newDevice must
 * be set before userlogin or addSQL run.
 */
package com.smarthome.ipcsheep.main.device;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.melsatra.DongSDK.DeviceInfo;
import com.melsatra.DongSDK.DongCallback;
import com.melsatra.DongSDK.DongLan;
import com.melsatra.MobileClientLib.InfoDownloadUrl;
import com.melsatra.MobileClientLib.InfoUser;
import com.melsatra.MobileClientLib.InfoWifi;
import com.smarthome.ipcsheep.R;
import com.smarthome.ipcsheep.app.GlobalConfigure;
import com.smarthome.ipcsheep.db.ManInfoDevice;
import com.smarthome.ipcsheep.entity.InfoDevice;
import com.smarthome.ipcsheep.main.AbnormalLandingDialogActivity;
import com.smarthome.ipcsheep.pubs.PublicFuns;

import java.util.ArrayList;

/**
 * 添加IPC设备主界面
 */
public class DeviceMyCameraIPCFragment extends Fragment implements DongCallback.DongAccountCallback,
		DongCallback.DongDeviceSettingCallback {

	private ImageButton ib_back;
    private ListView mListView;
    private DeviceMyCameraIPCAdapter ipcAdapter;
    /**
     * Holds a reference to the shared global list itself, not a copy; when that list is null, no
     * adapter is set and the list stays empty.
     */
    private ArrayList<DeviceInfo> deviceInfo = null;
	private DeviceMyCameraIPCAddFragment fDeviceMyCameraIPCAdd;

	// 待添加的IPC设备信息
	private DeviceInfo newDevice;

	/**
	 * Stays null until userlogin runs; OnAuthenticate uses a non-null value to tell a LAN login
	 * from a cloud one.
	 */
	private DongLan dongLan = null;
	/**
	 * Compared with the address reported to OnGetRegisterInfo, and written to the device when the
	 * reported value matches neither this nor domain.
	 */
	private String ip = "203.0.113.10";
	// 域名
	private String domain = "cloud.example";
	/**
	 * Set to newDevice in userlogin, then replaced in Attestation by the application's cached
	 * camera; the register-info callbacks read its name and serial number.
	 */
	private DeviceInfo playDevice;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_device_mycamera_ipc,
				container, false);
		
		ib_back = (ImageButton) view.findViewById(R.id.fragment_device_mycamera_ipc_ib_back);
		ib_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		
		mListView = (ListView)view.findViewById(R.id.fragment_device_mycamera_ipc_lv);
		deviceInfo = GlobalConfigure.deviceListIPC;

		ipcAdapter = new DeviceMyCameraIPCAdapter(getActivity());
		if (deviceInfo != null) {
            ipcAdapter.setData(deviceInfo);
            mListView.setAdapter(ipcAdapter);
            ipcAdapter.notifyDataSetChanged();
		}

		// A transparent selector removes the default highlight on pressed rows.
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// The selection goes to the global field as well as newDevice, so code reading
				// add_ipc_info sees the same device.
				GlobalConfigure.add_ipc_info = ipcAdapter.getItem(position);
				newDevice = GlobalConfigure.add_ipc_info;
				// The add fragment is created once and reused on later taps.
				if (fDeviceMyCameraIPCAdd == null) {
					fDeviceMyCameraIPCAdd = new DeviceMyCameraIPCAddFragment();
				}
				showChildFragment(fDeviceMyCameraIPCAdd);
			}
		});
		
		// Rebuilt on every onCreateView and bound to the main looper; message 1 finishes the host
		// activity and message 2 shows the same hint toast as add result 3.
		msg_handler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					getActivity().finish();
					break;
				case 2:
					PublicFuns.showToast(getActivity(), getString(R.string.device_mycamera_ipc_hint));
					break;
				default:
					break;
				}
			}

		};

		return view;
	}
	
	/**
	 * Static, so it is shared by all instances and the most recent onCreateView replaces it.
	 */
	private static Handler msg_handler;

	private void showChildFragment(Fragment show) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
				R.anim.slide_in_left, R.anim.slide_out_right);
		// Replace rather than add, and the back-stack entry lets Back return to this list with the
		// reverse slide animations.
		ft.replace(R.id.activity_mycamera, show);
		ft.addToBackStack(null);
		// Commits even after the activity saved its state, at the cost that the transaction may be
		// lost on restore.
		ft.commitAllowingStateLoss();
	}
	
	@Override
	public void onResume() {
		// Registration repeats on every resume; without a cloud user, no add or register results
		// reach this fragment from the cloud account.
		if (GlobalConfigure.mUser != null) {
			GlobalConfigure.mUser.registerDongAccountCallbackListener(this);
			GlobalConfigure.mUser
					.registerDongDeviceSettingCallbackListener(this);

		}
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		// Stops a scan held in DeviceMyCameraPasswordFragment's static mLan, which must be
		// non-null here.
		DeviceMyCameraPasswordFragment.mLan.LanStopScan();
		super.onDestroy();
	}

	/**
	 * 根据设备ID将数据存入本地数据库
	 */
	public void addSQL() {
		ManInfoDevice manInfoDevice = new ManInfoDevice(getActivity());

		// Names the device on the account before it is stored locally; this needs newDevice set and
		// mUser non-null.
		GlobalConfigure.mUser.setDeviceName(newDevice.dwDeviceID, "小羊");

		int IsDevOn = 0;
		// The boolean is mapped to 1 or 0 for the stored record.
		if (true == newDevice.IsOnline) {
			IsDevOn = 1;
		} else {
			IsDevOn = 0;
		}

		String password = String.valueOf(newDevice.DevicePassword);
		InfoDevice obj = new InfoDevice();
		obj.setDeviceID(newDevice.dwDeviceID);
		// The stored name comes from a string resource, not the name just set on the account.
		obj.setDeviceName(getString(R.string.DeviceMyCameraIPCAdpter_device_name));
		obj.setIsOnline(IsDevOn);
		obj.setDevicePassword(password);
		obj.setDeviceSerialNO(newDevice.DeviceSerialNO);
		obj.setCapacity(newDevice.dwCapacity);
		obj.setAP_SSID(newDevice.AP_SSID);
		obj.setCount(0);
		obj.setTimestamp(null);
		// Fixed values mark the record as a shown IPC device in area 1, with a count of 0 and no
		// timestamp.
		obj.setDeviceType(InfoDevice.IPCDevice);
		obj.setAreaNo(1);
		obj.setIsShow(1);
		obj.setDeviceImage("func_0005");

		manInfoDevice.add(obj);
	}

	// 进入局域网模式
	private void userlogin() {
		playDevice = newDevice;
        String password = "123456";
		// 用户名以及用户密码传给局域网sdk
		dongLan = new DongLan(this);
		// Passing this fragment to DongLan routes the login result to OnAuthenticate, which then
		// calls Attestation.
		dongLan.LanExploreLogin(
				newDevice.dwDeviceID,
				newDevice.DeviceName,
				password);
	}

	// 网络接口认证
	private void Attestation() {
		// The device is cached in the application and then read back below, so playDevice ends up
		// as whatever getCamera returns.
		GlobalConfigure app = (GlobalConfigure) getActivity().getApplication();
		app.cacheCamera(playDevice);
		GlobalConfigure.lanApi = dongLan;
		GlobalConfigure.lUser = dongLan.getDongdongAccount();
		// The LAN account gets the same account and setting listeners, so its register-info
		// results also arrive in this fragment.
		if (GlobalConfigure.lUser != null) {
			GlobalConfigure.lUser.registerDongAccountCallbackListener(this);
			GlobalConfigure.lUser.registerDongDeviceSettingCallbackListener(this);
		}

		playDevice = ((GlobalConfigure) getActivity().getApplication())
				.getCamera();
		// A null cached camera shows the select-device toast and starts no playback.
		if (playDevice == null) {
			PublicFuns.showToast(getActivity(), getString(R.string.monitor_select_device));
		} else {
			// Constructing the task starts playback; the field only keeps the listener referenced.
			getTSTask = new GetTSAsyncTask();
		}

	}

	private GetTSAsyncTask getTSTask;

	/**
	 * Listens to device playback; only OnAuthenticate acts, and every other event returns 0.
	 */
	private class GetTSAsyncTask implements DongCallback.DongDeviceCallback {
		/**
		 * Ensures repeated authentication events send GetRegisterInfo at most once per task.
		 */
		private boolean registerInfoRequested = false;

		public GetTSAsyncTask() {
			// The listener is registered before startPlayDevice so that authentication from this
			// playback reaches it; the SurfaceView is new and not placed in any layout.
			GlobalConfigure.lUser.registerDongDeviceCallbackListener(this);
			GlobalConfigure.lUser.startPlayDevice(getActivity(),
					new SurfaceView(getActivity()), playDevice);
		}

		@Override
		public int OnVideoSucc() {
			return 0;
		}

		@Override
		public int OnPlayError(int nReason, String serialNo) {
			return 0;
		}

		@Override
		public int OnViewError(int nErrNo) {
			return 0;
		}

		@Override
		public int OnTrafficStatistics(float upRate, float downRate) {
			return 0;
		}

		@Override
		public int OnConnect(int nType) {
			return 0;
		}

		@Override
		public int OnAuthenticate(int nRet) {

			if (!registerInfoRequested) {
				if (GlobalConfigure.lUser != null) {
					GlobalConfigure.lUser.GetRegisterInfo();
				}
				// The flag is set even when lUser is null, so no later event retries the request.
				registerInfoRequested = true;
			}
			return 0;
		}
	}

	@Override
	public int OnConnect() {
		return 0;
	}

	/**
	 * Both the cloud and LAN accounts register this fragment, so this runs when either one
	 * authenticates; only a LAN login started by userlogin goes on to Attestation.
	 */
	@Override
	public int OnAuthenticate(InfoUser arg0) {
		// With dongLan null, no LAN login was started, so a cloud authentication does nothing
		// here.
		if (dongLan != null) {
			Attestation();
		}

		return 0;
	}

	@Override
	public int OnSetDeviceName(int arg0) {
		return 0;
	}

	@Override
	public int OnDelDevice(int arg0) {
		return 0;
	}

	@Override
	public int OnGetDownloadUrls(int arg0, ArrayList<InfoDownloadUrl> arg1) {
		return 0;
	}

	@Override
	public int OnGetDeviceUserInfo(ArrayList<InfoUser> arg0) {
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
	public int OnSdkTunnel(int arg0, byte[] arg1) {
		return 0;
	}

	@Override
	public int OnLoginOtherPlace(String arg0) {
		// Appends localized text to the value the SDK passed and shows it in
		// AbnormalLandingDialogActivity under the extra "str".
		arg0 += getString(R.string.main_onloginotherplace);
		Intent intent = new Intent(getActivity(),
				AbnormalLandingDialogActivity.class);
		intent.putExtra("str", arg0);
		startActivity(intent);
		return 0;
	}

	@Override
	public int OnNewListInfo() {
		return 0;
	}

	@Override
	public int OnAddDevice(int nAddRet, String serialNo) {
		// Code 0 saves and closes, 1 and 3 get their own toasts, and any other value, such as 2,
		// shows the generic failure toast.
		if (nAddRet == 0) {
			addSQL();
			getActivity().finish();
		} else if (nAddRet == 1) {
			PublicFuns.showToast(getActivity(), getString(R.string.DeviceMyCameraIPCFragment_OnAddDevice_nullity));
		} else if (nAddRet == 3) {
			PublicFuns.showToast(getActivity(), getString(R.string.device_mycamera_ipc_hint));
		} else {
			PublicFuns.showToast(getActivity(), getString(R.string.DeviceMyCameraIPCFragment_OnAddDevice_failed));
		}
		return 0;

	}

	@Override
	public int OnSetAP(int arg0) {
		return 0;
	}

	@Override
	public int OnGetAudioQuality(short arg0) {
		return 0;
	}

	@Override
	public int OnGetQuality(int arg0) {
		return 0;
	}

	@Override
	public int OnGetBCHS(int arg0) {
		return 0;
	}

	@Override
	public int OnGetRegisterInfo(String ip) {
		// The parameter shadows the field, so this.ip is the configured address. A reported value
		// equal to it or to domain adds the device right away; any other value makes the LAN
		// account write this.ip, and the result comes back in OnSetRegisterInfo.
		if (ip.equals(this.ip)
				|| ip.equals(this.domain)) {
			if (GlobalConfigure.mUser != null) {
				GlobalConfigure.mUser.addDevice(playDevice.DeviceName,
						playDevice.DeviceSerialNO);
			}

		} else {
			if (GlobalConfigure.lUser != null) {
				GlobalConfigure.lUser
						.SetRegisterInfo(this.ip);
			}
		}
		return 0;
	}

	@Override
	public int OnSetRegisterInfo(int arg0) {
		// Result 0 means the write succeeded, so the device is added as in the matching branch
		// above, and OnAddDevice receives the outcome.
		if (arg0 == 0) {
			if (GlobalConfigure.mUser != null) {
				GlobalConfigure.mUser.addDevice(playDevice.DeviceName,
						playDevice.DeviceSerialNO);
			}
		} else {
			PublicFuns.showToast(getActivity(), getString(R.string.DeviceMyCameraIPCFragment_OnAddDevice_failed));
		}
		return 0;
	}

	@Override
	public int OnForgetPlatformWifi(int arg0) {
		return 0;
	}

	@Override
	public int OnSetPlatformWifi(int arg0) {
		return 0;
	}

	@Override
	public int OnWifiList(ArrayList<InfoWifi> arg0) {
		return 0;
	}

	@Override
	public int OnSetupError(int arg0) {
		return 0;
	}

}
