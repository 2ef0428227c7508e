/*
 * Wraps an IMobUser for one account. Request methods such as Login, AddDevice and SdkTunnel
 * forward straight to it and return its result. Its replies come back through the IMobUserSink
 * methods below, because the IMobUser is built with this object as its sink. Those replies are
 * relayed as Android Messages, each tagged with an int code, and handleMessage turns the code back
 * into the matching DongAccountCallback call. Small payloads travel through instance fields that
 * are read when the message runs, while alarm lists, tunnel data and download URLs ride inside the
 * message itself.
 */
package com.melsatra.DongSDK;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.melsatra.MobileClientLib.IMobListCache;
import com.melsatra.MobileClientLib.IMobUser;
import com.melsatra.MobileClientLib.InfoDevice;
import com.melsatra.MobileClientLib.InfoDeviceStatus;
import com.melsatra.MobileClientLib.InfoDownloadUrl;
import com.melsatra.MobileClientLib.InfoGroup;
import com.melsatra.MobileClientLib.InfoPush;
import com.melsatra.MobileClientLib.InfoUser;
import com.melsatra.MobileClientLib.MobClientSink;

import java.util.ArrayList;

/**
 * Library callbacks land here. Each one stores its payload in a field or in the message it posts,
 * and the handler below makes the app callback. Every callback returns -1 and posts nothing while mSink is
 * null.
 */
public class DongAccountBase implements MobClientSink.IMobUserSink {

	/**
	 * The handler calls whichever sink is set when a message runs, not the one that was set when
	 * the message was posted.
	 */
	private DongCallback.DongAccountCallback mSink = null;
	
	/**
	 * Holds the list most recently posted by OnAlarm. Each alarm replaces it with a new list
	 * instead of clearing it, so a list already sent in a message is not changed.
	 */
	private ArrayList<DeviceInfo> alarmList = new ArrayList<DeviceInfo>();
	
	/**
	 * Holds the list most recently posted by OnStopAlarm, replaced in the same way as alarmList.
	 */
	private ArrayList<DeviceInfo>  alarmStop = new ArrayList<DeviceInfo>() ;

	/** 用戶类 */
	protected IMobUser mUser = null;

	/** 构造函数（不创建用户，也不设置回调） */
	public DongAccountBase() {
	}

	/** 构造函数
	 * @param sink 回调*/
	public DongAccountBase(DongCallback.DongAccountCallback sink) {
		// The sink is stored before the IMobUser exists, so no library callback can find it still
		// unset from this constructor.
		mSink = sink;
		// Passing this makes the library deliver its replies to the On* methods of this object.
		mUser = new IMobUser(this);
	}

	
	@Override
	protected void finalize() {
		// Destroys the shared IMobUser, the same object destroy() releases.
		destroy();
	}
	
	/**
	 * 销毁
	 */
	public void destroy() {
		mUser.destroy();
	}

	/** 
	 * 设置回调数据函数
	 * @param sink 回调数据       
	 */
	public void SetSink(DongCallback.DongAccountCallback sink) {
		// Only affects messages handled after this call, since the handler reads mSink when it
		// runs.
		mSink = sink;
	}

	
	/**
	 * 获取列表
	 * @return
	 */
	public int GetList() {
		 
		// The return value of the library call is dropped.
		mUser.GetList(); 
		
		// The cache is fetched and discarded here; this method returns 0 whatever the library
		// reported.
		GetListCache();
		return 0;
	}
	
	
	public ArrayList<DeviceInfo> GetDeviceList(){
		
		// deviceList is cleared and refilled in place. A list returned by an earlier call shows the new
		// contents, and an empty cache gives an empty list.
		deviceList.clear();
		
		// Reads the library's list cache, so the result reflects whatever the last list update
		// left there.
		ArrayList<InfoDevice> list= GetListCache().GetDeviceList(0, 0, false);
		
		for(InfoDevice device:list){
			deviceList.add(new DeviceInfo(device));
		}	
		
		return deviceList;
		
	}
	

	
	/**
	 * A single list owned by this object; every GetDeviceList call returns this same instance.
	 */
	private ArrayList<DeviceInfo>  deviceList = new ArrayList<DeviceInfo>();
	
