/*
 * Splash screen that decides where the app starts. onCreate copies an asset file to external
 * storage, then a background thread waits half a second and posts MSG_LOAD to a main-looper
 * Handler. The handler reads saved login row 1. With no saved user it opens LoginActivity;
 * offline, it fills GlobalConfigure from the local Users table and opens MainActivity; online, it
 * logs in through DongdongAccount. For that login, OnAuthenticate loads the same profile and opens
 * MainActivity, while OnUserError goes to the login screen.
 */
package com.smarthome.ipcsheep;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.melsatra.DongSDK.DeviceInfo;
import com.melsatra.DongSDK.DongCallback;
import com.melsatra.DongSDK.DongSDK;
import com.melsatra.DongSDK.DongdongAccount;
import com.melsatra.MobileClientLib.InfoDownloadUrl;
import com.melsatra.MobileClientLib.InfoUser;
import com.smarthome.ipcsheep.app.GlobalConfigure;
import com.smarthome.ipcsheep.db.ManLoginMessage;
import com.smarthome.ipcsheep.db.ManUsers;
import com.smarthome.ipcsheep.db.SqliteDBHelper;
import com.smarthome.ipcsheep.entity.LoginMessage;
import com.smarthome.ipcsheep.entity.Users;
import com.smarthome.ipcsheep.main.MainActivity;
import com.smarthome.ipcsheep.pubs.PubFileOperate;
import com.smarthome.ipcsheep.pubs.PublicFuns;
import com.smarthome.ipcsheep.pubs.PublicMSG;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 欢迎界面
 */

