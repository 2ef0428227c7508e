/*
 * Lets the user type the password for the phone's current Wi-Fi network and then find cameras on
 * the LAN. On OK, the SSID and password go to IPCConfigWifiSet, which reports back through a
 * main-looper handler. On MSG_INSERT_OVER, QueryAllThread starts a LAN scan every 5 s for up to
 * ten rounds. When DongLan calls OnNewListInfo, the list is stored in
 * GlobalConfigure.deviceListIPC and waitingForList is cleared, so the thread posts MSG_SEARCH.
 * That message opens DeviceMyCameraIPCFragment if any device was found. connState (0 idle, 1
 * connecting, 2 searching) drives the overlay and decides whether OK may start a new run.
 */
package com.smarthome.ipcsheep.main.device;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatra.DongSDK.DeviceInfo;
import com.melsatra.DongSDK.DongCallback;
import com.melsatra.DongSDK.DongLan;
import com.melsatra.MobileClientLib.InfoDownloadUrl;
import com.melsatra.MobileClientLib.InfoUser;
import com.smarthome.ipcsheep.R;
import com.smarthome.ipcsheep.app.GlobalConfigure;
import com.smarthome.ipcsheep.control.IPCConfigWifiSet;
import com.smarthome.ipcsheep.main.AbnormalLandingDialogActivity;
import com.smarthome.ipcsheep.pubs.PublicMSG;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceMyCameraPasswordFragment extends Fragment implements DongCallback.DongAccountCallback{
	private String TAG = "DeviceMyCameraPasswordFragment";
	/**
	 * Only state 0 lets OK start a configuration; the handler's MSG_NOT_TO_SEARCH and MSG_SEARCH
	 * cases, the back button and onPause all return it to 0.
	 */
	private int connState = 0;				//连接标识 0:表示加入，1：表示连接中，2:表示搜索中
	private LinearLayout ll;
	private RelativeLayout rl;
	private ImageView iv_screen;
	private TextView tv_wifiName,tv_screen;
	private EditText et_password;
	private ImageButton ib_back,ib_ok;
	private IPCConfigWifiSet ipcSet;
	
	/**
	 * Static so QueryAllThread and OnNewListInfo reach the same scanner; a new one replaces it
	 * each time the view is created.
	 */
	public static DongLan mLan= null;
	private QueryAllThread thread;
	/**
	 * Starts true and is set back to true in onPause; OnNewListInfo clears it, which makes the
	 * scan loop stop scanning and post MSG_SEARCH.
	 */
	private boolean waitingForList= true;
	/**
	 * Static and recreated with each view; bound to the main looper, so messages sent from
	 * IPCConfigWifiSet and the scan thread are handled on the UI thread.
	 */
	private static Handler handler;
	private DeviceMyCameraIPCFragment fDeviceMyCameraIPC;
	public static DeviceMyCameraPasswordFragment instance;
	private InputMethodManager inputManager;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_device_mycamera_password, container, false);
		ll = (LinearLayout) view.findViewById(R.id.fragment_device_mycamera_passwrod);
		ib_back = (ImageButton) view.findViewById(R.id.fragment_device_mycamera_password_ib_back);
		tv_wifiName = (TextView) view.findViewById(R.id.fragment_device_mycamera_password_tv_wifiname);
		et_password = (EditText) view.findViewById(R.id.fragment_device_mycamera_password_et_password);
		ib_ok = (ImageButton) view.findViewById(R.id.fragment_device_mycamera_password_ib_ok);
		rl = (RelativeLayout) view.findViewById(R.id.fragment_device_mycamera_password_rl_screen);
		iv_screen = (ImageView) view.findViewById(R.id.fragment_device_mycamera_password_iv_screen);
		
		//实现连接中的动画效果
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.sycle);
		animation.setInterpolator(new LinearInterpolator());
		iv_screen.startAnimation(animation);
		
		tv_screen = (TextView) view.findViewById(R.id.fragment_device_mycamera_password_tv_state);
		// Setting any click listener, even null, makes the root view clickable, so it consumes
		// touches instead of passing them to views beneath this fragment.
		ll.setOnClickListener(null);
		instance = this;
			
		connState = 0;
		setConnectState(connState);
		// The scanner is given this fragment as its callback, so OnNewListInfo below receives scan
		// results.
		mLan = new DongLan(this);
		mLan.registerDongAccountCallbackListener(this);
		
		//自动弹出输入法
		showKeyBoard();
		
		handler =new Handler(Looper.getMainLooper()){

			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case PublicMSG.MSG_INSERT_OVER:			//连接成功，停止后直接搜索
					connState =2;
					setConnectState(connState);
					thread = new QueryAllThread();
					thread.start();
					break;
					
				case PublicMSG.MSG_NOT_TO_SEARCH:				//连接失败，停止动画
					connState =0;
					setConnectState(connState);
					break;

				// Posted by QueryAllThread once a list has arrived; with an empty list the overlay
				// is just hidden and the user stays here. The child fragment instance is reused on
				// later searches.
				case PublicMSG.MSG_SEARCH:
					connState =0;
					setConnectState(connState);
					if(GlobalConfigure.deviceListIPC.size() !=0){
					if(fDeviceMyCameraIPC==null){
						fDeviceMyCameraIPC = new DeviceMyCameraIPCFragment();
					}
					showChildFragment(fDeviceMyCameraIPC);
					}
					break;
					
				default:
					break;
				}
			}
		};
		
		ib_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hideKeyBoard();
				getActivity().onBackPressed();
				// Runs after the back press, so the overlay is hidden even though the fragment is
				// being popped.
				connState =0;
				setConnectState(connState);
			}
		});
		
		ib_ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hideKeyBoard();
				if(connState == 0 ){
					connState =1;
					setConnectState(connState);
					// Uses the shown SSID and the typed password. Results come back through
					// handler as MSG_INSERT_OVER on success and MSG_NOT_TO_SEARCH on failure.
					ipcSet = new IPCConfigWifiSet(handler,getActivity(), tv_wifiName.getText().toString(), et_password.getText().toString());
					ipcSet.IPCDiscovery();			//发现设备
				}
			}
		});
		return view;
	}
	@Override
	public void onResume()
	{
		super.onResume();
		
		// While visible, this fragment takes the shared user's account callbacks; onDestroy hands
		// them back to MyCameraActivity.my.
		if(GlobalConfigure.mUser!= null){
			GlobalConfigure.mUser.registerDongAccountCallbackListener(this);
		}
		// Refreshed on every resume so the label follows the network currently joined, and any
		// typed password is discarded.
		String wifiName = getConnectWifiSsid();
		tv_wifiName.setText(wifiName);
		et_password.setText("");
		et_password.clearFocus();
		et_password.requestFocus();
	}
	
	@Override
	public void onDestroy()
	{
		if(GlobalConfigure.mUser!= null){
			GlobalConfigure.mUser.registerDongAccountCallbackListener(MyCameraActivity.my);
		}
		super.onDestroy();
	}
	
	
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Reset so a later search waits for a fresh list; exit() makes the loop call LanStopScan
		// and break, but only after its current 5 s sleep ends.
		waitingForList = true;
		if(thread!= null){
			Log.i("-------"+TAG, "onPause");
			thread.exit();
		}
		connState =0;
		setConnectState(connState);
	}

	/**
     * 返回当前连接的wifi名称
     * @return String类型的无线wifi名称
     */
    private String getConnectWifiSsid()
    {
        final WifiManager wifiManager = (WifiManager)getActivity().getApplicationContext().
        		getSystemService(getActivity().getApplicationContext().WIFI_SERVICE);
        final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // The SSID is reported wrapped in double quotes; every quote character is removed, so a
        // reported "Home" becomes Home.
        return wifiInfo.getSSID().replaceAll("\"", "");
    }
    
	//自动弹出输入法
	public void showKeyBoard(){
		 // Waits 500 ms before asking for the keyboard, running on the Timer's own thread, then
		 // cancels the timer so it runs only once.
		 final Timer timer = new Timer();  
		     timer.schedule(new TimerTask()   
		     {   
		         public void run()   
		         {   
		        	inputManager = (InputMethodManager) et_password.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);   
		        	inputManager.showSoftInput(et_password, 0);   
		        	timer.cancel();
		          }   
		     }, 500);
	 }
	
	//隐藏输入法
	public void hideKeyBoard(){
		// peekDecorView gives null when the window has no decor yet; in that case there is nothing
		// to hide.
		View view=getActivity().getWindow().peekDecorView();
	     if(view!=null){
		     InputMethodManager inputmanger=(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		     inputmanger.hideSoftInputFromWindow(view.getWindowToken(),0);
	     }
	}
	
	public void setConnectState(int state){
		switch (state)
		{
		case 0:																	//0:表示加入，1：表示连接中，2:表示搜索中
			rl.setVisibility(View.INVISIBLE);
			break;
		case 1:
			rl.setVisibility(View.VISIBLE);
			tv_screen.setText(getString(R.string. device_mycamera_password_join_up));
			break;
			
		case 2:
			// Only state 2 checks for an attached activity, because getString fails on a detached
			// fragment and this state is set from the handler, which can run after detach.
			if(getActivity()!= null){
				rl.setVisibility(View.VISIBLE);
				tv_screen.setText(getString(R.string. device_mycamera_password_search));
			}
			break;

		default:
			break;
		}
	}
	
	//跳转Fragment
	private void showChildFragment(Fragment show)
	{
		// Replaces the activity_mycamera container and adds the change to the back stack, so
		// pressing back returns to this screen. commitAllowingStateLoss lets the change go through
		// even after the activity has saved its state.
		if(getActivity()!= null){
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
					R.anim.slide_in_left, R.anim.slide_out_right);
			ft.replace(R.id.activity_mycamera, show);
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
		}
	}
	
	/**
	 * 搜索设备
	 */
	private class QueryAllThread extends Thread
	{
		/**
		 * Set true in start() and cleared by exit(); the loop reads it once per round, so stopping
		 * takes effect at the next round.
		 */
		private boolean running;
		
		@Override
		public synchronized void start()
		{
			running = true;
			super.start();
		}
		
		public void exit(){
			running = false;
		}
		
		public boolean isRunning(){
			return running;
		}
		
		@Override
		public void run()
		{
			// A single Message is used; both send paths end the loop right away, so it is sent at
			// most once.
			Message msg = new Message();
			try
			{
				// Ten rounds, i = 0 to 9, each starting a scan and sleeping 5 s, so failure is
				// reported after about 50 s without a list.
				for(int i=0; i<=9; i++) 
				{ 
					if(waitingForList){
					if(running){
						mLan.LanStartScan();
					}else{
						Log.i("-------"+TAG, "中途退出");
						mLan.LanStopScan();
						break;
					}
						
					try 
					{
			            sleep(5000);
			        }
					catch (Exception e) 
					{
			            e.printStackTrace();
					}
					// After the tenth round with no list, reports failure (MSG_NOT_TO_SEARCH).
					if(i== 9){
						msg.what = PublicMSG.MSG_NOT_TO_SEARCH;
						handler.sendMessage(msg);
						}
					}else{
						// waitingForList is false only after OnNewListInfo has run. Sends MSG_SEARCH after 2 s,
						// and only while an activity is attached.
						Log.i("-------"+TAG, "找到设备");
						if(getActivity()!= null){
							msg.what = PublicMSG.MSG_SEARCH;
							mLan.LanStartScan();
							Log.i("-------"+TAG, "发送消息");
							handler.sendMessageDelayed(msg, 2000);
						}
						break;
					}
				} 
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The account callbacks this screen does not use return 0 and take no action.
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
		// Appends the localized notice to the user name and shows it in
		// AbnormalLandingDialogActivity under the extra key "str".
		String str = userName + getString(R.string.main_onloginotherplace);
		Intent intent = new Intent(getActivity(), AbnormalLandingDialogActivity.class);
		intent.putExtra("str", str);
		startActivity(intent);
		return 0;
	}

	@Override
	public int OnNewListInfo()
	{
		// Clearing the flag makes the scan loop's next round post MSG_SEARCH instead of scanning
		// again; that message is delayed 2 s.
		waitingForList = false;
		GlobalConfigure.deviceListIPC = null;
		// Replaces the shared list with the scanner's result; the MSG_SEARCH handler checks its size.
		GlobalConfigure.deviceListIPC = mLan.getDeviceList();				//获取到扫描到的设备列表
		Log.i("--------"+TAG, "-----OnNewListInfo-----");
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