	/**
	 * 获取列表缓存
	 * @return
	 */
	public IMobListCache GetListCache() {
		return mUser.GetListCache();
	}

	/**
	 * 登陆
	 * @param ip
	 * @param port
	 * @param userName
	 * @param password
	 * @param nType
	 * @param cid
	 * @return
	 */
	public int Login(String ip,int port,String userName, String password, int nType, String cid) {
		// The cid is wrapped in a PushInfo, built with 0 as its first argument, and its mInfoPush
		// is what the library receives.
		return mUser.Login(ip,port,userName, password, nType, new PushInfo(0,cid).mInfoPush);
	}

	 

	/*** Tunnel data 透传 */
	public int SdkTunnel(int dwDeviceID, byte[] data) {
		return mUser.SdkTunnel(dwDeviceID, data);
	}
		
	
	/**
	 * 获取下载地址
	 * @param dwDeviceID
	 * @return
	 */
	public int GetDownloadUrls(int dwDeviceID){ 
		return mUser.GetDownloadUrls(dwDeviceID);
	}

	
	/**
	 * 设置Push服务
	 * @param nType
	 * @param pushInfo
	 * @return
	 */
	public int SetPushInfo(int nType ,InfoPush pushInfo){
		return mUser.SetPushInfo(nType, pushInfo);
	}
	
	
	/**
	 * 添加设备
	 * @param devname
	 * @param sn
	 * @param pwd
	 * @return
	 */
	public int AddDevice(String devname,String sn,String pwd){
		return mUser.AddDevice(devname, sn, pwd);
	}
	
	
	/**
	 * 设置设备名
	 * @param deviceid
	 * @param devname
	 * @return
	 */
	public int SetDeviceName(int deviceid,String devname){
		return mUser.SetDeviceName(deviceid, devname);
	}
	
	/**
	 * 获取设备权限账号列表
	 * @param deviceid
	 * @return
	 */
	public int GetDeviceUserInfo(int deviceid){
		return mUser.GetDeviceUserInfo(deviceid);
	}
	
	
	/**
	 * 添加用户权限
	 * @param user
	 * @param deviceid
	 * @return
	 */
	public int AddDeviceUser(String user,int deviceid){
		return mUser.AddDeviceUser(user, deviceid);
	}
	
	
	/**
	 * 添加用户权限
	 * @param user
	 * @param deviceid
	 * @return
	 */
	public int AddDeviceUser2(String user,int deviceid,String room){
		return mUser.AddDeviceUser2(user, deviceid,room);
	}
	
	/**
	 * 删除设备
	 * @param user
	 * @param deviceid
	 * @return
	 */
	public int DelDevice(int user,int deviceid){
		return mUser.DelDevice(user, deviceid);
	}
	

	/**
	 * 登录已探测到的局域网设备
	 * @param dwDeviceID
	 * @param userName
	 * @param password
	 * @return
	 */
	public int LanExploreLogin(int dwDeviceID, String userName, String password){
		return mUser.LanExploreLogin(dwDeviceID, userName, password);
	} 
		

	/**
	 * LAN发现启动
	 */
	public int LanExploreStart(){
		return mUser.LanExploreStart();
	}

	/**
	 * LAN发现停止
	 */
	public int LanExploreStop() {
		return mUser.LanExploreStop();
	}
	/**
	 * 清空扫描到的设备
	 */
	public int LanExploreFlush() {
		return mUser.LanExploreFlush();
	}	
	
	
	@Override
	public int OnConnect(IMobUser ptr) {
		if(mSink == null){ return -1; }
		// A connect carries no payload, so only the code is posted.
		Message mess = new Message();
		mess.what =  ConnectWhat;
		handler.sendMessage(mess);
		return 0;
		
	}


