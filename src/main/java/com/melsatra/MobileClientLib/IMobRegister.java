/*
 * Wraps a native phone-registration session. The three request methods pass mHandle to the
 * library, which reports each result by calling this object's On* methods; those forward them,
 * with this object as reg, to whatever sink is current.
 */
package com.melsatra.MobileClientLib;

/**
 * Owns one native register handle, created in the constructor. Callbacks go to mSink, or return
 * -1 when it is null.
 */
public class IMobRegister implements MobClientSink.IMobRegisterSink {

	int mHandle = 0;
	MobClientSink.IMobRegisterSink mSink = null;

	public IMobRegister(MobClientSink.IMobRegisterSink sink) {
		mSink = sink;
		mHandle = nativeCreateRegister();
	}

	@Override
	protected void finalize(){
		// Frees the handle if destroy was never called; an explicit destroy zeroes mHandle first,
		// so the handle is released only once.
		destroy();
	}

	public void destroy() {
		// A zero handle means none is held, so repeated destroy calls, or a 0 from
		// nativeCreateRegister, free nothing.
		if(0 != mHandle) {
			nativeDestroyRegister(mHandle);
			mHandle = 0;
		}
	}

	/**
	 * The sink can be swapped at any time; setting null makes every callback return -1.
	 */
	public void SetSink(MobClientSink.IMobRegisterSink sink) {
		mSink = sink;
	}

	public int QueryUser(String strPhoneNO) {
		return nativeQueryUser(mHandle, strPhoneNO);
	}

	public int SmsAuth(String strRandNO, String strPhoneNO) {
		return nativeSmsAuth(mHandle, strRandNO, strPhoneNO);
	}

	public int SetSecret(String strUser, String strPwd, String strPhoneNO) {
		return nativeSetSecret(mHandle, strUser, strPwd, strPhoneNO);
	}

	@Override
	public int OnQueryUser(IMobRegister reg, int nReason) {
		return mSink == null ? -1 : mSink.OnQueryUser(reg, nReason);
	}

	@Override
	public int OnSmsAuth(IMobRegister reg, int nReason) {
		return mSink == null ? -1 : mSink.OnSmsAuth(reg, nReason);
	}

	@Override
	public int OnSetSecret(IMobRegister reg, int nReason) {
		return mSink == null ? -1 : mSink.OnSetSecret(reg, nReason);
	}

	@Override
	public int OnRegisterError(IMobRegister reg, int nReason) {
		return mSink == null ? -1 : mSink.OnRegisterError(reg, nReason);
	}

	private native int	nativeCreateRegister();
	private native int	nativeDestroyRegister(int lHandle);
	private native int	nativeQueryUser(int lHandle, String strPhoneNO);
	private native int	nativeSmsAuth(int lHandle, String strRandNO, String strPhoneNO);
	private native int	nativeSetSecret(int lHandle, String strUser, String strPwd, String strPhoneNO);
}
