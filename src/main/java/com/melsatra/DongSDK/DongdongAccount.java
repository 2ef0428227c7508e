package com.melsatra.DongSDK;

import android.content.Context;
import android.view.SurfaceView;

import com.melsatra.viewSDK.SDOperation;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 
 * ddclient新增接口,提供更方便的接口给app开发，便于开发device相关联的view app
 * 封装DongAccount,dongDevice,dongDeviceSetting及其回调
 */
public class DongdongAccount {
	protected DongAccount dongAccount = null;
	protected DongDevice dongDevice = null;
	protected DongDeviceSetting dongDeviceSetting = null;
	
	private DongCallback.DongAccountCallback accountSink = null; // 账户的回调
	private DongCallback.DongDeviceCallback deviceSink = null;  //设备的回调
	private DongCallback.DongDeviceSettingCallback deviceSettingSink = null; // 设备设置的回调
	
	private DeviceInfo device = null;

	
	public DongdongAccount(DongCallback.DongAccountCallback sink) {
		accountSink = sink;
		dongAccount = new DongAccount(accountSink);
		// deviceSink and deviceSettingSink are still null here. The register*CallbackListener
		// methods supply them later.
		dongDevice = new DongDevice(dongAccount,deviceSink);
		dongDeviceSetting = new DongDeviceSetting(dongDevice,deviceSettingSink);
	}
	
	/**
	 * 初始化account相关的回调
	 * @param sink
	 */
	public void registerDongAccountCallbackListener(DongCallback.DongAccountCallback sink){
		accountSink = sink;
		dongAccount.SetSink(accountSink);
	}
	
	/**
	 * 初始化CallbackDevice相关的回调
	 * @param sink
	 */
	public void registerDongDeviceCallbackListener(DongCallback.DongDeviceCallback sink){
		// Only the current DongDevice is updated. The sink is kept so that startPlayDevice can
		// hand it to the objects it creates.
		deviceSink = sink;
		dongDevice.SetSink(deviceSink);
	}
	
	/**
	 * 初始化setting相关的回调
	 * @param sink
	 */
	public void registerDongDeviceSettingCallbackListener(DongCallback.DongDeviceSettingCallback sink){
		deviceSettingSink = sink;
		dongDeviceSetting.SetSink(deviceSettingSink);
	}
	
	/******
	 * 开始启用device来播放
	 * @param context
	 * @param view
	 * @param aDevice
	 */
	public void startPlayDevice(Context context,SurfaceView view,DeviceInfo aDevice){
		// Every call builds a new device/setting pair from the stored sinks. The previous pair is
		// replaced without destroy, so call stopDevice first to release it.
		dongDevice = new DongDevice(dongAccount,deviceSink);
		dongDeviceSetting = new DongDeviceSetting(dongDevice, deviceSettingSink);
		dongDevice.initDeviceConfig(context, view, aDevice);
		// takePicture relies on this. Before the first startPlayDevice, device is null.
		device = aDevice;
	}
	
	/****************************************
	 ****************************************
	 * 封装dongaccount需要的接口信息 
	 ****************************************
	 ****************************************
	 */
	/**
	 * 获取用户的设备列表
	 */
	public int requestDeviceList(){
		return dongAccount.requestDeviceList();
	}
	
	/**
	 * 从远程获取到的设备列表
	 * @return 返回获取的设备列表
	 */
	public ArrayList<DeviceInfo> getDeviceList(){
		return dongAccount.GetDeviceList();
	}
	
	/**
	 * 登录
	 * @param userName 登录的用户名
	 * @param password 密码
	 */
	public int login(String userName,String password){
		// The third Login argument is always the fixed string "cid".
		return dongAccount.Login(userName, password, "cid");
	}
	
	/**
	 * 注销登录
	 */
	public void loginOut(){
		// Push type 0 is sent while dongAccount is still usable, before destroy. The account
		// object is not recreated afterwards.
		dongAccount.SetPushInfo(0);
		dongAccount.destroy();
	}
	
	/**
	 * 设置推送信息
	 * @param nType 推送类型
	 */
	public void SetPushInfo(int nType) {
		dongAccount.SetPushInfo(nType);
	}
	
	
	/**
	 * 增加device
	 * @param name 名字
	 * @param serialno 序列号
	 */
	public int addDevice(String name, String serialno){
		return dongAccount.AddDevice(name, serialno);
	}
	

	/***
	 * 设置设备名称
	 * @param deviceid 设备id
	 * @param name 名字
	 */
	public int setDeviceName(int deviceid,String name){
		return dongAccount.SetDeviceName(deviceid, name);
	}
	
	/***
	 * 查询设备的授权列表
	 * @param deviceid 设备id
	 */
	public int getDeviceAuthorizeAccounts(int deviceid){
		return dongAccount.GetDeviceAuthorizeAccounts(deviceid);
	}
	

	/**
	 * 设备授权
	 * @param accountno
	 * @param deviceid
	 */
	public int authorize(String accountno,int deviceid){
		return dongAccount.Authorize(accountno,  deviceid);
	}
	
