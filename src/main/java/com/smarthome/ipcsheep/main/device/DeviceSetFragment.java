/*
 * A settings screen for the device held in GlobalConfigure.device_info: it shows the device's name
 * and type and, for type "1" devices whose capacity bits allow it, asks the device over the SDK
 * tunnel for its firmware version and SD card size. Replies arrive in OnSdkTunnel. While
 * pendingQuery is non-zero or an upgrade poll is running, they go to msg_handler on the main
 * looper; otherwise they go to MainActivity's handler. A firmware upgrade is confirmed in a
 * dialog, sent with getIPCUpdate, and then polled by QueryIPCUpdateThread until an upgrade or
 * status reply calls exit(). Deletion asks the server first, and OnDelDevice then clears the
 * device from the shared list and the local database. onCreateView must run before onResume,
 * because it creates the views and msg_handler that the queries and replies use.
 */
package com.smarthome.ipcsheep.main.device;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatra.DongSDK.DeviceInfo;
import com.melsatra.DongSDK.DongCallback;
import com.melsatra.MobileClientLib.InfoDownloadUrl;
import com.melsatra.MobileClientLib.InfoUser;
import com.smarthome.ipcsheep.R;
import com.smarthome.ipcsheep.app.GlobalConfigure;
import com.smarthome.ipcsheep.control.IPCVersion;
import com.smarthome.ipcsheep.control.YunCtrlDataControl;
import com.smarthome.ipcsheep.control.YunCtrlDataConst;
import com.smarthome.ipcsheep.control.YunCtrlDataDistribute;
import com.smarthome.ipcsheep.db.ManInfoDevice;
import com.smarthome.ipcsheep.entity.InfoDevice;
import com.smarthome.ipcsheep.main.AbnormalLandingDialogActivity;
import com.smarthome.ipcsheep.main.MainActivity;
import com.smarthome.ipcsheep.pubs.PublicFuns;
import com.smarthome.ipcsheep.pubs.PublicMSG;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.map.ObjectMapper;

public class DeviceSetFragment extends Fragment implements View.OnClickListener, DongCallback.DongAccountCallback {
	private final String TAG = "DeviceSetFragment";
	
	private LinearLayout llayout ;
	/** 返回 */
	private ImageButton ib_back ;
	/** 名称 */
	public static TextView tv_name ;
	/** 类型 */
	public static TextView tv_type ;
	/**
	 * Filled with "V" plus the version from the last version reply.
	 */
	private TextView tv_versions ;
	/**
	 * tv_memory shows EchoRet1 and tv_allmemory shows EchoRet2 of the SD size reply, each divided
	 * by 1024 and followed by "(M)".
	 */
	private TextView tv_memory ;
	private TextView tv_allmemory;
	private LinearLayout ll_delete ;
	private LinearLayout ll_ipcset ;
	private RelativeLayout rl_name;
	private RelativeLayout rl_type;
	private RelativeLayout rl_impower;
	private RelativeLayout rl_configuration;
	private RelativeLayout rl_model;
	private RelativeLayout rl_versions;
	private RelativeLayout rl_recover;
	/**
	 * Shown in place of ll_ipcset when the capacity bits hide the IPC settings.
	 */
	private View vw;
	/**
	 * Version string from the last version reply. While it is empty, a click on the version row
	 * does nothing.
	 */
	private String versions = ""; 
	/**
	 * Set in onCreateView and cleared on first use, so the progress dialog appears once per view
	 * creation and not on every resume.
	 */
	private boolean showProgress = false;
	/**
	 * Upgrade status poller. OnSdkTunnel also checks it, so status replies keep reaching
	 * msg_handler while it runs.
	 */
	private QueryIPCUpdateThread thread;
	/** 对话框对象 */
	private Dialog dialog;
	
	/**
	 * Static and replaced on each onCreateView, so replies always go to the newest view's handler.
	 */
	private static Handler msg_handler ;
	/**
	 * Which query is waiting for a reply: 1 is SD size, 2 is version and 3 both (the version asked
	 * first). OnSdkTunnel sends one reply to msg_handler and then drops the query it answered.
	 * Replies while it is 0 go to MainActivity.msg_main_handler.
	 */
	private int pendingQuery = 0 ;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		View v = inflater.inflate(R.layout.fragment_device_set, container, false);
		llayout = (LinearLayout) v.findViewById(R.id.fragment_device_set_ll);
		ib_back = (ImageButton)v.findViewById(R.id.fragment_device_set_ib_back);
		vw = v.findViewById(R.id.fragment_device_set_view);
		rl_name = (RelativeLayout) v.findViewById(R.id.fragment_device_set_rl_name);
		rl_type = (RelativeLayout) v.findViewById(R.id.fragment_device_set_rl_type);
		rl_impower = (RelativeLayout) v.findViewById(R.id.fragment_device_set_rl_impower);
		rl_configuration = (RelativeLayout) v.findViewById(R.id.fragment_device_set_rl_configuration);
		rl_model = (RelativeLayout) v.findViewById(R.id.fragment_device_set_rl_model);
		rl_versions = (RelativeLayout) v.findViewById(R.id.fragment_device_set_rl_versions);
		rl_recover = (RelativeLayout) v.findViewById(R.id.fragment_device_set_rl_recover);
		
