// Stand-in for libMobClientSDK's user client (the native methods of IMobUser), as a Robolectric
// shadow: each handle is a session with the Platform; every answer comes as the IMobUser's On*
// callback on the library's thread, after the call that asked has returned. While the phone has no
// network a request reaches nothing: it returns -1 and no answer comes.
package mobclientsdk;

import com.melsatra.MobileClientLib.IMobUser;
import com.melsatra.MobileClientLib.InfoDevice;
import com.melsatra.MobileClientLib.InfoDownloadUrl;
import com.melsatra.MobileClientLib.InfoUser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Most calls look up the session by handle and return -1 when it is missing, when the network is
 * down or, for account operations, when nobody is logged in. They change the shared Platform state
 * under the Platform.class lock, then post the matching callback. Login and the LAN explore calls
 * do their lookups inside the posted task instead. The lanListed flag decides what list() builds
 * for the list cache: login, and GetList on a logged-in session, clear it so the cache shows the
 * account's cloud list; LanExploreStart sets it once its scan finds a camera.
 */
@Implements(IMobUser.class)
public class ShadowIMobUser {

	/** AddDevice / AddDeviceUser / DelDevice / SetDeviceName results. */
	static final int OK = 0;
	static final int NO_SUCH = 1;
	static final int NOT_ALLOWED = 2;
	static final int BOUND_ELSEWHERE = 3;

	@RealObject
	private IMobUser realUser;

	@Implementation
	protected int nativeCreateUser() {
		return Platform.newSession(realUser).handle;
	}

	@Implementation
	protected int nativeDestroyUser(int lHandle) {
		Platform.endSession(lHandle);
		return 0;
	}

	@Implementation
	protected int nativeLogin(int lUserHandle, String strServerIP, int nServerPort, String strUser, String strPwd,
			int nIsPhoneOrTablet, int pself, int OS, int Language, String Token) {
		Platform.Session s = Platform.session(lUserHandle);
		if (s == null || !Platform.networkUp()) {
			return -1;
		}
		Platform.post(() -> {
			IMobUser u = s.user;
			u.OnConnect(u);
			Platform.Account a = Platform.account(strUser);
			if (a == null) {
				u.OnUserError(u, Platform.ERR_NO_USER);
				return;
			}
			if (!a.password.equals(strPwd)) {
				u.OnUserError(u, Platform.ERR_WRONG_PASSWORD);
				return;
			}
			ArrayList<Platform.Session> earlier;
			synchronized (Platform.class) {
				earlier = Platform.sessionsOf(a, s);
				s.account = a;
				s.lanListed = false;
				if (Token != null && !Token.isEmpty()) {
					a.pushTokens.add(Token);
				}
			}
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			for (Platform.Session e : earlier) {
				e.user.OnLoginOtherPlace(e.user, nIsPhoneOrTablet, time);
			}
			u.OnAuthenticate(u, new InfoUser(a.id, a.name, strPwd.getBytes(StandardCharsets.UTF_8), url()));
			u.OnNewListInfo(u);
		});
		return 0;
	}

	/** The platform address the account logs into, as the library reports it. */
	private static String url() {
		return ShadowMobClientSDK.domain == null ? "" : ShadowMobClientSDK.domain;
	}

	@Implementation
	protected int nativeSetPushInfo(int lUserHandle, int nType, int pself, int OS, int Language, String Token) {
		Platform.Session s = Platform.session(lUserHandle);
		if (s == null || !Platform.networkUp() || s.account == null) {
			return -1;
		}
		synchronized (Platform.class) {
			if (nType == 0) {
				s.account.pushTokens.remove(Token);
			} else if (nType == 1 || nType == 3) {
				s.account.pushTokens.add(Token);
			}
		}
		Platform.post(() -> s.user.OnSetPushInfo(s.user));
		return 0;
	}

	/** Refreshes the list: the account's, or for a LAN explorer without a login its scan results. */
	@Implementation
	protected int nativeGetList(int lUserHandle) {
		Platform.Session s = Platform.session(lUserHandle);
		if (s == null || !Platform.networkUp() || (s.account == null && s.lanFound == null)) {
			return -1;
		}
		synchronized (Platform.class) {
			if (s.account != null) {
				s.lanListed = false;
			}
		}
		Platform.post(() -> s.user.OnNewListInfo(s.user));
		return 0;
	}

	@Implementation
	protected int nativeGetListCache(int lUserHandle) {
		Platform.Session s = Platform.session(lUserHandle);
		return s == null ? 0 : Platform.cacheHandle(s);
	}

	@Implementation
	protected int nativeGetDeviceUserInfo(int lUserHandle, int dwDeviceID) {
		Platform.Session s = Platform.session(lUserHandle);
		if (s == null || !Platform.networkUp() || s.account == null) {
			return -1;
		}
		ArrayList<InfoUser> list = new ArrayList<InfoUser>();
		synchronized (Platform.class) {
			Camera c = Platform.camera(dwDeviceID);
			if (c != null && Platform.cloudList(s.account).contains(c)) {
				for (String name : Platform.usersOf(c.id)) {
					Platform.Account a = Platform.account(name);
					if (a != null) {
						list.add(new InfoUser(a.id, a.name, new byte[0], ""));
					}
				}
			}
		}
		Platform.post(() -> s.user.OnGetDeviceUserInfo(s.user, list));
		return 0;
	}

