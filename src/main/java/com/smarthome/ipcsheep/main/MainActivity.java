/*
 * Hosts the app's three main tabs and the child screens opened from them, and receives the account
 * callbacks of the Dong SDK. On create it loads the account's device list into the local database
 * with addSQL, asks for each camera's download URLs, starts a local HTTP file server, and builds a
 * main-looper handler for tunneled camera replies. On resume a background thread reconciles the
 * photo badge, makes sure a default area exists, keeps only online devices and asks the first one
 * for its firmware version. The handler then either offers an upgrade or moves on to the next
 * device; accepting sends a remote-upgrade command and starts a status-polling thread. Other
 * classes reach shared state through static fields and GlobalConfigure.
 */
package com.smarthome.ipcsheep.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RemoteViews;

import com.melsatra.DongSDK.DeviceInfo;
import com.melsatra.DongSDK.DongCallback;
import com.melsatra.DongSDK.DongdongAccount;
import com.melsatra.MobileClientLib.InfoDownloadUrl;
import com.melsatra.MobileClientLib.InfoUser;
import com.smarthome.ipcsheep.R;
import com.smarthome.ipcsheep.app.GlobalConfigure;
import com.smarthome.ipcsheep.control.IPCVersion;
import com.smarthome.ipcsheep.control.YunCtrlDataConst;
import com.smarthome.ipcsheep.control.YunCtrlDataControl;
import com.smarthome.ipcsheep.control.YunCtrlDataDistribute;
import com.smarthome.ipcsheep.db.ManAreaInfo;
import com.smarthome.ipcsheep.db.ManInfoDevice;
import com.smarthome.ipcsheep.db.ManMessages;
import com.smarthome.ipcsheep.db.ManUsers;
import com.smarthome.ipcsheep.entity.AreaInfo;
import com.smarthome.ipcsheep.entity.DeviceRecord;
import com.smarthome.ipcsheep.entity.InfoDevice;
import com.smarthome.ipcsheep.entity.Users;
import com.smarthome.ipcsheep.main.area.MyHomeAddFragment;
import com.smarthome.ipcsheep.main.area.MyHomeFragment;
import com.smarthome.ipcsheep.main.msg.PhotoFragment;
import com.smarthome.ipcsheep.main.msg.PlayVideoIPCListFragment;
import com.smarthome.ipcsheep.main.msg.PlayVideotapeFragment;
import com.smarthome.ipcsheep.main.setting.PersonalInfoFragment;
import com.smarthome.ipcsheep.main.setting.PersonalInfoNameFragment;
import com.smarthome.ipcsheep.pubs.PublicFuns;
import com.smarthome.ipcsheep.pubs.PublicMSG;
import com.smarthome.ipcsheep.widget.BaseActivity;
import com.smarthome.ipcsheep.widget.ConnectionChangeReceiver;
import com.smarthome.ipcsheep.widget.MyPopupMenu;
import com.smarthome.ipcsheep.widget.TipRadioButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Acts as the radio-group listener, the click target for ids from hosted screens, and the SDK
 * account callback, so the three roles meet in one place.
 */
public class MainActivity extends BaseActivity	implements RadioGroup.OnCheckedChangeListener,View.OnClickListener,DongCallback.DongAccountCallback{
	private RadioGroup rGroup;
	private TipRadioButton rdMessage;
	private static final String TAG = "MainActivity";
	
	/** 定义Fragment */
	private DeviceFragment fDevice;//设备模块
	private MessageFragment fMessage;//信息模块
	private MyselfFragment fMyself;//个人模块
	/**
	 * Set in onBackPressed to the fragment currently in the content area, so it can be compared
	 * with the three tab fragments.
	 */
	private Fragment fragment = null;

	/** Fragment操作管理者 */
	private Fragment fFragment;
	private FragmentManager fManager;
	
	/**
	 * onResume starts queryAllThread only while this is true. The finally block of either
	 * background thread clears it, so the version check and badge reconcile run at most once after
	 * one of those threads has finished.
	 */
	private boolean flagRun = true;
	private DongdongAccount account;
	/**
	 * Count of newly seen jpg URLs gathered in OnGetDownloadUrls; queryAllThread compares it with
	 * the stored message count for type 1.
	 */
	private int photo = 0;
	/**
	 * Static so code outside the activity can post to it; each onCreate replaces it with a handler
	 * bound to the newest instance.
	 */
	public static Handler msg_main_handler;
	/**
	 * Cleared while addSQL writes the device table and restored in its finally block, even when
	 * the write throws.
	 */
	private static boolean flag =true;
	private ConnectionChangeReceiver myReceiver;
	public static HttpServer mFileServer;
	/**
	 * Root directory that mFileServer serves; getUpdateURL later points cameras at it.
	 */
	private static final String DEFAULT_FILE_PATH = Environment
			.getExternalStorageDirectory().getPath() + "/SmartHomeIPCSheep";
	