		tv_name = (TextView)v.findViewById(R.id.fragment_device_set_tv_name);
		tv_type = (TextView)v.findViewById(R.id.fragment_device_set_tv_type);
		tv_versions = (TextView) v.findViewById(R.id.fragment_device_set_tv_versions);
		
		
		ll_ipcset = (LinearLayout) v.findViewById(R.id.fragment_device_set_ll_ipcset);
		tv_memory = (TextView) v.findViewById(R.id.fragment_device_set_tv_memory);
		tv_allmemory = (TextView) v.findViewById(R.id.fragment_device_set_tv_allmemory);
		
		ll_delete = (LinearLayout)v.findViewById(R.id.fragment_device_set_ll_delete);
		
		// setOnClickListener makes the root clickable even with a null listener, so the root takes
		// touches itself.
		llayout.setOnClickListener(null);
		ll_delete.setOnClickListener(this) ;
		ib_back.setOnClickListener(this);
		rl_versions.setOnClickListener(this);
		rl_recover.setOnClickListener(this);
		// These rows are handled by the host activity. If the activity is not an OnClickListener,
		// they get no listener at all.
		if(getActivity() instanceof View.OnClickListener){
			rl_name.setOnClickListener((View.OnClickListener)getActivity());
			rl_type.setOnClickListener((View.OnClickListener)getActivity());
			rl_impower.setOnClickListener((View.OnClickListener)getActivity());
			rl_configuration.setOnClickListener((View.OnClickListener)getActivity());
			rl_model.setOnClickListener((View.OnClickListener)getActivity());
			rl_name.setOnClickListener((View.OnClickListener)getActivity());
		}
		
		// Replies are handled on the main looper so the views can be updated from SDK callback
		// threads. Only MSG_CMD_ECHO is handled, and the EchoCmd extra picks the reply kind.
		msg_handler = new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case PublicMSG.MSG_CMD_ECHO:
					switch (msg.getData().getInt("EchoCmd")) {
					case YunCtrlDataConst.Cmd_IPC_IPCVersion://QueryIPCVersion
						// Ends the progress dialog started in onResume. Only the version reply
						// does this.
						PublicFuns.closeProgressDialog();
						ObjectMapper mapper = new ObjectMapper();
						try {
							// EchoRet1 holds JSON bytes for IPCVersion. If parsing fails, both the
							// label and versions keep their old values.
							IPCVersion ver = mapper.readValue(msg.getData().getByteArray("EchoRet1"), IPCVersion.class);
							tv_versions.setText("V" + ver.getver());
							versions = ver.getver();
						} catch (IOException e) {
							e.printStackTrace();
						}
						break;
					case YunCtrlDataConst.Cmd_IPC_SDSize://QueryIPCMemory
						int allmemory = msg.getData().getInt("EchoRet2");
						// An EchoRet2 of zero means no card, so both labels show the no-SD text.
						// Otherwise the values are divided by 1024 in integer division: an
						// EchoRet1 of 2048 shows "2(M)" and 1500 shows "1(M)".
						if (allmemory == 0) {
							tv_memory.setText(getString(R.string.DeviceSetFragment_null_sd));
							tv_allmemory.setText(getString(R.string.DeviceSetFragment_null_sd));
						}else{
							tv_memory.setText(String.valueOf(msg.getData().getInt("EchoRet1") / 1024) + "(M)");
							tv_allmemory.setText(String.valueOf(msg.getData().getInt("EchoRet2") / 1024) + "(M)");
						}
						break;
					case YunCtrlDataConst.Cmd_IPC_RemoteUpgrade://QueryIPCUpdate
						// Any upgrade reply ends the poll and clears the in-progress flag. Only -2
						// (no need) and 0 (success) show a toast; other codes pass silently.
						GlobalConfigure.isUpdate = false;
						int update = msg.getData().getInt("EchoRet1");
						Log.i("=====DeviceSetFragment", "update="+update);
						if (thread != null) {
							thread.exit();
						}
						if (update == -2) {
							PublicFuns.showToast(getActivity(), getString(R.string.DeviceSetFragment_RemoteUpgrade_noneed));
						}else if(update == 0){
							PublicFuns.showToast(getActivity(), getString(R.string.DeviceSetFragment_RemoteUpgrade_succeed));
						}
						break;
					case YunCtrlDataConst.Cmd_IPC_UpgradeStatus://QueryIPCUpdateStatus
						int state = msg.getData().getInt("EchoRet1");
						// Only status 0 ends polling. Any other status leaves the thread asking
						// again every 5 s.
						if (state == 0) {
							if (thread != null) {
								thread.exit();
							}
							GlobalConfigure.isUpdate = false;
						}
						break;
					default:
						break;
					}
					break;

