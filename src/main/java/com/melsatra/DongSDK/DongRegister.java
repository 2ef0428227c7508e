package com.melsatra.DongSDK;

/**
 * Thin wrapper: every call is passed on to the DongRegisterBase built in the constructor.
 * Results arrive through the DongRegisterCallback.
 */
public class DongRegister {

	private DongRegisterBase mRegister = null;

	public DongRegister(DongCallback.DongRegisterCallback sink) {
		mRegister = new DongRegisterBase(sink);
	}

	public void destroy() {
		mRegister.destroy();
	}

	/**
	 * Asks whether the phone number is registered.
	 */
	public int queryUser(String phone) {
		return mRegister.QueryUser(phone);
	}

	/**
	 * Sends the SMS verification code.
	 * @param code the code
	 * @param phone the phone number
	 */
	public int smsAuth(String code, String phone) {
		return mRegister.SmsAuth(code, phone);
	}

	/**
	 * Sets the password; the phone number is also the user name.
	 */
	public int setSecret(String password, String phone) {
		return mRegister.SetSecret(phone, password, phone);
	}
}