	/**
	 * Action string of the broadcasts that dynamicReceiver reacts to; the "msg" extra picks what
	 * it does.
	 */
	private static final String DYNAMICACTION = "com.smarthome.ipcsheep";
	private List<AreaInfo> mAreaInfo;
	/**
	 * Notification id that sendNotification posts without a click intent, before any of the modulo
	 * routing applies.
	 */
	private static int sendlock = 1003;
	private boolean isOne =true;
	private QueryIPCUpdateThread IPCUpdateThread;
	private Dialog dialog;
	/**
	 * The device offered the upgrade; it is the head of list at the moment a newer bundled version
	 * is detected.
	 */
	private InfoDevice mInfoDevice;
	/**
	 * Bundled firmware version, read once when the activity is constructed and compared as a
	 * decimal number with each camera's reported version.
	 */
	private String str_versions =GlobalConfigure.ipc_versions;
	
	/**
	 * Static reference to the latest instance; onCreate sets it, and onClick uses it for one
	 * toast.
	 */
	public static MainActivity mainActivity = null;
	//记录fragment层级结构
	private ArrayList<Fragment> fragmentStack = new ArrayList<Fragment>();
	private PersonalInfoNameFragment fPersonalName;
	private PersonalInfoFragment fPersonal;
	private PlayVideoIPCListFragment fPlayVideoIPCList;
	private PlayVideotapeFragment fPlayVideo;
	private PhotoFragment fPhoto;
	private MyHomeAddFragment fMyhomeAdd;
	private MyHomeFragment fMyhome;
	/**
	 * Online devices still waiting for a version check. Index 0 is always the device currently
	 * queried, for the version query, the status polling and the upgrade prompt alike.
	 */
	private ArrayList<InfoDevice> list;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// Set before any callback is registered, so code that reaches the activity through this
		// field finds the new instance.
		mainActivity = this;

		setContentView(R.layout.activity_main);
		account = GlobalConfigure.mUser;
		rGroup = (RadioGroup) this.findViewById(R.id.activity_main_rg_type);
		rdMessage = (TipRadioButton) this
				.findViewById(R.id.activity_main_rb_message);
		fManager = this.getSupportFragmentManager();
		// Picks a port between 8000 and 8999 and stores it in GlobalConfigure.
		GlobalConfigure.DEFAULT_SERVER_PORT = new Random().nextInt(1000) + 8000;

		if (account != null) {
			// Registers this activity so SDK events such as OnAuthenticate, OnSdkTunnel and
			// OnGetDownloadUrls arrive here.
			account.registerDongAccountCallbackListener(this);
		}
		if (account != null) account.SetPushInfo(GlobalConfigure.PushType_Try_Add);

		if (account != null) {
			// Takes a snapshot of the account's cameras into the shared list that addSQL and
			// onClick read.
			GlobalConfigure.groupCam = account.getDeviceList();
			// 将设备存入SQL
			addSQL(getApplicationContext());
			// Each camera's photo links come back in OnGetDownloadUrls, which counts them for queryAllThread.
			for (int i = 0; i < GlobalConfigure.groupCam.size(); i++) {
				account.getDownloadUrls(GlobalConfigure.groupCam.get(i).dwDeviceID);
			}
		}
		// The server serves DEFAULT_FILE_PATH. If start fails, the exception is only printed and
		// the object stays referenced, so getUpdateURL is still called on it later.
		mFileServer = new HttpServer(DEFAULT_FILE_PATH,
				HttpServer.DEFAULT_SERVER_PORT, this);