				default:
					break;
				}
			}
		};
		
		showProgress = true;
		return v;
	}

	@Override
	public void onResume() {
		// Registered on every resume, so account callbacks, including tunnel replies, reach this
		// fragment.
		if (GlobalConfigure.mUser != null) {
			GlobalConfigure.mUser.registerDongAccountCallbackListener(DeviceSetFragment.this);
		}
		// The flag is cleared before refreshing, so later resumes skip the refresh and the queries
		// until something sets it again.
		if (GlobalConfigure.SetFragmentUpdate) {
			GlobalConfigure.SetFragmentUpdate = false;
			tv_name.setText(GlobalConfigure.device_info.getDeviceName());
			
			if (GlobalConfigure.device_info.getDeviceType().equals("1")) {
				tv_type.setText(R.string.fragment_device_set_type_tv_ipc);
				// Shifting by 23 leaves bit 23 and everything above it. For example, 0x800000
				// gives 1 and hides the settings, 0 shows them, and 0x1000000 gives 2, which
				// changes neither view.
				if (GlobalConfigure.device_info.getCapacity() >> 23 == 0) { //功能位:0 显示IPC设置,1 隐藏
					if (showProgress) {
						PublicFuns.ShowProgressDialog(getActivity(), getString(R.string.Device_Set_Dialog_hint), 2000);
						showProgress = false;
					}
					ll_ipcset.setVisibility(View.VISIBLE);
					vw.setVisibility(View.GONE);
					// The version query goes first and sets pendingQuery to 2. The SD query then
					// raises it to 3 if the version reply has not yet arrived.
					GetIPCVersion();
					// The SD query goes out 300 ms after the version query. A version reply that
					// comes after that leaves the SD query waiting (pendingQuery 3).
					new Thread(){
						public void run() {
							try {
								sleep(300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							GetIPCSDSize();
							super.run();
						};
					}.start();
					
				}else if(GlobalConfigure.device_info.getCapacity() >> 23 == 1){
					vw.setVisibility(View.VISIBLE);
					ll_ipcset.setVisibility(View.GONE);
				}
			}else if(GlobalConfigure.device_info.getDeviceType().equals("2")){
				tv_type.setText(R.string.fragment_device_set_type_tv_indoor);
			}else{
				tv_type.setText(R.string.fragment_device_set_type_tv_appliance);
			}
			
		}
		super.onResume();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_device_set_ib_back:
			if (getActivity() != null) {
				getActivity().finish();
			}
			break;
		case R.id.fragment_device_set_rl_versions:
			// Versions are compared as decimal numbers. Device "1.2" against latest "1.3" opens
			// the confirm dialog, while "1.10" equals "1.1" and gets the no-need toast.
			if (!versions.equals("")) {
				Double old_versions = Double.valueOf(versions);
				Double new_versions = Double.valueOf(GlobalConfigure.ipc_versions);
				if (new_versions <= old_versions) {
					PublicFuns.showToast(getActivity(), getString(R.string.DeviceSetFragment_RemoteUpgrade_noneed));
				}else{
					// If an upgrade is already marked in progress, only a toast is shown and no
					// command is sent.
					if (GlobalConfigure.isUpdate) {
						PublicFuns.showToast(getActivity(), getString(R.string.DeviceSetFragment_RemoteUpgrade_isupdate));
						return;
					}
					showAlertDialog();
				}
			}
			break;
		case R.id.fragment_device_set_ll_delete:
			dialog();
			break;
		case R.id.fragment_device_set_rl_recover:
			Intent intent = new Intent(getActivity(), DeviceSetRecoverDialogActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	/**
	 * 提示更新的弹窗 
	 */
	private void showAlertDialog(){
		LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.device_fragment_versions_alertdialog, null);
		// show() comes before setContentView because the AlertDialog builds its own content when
		// first shown, which would replace a layout set earlier.
		dialog = new AlertDialog.Builder(getActivity(), R.style.dialogActivity).create();
		dialog.show();
        dialog.getWindow().setContentView(layout);
        
        Button btn_yes = (Button) layout.findViewById(R.id.device_fragment_versions_alertdialog_btn_yes);
		btn_yes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The upgrade command is sent first, then polling starts. The thread's start()
				// marks it running at once, so OnSdkTunnel routes the next replies here.
				getIPCUpdate();
				thread = new QueryIPCUpdateThread();
				thread.start();
				dialog.dismiss();
			}
		});
		Button btn_no = (Button) layout.findViewById(R.id.device_fragment_versions_alertdialog_btn_no);
		btn_no.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	/**
	 * 远程升级
	 */
	private void getIPCUpdate(){
		// Reads the URL from MainActivity's file server into the shared config. With an empty URL,
		// no command is sent.
		GlobalConfigure.ipc_update_url = MainActivity.mFileServer.getUpdateURL();
		String url = GlobalConfigure.ipc_update_url;
		Log.i("====", "ipc远程升级命令   url="+url);
		if (!url.equals("")) {
			// The command carries the latest known version from GlobalConfigure.ipc_versions and
			// the download URL.
			byte[] data = YunCtrlDataControl.getIPCRemoteUpgradeStr(GlobalConfigure.ipc_versions, url);
			if (GlobalConfigure.mUser != null) {
				GlobalConfigure.mUser.setSdkTunnel(GlobalConfigure.device_info.getDeviceID(), data); 
			}
		}
	}
	
	/**
	 * 远程软件升级 
	 */
	private class QueryIPCUpdateThread extends Thread{
		private boolean running;
		
		/**
		 * running is set before the thread begins, so isRunning() is already true when start()
		 * returns.
		 */
		public synchronized void start() {
			running = true;
			super.start();
		}
		
		public void exit() {
			this.running = false;
		}
		
		public boolean isRunning(){
			return running ;
		}
		
		@Override
		public void run() {
			// Up to 60 polls 5 s apart, about five minutes in all. exit() from a reply stops the
			// loop at its next check.
			for (int i = 0; i < 60; i++) {
				if (!running) {
					return ;
				}
				getIPCUpgradeStatusStr();
				// Shown once, on the last poll, if no reply has stopped the loop and the screen is
				// still attached.
				if (i == 59 && getActivity() != null) {
					PublicFuns.showToast(getActivity(), getString(R.string.DeviceSetFragment_RemoteUpgrade_isupdate_failed));
				}
				try {
					sleep(1000 * 5);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Asks for the upgrade status. The reply arrives as Cmd_IPC_UpgradeStatus in msg_handler.
	 */
	private void getIPCUpgradeStatusStr() {
		byte[] data = YunCtrlDataControl.getIPCUpgradeStatusStr();
		
		if (GlobalConfigure.mUser != null) {
			GlobalConfigure.mUser.setSdkTunnel(GlobalConfigure.device_info.getDeviceID(), data); 
		}
	}
	
	/*
	 * 删除设备
	 */
	protected void dialog() {
        // Confirms before asking the server to delete the device.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.fragment_device_set_delete_hint));
        builder.setTitle(getString(R.string.personal_info_dialog_hint));
        builder.setPositiveButton(getString(R.string.yes), new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
				InfoDevice mInfoDevice =GlobalConfigure.device_info;
				//删除设备接口
				GlobalConfigure.mUser.deleteDevice(GlobalConfigure.loginMessage.getUserID(),mInfoDevice.getDeviceID());
				Log.i("---------TAG", "-------GlobalConfigure.mUser.deleteDevice------");
				// OnDelDevice removes the local row once the server has deleted the device.
            }
        });
        builder.setNegativeButton(getString(R.string.no), new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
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
	public int OnNewListInfo() {
		Log.i("============", "---------00OnNewListInfo00--------");
		/*获取用户在系统里的设备*/
		GlobalConfigure.groupCam= GlobalConfigure.mUser.getDeviceList();
		Log.i("=====", "GlobalConfigure.groupCam.size()="+GlobalConfigure.groupCam.size());
		MainActivity.addSQL(getActivity());

		
		// The cached media lists are emptied before download URLs are requested again for every
		// device in the new list.
		GlobalConfigure.JPG.clear();
		GlobalConfigure.MP4.clear();
		GlobalConfigure.AVI.clear();
		for (int i = 0; i < GlobalConfigure.groupCam.size(); i++) {
			GlobalConfigure.mUser.getDownloadUrls(GlobalConfigure.groupCam.get(i).dwDeviceID);// 下载设备列表的URL
		}
		return 0;
	}
	
	@Override
	public int OnSdkTunnel(int tunnelId, byte[] data) {
		// Routes the reply to this screen while one of its queries is waiting or its upgrade is
		// being polled (the upgrade and status replies end the polling in msg_handler).
		if (pendingQuery == 1||pendingQuery == 2||pendingQuery == 3||(thread != null && thread.isRunning())) {
			Log.i("====DeviceSetFragment", "OnSdkTunnel  type="+pendingQuery);
			YunCtrlDataDistribute yunControlData = new YunCtrlDataDistribute(msg_handler);
			yunControlData.DataDistribute(data);
			// The counter moves by arrival order, not by reply kind. The sequence goes 2 → 3 when
			// the SD query is sent, 3 → 1 on the first reply and 1 → 0 on the second. If the
			// version reply comes back before the SD query is sent, it goes 2 → 0, and
			// GetIPCSDSize then sets 1.
			pendingQuery = pendingQuery == 3 ? 1 : 0;
		}else{
			Log.i("====DeviceSetFragment", "OnSdkTunnel11111");
			YunCtrlDataDistribute yunControlData = new YunCtrlDataDistribute(MainActivity.msg_main_handler);
			yunControlData.DataDistribute(data);
		}
		
		return 0;
	}
	@Override
	public int OnSetDeviceName(int arg0) {
		return 0;
	}
	@Override
	public int OnUserError(int errorID) {
		return 0;
	}

	@Override
	public int OnLoginOtherPlace(String arg0) {
		// The text received from the SDK is placed before the local message and shown by
		// AbnormalLandingDialogActivity.
		String str = arg0 + getString(R.string.main_onloginotherplace);
		
		Intent intent = new Intent(getActivity(), AbnormalLandingDialogActivity.class);
		intent.putExtra("str", str);
		startActivity(intent);
		return 0;
	}
	@Override
	public int OnCall(ArrayList<DeviceInfo> mDeviceInfo) {
		return 0;
	}

	@Override
	public int OnStopAlarm(ArrayList<DeviceInfo> mDeviceInfo) {
		return 0;
	}

	@Override
	public int OnDelDevice(int arg0) {
		Log.i("------------TAG", "--------OnDelDevice------arg0="+arg0);
		// 0 means the server deleted the device. Any other value only shows the failure toast.
		if (arg0==0) {
			InfoDevice mInfoDevice=GlobalConfigure.device_info;
			// Entries are matched by device ID against the device shown on this screen.
			for (int i = 0; i < GlobalConfigure.groupCam.size(); i++) {
				if (mInfoDevice.getDeviceID()==GlobalConfigure.groupCam.get(i).dwDeviceID) {
					GlobalConfigure.groupCam.remove(i);
				}
			}
			ManInfoDevice mInfo=new ManInfoDevice(getActivity());
			mInfo.delete(mInfoDevice.getDeviceID());
			PublicFuns.showToast(getActivity(), getString(R.string.DeviceSetFragment_OnDelDevice_succeed));
			// Closes the host activity, since the device no longer exists.
			getActivity().finish();
		}else{
			PublicFuns.showToast(getActivity(), getString(R.string.DeviceSetFragment_OnDelDevice_failed));
		}
		return 0;
	}
	
	private void GetIPCSDSize() {
		// If the version query is still waiting (2), both are now waiting (3). Otherwise only the
		// SD query is (1).
		pendingQuery = pendingQuery == 2 ? 3 : 1;
		Log.i("====DeviceSetFragment", "GetIPCSDSize  type =1;");
		byte[] data = YunCtrlDataControl.getIPCSDSizeStr();
		if (GlobalConfigure.mUser != null) {
			GlobalConfigure.mUser.setSdkTunnel(GlobalConfigure.device_info.getDeviceID(), data); 
		}
	}
	private void GetIPCVersion() {
		// Setting 2 outright replaces any earlier waiting state.
		pendingQuery = 2;
		Log.i("====DeviceSetFragment", "GetIPCVersion  type = 2;");
		byte[] data = YunCtrlDataControl.getIPCVersionStr();
		if (GlobalConfigure.mUser != null) {
			GlobalConfigure.mUser.setSdkTunnel(GlobalConfigure.device_info.getDeviceID(), data); 
		}
	}


}
