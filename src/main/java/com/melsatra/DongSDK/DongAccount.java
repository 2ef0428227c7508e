package com.melsatra.DongSDK;

import com.melsatra.MobileClientLib.Packet;
import com.melsatra.Push.BaiduPushMessageReceiver;
import com.melsatra.Push.GetuiPushReceiver;

import java.util.ArrayList;

/**
 * Thin wrapper: every call is passed on unchanged to the DongAccountBase built in the constructor.
 * That base also owns the IMobUser that DongDevice reuses.
 */
public class DongAccount {
	
	/**回调*/
	private DongCallback.DongAccountCallback mSink = null;
	
	/** 用戶类 */
	protected DongAccountBase mUser = null;
	
	/** 构造函数
	 * @param sink 回调*/
	public DongAccount(DongCallback.DongAccountCallback sink){
		mSink = sink;
		mUser = new DongAccountBase(mSink);
	}
	
	/**
	 * Garbage collection also calls destroy, so the base's destroy can run both from an explicit
	 * call and from here.
	 */
	@Override
	protected void finalize() {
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
		// Only the base's sink changes. This class's mSink keeps the value given to the
		// constructor.
		mUser.SetSink(sink);
	}
	
	/**
	 * 请求设备列表
	 * @return 0 成功，负数失败
	 */
	public int requestDeviceList() {
		// The base always returns 0 here, so a negative result never comes back from this call.
		return mUser.GetList();
	}
	
	/**
	 * 登陆
	 * @param userName
	 * @param password
	 * @return
	 */
	public int Login(String userName, String password,String cid ) {
		// Address, port and type are fixed here: empty ip, port 0 and type 2. The cid goes into
		// the push info sent with the login.
		return mUser.Login("", 0, userName, password, 2,cid);
	}
	
	/**
	 * 开锁
	 * @param deviceid 设备id
	 */
	public void unlock(int deviceid) {
		Packet pkt = new Packet();
		byte[] tunnelData = pkt.packetUnlock();
		// The result of the tunnel send is dropped, so the caller cannot tell whether the unlock
		// packet was accepted.
		SdkTunnel(deviceid, tunnelData);
	}
	
	/**
	 * 透传
	 * @param dwDeviceID  
	 * @param data 
	 * @return
	 */
	public int SdkTunnel(int dwDeviceID, byte[] data) {
		return mUser.SdkTunnel(dwDeviceID, data);
	}
	
	/**
	 * 获取下载地址
	 * @param dwDeviceID
	 * @return
	 */
	public int GetDownloadUrls(int dwDeviceID) {
		return mUser.GetDownloadUrls(dwDeviceID);
	}
	
	
	/**
	 * @param nType
	 */
	public void SetPushInfo(int nType) {
		// Each push provider that has info is registered separately. If both exist, Baidu is sent
		// first, then Getui.
		if(BaiduPushMessageReceiver.baiduPushInfo!=null)
			mUser.SetPushInfo(nType, BaiduPushMessageReceiver.baiduPushInfo);
		if(GetuiPushReceiver.getuiPushInfo!=null)
		mUser.SetPushInfo(nType, GetuiPushReceiver.getuiPushInfo);
	}
	
	/**
	 * 添加设备
	 * @param devname
	 * @param sn
	 * @return
	 */
	public int AddDevice(String devname,String sn){
		// The device password is always passed as an empty string from this entry point.
		return mUser.AddDevice(devname, sn, "");
	}
	
	
	/**
	 * 修改设备名
	 * @param deviceid
	 * @param devname
	 * @return
	 */
	public int SetDeviceName(int deviceid, String devname){
		return mUser.SetDeviceName(deviceid, devname);
	}
	
	/**
	 * 获取设备权限账号列表 
	 * @param deviceid
	 * @return
	 */
	public int GetDeviceAuthorizeAccounts(int deviceid){
		return mUser.GetDeviceUserInfo(deviceid);
	}
	
	
	/**
	 * 添加设备用户
	 * @param user
	 * @param deviceid
	 */
	public int Authorize(String user,int deviceid){
		return mUser.AddDeviceUser(user, deviceid);
	}
	/**
	 * 用户权限
	 * @param user
	 * @param deviceid
	 */
	public int AuthorizeMyself(String user,int deviceid,String room){
		return mUser.AddDeviceUser2(user, deviceid,room);
	}
	
	
	/**
	 * 删除设备
	 * @param userid
	 * @param deviceid
	 * @return
	 */
	public int DeleteDevice(int userid, int deviceid){
		return mUser.DelDevice(userid, deviceid);
	}
	
	
	/**
	 * 查找设备
	 * @return
	 */
	public ArrayList<DeviceInfo> GetDeviceList(){ 
		// The base refills and returns the same list instance on every call, so an earlier result
		// changes too.
		return mUser.GetDeviceList();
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
	public int LanStartScan(){
		return mUser.LanExploreStart();
	}
	
	
	/**
	 * LAN发现停止
	 */
	public int LanStopScan(){
		return mUser.LanExploreStop();
	}
	
	
	/** 
	 * 清空扫描到的设备
	 */
	public int LanFlush(){
		return mUser.LanExploreFlush();
	}
 	
}