		try {
			mFileServer.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Bound to the main looper so background threads and SDK callbacks can post work that
		// touches views and dialogs.
		msg_main_handler = new Handler(Looper.getMainLooper()) {// 主UI线程
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case PublicMSG.MSG_MAIN_UPDATE:
					// Arrives two seconds after OnAuthenticate and refreshes the device table off
					// the UI thread.
					new queryDeviceListThread().start();// 更新数据
					break;
				case PublicMSG.MSG_CMD_ECHO:// 透传接口
					// EchoCmd tells which tunneled command this reply answers; EchoRet1 carries
					// the payload, either JSON bytes or an int.
					int type = msg.getData().getInt("EchoCmd");
					switch (type) {
					case YunCtrlDataConst.Cmd_IPC_IPCVersion:
						ObjectMapper mapper = new ObjectMapper();
						IPCVersion ver;
						try {
							byte[] str = msg.getData().getByteArray("EchoRet1");
							// Jackson maps the reply's JSON bytes onto IPCVersion; a parse failure
							// is caught below and ends the chain for this round.
							ver = mapper.readValue(str, IPCVersion.class);
							String versions = ver.getver();
							// Both sides are parsed as doubles. For example, a camera reporting
							// "1.2" against a bundled "1.3" gives 1.3 > 1.2, so the upgrade is
							// offered; equal or higher camera versions count as up to date.
							Double old_versions = Double.valueOf(versions);
							Double new_versions = Double.valueOf(str_versions);
							Log.e("====MainActivity","old_versions="+old_versions+" new_versions="+new_versions);
							// The outdated device stays at the head of list, because
							// getIPCUpgradeStatusStr polls list.get(0).
							if (new_versions>old_versions){
								if (list.size()>0){
									mInfoDevice = list.get(0);
									GlobalConfigure.ipc_update_url = mFileServer.getUpdateURL();
									showAlertDialog();
								}
							}else{
								// Drops the up-to-date head and queries the next device. Devices
								// are checked one reply at a time until one is outdated or the
								// list runs out.
								if (list.size()>0){
									list.remove(0);
								}
								if (list.size()>0){
									GetIPCVersion(list);
								}
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						break;
					case YunCtrlDataConst.Cmd_IPC_UpgradeStatus:
						int state = msg.getData().getInt("EchoRet1");
						// Only status 0 ends polling and clears isUpdate; any other status leaves
						// QueryIPCUpdateThread asking again.
						if (state == 0) {
							if (IPCUpdateThread != null) {
								IPCUpdateThread.exit();
							}
							GlobalConfigure.isUpdate = false;
						}
						break;
					case YunCtrlDataConst.Cmd_IPC_RemoteUpgrade:
						int update = msg.getData().getInt("EchoRet1");
						// Any reply to the upgrade command clears isUpdate and stops polling.
						// Result -2 and result 0 each show a toast, -1 shows none, and other
						// values do nothing further.
						GlobalConfigure.isUpdate = false;
						Log.i("=====MainActivity", "update=" + update);
						if (IPCUpdateThread != null) {
							IPCUpdateThread.exit();
						}
						if (update == -2) {
							PublicFuns.showToast(MainActivity.this,
									getString(R.string.DeviceSetFragment_RemoteUpgrade_noneed));
						} else if (update == -1) {
						} else if (update == 0) {
							PublicFuns.showToast(MainActivity.this,
									getString(R.string.DeviceSetFragment_RemoteUpgrade_succeed));
						}
						break;
					}
					break;
				}
			}
		};
		// Registers on the application context, matching the unregister call in onDestroy, which
		// also uses the application context.
		registerReceiver();
		// 设置为默认显示
		if (fDevice == null) {
			fDevice = new DeviceFragment();
		}
		showFragment(fDevice);
		// 给RadioGroup注册事件
		rGroup.setOnCheckedChangeListener(this);// 单选框事件监听

	}
	@Override
	protected void onStart() {
		// Listens for DYNAMICACTION broadcasts that ask for a device refresh or a login.
		IntentFilter filter_dynamic =new IntentFilter();
		filter_dynamic .addAction(DYNAMICACTION);
		registerReceiver(dynamicReceiver, filter_dynamic );
		super.onStart();
	}
	@Override
	protected void onResume() {
		// Publishes this activity globally. sendNotification builds its click intents from
		// GlobalConfigure.activity, so notifications need this to have run.
		GlobalConfigure.isAPPrunning = true;
		GlobalConfigure.activity = this;
		GlobalConfigure.device_view = null;
		// Re-registered on every resume because child screens can take over the callback listener,
		// as onBackPressed shows.
		if (account != null)
			account.registerDongAccountCallbackListener(this);
		if (flagRun) {
			new queryAllThread().start();
		}
		// A one-shot request to open the photo list: it switches to the message tab, pushes
		// PhotoFragment and then clears the flag.
		if (GlobalConfigure.isSkipPhoto) {
			rdMessage.setChecked(true);
			if (fPhoto == null) {
				fPhoto = new PhotoFragment();
			}
			showChildFragment(fPhoto);
			GlobalConfigure.isSkipPhoto = false;
		}
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(dynamicReceiver);
		unregisterReceiver();
		super.onDestroy();
	}
	