	/**
	 * Message codes in this class run from 0 to 14 and must stay distinct, since handleMessage
	 * switches on them.
	 */
	private final int AlarmStopWhat = 13;

	
	@Override
	public int OnAuthenticate(IMobUser ptr, InfoUser pInfo) {
		if(mSink == null){ return -1; }
		
		// Kept in a field until the LoginSucc message runs. A second authentication before then
		// would replace it.
		tInfo = pInfo;
		
		Message mess = new Message();
		mess.what =  LoginSucc;
		handler.sendMessage(mess);
		return 0;
	}

	
	@Override
	public int OnAlarm(IMobUser ptr, ArrayList<InfoDevice> pInfos) {
		if( mSink == null ){ return -1;} 
		// Each alarm gets a list of its own, which travels in its message, so a later alarm
		// leaves the one OnCall is still handling alone.
		alarmList = new ArrayList<DeviceInfo>();
		
		// Each InfoDevice is copied into a DeviceInfo, so the sink gets the SDK type rather than
		// the library entity. An empty pInfos still posts an empty list.
		for(InfoDevice device:pInfos){ 
			alarmList.add(new DeviceInfo(device));
		}	 
		
		Message mes	 = new Message();
		mes.what  =  OnCall;
		mes.obj = alarmList;
		handler.sendMessage(mes);	
		
		return 0 ;
	}

	
	
	@Override
	public int OnStopAlarm(IMobUser ptr, ArrayList<InfoDevice> pInfos) {
		 
		if( mSink == null ){ return -1;} 
		
		// A new list for each stop, for the same reason as in OnAlarm.
		alarmStop = new ArrayList<DeviceInfo>();
		
		for(InfoDevice device:pInfos){ 
			alarmStop.add(new DeviceInfo(device));
		}	 
		
		Message mes= new Message();
		mes.what = AlarmStopWhat;
		mes.obj = alarmStop;
		handler.sendMessage(mes);
		
		return 0;
	}
	
	
	
	@Override
	public int OnDeviceList(IMobUser ptr, ArrayList<InfoDevice> pInfos) {
		if (mSink == null) {
			return -1;
		}

	 
		return -1;
	}

	@Override
	public int OnGroupList(IMobUser ptr, ArrayList<InfoGroup> pInfos) {
		if (mSink == null) {
			return -1;
		}
		

		return -1;
	}

	@Override
	public int OnNewListInfo(IMobUser ptr) {
		if (mSink == null) {
			return -1;
		}		
		// Only the signal is posted; the sink is expected to call GetDeviceList to read the
		// refreshed cache.
		Message mess = new Message();
		mess.what =  UpDateDeviceList;
		handler.sendMessage(mess);
		return 0;
	}

	@Override
	public int OnDeviceStatusList(IMobUser ptr,
			ArrayList<InfoDeviceStatus> pInfos) {
		if (mSink == null) {
			return -1;
		}
		
		return -1;
	}
	
	@Override
	public int OnAddDevice(IMobUser ptr, int nReason,String username) {
		if (mSink == null) {
			return -1;
		}
		
		// The reason and username are both read by the handler when AddDeviceResult runs.
		AddDeviceReason = nReason;
		this.username = username;
		Message mess = new Message();
		mess.what =  AddDeviceResult;
		handler.sendMessage(mess); 
		
		return 0;
	}
	
	@Override
	public int OnDelDevice(IMobUser ptr, int nReason) {
		if (mSink == null) {
			return -1;
		}
		// Read later by the DelDeviceResult case.
		DelDeviceReason = nReason;
		Message mess = new Message();
		mess.what = DelDeviceResult;
		handler.sendMessage(mess);
		
		return 0;
	}
	
