// Stand-in for libMobClientSDK's device set-up channel (the native methods of IMobSetup), as a
// Robolectric shadow. A setup works on the camera its view is connected to; each request is carried
// out on the stand-in's native thread (Platform.post) and answered through the IMobSetup callbacks,
// with OnSetupError when it fails.
package mobclientsdk;

import com.melsatra.MobileClientLib.IMobSetup;
import com.melsatra.MobileClientLib.InfoWifi;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(IMobSetup.class)
public class ShadowIMobSetup {

	/** OnSetupError codes. */
	static final int ERR_NOT_CONNECTED = 1;
	static final int ERR_REFUSED = 2;
	static final int ERR_NO_RECORDING = 3;

	private static final Map<Integer, ShadowIMobSetup> setups = new ConcurrentHashMap<Integer, ShadowIMobSetup>();
	private static final AtomicInteger handles = new AtomicInteger(0x40000);

	@RealObject
	private IMobSetup realSetup;

	private int handle;
	private int viewHandle;

	/** Work done on the connected camera; it answers through realSetup. */
	private interface Request {
		void run(Camera c);
	}

	@Implementation
	protected int nativeCreateSetup(int Handle) {
		viewHandle = Handle;
		handle = handles.incrementAndGet();
		setups.put(handle, this);
		return handle;
	}

	@Implementation
	protected int nativeDestroySetup(int lSetupHandle) {
		return setups.remove(lSetupHandle) == this ? 0 : -1;
	}

	@Implementation
	protected int nativeGetQuality(int h, final int nChannel) {
		return request(h, new Request() {
			public void run(Camera c) {
				Integer q = c.quality.get(nChannel);
				realSetup.OnGetQuality(realSetup, nChannel, q != null ? q : c.videoAttr[9]);
			}
		});
	}

	@Implementation
	protected int nativeSetQuality(int h, final int nChannel, final int nQualityType) {
		return request(h, new Request() {
			public void run(Camera c) {
				if (nQualityType < 0) {
					error(ERR_REFUSED);
				} else {
					c.quality.put(nChannel, nQualityType);
				}
			}
		});
	}

	@Implementation
	protected int nativeGetBCHS(int h) {
		return request(h, new Request() {
			public void run(Camera c) {
				realSetup.OnGetBCHS(realSetup, c.bchs[0], c.bchs[1], c.bchs[2], c.bchs[3]);
			}
		});
	}

	@Implementation
	protected int nativeSetBCHS(int h, final int b, final int ct, final int hue, final int s) {
		return request(h, new Request() {
			public void run(Camera c) {
				int[] v = { b, ct, hue, s };
				for (int x : v) {
					if (x < 0 || x > 100) {
						error(ERR_REFUSED);
						return;
					}
				}
				System.arraycopy(v, 0, c.bchs, 0, 4);
			}
		});
	}

	@Implementation
	protected int nativeGetAudioQuality(int h) {
		return request(h, new Request() {
			public void run(Camera c) {
				realSetup.OnGetAudioQuality(realSetup, c.micVolume, c.spkVolume);
			}
		});
	}

	@Implementation
	protected int nativeSetAudioQuality(int h, final short mic, final short spk) {
		return request(h, new Request() {
			public void run(Camera c) {
				if (mic < 0 || spk < 0) {
					error(ERR_REFUSED);
				} else {
					c.micVolume = mic;
					c.spkVolume = spk;
				}
			}
		});
	}

	@Implementation
	protected int nativeSystemCommand(int h, final short nCmd, final int dwParam) {
		return request(h, new Request() {
			public void run(Camera c) {
				c.systemCommands.add(new int[] { nCmd, dwParam });
			}
		});
	}

	@Implementation
	protected int nativeSetPassword(int h, final String oldPwd, final String newPwd) {
		return request(h, new Request() {
			public void run(Camera c) {
				if (oldPwd == null || !oldPwd.equals(c.password) || newPwd == null || newPwd.isEmpty()) {
					error(ERR_REFUSED);
				} else {
					c.password = newPwd;
				}
			}
		});
	}