	// 注册广播接口用于检测网络状况
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		myReceiver = new ConnectionChangeReceiver();
		getApplicationContext().registerReceiver(myReceiver, filter);
	}
	
	private void unregisterReceiver(){
		getApplicationContext().unregisterReceiver(myReceiver);
	}

	@Override
	public void onBackPressed() {
		// Index 0 holds the screen being left; popping it leaves the screen underneath on top.
		if (fragmentStack.size() > 0) {
			fragmentStack.remove(0);
		}

		if (GlobalConfigure.mUser != null) {
			if (fragmentStack.size() > 0) {
				Fragment fcurr = fragmentStack.get(0);
				// Hands SDK callbacks back to the screen that becomes visible, provided it
				// implements the account callback.
				if (fcurr instanceof DongCallback.DongAccountCallback) {
					GlobalConfigure.mUser
							.registerDongAccountCallbackListener((DongCallback.DongAccountCallback) fcurr);
				}
			}
		}

		// Looks in android.R.id.content first and falls back to the main container.
		if (this.getSupportFragmentManager().findFragmentById(
				android.R.id.content) != null) {
			fragment = this.getSupportFragmentManager().findFragmentById(
					android.R.id.content);
		} else {
			fragment = this.getSupportFragmentManager().findFragmentById(
					R.id.activity_main_fl_container);
		}

		MyPopupMenu myPopupMenu = MyPopupMenu.getInstance(MainActivity.this);
		// An open popup menu takes priority. On a tab root the task moves to the background
		// instead of finishing; anywhere else the default back handling pops the fragment back
		// stack.
		if (myPopupMenu.isShowing()) {
			myPopupMenu.dismiss();
		} else if (fragment == fDevice || fragment == fMessage
				|| fragment == fMyself) {
			//无法退出直接隐藏到后台
			this.moveTaskToBack(false);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null){
			// The "skip" extra chooses the target screen: SNAPSHOT and skip_photo open the photo
			// list, skip_video opens recorded video. In each case the message tab is checked
			// first.
			String data = intent.getStringExtra("skip");
			intent.getIntExtra("id", 0);
			if (data != null && data.equals(DeviceRecord.SNAPSHOT)) {
				rdMessage.setChecked(true);
				if (fPhoto == null) {
					fPhoto = new PhotoFragment();
				}
				showChildFragment(fPhoto);
			} else if (data != null && data.equals(GlobalConfigure.skip_video)) {
				rdMessage.setChecked(true);
				if (fPlayVideo == null) {
					fPlayVideo = new PlayVideotapeFragment();
				}
				showChildFragment(fPlayVideo);
			}else if(data != null && data.equals(GlobalConfigure.skip_photo)){
				rdMessage.setChecked(true);
				if (fPhoto == null) {
					fPhoto = new PhotoFragment();
				}
				showChildFragment(fPhoto);
			}
		}
		super.onNewIntent(intent);
	}

	/** 发送通知栏消息，点击的跳转方式由id决定 */
	public static void sendNotification(Context context,String title,String content,int id) {
		// Builds a notification with a custom RemoteViews layout and routes its tap by id; it is
		// static so it can be called without an instance.
		NotificationManager notificationManager = (NotificationManager)
		context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context);
		mBuilder.setSmallIcon(R.drawable.app_icon);
		mBuilder.setAutoCancel(true);
		Notification notification = mBuilder.getNotification();
		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				R.layout.view_custom);
		// 指定个性化视图
		contentView.setImageViewResource(R.id.custom_icon,
				R.drawable.app_icon);
		contentView.setTextViewText(R.id.tv_custom_title, title);
		contentView.setTextViewText(R.id.tv_custom_content, content);
		notification.contentView = contentView;
		// 使用默认的声音、振动、lights
		notification.defaults = Notification.DEFAULT_LIGHTS
				| Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		// Replaces the flags field outright, so auto-cancel is the only flag the notification
		// carries.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// Routing by id: 1003 posts with no click intent. Otherwise id % 5 decides: 2 posts
		// nothing, 1 and 4 open snapshots, 3 reopens the activity plainly, and the rest open
		// skip_photo. For example, 11 opens snapshots, 12 is suppressed, 15 opens photos, and -1
		// (remainder -1) falls to the last branch.
		if(id == sendlock){
			notificationManager.notify(id, notification);
		}else{
			if ((id % 5) == 2 && id!= sendlock) {
				// 此类消息不发送通知
			} else if ((id % 5) == 1 && id!= sendlock) {
				// Reuses the current activity's own intent, so the extra is also written onto that
				// intent.
				Intent intent = GlobalConfigure.activity.getIntent();
				intent.putExtra("skip", DeviceRecord.SNAPSHOT);
				// Using id as the request code with FLAG_UPDATE_CURRENT keeps one PendingIntent
				// per id, carrying the latest extras.
				PendingIntent pi = PendingIntent.getActivity(context, id,intent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.contentIntent = pi;
				notificationManager.notify(id, notification);
			} else if ((id % 5)== 4 && id!= sendlock) {
				Intent intent = GlobalConfigure.activity.getIntent();
				intent.putExtra("skip", DeviceRecord.SNAPSHOT);
				PendingIntent pi = PendingIntent.getActivity(context, id,intent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.contentIntent = pi;
				notificationManager.notify(id, notification);
			} else if ((id % 5) == 3 && id!= sendlock) {
				Intent intent = GlobalConfigure.activity.getIntent();
				PendingIntent pi = PendingIntent.getActivity(context, id,intent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.contentIntent = pi;
				notificationManager.notify(id, notification);
			} else{
				String str = GlobalConfigure.skip_photo;
				Intent intent = GlobalConfigure.activity.getIntent();
				// CLEAR_TOP removes activities above the existing instance when the notification
				// is tapped.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("skip", str);
				PendingIntent pi = PendingIntent.getActivity(context, id, intent, 
						PendingIntent.FLAG_UPDATE_CURRENT);
				notification.contentIntent = pi;
				notificationManager.notify(id, notification);
			}
		}
	}
	/**
	 * CheckedChanged监听
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Tab fragments are created on first use and then reused; showFragment swaps them in
		// without adding to the back stack.
		switch (checkedId) {
		case R.id.activity_main_rb_device:// 设备模块
			if (fDevice == null) {
				fDevice = new DeviceFragment();
			}
			showFragment(fDevice);
			break;
		case R.id.activity_main_rb_message:// 信息模块
			if (fMessage == null) {
				fMessage = new MessageFragment();
			}
			showFragment(fMessage);
			break;
		case R.id.activity_main_rb_myself:// 个人模块
			if (fMyself == null) {
				fMyself = new MyselfFragment();
			}
			showFragment(fMyself);
			break;
		default:
			// Reached only for ids other than the three tabs; it clears the message tab's badge.
			rdMessage.setTipCount(0);
		}
	}

	/**
	 * Fragment Click监听
	 */
	@Override
	public void onClick(View v) {
		// Dispatches clicks by view id; each case creates its screen on first use and pushes it
		// with showChildFragment.
		switch (v.getId()) {
			case R.id.fragment_personal_info_rl_name:
				if (fPersonalName== null) {
					fPersonalName = new PersonalInfoNameFragment();
				}
				showChildFragment(fPersonalName);
				break;
			case R.id.fragment_myself_ly_info://个人信息
				if (fPersonal == null) {
					fPersonal = new PersonalInfoFragment();
				}
				showChildFragment(fPersonal);
				break;
			case R.id.fragment_myself_ly_myhome://我的家
				if (fMyhome == null) {
					fMyhome = new MyHomeFragment();
				}
				showChildFragment(fMyhome);
				break;
			case R.id.myself_myhome_btn_add://添加区域
				// While isMyHomeAdd is set, a toast is shown instead of the add-area screen.
				if (GlobalConfigure.isMyHomeAdd){
					PublicFuns.showToast(this,getString(R.string.MyHome_Add_limit_hint));
				}else{
					if (fMyhomeAdd == null) {
						fMyhomeAdd = new MyHomeAddFragment();
					}
					showChildFragment(fMyhomeAdd);
				}
				break;
			case R.id.fragment_message_rl_playvideotape://录像回放
				if (!GlobalConfigure.isnet){
					PublicFuns.showToast(mainActivity, "当前网络不可用");
				}else{
					ManInfoDevice deviceInfo = new ManInfoDevice(this);
					boolean type;
					boolean isSkip = false;
					// Looks for any camera whose stored type query returns true and stops at the
					// first one. An empty camera list leaves isSkip false, so only the toast
					// appears.
					for (int i = 0; i < GlobalConfigure.groupCam.size(); i++) {
						type = deviceInfo.queryType(GlobalConfigure.groupCam.get(i).dwDeviceID);
						if (type) {
							isSkip =true;
							break;
						}else{
							isSkip =false;
						}
					}
					if (!isSkip) {
						PublicFuns.showToast(this,
								getString(R.string.PlayVideotape_Toast_no_ipc));
					}else{
						if (fPlayVideoIPCList == null) {
							fPlayVideoIPCList = new PlayVideoIPCListFragment();
						}
						showChildFragment(fPlayVideoIPCList);
						// Opening the screen resets the video badge counter.
						GlobalConfigure.msg_tv_playvideotape =0;
					}
				}
				break;
			case R.id.fragment_message_rl_photo://拍照记录
				if (fPhoto == null) {
					fPhoto = new PhotoFragment();
				}
				showChildFragment(fPhoto);
				// Opening the photo list resets the photo badge counter.
				GlobalConfigure.msg_tv_photo =0;
				break;
		}
	}
	
	/**
	 * Runs once per resume while flagRun holds. It reconciles the photo badge, ensures a default
	 * area and starts the firmware version chain.
	 */
	private class queryAllThread extends Thread {
		public void run() {
			try {
				sleep(500);
				ManMessages mMessages = new ManMessages(
						getApplicationContext());

				// Compares the stored photo count i with photo. For example, photo 7 against
				// stored 4 sets the badge to 3 and stores 7; photo 2 against stored 5 sets the
				// badge to 2 and stores 2; equal counts change nothing.
				int i = mMessages.queryMessagesCount(1);
				if (photo > i) {
					GlobalConfigure.msg_tv_photo = photo - i;
					mMessages.updateCounts(1, photo);
				} else if (photo < i) {
					GlobalConfigure.msg_tv_photo = photo;
					mMessages.updateCounts(1, photo);
				}
				ManAreaInfo mManAreaInfo = new ManAreaInfo(
						getApplicationContext());
				mAreaInfo = mManAreaInfo.getUserAreaInfo(GlobalConfigure.reg_User);
				// A user with no areas gets one default "my home" area, so area-based screens have
				// something to list.
				if (mAreaInfo.size()==0){
					ManAreaInfo sqlAreaInfo = new ManAreaInfo(getApplicationContext());
					AreaInfo areaInfo = new AreaInfo();
					areaInfo.setaiAreaBackground("area_bg");
					areaInfo.setaiAreaDesc(getString(R.string.device_myhome));
					areaInfo.setaiAreaImage("myhome");
					areaInfo.setaiAreaIsDelete(0);
					areaInfo.setaiAreaUser(GlobalConfigure.reg_User);
					sqlAreaInfo.add(areaInfo);	
				}
				
				ManInfoDevice manInfoDevice = new ManInfoDevice(getApplicationContext());
				list = null;
				// Loads every stored device; the loop below drops offline ones.
				list = manInfoDevice.query("1=1");
				// 去掉离线设备
				for (int j = 0; j < list.size(); j++) {
					if (list.get(j).getIsOnline()==0){
						list.remove(j);
						// Stepping j back after a removal keeps the element that shifted into slot
						// j from being skipped.
						j--;
					}
				}
				if (list.size()>0){
					// Starts the chain with the first online device; each reply arrives through
					// OnSdkTunnel in the handler's Cmd_IPC_IPCVersion case.
					GetIPCVersion(list);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				flagRun = false;
			}
		}
	}
	/**
	 * Sends the version query for the head of the list through the SDK tunnel. The caller must
	 * pass a non-empty list, and nothing is sent while no account is logged in.
	 */
	private void GetIPCVersion(ArrayList<InfoDevice> list){
		byte[] data1 = YunCtrlDataControl.getIPCVersionStr();
		if (GlobalConfigure.mUser != null) {
			GlobalConfigure.mUser.setSdkTunnel(
					list.get(0).getDeviceID(), data1);
		}
	}
	/**
	 * Fetches the account's current devices into the shared camera list and writes them to the
	 * database with addSQL.
	 */
	private class queryDeviceListThread extends Thread {
		public void run() {
			try {
				GlobalConfigure.groupCam = GlobalConfigure.mUser
						.getDeviceList();
				Log.i("=====", "GlobalConfigure.groupCam.size()="
						+ GlobalConfigure.groupCam.size());
				addSQL(getApplicationContext());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				flagRun = false;
			}
		}
	}

	/**
	 * 切换主模块，不加入回退栈
	 * 
	 * @param show
	 */
	public void showFragment(Fragment show) {
		// Swaps in a tab root with no back-stack entry. commitAllowingStateLoss lets this run
		// after the state is saved. The fragment is still pushed onto fragmentStack, so each tab
		// switch grows that list.
		FragmentTransaction ft = fManager.beginTransaction();
		ft.replace(R.id.activity_main_fl_container, show);
		ft.commitAllowingStateLoss();
		fragmentStack.add(0, show);
	}

	/**
	 * 打开子界面，带动画并加入回退栈
	 * 
	 * @param show
	 */
	public void showChildFragment(Fragment show) {
		// The four animations are, in order, enter, exit, pop-enter and pop-exit. The back-stack
		// entry lets super.onBackPressed reverse this step.
		FragmentTransaction ft = fManager.beginTransaction();
		// 设置fragment切换动画
		ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
				R.anim.slide_in_left, R.anim.slide_out_right);
		ft.replace(R.id.activity_main_fl_container, show);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
		fragmentStack.add(0, show);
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
	public int OnAuthenticate(InfoUser arg0) {
		// Adopts the shared account when this activity has none, then publishes it again.
		if (account == null) account = GlobalConfigure.mUser; // logged in again by DeviceFragment
		GlobalConfigure.mUser = account;
		ManUsers manUsers = new ManUsers(getApplicationContext());
		// Loads the locally stored profile of the login user into the global name, sex and account
		// fields.
		Users user = manUsers.queryOneUserinfo(GlobalConfigure.loginMessage.getUser());
		GlobalConfigure.reg_User = user.getUserAccount();
		GlobalConfigure.user_NickName = user.getUserName();
		GlobalConfigure.user_Sex = user.getUserSex();
		// Refreshes devices two seconds later through the handler's MSG_MAIN_UPDATE case.
		msg_main_handler.sendEmptyMessageDelayed(PublicMSG.MSG_MAIN_UPDATE, 2 * 1000);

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
		// Adds URLs that are new by timestamp to the shared lists using a linear scan. Each new
		// jpg also increments photo, mp4 files are deduplicated the same way, and avi entries are
		// appended without any check.
		boolean flag_jpg = false;
		boolean flag_mp4 = false;
		for (int i = 0; i < arg1.size(); i++) {
			if (arg1.get(i).nFileType == InfoDownloadUrl.FileType_jpg) {
				for (int j = 0; j < GlobalConfigure.JPG.size(); j++) {
					if (arg1.get(i).timeStamp
							.equals(GlobalConfigure.JPG.get(j).timeStamp)) {
						flag_jpg = true;
						break;
					} else {
						flag_jpg = false;
					}
				}
				if (!flag_jpg) {
					GlobalConfigure.JPG.add(arg1.get(i));
					photo++;
				}

			} else if (arg1.get(i).nFileType == InfoDownloadUrl.FileType_mp4) {
				for (int j = 0; j < GlobalConfigure.MP4.size(); j++) {
					if (arg1.get(i).timeStamp
							.equals(GlobalConfigure.MP4.get(j).timeStamp)) {
						flag_mp4 = true;
						break;
					} else {
						flag_mp4 = false;
					}
				}
				if (!flag_mp4) {
					GlobalConfigure.MP4.add(arg1.get(i));
				}
			} else if (arg1.get(i).nFileType == InfoDownloadUrl.FileType_avi) {
				GlobalConfigure.AVI.add(arg1.get(i));
			}
		}

		return 0;
	}

	@Override
	public int OnLoginOtherPlace(String arg0) {
		// Prepends the value the SDK passes to the localized message and shows it in a dialog
		// activity.
		String str = arg0 + getString(R.string.main_onloginotherplace);
		Intent intent = new Intent(this, AbnormalLandingDialogActivity.class);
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
		Log.i("====MainActivity", "OnSdkTunnel");
		// Gives the tunneled reply bytes to a distributor built with msg_main_handler, the handler
		// whose MSG_CMD_ECHO case processes version and upgrade replies.
		YunCtrlDataDistribute yun = new YunCtrlDataDistribute(msg_main_handler);
		yun.DataDistribute(arg1);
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
	/**
	 * Writes devices by serial number, inserting new ones and updating stored ones. Any exception
	 * is swallowed, and flag is restored in finally.
	 */
	public static void addSQL(Context context) {
		try {
			flag = false;

			ManInfoDevice deviceInfo = new ManInfoDevice(context);
			DeviceInfo object;
			boolean isStored;
			String password;
			int IsDevOn;
			for (int i = 0; i < GlobalConfigure.groupCam.size(); i++) {
				object = GlobalConfigure.groupCam.get(i);
				// Online state is stored as 1 and offline as 0, the value queryAllThread filters
				// on.
				if (object.IsOnline == false) {
					IsDevOn = 0;
				} else {
					IsDevOn = 1;
				}
				isStored = deviceInfo.queryId(object.DeviceSerialNO);
				InfoDevice obj = new InfoDevice();
				Log.i("====MainActivity",
						"===object.dwDeviceID=" + object.dwDeviceID
								+ "   0离线 1在线IsDevOn=" + IsDevOn);
				// A new device gets defaults: area 1, shown, type "1" and the func_0003 image. A
				// known device only has its id, name, online state and capacity updated.
				if (!isStored) {
					password = String.valueOf(object.DevicePassword);
					obj.setDeviceID(object.dwDeviceID);
					obj.setDeviceName(object.DeviceName);
					obj.setIsOnline(IsDevOn);
					obj.setDevicePassword(password);
					obj.setDeviceSerialNO(object.DeviceSerialNO);
					obj.setCapacity(object.dwCapacity);
					obj.setAP_SSID(object.AP_SSID);
					obj.setCount(0);
					obj.setTimestamp(null);
					obj.setAreaNo(1);
					obj.setIsShow(1);
					obj.setDeviceType("1");// 1 IPC设备
					obj.setDeviceImage("func_0003");// 图片

					deviceInfo.add(obj);

				} else {
					deviceInfo.updateNI(object.DeviceSerialNO,
							object.dwDeviceID, object.DeviceName, IsDevOn,
							object.dwCapacity);
				}
			}
		} catch (Exception ex) {
		} finally {
			flag = true;
		}
	}
	@Override
	public int OnAddDeviceUser2(int arg0) {
		return 0;
	}
	/**
	 * Polls the upgrade status of the head device until a handler reply calls exit or the attempts
	 * run out.
	 */
	public class QueryIPCUpdateThread extends Thread {
		private boolean running ;
		@Override
		public synchronized void start() {
			// running is set before the thread begins, so run's loop starts with it true.
			running =true;
			super.start();
		}
		public void exit(){
			running =false;
		}
		public boolean isRunning(){
			return running;
		}
		public void run() {
			// Up to 60 polls, 5 seconds apart, span about five minutes; the last attempt shows a
			// failure toast. exit is only seen between sleeps, so stopping can lag by up to 5
			// seconds.
			for (int i = 0; i < 60 && running; i++) {
				getIPCUpgradeStatusStr();
				Log.i("=====MainActivity", "QueryIPCUpdateThread---getIPCUpgradeStatusStr");
				if (i == 59) {
					PublicFuns.showToast(MainActivity.this,getString(R.string.DeviceSetFragment_RemoteUpgrade_isupdate_failed));
				}
				try {
					sleep(5000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	private void getIPCUpgradeStatusStr() {
		// Asks the head of list for its status; that is the same device prompted in
		// showAlertDialog.
		byte[] data = YunCtrlDataControl.getIPCUpgradeStatusStr();
		if (GlobalConfigure.mUser != null) {
			GlobalConfigure.mUser.setSdkTunnel(list.get(0).getDeviceID(), data);
		}
		
	}
	private void getIPCUpdate() {
		// isUpdate is set before anything is sent. With an empty URL no command goes out and the
		// flag stays set.
		GlobalConfigure.isUpdate = true;
		final String url = mFileServer.getUpdateURL();
		Log.i("====","ipc远程升级命令   url="+url);
		if (!url.equals("")) {
			GlobalConfigure.ipc_update_url = url;
			// The command carries the bundled version and the local server URL from which the
			// camera downloads the image.
			byte[] data = YunCtrlDataControl.getIPCRemoteUpgradeStr(GlobalConfigure.ipc_versions, url);
			if (GlobalConfigure.mUser != null) {
				GlobalConfigure.mUser.setSdkTunnel(
						mInfoDevice.getDeviceID(), data);
			}
		}
	}
	private void showAlertDialog() {
		// The custom layout is put into the window after show(), replacing the default dialog
		// content.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.device_fragment_versions_alertdialog, null);
		dialog = new AlertDialog.Builder(this, R.style.dialogActivity)
				.create();
		dialog.show();
		dialog.getWindow().setContentView(layout);
		Button btn_yes = (Button) layout.findViewById(R.id.device_fragment_versions_alertdialog_btn_yes);
		btn_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Yes sends the upgrade command and starts status polling; no only closes the
				// dialog.
				getIPCUpdate();
				IPCUpdateThread = new QueryIPCUpdateThread();
				IPCUpdateThread.start();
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
	 * 动态注册监听监听
	 */
	private BroadcastReceiver dynamicReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, android.content.Intent intent) {
			// "update" refreshes the devices. "login" with no shared account creates one,
			// registers this activity and logs in with the saved credentials, and the result
			// arrives in OnAuthenticate; with an account already present, it just refreshes.
			if (intent.getAction().equals(DYNAMICACTION)){
				String msg = intent.getStringExtra("msg");
				if(msg.equals("update")){
					new queryDeviceListThread().start();
				}else if(msg.equals("login")){
					if (GlobalConfigure.mUser ==null){
						account = new DongdongAccount(MainActivity.this);
						account.registerDongAccountCallbackListener(MainActivity.this);
						account.login(
								GlobalConfigure.loginMessage.getUser(),// 手机号
								GlobalConfigure.loginMessage.getPassWord()); // 登录密码
					}else{
						new queryDeviceListThread().start();
					}
				}
			}
		} 
    };
	
}
