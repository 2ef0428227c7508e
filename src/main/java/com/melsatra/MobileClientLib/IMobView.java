/*
 * Wraps a native view session created from an IMobUser's handle, used to request a camera stream
 * and to send audio data. Connection, media, playback, traffic and error events arrive through the
 * On methods and are forwarded to the sink, or answered with -1 when none is set. IMobSetup reads
 * its public mHandle to build a setup session.
 */
package com.melsatra.MobileClientLib;

public class IMobView implements MobClientSink.IMobViewSink {
	
	public static final int	ChannelType_Audio 			= 1;
	public static final int	ChannelType_Video			= 2;
	
	public static final int	ViewType_RealTime 			= 0;
	
	/**
	 * Public because IMobSetup's constructor reads it; it is 0 after destroy.
	 */
	public int mHandle = 0;
	IMobUser mUser = null;
	MobClientSink.IMobViewSink mSink = null;

	/**
	 * user must be non-null because its handle is read here; a user that was already destroyed
	 * hands over 0.
	 */
	public IMobView(IMobUser user, MobClientSink.IMobViewSink sink) {
		mUser = user;
		mSink = sink;
		mHandle = nativeCreateView(mUser.mHandle);
	}	
	
	@Override
	protected void finalize(){
		destroy();
	}
	
	/**
	 * Zeroing the handle keeps a later destroy or finalize from releasing it a second time.
	 */
	public void destroy() {
		if(0 != mHandle) {
			nativeDestroyView(mHandle);
			mHandle = 0;
		}
	}
	
	public void SetSink(MobClientSink.IMobViewSink sink) {
		mSink = sink;
	}	

	public int ViewCamera(int dwDeviceID, int nViewType) {
		return nativeViewCamera(mHandle, dwDeviceID, nViewType);
	}	
	
	/**
	 * Both the array and dwLen are passed unchanged to native code.
	 */
	public int SendAudioData(byte[] pData, int dwLen) {
		return nativeSendAudioData(mHandle, pData, dwLen);
	}
	
	@Override
	public int OnConnectInfo(IMobView view, InfoDeviceConnect devCon,
			InfoDeviceConnect relayCon) {
		
		return mSink == null ? -1 : mSink.OnConnectInfo(view, devCon, relayCon);
	}

	@Override
	public int OnConnect(IMobView view, int nType,
			InfoDevConnectSucc tDevConSuccInfo) {
		
		return mSink == null ? -1 : mSink.OnConnect(view, nType, tDevConSuccInfo);
	}

	@Override
	public int OnAuthenticate(IMobView view, int nType) {
		
		return mSink == null ? -1 : mSink.OnAuthenticate(view, nType);
	}
	
	@Override	
	public int OnVideoData(IMobView view,  InfoMediaData MediaData) {
		
		return mSink == null ? -1 : mSink.OnVideoData(view, MediaData);
	}

	@Override
	public int OnAudioData(IMobView view,  InfoMediaData MediaData) {
		
		return mSink == null ? -1 : mSink.OnAudioData(view, MediaData);
	}

	@Override
	public int OnPlaybackFinished(IMobView view) {
		
		return mSink == null ? -1 : mSink.OnPlaybackFinished(view);
	}

	@Override
	public int OnViewError(IMobView view, int nErrNo) {

		return mSink == null ? -1 : mSink.OnViewError(view, nErrNo);
	}
	
	@Override
	public int OnTrafficStatistics(IMobView view, float upload, float download) {
		
		return mSink == null ? -1 : mSink.OnTrafficStatistics(view, upload, download);
	}
	
	@Override
	public int OnPlayError(IMobView view, int nReason, String username) {
		
		return mSink == null ? -1 : mSink.OnPlayError(view, nReason, username);
	}

	private native int nativeCreateView(int lUserHandle);
	private native int nativeDestroyView(int lHandle);
	private native int nativeViewCamera(int lHandle, int dwDeviceID, int nViewType);
	private native int nativeSendAudioData(int lHandle, byte[] pData, int dwLen);

}
