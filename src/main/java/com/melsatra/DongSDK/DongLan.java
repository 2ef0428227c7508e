package com.melsatra.DongSDK;

/**
 * LAN account: scans the local network for devices and logs in to one of them directly. It is a
 * DongdongAccount on its own IMobUser, so playing and setting a found device work as for a cloud
 * account. Scan results arrive as OnNewListInfo(); then getDeviceList() holds them.
 */
public class DongLan extends DongdongAccount {

	public DongLan(DongCallback.DongAccountCallback sink) {
		super(sink);
	}

	/**
	 * Starts the LAN scan.
	 */
	public int LanStartScan() {
		return dongAccount.LanStartScan();
	}

	/**
	 * Stops the LAN scan.
	 */
	public int LanStopScan() {
		return dongAccount.LanStopScan();
	}

	/**
	 * Clears the devices found so far.
	 */
	public int LanFlush() {
		return dongAccount.LanFlush();
	}

	/**
	 * Logs in to a device found on the LAN; the result comes as OnAuthenticate or OnUserError.
	 */
	public int LanExploreLogin(int dwDeviceID, String userName, String password) {
		return dongAccount.LanExploreLogin(dwDeviceID, userName, password);
	}

	/**
	 * The account on the same user handle, for playing and setting a device found on the LAN.
	 */
	public DongdongAccount getDongdongAccount() {
		return this;
	}
}