	/**
	 * 给自己设置设备
	 * @param deviceno
	 * @param deviceid
	 * @param name
	 */
	public int authorizeMyself(String deviceno, int deviceid, String name){
		return dongAccount.AuthorizeMyself(deviceno, deviceid,name);
	}
	
	/**
	 * 删除设备
	 * @param aAccountId
	 * @param aDeviceId
	 */
	public int deleteDevice(int aAccountId, int aDeviceId){
		return dongAccount.DeleteDevice(aAccountId, aDeviceId);
	}
	
	/**
	 * 向设备发送透传数据
	 * @param dwDeviceId
	 * @param data
	 */
	public int setSdkTunnel(int dwDeviceId, byte[] data){
		return dongAccount.SdkTunnel(dwDeviceId, data);
	}
	
	/**
	 * 获取设备的升级地址
	 * @param dwDeviceId
	 */
	public int getDownloadUrls(int dwDeviceId){
		return dongAccount.GetDownloadUrls(dwDeviceId);
	}
		   
	/****************************************
	 ****************************************
	 * 封装dongdevice 的实时中转的相关接口
	 ****************************************
	 ****************************************
	 */

	/**
	 * 开启实时播放
	 * @param nCurChannel
	 */
	public int realtimePlay(int nCurChannel){
		return dongDeviceSetting.RealtimePlay(nCurChannel);
	}
	
	/**
	 * 通过设备设置发送DO控制
	 */
	public int lockControl(){
		return dongDeviceSetting.DOControl();
	}	
	
	/**
	 * 解锁设备
	 * @param dwDeviceID:设备的id号
	 */
	public void lockControlEx(int dwDeviceID){
		// Goes through the account by device id, so it uses neither the current device nor the
		// setting object.
		dongAccount.unlock(dwDeviceID);
	}	
	
	
	/**
	 * 设置亮度
	 * @param nBrightness 亮度
	 */
	public int SetBCHS(int nBrightness){
		return dongDeviceSetting.SetBCHS(nBrightness);
	}
	
	/**
	 * 获取亮度等画面参数
	 */
	public int GetBCHS(){
		return dongDeviceSetting.GetBCHS();
	}
	


	/**
	 * 设置画质
	 * @param qualityType 画质的等级
	 */
	public int SetQuality(int qualityType){
		return dongDeviceSetting.SetQuality(qualityType);
	}
	
	/**
	 * 获取画质
	 */
	public int GetQuality(){
		return dongDeviceSetting.GetQuality();
	}


	/**
	 * 设置音频的质量相关信息
	 * @param spkVolume 主扬声器音量.
	 */
	public int SetAudioQuality(short spkVolume){
		return dongDeviceSetting.SetAudioQuality(spkVolume);
	}
	
	/**
	 * 获取音频的质量相关信息
	 */
	public int GetAudioQuality(){
		return dongDeviceSetting.GetAudioQuality();
	}

	
	/**
	 * 设置服务器的信息
	 * @param curserveraddr
	 */
	public int SetRegisterInfo(String curserveraddr){
		return dongDeviceSetting.setRegisterInfo(curserveraddr);
	}
	
	/**
	 * 获取服务器相关信息
	 */
	public int GetRegisterInfo(){
		return dongDeviceSetting.getRegisterInfo();
	}
	
	/***
	 * 停止播放
	 * @param nCurChannel
	 */
	public int stop(int nCurChannel){
		return dongDeviceSetting.Stop(nCurChannel);
	}
	
	/**
	 * 停止设备
	 */
	public void stopDevice(){
		dongDevice.stopDevice();
		// Stop goes through the setting object, so it must come before both destroy calls.
		stop(7);
		dongDevice.releaseTheEchoCancellation();
		dongDevice.destroy();
		dongDeviceSetting.destroy();
	}
	
	/****************************************
	 ****************************************
	 * 其他相关的功能
	 ****************************************
	 ****************************************
	 */
	

	/**
	 * 对当前的view来进行截屏,然后保存到本地地址
	 * @param path 保存的目录
	 * @return 保存的图片路径，未选择设备或出错时为null
	 */
	public String takePicture(String path){
		String value = null;
		// With no device selected, or when capture throws IOException, null is returned and
		// nothing is saved.
		if(device != null){
			try {
				 value = SDOperation.captureAccess(path, device.DeviceSerialNO, dongDevice.getBitmap(false));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return value;
	}
	
	/**
	 * 请求开启录像的功能
	 */
	public void openRecord(){
		dongDevice.openRecord();
	}
	
	/**
	 * 关闭录像的功能
	 */
	public void closeRecord(){
		dongDevice.closeRecord();
	}
	
	/**
	 * 打开手机扬声器功能
	 */
	public void openPhoneSound(){
		dongDevice.openPhoneSound();
	}
	
	/**
	 * 关闭手机扬声器功能
	 */
	public void closePhoneSound(){
		dongDevice.closePhoneSound();
	}
	
	/**
	 * 打开手机的mic功能
	 */
	public void openPhoneMic(){
		dongDevice.openPhoneMic();
	}
	
	/**
	 * 关闭手机的mic功能
	 */
	public void closePhoneMic(){
		dongDevice.closePhoneMic();
	}
}