public class WelcomeActivity extends Activity implements DongCallback.DongAccountCallback{
	public static final String ACTION_ADD_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	public static final String ACTION_REMOVE_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";
	private String TAG="WelcomeActivity";
	/**
	 * Bound to the main looper so the routing and activity starts in handleMessage run on the UI
	 * thread, even though LoadThread sends the message.
	 */
	private Handler mHandler;
	private PubFileOperate fileOperation=new PubFileOperate();
	/**
	 * Kept in a field because OnAuthenticate later looks up the profile by this user.
	 */
	private LoginMessage savedLogin;
	private DongdongAccount account;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		DongSDK.initializePush(this);
		Bundle bundle=this.getIntent().getExtras();
		if(bundle!=null){
			// Defaults to false when the extra is absent, and the global keeps its earlier value
			// when there are no extras at all.
			GlobalConfigure.isSkipPhoto=bundle.getBoolean("isSkipPhoto", false);
			Log.i("---------TAG---WelcomeActivity", "GlobalConfigure.isSkipPhoto="+GlobalConfigure.isSkipPhoto);
		}
		mHandler =new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {			
			case PublicMSG.MSG_LOAD:						
				SqliteDBHelper.CreateDB(WelcomeActivity.this);
				if (fileOperation.hasSdCard()) {
					fileOperation.createDirectory();
				}
				ManLoginMessage loginMessge = new ManLoginMessage(getApplicationContext());
				savedLogin = loginMessge.queryInfo(1);
				// A null or empty user name means no account was saved.
				if (savedLogin.getUser() == null || savedLogin.getUser().equals("")) {
					gotoLoginActivity();					
					Log.i("=====","跳转到登录界面");
				} else {
					boolean flag=detect(WelcomeActivity.this);
					if(!flag){
						Log.e("====","网络不可用");
						PublicFuns.showToast(WelcomeActivity.this, getString(R.string.login_no_network));
						GlobalConfigure.loginMessage =savedLogin;
						ManUsers manUsers = new ManUsers(getApplicationContext());
						Users user = manUsers.queryOneUserinfo(savedLogin.getUser());
						GlobalConfigure.reg_User = user.getUserAccount();
						GlobalConfigure.user_NickName = user.getUserName();
						GlobalConfigure.user_Sex = user.getUserSex();
						startActivity(new Intent(WelcomeActivity.this,
								MainActivity.class));
						finish();
					} else {
						// Stored so OnAuthenticate can publish it as GlobalConfigure.mUser.
						account=new DongdongAccount(WelcomeActivity.this);
						account.login(savedLogin.getUser(), savedLogin.getPassWord());	
						Log.i("====","网络可用"+"  savedLogin.getUser()="+savedLogin.getUser());
					}
				}
				break;
			default:
				break;
			}
		}
		};
		Copyupdate();
		new Thread(new LoadThread()).start();
	}
	private class LoadThread implements Runnable {
		@Override
		public void run() {
			try {
				Thread.sleep(500);// 半秒后进入主界面
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Message msg = Message.obtain();
			msg.what = PublicMSG.MSG_LOAD;
			mHandler.sendMessage(msg);
		}
	}
	private void gotoLoginActivity() {
		Intent intent = new Intent();
		intent.setClass(WelcomeActivity.this, LoginActivity.class);
		startActivity(intent);
		finish();
	}
	/*
	 * 监测网络是否可用
	 */
	public static boolean detect(Activity act) {
		boolean isnet = false;
		ConnectivityManager manager = (ConnectivityManager) act.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager != null) {
			NetworkInfo networkinfo = manager.getActiveNetworkInfo();
			if (networkinfo != null && networkinfo.isAvailable()) {
				isnet = true;
			}
		}
		return isnet;
	}
	private static void copy(Context myContext, String ASSETS_NAME,
			String savePath, String saveName) {
		String filename = savePath + "/" + saveName;
		File dir = new File(savePath);
		// 如果目录不中存在，创建这个目录
		if (!dir.exists())
			dir.mkdir();
		try {
			// The asset is copied only when the target is missing, so an existing file is never
			// overwritten and later starts skip the copy.
			if (!(new File(filename)).exists()) {
				InputStream is = myContext.getResources().getAssets()
						.open(ASSETS_NAME);
				FileOutputStream fos = new FileOutputStream(filename);
				try {
					byte[] buffer = new byte[7168];
					int count = 0;
					// read returns -1 at end of stream, which ends the loop, and writing only
					// count bytes keeps a short final chunk from being padded.
					while ((count = is.read(buffer)) > 0) {
						fos.write(buffer, 0, count);
					}
				} finally {
					// Closing happens before control reaches the catch below, so the output file
					// is released before a partial copy is deleted.
					fos.close();
					is.close();
				}
			}
		} catch (Exception e) {
			// A partial copy is removed, so the next start copies the file again.
			new File(filename).delete();
			e.printStackTrace();
			Log.i("====","Exception= "+e);
		}
	}
	private void Copyupdate() {
		// The same name is used for the asset and for the saved file inside this directory.
		String path = Environment.getExternalStorageDirectory().getPath()
				+ "/SmartHomeIPCSheep";
		String name = GlobalConfigure.REQUEST_File1;
		copy(getApplicationContext(), name, path, name);
	}

	/**
	 * Left empty so back cannot leave the splash before routing finishes.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public int OnAddDevice(int result, String deviceName) {
		return 0;
	}

	@Override
	public int OnAddDeviceUser(int result, int indexInDeviceUserList) {
		return 0;
	}

	@Override
	public int OnAddDeviceUser2(int result) {
		return 0;
	}

	@Override
	public int OnAuthenticate(InfoUser lUser) {
		Log.i("====" + TAG, "OnAuthenticate==========");
		// Reloads login row 1 from the database instead of reusing savedLogin.
		GlobalConfigure.loginMessage =new ManLoginMessage(
				getApplicationContext()).queryInfo(1);
		GlobalConfigure.mUser = account;
		ManUsers manUsers = new ManUsers(getApplicationContext());
		Users user = manUsers.queryOneUserinfo(savedLogin.getUser());
		GlobalConfigure.reg_User = user.getUserAccount();
		GlobalConfigure.user_NickName = user.getUserName();
		GlobalConfigure.user_Sex = user.getUserSex();
		startActivity(new Intent(WelcomeActivity.this,
				MainActivity.class));
		finish();
		return 0;
	}

	@Override
	public int OnCall(ArrayList<DeviceInfo> devices) {
		return 0;
	}

	@Override
	public int OnConnect() {
		return 0;
	}

	@Override
	public int OnDelDevice(int result) {
		return 0;
	}

	@Override
	public int OnGetDeviceUserInfo(ArrayList<InfoUser> devUserInfo) {
		return 0;
	}

	@Override
	public int OnGetDownloadUrls(int resuilt, ArrayList<InfoDownloadUrl> urls) {
		return 0;
	}

	@Override
	public int OnLoginOtherPlace(String stringContent) {
		return 0;
	}

	@Override
	public int OnNewListInfo() {
		return 0;
	}

	@Override
	public int OnSdkTunnel(int result, byte[] address) {
		return 0;
	}

	@Override
	public int OnSetDeviceName(int result) {
		return 0;
	}

	@Override
	public int OnStopAlarm(ArrayList<DeviceInfo> devices) {
		return 0;
	}

	@Override
	public int OnUserError(int result) {
		// A login failure for the saved account falls back to the login screen, which also
		// finishes this activity.
		gotoLoginActivity();
		return 0;
	}
}