	@Implementation
	protected int nativeAddDeviceUser(int lUserHandle, String strUser, int dwDeviceID) {
		Platform.Session s = Platform.session(lUserHandle);
		if (s == null || !Platform.networkUp() || s.account == null) {
			return -1;
		}
		Platform.Account added = Platform.account(strUser);
		int reason = authorise(s, added, dwDeviceID);
		int newUserId = reason == OK ? added.id : 0;
		Platform.post(() -> s.user.OnAddDeviceUser(s.user, reason, newUserId));
		return 0;
	}

	@Implementation
	protected int nativeAddDeviceUser2(int lUserHandle, String strDeviceName, int dwDeviceID, String roomIDList) {
		Platform.Session s = Platform.session(lUserHandle);
		if (s == null || !Platform.networkUp() || s.account == null) {
			return -1;
		}
		int reason = authorise(s, Platform.account(strDeviceName), dwDeviceID);
		Platform.post(() -> s.user.OnAddDeviceUser2(s.user, reason));
		return 0;
	}

	/** The owner logged in on s lets account added use the camera; the camera then shows in added's list. */
	private static int authorise(Platform.Session s, Platform.Account added, int deviceId) {
		synchronized (Platform.class) {
			Camera c = Platform.camera(deviceId);
			if (added == null) {
				return NO_SUCH;
			}
			if (c == null || !s.account.user.equals(c.owner)) {
				return NOT_ALLOWED;
			}
			if (!added.user.equals(c.owner)) {
				Platform.usersOf(c.id).add(added.user);
			}
		}
		Platform.listChanged(s, added);
		return OK;
	}

	@Implementation
	protected int nativeSetDeviceName(int lUserHandle, int dwDeviceID, String strDeviceName) {
		Platform.Session s = Platform.session(lUserHandle);
		if (s == null || !Platform.networkUp() || s.account == null) {
			return -1;
		}
		int reason;
		ArrayList<Platform.Account> seeing = new ArrayList<Platform.Account>();
		synchronized (Platform.class) {
			Camera c = Platform.camera(dwDeviceID);
			if (c == null || !Platform.cloudList(s.account).contains(c)) {
				reason = NO_SUCH;
			} else if (strDeviceName == null || strDeviceName.isEmpty()) {
				reason = NOT_ALLOWED;
			} else {
				c.name = strDeviceName;
				reason = OK;
				seeing.add(Platform.account(c.owner));
				for (String user : Platform.usersOf(c.id)) {
					seeing.add(Platform.account(user));
				}
			}
		}
		Platform.listChanged(s, seeing.toArray(new Platform.Account[0]));
		Platform.post(() -> s.user.OnSetDeviceName(s.user, reason));
		return 0;
	}

	/**
	 * The owner's own id unbinds the camera (its authorised users lose it too); another user's id
	 * revokes that user, by the owner or by the user itself.
	 */
	@Implementation
	protected int nativeDelDevice(int lUserHandle, int dwUserID, int dwDeviceID) {
		Platform.Session s = Platform.session(lUserHandle);
		if (s == null || !Platform.networkUp() || s.account == null) {
			return -1;
		}
		int reason;
		ArrayList<Platform.Account> changed = new ArrayList<Platform.Account>();
		synchronized (Platform.class) {
			Camera c = Platform.camera(dwDeviceID);
			Platform.Account target = Platform.account(dwUserID);
			boolean byOwner = c != null && s.account.user.equals(c.owner);
			if (c == null || target == null) {
				reason = NO_SUCH;
			} else if (target.user.equals(c.owner) && byOwner) {
				changed.add(target);
				for (String user : Platform.usersOf(c.id)) {
					changed.add(Platform.account(user));
				}
				Platform.usersOf(c.id).clear();
				c.owner = "";
				reason = OK;
			} else if (Platform.usersOf(c.id).contains(target.user) && (byOwner || target == s.account)) {
				Platform.usersOf(c.id).remove(target.user);
				changed.add(target);
				reason = OK;
			} else {
				reason = NOT_ALLOWED;
			}
		}
		Platform.listChanged(s, changed.toArray(new Platform.Account[0]));
		Platform.post(() -> s.user.OnDelDevice(s.user, reason));
		return 0;
	}

	/** Binds the camera with this serial to the account: 0 added, 1 unknown serial, 3 bound to another account. */
	@Implementation
	protected int nativeAddDevice(int lUserHandle, String strDeviceName, String strDeviceSerialNO, String strDeviceRoom) {
		Platform.Session s = Platform.session(lUserHandle);
		if (s == null || !Platform.networkUp() || s.account == null) {
			return -1;
		}
		int reason;
		String boundTo;
		synchronized (Platform.class) {
			Camera c = Platform.cameraBySerial(strDeviceSerialNO);
			if (c == null) {
				reason = NO_SUCH;
				boundTo = "";
			} else if (!c.owner.isEmpty() && !c.owner.equals(s.account.user)) {
				reason = BOUND_ELSEWHERE;
				boundTo = c.owner;
			} else {
				c.owner = s.account.user;
				Platform.usersOf(c.id).remove(c.owner);
				if (strDeviceName != null && !strDeviceName.isEmpty()) {
					c.name = strDeviceName;
				}
				reason = OK;
				boundTo = c.owner;
			}
		}
		if (reason == OK) {
			Platform.listChanged(s, s.account);
		}
		Platform.post(() -> s.user.OnAddDevice(s.user, reason, boundTo));
		return 0;
	}