	@Override
	public int OnSetDeviceName(IMobUser ptr, int nReason) {
		if (mSink == null) {
			return -1;
		}
		
		// Read later by the SetDeviceNameResult case.
		SetDeviceNameReason = nReason;
		Message mess = new Message();
		mess.what = SetDeviceNameResult;
		handler.sendMessage(mess);
		
		return 0;
	}
	
	@Override
	public int OnGetDeviceUserInfo(IMobUser ptr,ArrayList<InfoUser> userInfos) {
		if (mSink == null) {
			return -1;
		}
		
		// The library's own list is kept as is, not copied into DeviceInfo, and is passed on
		// unchanged.
		infoUserList = userInfos;
		
		Message mess = new Message();
		mess.what = GetDeviceUserInfo;
		handler.sendMessage(mess);
		return 0;
	}
	
	
	@Override
	public int OnAddDeviceUser(IMobUser ptr,int nReason, int userid) {
		if (mSink == null) {
			return -1;
		}
		// The reason and the new user id are both passed to OnAddDeviceUser by the handler.
		AddDeviceUserReason = nReason;
		this.userid = userid;
		Message mess = new Message();
		mess.what = AddDeviceUserResult;
		handler.sendMessage(mess);
		
		return 0;
	}
	
	@Override
	public int OnAddDeviceUser2(IMobUser ptr, int nReason) {
		if (mSink == null) {
			return -1;
		}
		// Kept separately from AddDeviceUserReason, so replies to the two add-user calls do not
		// overwrite each other.
		AddDeviceUserReason2 = nReason;
		Message mess = new Message();
		mess.what = AddDeviceUserResult2;
		handler.sendMessage(mess);
		
		return 0;
	}
	
	@Override
	public int OnSetPushInfo(IMobUser ptr) {
		if (mSink == null) {
			return -1;
		}
		
		return -1;
	}

	@Override
	public int OnUserError(IMobUser ptr, int nErrNo) {
		if (mSink == null) {
			return -1;
		}
		
		// Read by the ReturnError case.
		errorCode = nErrNo;
		Message mess = new Message();
		mess.what = ReturnError;
		handler.sendMessage(mess); 
		
		return 0;
	}
	
	@Override
	public int OnLoginOtherPlace(IMobUser ptr, int nDeviceType, String time) {
		if (mSink == null) {
			return -1;
		}
		// Only the time is kept; nDeviceType is not passed on to the sink.
		this.time = time;
		Message mess = new Message();
		mess.what = LoginOtherPlaceWhat;
		handler.sendMessage(mess);
		
		return 0;
	}
	
	
	@Override
	public int OnSdkTunnel(IMobUser ptr,int deviceid, byte[] Data) {
		if( mSink == null ){ return -1;}
		// The data travels in the message with its deviceid, so replies arriving back to back
		// each keep their own.
		Message mess = new Message();
		mess.what = SdkTunnel;
		Bundle bun = new Bundle();
		// Bundle keys here must match the ones handleMessage reads back.
		bun.putInt("deviceid", deviceid);
		bun.putByteArray("data", Data);
		mess.setData(bun);
		handler.sendMessage(mess);
		return 0;
	}
	
