/*
 * Hosts DeviceMyCameraFragment and keeps the shared device and media lists up to date as the SDK
 * reports changes. When OnNewListInfo fires, it reloads GlobalConfigure.groupCam from the user,
 * stores it through MainActivity.addSQL, clears the JPG, MP4 and AVI lists, and requests download
 * URLs for each device. Each OnGetDownloadUrls reply is then sorted by file type into those lists.
 * The static field my points to the last created instance, and each resume makes this activity the
 * account callback listener.
 */
package com.smarthome.ipcsheep.main.device;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.melsatra.DongSDK.DeviceInfo;
import com.melsatra.DongSDK.DongCallback;
import com.melsatra.MobileClientLib.InfoDownloadUrl;
import com.melsatra.MobileClientLib.InfoUser;
import com.smarthome.ipcsheep.R;
import com.smarthome.ipcsheep.app.GlobalConfigure;
import com.smarthome.ipcsheep.main.AbnormalLandingDialogActivity;
import com.smarthome.ipcsheep.main.MainActivity;
import com.smarthome.ipcsheep.widget.BaseActivity;

import java.util.ArrayList;

/***********************************************
 * DESC: 我的设备Activity<br>
 **********************************************/

public class MyCameraActivity extends BaseActivity implements DongCallback.DongAccountCallback{
	private final String TAG = MyCameraActivity.class.getSimpleName();
	
	private DeviceMyCameraFragment fDeviceMyCamera;
	/**
	 * Set in onCreate and not cleared anywhere in this class, so it keeps pointing to the most
	 * recently created instance even after that instance is destroyed.
	 */
	public static MyCameraActivity my;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycamera);
		my = this;

		// On a fresh instance this field is null, so each onCreate creates a new fragment.
		if (fDeviceMyCamera == null)
			fDeviceMyCamera = new DeviceMyCameraFragment();

		showChildFragment(fDeviceMyCamera);
		
	}
	
	@Override
	protected void onResume() {
		GlobalConfigure.activity = this;
		if (GlobalConfigure.mUser != null)	GlobalConfigure.mUser.registerDongAccountCallbackListener(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void showChildFragment(Fragment show) {
		android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// replace swaps out whatever fragment is already in the container. commitAllowingStateLoss
		// lets the commit go ahead even after state has been saved, though the change may then be
		// lost when the activity is restored.
		ft.replace(R.id.activity_mycamera, show);
		ft.commitAllowingStateLoss();
	}

	@Override
	public int OnNewListInfo() {
		// 重新获取设备列表数据
		GlobalConfigure.groupCam = GlobalConfigure.mUser.getDeviceList();
		// Logs the count and, only when the list is not empty, the first device's IsOnline value.
		Log.i("=====MyCameraActivity","GlobalConfigure.groupCam.size()="+GlobalConfigure.groupCam.size()
				+(GlobalConfigure.groupCam.size() > 0 ? "   IsOnline="+GlobalConfigure.groupCam.get(0).IsOnline : ""));
		
		MainActivity.addSQL(getApplicationContext());  //插入数据库
		
		//存入list时，先把数据清空。
		GlobalConfigure.JPG.clear();
		GlobalConfigure.MP4.clear();
		GlobalConfigure.AVI.clear();

		// One request goes out per device, and each reply arrives separately in OnGetDownloadUrls.
		// Because the lists were cleared just above, they are rebuilt from empty out of all
		// devices' replies.
		for (int i = 0; i < GlobalConfigure.groupCam.size(); i++)
		{
			GlobalConfigure.mUser.getDownloadUrls(GlobalConfigure.groupCam.get(i).dwDeviceID);
		}
		return 0;
	}

	/**
	 * Sorts each returned entry by nFileType. A JPG or MP4 entry whose timeStamp equals one
	 * already in that list is skipped, AVI entries are appended without that check, and other
	 * types are ignored. The result code ret is not read.
	 */
	@Override
	public int OnGetDownloadUrls(int ret, ArrayList<InfoDownloadUrl> urls) {
		boolean flag_jpg = false;
		boolean flag_mp4 = false;
		int len = urls.size();
		for(int i=0;i<len;i++)
		{
			// For example, if JPG holds entries stamped A and B and a JPG stamped B arrives, the
			// scan reaches B, sets flag_jpg to true and the entry is not added. One stamped C
			// matches neither, leaves the flag false, and is added.
			if (urls.get(i).nFileType == InfoDownloadUrl.FileType_jpg)  //JPG
			{
			  for(int j=0;j< GlobalConfigure.JPG.size();j++)
			  {
				if(urls.get(i).timeStamp.equals(GlobalConfigure.JPG.get(j).timeStamp)) //图片获取[文件类型图片，且时间戳已存在]
				{
					flag_jpg = true;
					break;
				}
				else
				{
					flag_jpg = false;
				}
			  }
			  if(!flag_jpg)
			  {
				  GlobalConfigure.JPG.add(urls.get(i));
			  }
			}    
			else if (urls.get(i).nFileType == InfoDownloadUrl.FileType_mp4)  //MP4
			{
			  for(int j=0;j< GlobalConfigure.MP4.size();j++)
			  {
				if(urls.get(i).timeStamp.equals(GlobalConfigure.MP4.get(j).timeStamp)) //[文件类型MP4，且时间戳已存在]
				{
					flag_mp4 = true;
					break;
				}
				else
				{
					flag_mp4 = false;
				}
			  }
			  if(!flag_mp4)
			  {
				  GlobalConfigure.MP4.add(urls.get(i));
			  }
			}
			else if(urls.get(i).nFileType == InfoDownloadUrl.FileType_avi)  //AVI
			{
				// No timestamp check here, so repeated AVI entries accumulate until the next
				// OnNewListInfo clears the list.
				GlobalConfigure.AVI.add(urls.get(i));
			}
		}
 
		return 0;
	}

	/**
	 * This callback and the other empty ones below only return 0.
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

	/**
	 * The client IP plus a localized notice is passed to AbnormalLandingDialogActivity under the
	 * extra key "str".
	 */
	@Override
	public int OnLoginOtherPlace(String clientIP) {
        String str = clientIP + getString(R.string.main_onloginotherplace);

        Intent myIntent = new Intent(MyCameraActivity.this,AbnormalLandingDialogActivity.class);
        myIntent.putExtra("str",str);
        startActivity(myIntent);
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