	/** Hands the request to the camera; its reply, if any, comes back as OnSdkTunnel. */
	@Implementation
	protected int nativeSdkTunnel(int lUserHandle, int dwDeviceID, byte[] pBuf) {
		Platform.Session s = Platform.session(lUserHandle);
		Camera c = Platform.camera(dwDeviceID);
		if (s == null || pBuf == null || !Platform.networkUp() || c == null || !c.online
				|| !Platform.reaches(lUserHandle, dwDeviceID)) {
			return -1;
		}
		byte[] data = pBuf.clone();
		Platform.post(() -> {
			byte[] reply = c.tunnel(data);
			if (reply != null) {
				s.user.OnSdkTunnel(s.user, dwDeviceID, reply);
			}
		});
		return 0;
	}

	@Implementation
	protected int nativeGetDownloadUrls(int lUserHandle, int dwDeviceID) {
		Platform.Session s = Platform.session(lUserHandle);
		if (s == null || !Platform.networkUp() || s.account == null) {
			return -1;
		}
		Camera c = Platform.camera(dwDeviceID);
		boolean allowed = c != null && Platform.cloudList(s.account).contains(c);
		Platform.post(() -> {
			ArrayList<InfoDownloadUrl> list = allowed ? SnapshotServer.urls(c) : new ArrayList<InfoDownloadUrl>();
			s.user.OnGetDownloadUrls(s.user, dwDeviceID, list);
		});
		return 0;
	}

	/** Logs into a camera on the LAN with its local user; no platform account is involved. */
	@Implementation
	protected int nativeLanExploreLogin(int lUserHandle, int dwDeviceID, String strUser, String strPwd) {
		Platform.Session s = Platform.session(lUserHandle);
		if (s == null || !Platform.networkUp()) {
			return -1;
		}
		Platform.post(() -> {
			IMobUser u = s.user;
			Camera c = Platform.camera(dwDeviceID);
			boolean found;
			synchronized (Platform.class) {
				found = c != null && c.onLan && c.configured;
				if (found) {
					s.lanLogins.add(dwDeviceID);
				}
			}
			if (!found) {
				u.OnUserError(u, Platform.ERR_NO_USER);
				return;
			}
			u.OnConnect(u);
			byte[] pwd = strPwd == null ? new byte[0] : strPwd.getBytes(StandardCharsets.UTF_8);
			u.OnAuthenticate(u, new InfoUser(0, strUser, pwd, c.server == null ? "" : c.server));
		});
		return 0;
	}

	/** Looks for the cameras on the LAN that have joined the Wi-Fi; when some are found the list cache holds them. */
	@Implementation
	protected int nativeLanExploreStart(int lUserHandle) {
		Platform.Session s = Platform.session(lUserHandle);
		if (s == null || !Platform.networkUp()) {
			return -1;
		}
		Platform.post(() -> {
			boolean found;
			synchronized (Platform.class) {
				ArrayList<Integer> ids = s.lanFound == null ? new ArrayList<Integer>() : s.lanFound;
				for (Camera c : Platform.cameras()) {
					if (c.onLan && c.configured && !ids.contains(c.id)) {
						ids.add(c.id);
					}
				}
				s.lanFound = ids;
				found = !ids.isEmpty();
				if (found) {
					s.lanListed = true;
				}
			}
			if (found) {
				s.user.OnNewListInfo(s.user);
			}
		});
		return 0;
	}

	@Implementation
	protected int nativeLanExploreStop(int lUserHandle) {
		return Platform.session(lUserHandle) == null ? -1 : 0;
	}

	@Implementation
	protected int nativeLanExploreFlush(int lUserHandle) {
		Platform.Session s = Platform.session(lUserHandle);
		if (s == null) {
			return -1;
		}
		synchronized (Platform.class) {
			s.lanFound = null;
		}
		return 0;
	}

	/** What the session's list cache holds: the LAN scan's cameras or the account's. */
	static ArrayList<InfoDevice> list(Platform.Session s) {
		ArrayList<InfoDevice> list = new ArrayList<InfoDevice>();
		synchronized (Platform.class) {
			if (s.lanListed) {
				if (s.lanFound != null) {
					for (int id : s.lanFound) {
						Camera c = Platform.camera(id);
						if (c != null) {
							list.add(Platform.info(c, 0, ""));
						}
					}
				}
			} else {
				for (Camera c : Platform.cloudList(s.account)) {
					list.add(Platform.info(c, 0, ""));
				}
			}
		}
		return list;
	}
}