	@Override
	public int OnGetDownloadUrls(IMobUser ptr,int deviceid,ArrayList<InfoDownloadUrl> list) {
		if( mSink == null ){ return -1;}
		Message mess = new Message();
		mess.what = GetDownloadUrls;
		Bundle bun = new Bundle();
		bun.putInt("deviceid", deviceid);
		// Stored as Serializable, which ArrayList implements; the handler casts it back to
		// ArrayList<InfoDownloadUrl>.
		bun.putSerializable("list", list);
		mess.setData(bun);
		handler.sendMessage(mess);
		return 0;
	}
	
	
	/** 更新设备列表 */
	private final int UpDateDeviceList = 0;
	/** 登陆成功 */
	private final int LoginSucc = 1;
	/**
	 * Filled by OnAuthenticate and read by the LoginSucc case.
	 */
	private InfoUser tInfo = null;
	/** 电话 */
	private final int OnCall = 2;
	/** 添加设别返回结果 */
	private final int AddDeviceResult = 3;
	/** 删除设别返回结果 */
	private final int DelDeviceResult = 4;
	/** 修改设别名结果 */
	private final int SetDeviceNameResult = 5;
	/** 已授权的用户列表返回结果 */
	private final int GetDeviceUserInfo = 6;
	/** 授权返回结果 */
	private final int AddDeviceUserResult = 7;
	/** 授权返回结果 */
	private final int AddDeviceUserResult2 = 14;
	
	/** 错误信息 */
	private final int ReturnError = 8;
	/** 已连接服务器 */ 
	private final int ConnectWhat = 9;
	
	private final int SdkTunnel = 10;
	
	private final int GetDownloadUrls = 11;
	
	private final int LoginOtherPlaceWhat = 12;

	private int AddDeviceReason;
	private int DelDeviceReason;
	private int SetDeviceNameReason;
	private String username;
	private int AddDeviceUserReason;
	private int AddDeviceUserReason2;
	private int userid;
	private int errorCode;
	/**
	 * Starts as an empty string until the first OnLoginOtherPlace.
	 */
	private  String time = "";
	/**
	 * Stays null until the first OnGetDeviceUserInfo.
	 */
	private ArrayList<InfoUser> infoUserList = null;
	/** 接收到數據刷新主界面 */
	private Handler handler = new Handler() {

		// The Handler was built without a Looper, so these calls run on the looper of the thread
		// that created this object. Codes with no case are ignored.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UpDateDeviceList:
				mSink.OnNewListInfo();
				break;
			case AlarmStopWhat:
				// Unchecked cast; OnStopAlarm always posts an ArrayList<DeviceInfo> under this
				// code.
				mSink.OnStopAlarm((ArrayList<DeviceInfo>) msg.obj); 
				break;
			case LoginSucc:
				mSink.OnAuthenticate(tInfo);
				break;
			case OnCall:
				mSink.OnCall((ArrayList<DeviceInfo>) msg.obj);
				break;
			case AddDeviceResult:
				mSink.OnAddDevice(AddDeviceReason, username);
				break;
			case DelDeviceResult:
				mSink.OnDelDevice(DelDeviceReason);
				break;
			case SetDeviceNameResult:
				mSink.OnSetDeviceName(SetDeviceNameReason);
				break;
			case GetDeviceUserInfo:
				mSink.OnGetDeviceUserInfo(infoUserList);
				break;
			case AddDeviceUserResult:
				mSink.OnAddDeviceUser(AddDeviceUserReason,userid);
				break;
			case AddDeviceUserResult2:
				mSink.OnAddDeviceUser2(AddDeviceUserReason2);
				break;
			case ReturnError:
				mSink.OnUserError(errorCode);
				break;
			case ConnectWhat:
				mSink.OnConnect();
				break;
			case SdkTunnel:
				// The deviceid and data come out of the message's own Bundle, not from fields.
				Bundle b = msg.getData();
				int deviceid = b.getInt("deviceid");
				mSink.OnSdkTunnel(deviceid,b.getByteArray("data"));
				break;
			case GetDownloadUrls:
				Bundle b1 = msg.getData();
				int deviceid1 = b1.getInt("deviceid");
				// Casts back the list that OnGetDownloadUrls stored under "list".
				ArrayList<InfoDownloadUrl> list = (ArrayList<InfoDownloadUrl>) b1.getSerializable("list");
				mSink.OnGetDownloadUrls(deviceid1,list);
				 break;
			case LoginOtherPlaceWhat:
				mSink.OnLoginOtherPlace(time);
				break;

			default:
				break;
			}
		}
		
	};

}