	@Implementation
	protected int nativeSetDeviceName(int h, final String name) {
		return request(h, new Request() {
			public void run(Camera c) {
				if (name == null || name.trim().isEmpty()) {
					error(ERR_REFUSED);
				} else {
					c.name = name;
				}
			}
		});
	}

	@Implementation
	protected int nativeDOControl(int h) {
		return request(h, new Request() {
			public void run(Camera c) {
				c.doPulses++;
			}
		});
	}

	@Implementation
	protected int nativeGetDayInfo(int h) {
		return request(h, new Request() {
			public void run(Camera c) {
				realSetup.OnGetDayInfo(realSetup, c.recordingDays());
			}
		});
	}

	@Implementation
	protected int nativeGetHourInfo(int h, final int dwDay) {
		return request(h, new Request() {
			public void run(Camera c) {
				realSetup.OnGetHourInfo(realSetup, dwDay, c.recordingMap(dwDay, -1));
			}
		});
	}

	@Implementation
	protected int nativeGetMinuteInfo(int h, final int dwDay, final int nHour) {
		return request(h, new Request() {
			public void run(Camera c) {
				if (nHour < 0 || nHour > 23) {
					error(ERR_REFUSED);
				} else {
					realSetup.OnGetMinuteInfo(realSetup, dwDay, nHour, c.recordingMap(dwDay, nHour));
				}
			}
		});
	}

	/** Plays the recording at dwPlaySec (seconds since 1970) through this setup's view. */
	@Implementation
	protected int nativePlaybackPlay(int h, final int dwPlaySec) {
		return request(h, new Request() {
			public void run(Camera c) {
				ShadowIMobView view = ShadowIMobView.get(viewHandle);
				if (view == null || !c.playAt(dwPlaySec & 0xFFFFFFFFL)) {
					error(ERR_NO_RECORDING);
				} else {
					view.play(ShadowIMobView.CHANNEL_AUDIO | ShadowIMobView.CHANNEL_VIDEO);
				}
			}
		});
	}

	@Implementation
	protected int nativeSeek(int h, final int dwPlaySec) {
		return request(h, new Request() {
			public void run(Camera c) {
				if (c.playPosition() < 0 || !c.playAt(dwPlaySec & 0xFFFFFFFFL)) {
					error(ERR_NO_RECORDING);
				}
			}
		});
	}

	@Implementation
	protected int nativeResume(int h) {
		return request(h, new Request() {
			public void run(Camera c) {
				if (!c.pause(false)) {
					error(ERR_NO_RECORDING);
				}
			}
		});
	}

	@Implementation
	protected int nativePause(int h) {
		return request(h, new Request() {
			public void run(Camera c) {
				if (!c.pause(true)) {
					error(ERR_NO_RECORDING);
				}
			}
		});
	}

	@Implementation
	protected int nativePlayMotion(int h, final int nOn) {
		return request(h, new Request() {
			public void run(Camera c) {
				c.motionOnly = nOn != 0;
			}
		});
	}

	@Implementation
	protected int nativePlaySpeed(int h, final byte cPlaySpeed) {
		return request(h, new Request() {
			public void run(Camera c) {
				if (!c.setSpeed(cPlaySpeed)) {
					error(ERR_NO_RECORDING);
				}
			}
		});
	}

	/** Turns channels on; they may be asked for before the view has connected. */
	@Implementation
	protected int nativeRealtimePlay(int h, int nPlayOn) {
		ShadowIMobView view = ShadowIMobView.get(viewHandle);
		if (h != handle || view == null) {
			failLater();
			return -1;
		}
		return view.play(nPlayOn);
	}

	@Implementation
	protected int nativeStop(int h, int nStop) {
		ShadowIMobView view = ShadowIMobView.get(viewHandle);
		if (h != handle || view == null) {
			failLater();
			return -1;
		}
		return view.stop(nStop);
	}

