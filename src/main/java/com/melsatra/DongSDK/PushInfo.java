package com.melsatra.DongSDK;

import com.melsatra.MobileClientLib.InfoPush;

/**
 * Builds the push registration sent with a login: no user id, the OS code the Getui receiver also
 * uses, and the client id as token.
 */
public class PushInfo {

	/** OS code of an Android client registered through Getui (as GetuiPushReceiver). */
	private static final int OS_ANDROID_GETUI = 4;

	InfoPush mInfoPush;

	/**
	 * @param type language type (InfoPush.LanguageType_*)
	 * @param cid  push client id
	 */
	public PushInfo(int type, String cid) {
		mInfoPush = new InfoPush(0, OS_ANDROID_GETUI, type, cid);
	}
}
