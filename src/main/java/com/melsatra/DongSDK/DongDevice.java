/*
 * Shows one device for an account. It takes the IMobUser from the account's DongAccountBase and
 * builds a DongDeviceBase on it, then forwards view, audio, recording and sink calls to that
 * object. initDeviceConfig is the entry point: it configures the view, then starts ViewCamera for
 * the device's id.
 */
package com.melsatra.DongSDK;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.SurfaceView;

public class DongDevice {
	
	/**用戶类*/
	private DongAccountBase mUser = null;
	
	/**回调*/
	private DongCallback.DongDeviceCallback mSink = null;
	
	/**设备类*/
	protected DongDeviceBase mView = null;
	
	
	public DongDevice(DongAccount dongAccount,DongCallback.DongDeviceCallback sink){
		// Reads DongAccount's protected field, so the device uses the account's library session;
		// destroying the account destroys that same IMobUser.
		mUser = dongAccount.mUser;
		this.mSink = sink;
		mView = new DongDeviceBase(mUser.mUser,mSink);
	}
	
	
	@Override
	protected void finalize() {
		destroy();
	}
	
	/**
	 * 销毁
	 */
	public void destroy() {
		mView.destroy(); 
	}
  
	/**
	 * 初始化配置并开始查看设备
	 * @param context  
	 * @param surfaceView
	 * @param device
	 */
	public void initDeviceConfig(Context context, SurfaceView surfaceView,
			DeviceInfo device) {
		
		mView.initDeviceConfig(context, surfaceView,device );
		
		// Viewing starts only after the surface and device are set up, with 0 as the second
		// argument.
		mView.ViewCamera(device.dwDeviceID, 0);
		
		
	}
	
	
	public void stopDevice() {
		mView.stopDevice();
	}
	
	
	
	/**
	 * 关闭回声抵消
	 */
	public void releaseTheEchoCancellation() {
		mView.releaseTheEchoCancellation();
	}
	
	
	/**
	 * 
	 * @param change
	 * @return
	 */
	public Bitmap getBitmap(boolean change) {
		return mView.getBitmap(change);
	}
	
	
	public void openRecord() {
		mView.openRecord();
	}
	
	public void closeRecord() {
		 mView.closeRecord();
	}
	
	/** 
	 * 设置回调数据函数
	 * @param sink 回调数据       
	 */
	public void SetSink(DongCallback.DongDeviceCallback sink) {
		// Only the sink held by mView changes; the mSink field here keeps the sink given to the
		// constructor.
		mView.SetSink(sink);
	}
	
	/**
	 * 设备回调打开声音
	 */
	public void openPhoneSound(){
		mView.openPhoneSound();
	}
	
	/**
	 * 设备回调关闭声音
	 */
	public void closePhoneSound(){
		mView.closePhoneSound();
	}
	
	/**
	 * 设备回调打开对讲
	 */
	public void openPhoneMic(){
		mView.openPhoneMic();
	}
	
	/**
	 * 设备回调关闭对讲
	 */
	public void closePhoneMic(){
		 mView.closePhoneMic();
	}
	 
	
}