	@Implementation
	protected int nativeGetWifiList(int h) {
		return request(h, new Request() {
			public void run(Camera c) {
				ArrayList<InfoWifi> list = new ArrayList<InfoWifi>();
				String current = c.wifiSsid == null ? "" : c.wifiSsid;
				if (!current.isEmpty()) {
					list.add(new InfoWifi(true, true, current, "02:00:00:00:01:01", "[WPA2-PSK-CCMP][ESS]", -45, 2437));
				}
				String[] others = { "Office-2.4G", "Guest", "Neighbour" };
				for (int i = 0; i < others.length; i++) {
					if (!others[i].equals(current)) {
						list.add(new InfoWifi(false, false, others[i], "02:00:00:00:01:0" + (i + 2),
								i == 1 ? "[ESS]" : "[WPA2-PSK-CCMP][ESS]", -60 - 8 * i, 2412 + 25 * i));
					}
				}
				realSetup.OnWifiList(realSetup, list);
			}
		});
	}

	@Implementation
	protected int nativeSetPlatformWifi(int h, String flags, final String ssid, String mac, final String pwd) {
		return request(h, new Request() {
			public void run(Camera c) {
				if (ssid == null || ssid.isEmpty()) {
					error(ERR_REFUSED);
					return;
				}
				c.wifiSsid = ssid;
				c.wifiPassword = pwd;
				c.configured = true;
				realSetup.OnSetPlatformWifi(realSetup, 0);
			}
		});
	}

	@Implementation
	protected int nativeForgetPlatformWifi(int h, String flags, final String ssid, String mac) {
		return request(h, new Request() {
			public void run(Camera c) {
				if (ssid != null && ssid.equals(c.wifiSsid)) {
					c.wifiSsid = null;
					c.wifiPassword = null;
				}
				realSetup.OnForgetPlatformWifi(realSetup, 0);
			}
		});
	}

	@Implementation
	protected int nativeSetDeviceAP(int h, final String name, final String pwd) {
		return request(h, new Request() {
			public void run(Camera c) {
				if (name == null || name.isEmpty() || (pwd != null && !pwd.isEmpty() && pwd.length() < 8)) {
					error(ERR_REFUSED);
					return;
				}
				c.apName = name;
				c.apPassword = pwd;
				realSetup.OnSetAP(realSetup, 0);
			}
		});
	}

	@Implementation
	protected int nativeGetDeviceInfo(int h) {
		return request(h, new Request() {
			public void run(Camera c) {
				realSetup.OnDeviceInfo(realSetup, Platform.info(c, 0, ""));
			}
		});
	}

	@Implementation
	protected int nativeGetRegisterInfo(int h) {
		return request(h, new Request() {
			public void run(Camera c) {
				realSetup.OnGetRegisterInfo(realSetup, c.server);
			}
		});
	}

	@Implementation
	protected int nativeSetRegisterInfo(int h, final String addr) {
		return request(h, new Request() {
			public void run(Camera c) {
				if (addr == null || addr.trim().isEmpty()) {
					realSetup.OnSetRegisterInfo(realSetup, 1);
				} else {
					c.server = addr.trim();
					realSetup.OnSetRegisterInfo(realSetup, 0);
				}
			}
		});
	}

	/** Runs r on the native thread against the camera of this setup's view, or reports the failure. */
	private int request(int h, final Request r) {
		if (h != handle || setups.get(h) != this) {
			failLater();
			return -1;
		}
		Platform.post(new Runnable() {
			@Override
			public void run() {
				ShadowIMobView view = ShadowIMobView.get(viewHandle);
				Camera c = view == null ? null : view.camera();
				if (c == null || !c.online) {
					error(ERR_NOT_CONNECTED);
					return;
				}
				synchronized (c) {
					r.run(c);
				}
			}
		});
		return 0;
	}

	private void failLater() {
		Platform.post(new Runnable() {
			@Override
			public void run() {
				error(ERR_NOT_CONNECTED);
			}
		});
	}

	private void error(int code) {
		realSetup.OnSetupError(realSetup, code);
	}
}
