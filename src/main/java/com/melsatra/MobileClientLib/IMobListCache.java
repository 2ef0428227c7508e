package com.melsatra.MobileClientLib;

import java.util.ArrayList;

/**
 * A view of the native device-list cache of one user. IMobUser keeps a single instance and
 * points it at the handle the library returns each time the cache is fetched.
 */
public class IMobListCache {

	int mHandle = 0;

	public IMobListCache() {
	}

	public void SetHandle(int handle) {
		mHandle = handle;
	}

	/**
	 * (0, 0, false) asks for every device in the cache. Never returns null: when the library
	 * gives nothing, the result is an empty list.
	 */
	public ArrayList<InfoDevice> GetDeviceList(int nParam1, int nParam2, boolean bParam3) {
		ArrayList<InfoDevice> list = nativeGetDeviceList(mHandle, nParam1, nParam2, bParam3);
		return list == null ? new ArrayList<InfoDevice>() : list;
	}

	private native ArrayList<InfoDevice> nativeGetDeviceList(int lCacheHandle, int nParam1, int nParam2, boolean bParam3);
}
