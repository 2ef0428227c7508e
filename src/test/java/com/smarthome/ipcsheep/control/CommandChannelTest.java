/*
 * Sends two queries built by YunCtrlDataControl from a logged-in account to camera 2001 and checks
 * that the replies come back decoded. The account callback passes every tunnel reply to
 * YunCtrlDataDistribute, which posts it as a MSG_CMD_ECHO message to the main-looper handler. The
 * handler collects each bundle in echoes, and waitFor idles that looper so the messages are
 * delivered while the test polls.
 */
package com.smarthome.ipcsheep.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melsatra.DongSDK.DeviceInfo;
import com.melsatra.DongSDK.DongCallback;
import com.melsatra.DongSDK.DongdongAccount;
import com.melsatra.MobileClientLib.InfoDownloadUrl;
import com.melsatra.MobileClientLib.InfoUser;
import com.smarthome.ipcsheep.pubs.PublicMSG;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mobclientsdk.Platform;

/** J56: packets built by YunCtrlDataControl go through the account's tunnel to a camera, and its replies come back decoded. */
@RunWith(RobolectricTestRunner.class)
public class CommandChannelTest {

	/**
	 * Reply bundles in arrival order, so index 0 holds the first query's answer.
	 */
	private final List<Bundle> echoes = new ArrayList<>();
	private InfoUser loggedIn;

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == PublicMSG.MSG_CMD_ECHO) {
				echoes.add(msg.getData());
			}
		}
	};

	/**
	 * Only OnAuthenticate and OnSdkTunnel do anything; every other callback answers 0 and is
	 * otherwise ignored.
	 */
	private final DongCallback.DongAccountCallback sink = new DongCallback.DongAccountCallback() {
		public int OnConnect() { return 0; }
		public int OnAuthenticate(InfoUser info) { loggedIn = info; return 0; }
		public int OnNewListInfo() { return 0; }
		public int OnCall(ArrayList<DeviceInfo> list) { return 0; }
		public int OnStopAlarm(ArrayList<DeviceInfo> list) { return 0; }
		public int OnAddDevice(int nReason, String username) { return 0; }
		public int OnDelDevice(int nReason) { return 0; }
		public int OnSetDeviceName(int nReason) { return 0; }
		public int OnGetDeviceUserInfo(ArrayList<InfoUser> list) { return 0; }
		public int OnAddDeviceUser(int nReason, int newUserId) { return 0; }
		public int OnAddDeviceUser2(int nReason) { return 0; }
		public int OnUserError(int nErrNo) { return 0; }
		public int OnGetDownloadUrls(int deviceId, ArrayList<InfoDownloadUrl> list) { return 0; }
		public int OnLoginOtherPlace(String time) { return 0; }

		public int OnSdkTunnel(int deviceId, byte[] data) {
			new YunCtrlDataDistribute(handler).DataDistribute(data);
			return 0;
		}
	};

	@Test
	public void versionAndSdSizeQueriesComeBackDecoded() throws Exception {
		Platform.reset();
		DongdongAccount account = new DongdongAccount(sink);
		// Login answers asynchronously: OnAuthenticate sets loggedIn, which waitFor polls for.
		account.login("13800000001", "123456");
		waitFor(() -> loggedIn != null);

		// One query at a time, as DeviceSetFragment does: the account hands on only the newest reply.
		account.setSdkTunnel(2001, YunCtrlDataControl.getIPCVersionStr());
		// Waiting for the first echo before sending the second keeps the two replies apart, so
		// echoes.get(0) is the version answer and get(1) the SD size answer.
		waitFor(() -> echoes.size() == 1);
		account.setSdkTunnel(2001, YunCtrlDataControl.getIPCSDSizeStr());
		waitFor(() -> echoes.size() == 2);

		assertEquals(YunCtrlDataConst.Cmd_IPC_IPCVersion, echoes.get(0).getInt("EchoCmd"));
		// The version reply carries JSON bytes in EchoRet1, which Jackson maps onto IPCVersion;
		// getver returns the version string from it.
		IPCVersion version = new ObjectMapper().readValue(echoes.get(0).getByteArray("EchoRet1"), IPCVersion.class);
		assertEquals("1.21", version.getver());
		// The SD size reply carries two plain ints, in EchoRet1 and EchoRet2.
		assertEquals(YunCtrlDataConst.Cmd_IPC_SDSize, echoes.get(1).getInt("EchoCmd"));
		assertEquals(9437184, echoes.get(1).getInt("EchoRet1"));
		assertEquals(15523840, echoes.get(1).getInt("EchoRet2"));
	}

	/** Runs the main looper until cond holds; fails after five seconds. */
	private static void waitFor(BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			// Replies reach the handler only as messages on the main looper, so it must be idled
			// each round or cond never changes.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			// The assert fails the test once the deadline passes; the 10 ms sleep gives work on
			// other threads time to answer.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}
}
