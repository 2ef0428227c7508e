/*
 * Gives configuration calls for a connected DongDevice by passing each one to a
 * DongDeviceSettingBase built on that device's view. Some methods fill in fixed arguments before
 * passing the call on, and destroy and SetSink act on the same helper.
 */
package com.melsatra.DongSDK;

	//配置模块（类）	
	public class DongDeviceSetting {
	
	    
	    private DongDeviceBase mView=null; 
	    private DongCallback.DongDeviceSettingCallback mSink=null;
	    private DongDeviceSettingBase mSetup=null;
	    
	    public DongDeviceSetting( DongDevice tView, DongCallback.DongDeviceSettingCallback tSink ){
	        mView = tView.mView;
	        mSink = tSink; 
	        // The helper gets the IMobView inside the device's DongDeviceBase, so settings go over
	        // the same view as the video session.
	        mSetup = new DongDeviceSettingBase( mView.mView, tSink );
	    }
	    
	    public void destroy(){
	        mSetup.destroy();
	    }
	    
	    public void SetSink(DongCallback.DongDeviceSettingCallback tSink){
	        // Only the helper gets the new callback; the mSink field keeps the one given to the
	        // constructor.
	        mSetup.SetSink( tSink );
	    }

	    public int RealtimePlay( int type ){
	    	return  mSetup.RealtimePlay(type);
	    	
	    	}
	    public int SystemCommand( short systemCommand,int systemCommandType ){ 
	        return mSetup.SystemCommand( systemCommand,systemCommandType );
	    }
	    //设置密码
	    public int SetPassword( String strOld, String strNew ){
	        return mSetup.SetPassword( strOld, strNew ); 
	    }

	    //修改设备名
	    public int SetDeviceName( String strDeviceName ){
	        return mSetup.SetDeviceName( strDeviceName ); 
	    }

	    //开关控制
		public int DOControl( ){
			return mSetup.DOControl( ); 
		}
	    
	    public int GetQuality(){
	        // The first argument is fixed at 0 here and in SetQuality.
	        return mSetup.GetQuality( 0 );
	    }
	    
	    public int SetQuality( int nQualityType ){
	        return mSetup.SetQuality( 0, nQualityType ); 
	    }
	    
	    public int GetBCHS(){
	    	return mSetup.GetBCHS( );
	    }

	    public int SetBCHS( int nBCHSValue ){
	        // Only the first value comes from the caller; the other three are always passed as 50.
	        return mSetup.SetBCHS( nBCHSValue, 50, 50, 50 );  
	    }
	    
	    public int GetAudioQuality(){
	    	return mSetup.GetAudioQuality( );
	    }

	    public int SetAudioQuality( short spkVolume ){
	    	// The first value is fixed at 101; only the speaker volume comes from the caller.
	    	return mSetup.SetAudioQuality( (short)101, spkVolume ); 
	    }
	    
	    public int getRegisterInfo( ){
	    	return mSetup.GetRegisterInfo( ); 
	    }
	    public int setRegisterInfo(String curserveraddr ){
	    	return mSetup.SetRegisterInfo( curserveraddr);
	    }
	    public int Stop( int type ){
	    	return mSetup.Stop( type ); 
	    }
		public int GetWifiList(){
			return mSetup.GetWifiList(); 
		}			
		
		public int SetPlatformWifi( String flags, String ssid, String mac, String pwd ){
			return mSetup.SetPlatformWifi( flags, ssid, mac, pwd); 
		}
		
	public int ForgetPlatformWifi( String flags, String ssid ,String mac){
		return mSetup.ForgetPlatformWifi( flags, ssid, mac );
	}
	
	
	public int SetDeviceAP( String ssid, String appwd ){
		return mSetup.SetDeviceAP(ssid, appwd  );
	}
	
	}
