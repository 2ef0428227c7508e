// Stand-in for the cloud platform behind libMobClientSDK: its accounts, the cameras bound to them,
// the sessions the app opens, and the library's own thread that makes every callback into Java.
// The starting world comes from a JSON file: stubs/world.json (relative to the working directory,
// the project root under Maven), or the file named by the system property mobclientsdk.world. It
// holds "accounts" ({id, user, password, name}), "cameras" (read by Camera.fromJson; "owner" is the
// user of the account it is bound to, "" for none) and optionally "deviceUsers" ({device, user}:
// accounts authorised on a camera besides its owner).
package mobclientsdk;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.igexin.sdk.PushManager;
import com.melsatra.MobileClientLib.IMobRegister;
import com.melsatra.MobileClientLib.IMobUser;
import com.melsatra.MobileClientLib.InfoDevice;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class Platform {

	public static final String DEFAULT_WORLD = "stubs/world.json";

	/** Login errors, as LoginActivity maps them. */
	public static final int ERR_NO_USER = 20002;
	public static final int ERR_WRONG_PASSWORD = 40002;

	public static class Account {
		public int id;
		public String user;
		public String password;
		public String name;
		/** Push tokens registered by the account's phones. */
		public final LinkedHashSet<String> pushTokens = new LinkedHashSet<String>();
	}

	/** One IMobUser handle: a cloud login, a LAN explorer, or both. */
	public static class Session {
		public final int handle;
		public final IMobUser user;
		public int cacheHandle;
		/** The account logged in on this handle, or null. */
		public Account account;
		/** Cameras found by the last LAN scan; null when none was made. */
		public ArrayList<Integer> lanFound;
		/** Whether the list cache shows the LAN scan rather than the account's list. */
		public boolean lanListed;
		/** Cameras logged into over the LAN. */
		public final LinkedHashSet<Integer> lanLogins = new LinkedHashSet<Integer>();

		Session(int handle, IMobUser user) {
			this.handle = handle;
			this.user = user;
		}
	}

	private static boolean loaded = false;
	private static String worldPath = null;
	private static final LinkedHashMap<Integer, Account> accounts = new LinkedHashMap<Integer, Account>();
	private static final LinkedHashMap<Integer, Camera> cameras = new LinkedHashMap<Integer, Camera>();
	/** Accounts authorised on a camera besides its owner, by camera id. */
	private static final HashMap<Integer, LinkedHashSet<String>> deviceUsers = new HashMap<Integer, LinkedHashSet<String>>();
	private static final HashMap<Integer, Session> sessions = new HashMap<Integer, Session>();
	private static final HashMap<Integer, Session> caches = new HashMap<Integer, Session>();
	private static final HashMap<Integer, IMobRegister> registers = new HashMap<Integer, IMobRegister>();
	/** The last SMS code sent to each phone. */
	private static final HashMap<String, String> sms = new HashMap<String, String>();
	private static int nextHandle = 1;

	private static final ExecutorService nativeThread = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "MobClientSDK");
		t.setDaemon(true);
		return t;
	});

	/** Runs r on the library's thread: callbacks come from there, never inside the call that asked. */
	public static void post(Runnable r) {
		nativeThread.execute(() -> {
			try {
				r.run();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		});
	}

	/** Waits until what was posted so far has run. */
	public static void drain() {
		CountDownLatch done = new CountDownLatch(1);
		nativeThread.execute(done::countDown);
		try {
			done.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Starts again from the data file (the property mobclientsdk.world or stubs/world.json). */
	public static void reset() {
		load(System.getProperty("mobclientsdk.world", DEFAULT_WORLD));
	}

	/** Starts again from the world in path: sessions end, accounts and cameras are read afresh. */
	public static void load(String path) {
		drain();
		synchronized (Platform.class) {
			worldPath = path;
			loaded = false;
			ensureLoaded();
		}
	}

	private static synchronized void ensureLoaded() {
		if (loaded) {
			return;
		}
		if (worldPath == null) {
			worldPath = System.getProperty("mobclientsdk.world", DEFAULT_WORLD);
		}
		JsonNode root;
		try {
			root = new ObjectMapper().readTree(new File(worldPath));
		} catch (IOException e) {
			throw new IllegalStateException("cannot read the world file " + new File(worldPath).getAbsolutePath(), e);
		}
		accounts.clear();
		cameras.clear();
		deviceUsers.clear();
		sessions.clear();
		caches.clear();
		registers.clear();
		sms.clear();
		for (JsonNode n : root.path("accounts")) {
			Account a = new Account();
			a.id = n.path("id").getIntValue();
			a.user = n.path("user").getTextValue();
			a.password = n.path("password").getTextValue();
			a.name = n.path("name").isMissingNode() ? a.user : n.path("name").getTextValue();
			accounts.put(a.id, a);
		}
		for (JsonNode n : root.path("cameras")) {
			Camera c = Camera.fromJson(n);
			if (c.owner == null) {
				c.owner = "";
			}
			cameras.put(c.id, c);
		}
		for (JsonNode n : root.path("deviceUsers")) {
			usersOf(n.path("device").getIntValue()).add(n.path("user").getTextValue());
		}
		loaded = true;
		WifiSetupReceiver.start();
	}

	/** Whether the phone has a network; without one no request reaches the platform or the LAN. */
	public static boolean networkUp() {
		Application app = RuntimeEnvironment.getApplication();
		if (app == null) {
			return true;
		}
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = cm == null ? null : cm.getActiveNetworkInfo();
		return active != null && active.isConnected();
	}

	// ---- the world, for the shadows ----

	public static synchronized Camera camera(int id) {
		ensureLoaded();
		return cameras.get(id);
	}

	public static synchronized Camera cameraBySerial(String serial) {
		ensureLoaded();
		for (Camera c : cameras.values()) {
			if (c.serial.equals(serial)) {
				return c;
			}
		}
		return null;
	}

	public static synchronized List<Camera> cameras() {
		ensureLoaded();
		return new ArrayList<Camera>(cameras.values());
	}

	public static synchronized Account account(String user) {
		ensureLoaded();
		for (Account a : accounts.values()) {
			if (a.user.equals(user)) {
				return a;
			}
		}
		return null;
	}

	public static synchronized Account account(int id) {
		ensureLoaded();
		return accounts.get(id);
	}

	/** Creates the account user with password, or sets its new password. */
	static synchronized Account setSecret(String user, String password) {
		Account a = account(user);
		if (a == null) {
			a = new Account();
			a.id = 1001;
			for (int id : accounts.keySet()) {
				a.id = Math.max(a.id, id + 1);
			}
			a.user = user;
			a.name = user;
			accounts.put(a.id, a);
		}
		a.password = password;
		return a;
	}

	/** The code of the last SMS the platform sent to phone, or null. */
	public static synchronized String lastSms(String phone) {
		return sms.get(phone);
	}

	static synchronized void sendSms(String phone, String code) {
		sms.put(phone, code);
	}

	static synchronized LinkedHashSet<String> usersOf(int deviceId) {
		LinkedHashSet<String> s = deviceUsers.get(deviceId);
		if (s == null) {
			s = new LinkedHashSet<String>();
			deviceUsers.put(deviceId, s);
		}
		return s;
	}

	/** The owner's and the authorised users' cameras. */
	public static synchronized ArrayList<Camera> cloudList(Account a) {
		ArrayList<Camera> list = new ArrayList<Camera>();
		if (a == null) {
			return list;
		}
		ensureLoaded();
		for (Camera c : cameras.values()) {
			if (a.user.equals(c.owner) || usersOf(c.id).contains(a.user)) {
				list.add(c);
			}
		}
		return list;
	}

	/** Whether the session may talk to the camera: in its account's list, or found or logged into on the LAN. */
	public static synchronized boolean reaches(int userHandle, int deviceId) {
		Session s = session(userHandle);
		Camera c = camera(deviceId);
		if (s == null || c == null) {
			return false;
		}
		return cloudList(s.account).contains(c) || s.lanLogins.contains(deviceId)
				|| (s.lanFound != null && s.lanFound.contains(deviceId));
	}

	/** Whether the session on userHandle may view the camera: the same rule as reaches. */
	public static boolean mayView(int userHandle, Camera c) {
		return c != null && reaches(userHandle, c.id);
	}

	// ---- handles ----

	static synchronized Session newSession(IMobUser user) {
		ensureLoaded();
		Session s = new Session(nextHandle++, user);
		sessions.put(s.handle, s);
		return s;
	}

	public static synchronized Session session(int handle) {
		ensureLoaded();
		return sessions.get(handle);
	}

	static synchronized void endSession(int handle) {
		Session s = sessions.remove(handle);
		if (s != null && s.cacheHandle != 0) {
			caches.remove(s.cacheHandle);
		}
	}

	static synchronized int cacheHandle(Session s) {
		if (s.cacheHandle == 0) {
			s.cacheHandle = nextHandle++;
			caches.put(s.cacheHandle, s);
		}
		return s.cacheHandle;
	}

	static synchronized Session cacheOwner(int cacheHandle) {
		ensureLoaded();
		return caches.get(cacheHandle);
	}

	static synchronized int newRegister(IMobRegister reg) {
		ensureLoaded();
		int h = nextHandle++;
		registers.put(h, reg);
		return h;
	}

	static synchronized IMobRegister register(int handle) {
		ensureLoaded();
		return registers.get(handle);
	}

	static synchronized void endRegister(int handle) {
		registers.remove(handle);
	}

	/** Sessions logged into account a, but not except. */
	static synchronized ArrayList<Session> sessionsOf(Account a, Session except) {
		ArrayList<Session> list = new ArrayList<Session>();
		for (Session s : sessions.values()) {
			if (s != except && a != null && s.account == a) {
				list.add(s);
			}
		}
		return list;
	}

	/** Sessions that see the camera: through their account or their LAN scan. */
	static synchronized ArrayList<Session> sessionsSeeing(Camera c) {
		ArrayList<Session> list = new ArrayList<Session>();
		for (Session s : sessions.values()) {
			if (cloudList(s.account).contains(c) || (s.lanFound != null && s.lanFound.contains(c.id))) {
				list.add(s);
			}
		}
		return list;
	}

	/** Tells the sessions of these accounts, other than except, that their list changed. */
	static void listChanged(Session except, Account... changed) {
		ArrayList<Session> targets = new ArrayList<Session>();
		synchronized (Platform.class) {
			for (Account a : changed) {
				targets.addAll(sessionsOf(a, except));
			}
		}
		for (Session s : targets) {
			post(() -> s.user.OnNewListInfo(s.user));
		}
	}

	/** The camera as the library describes it in lists and alarms. */
	static InfoDevice info(Camera c, int alarmType, String msg) {
		byte[] pwd = c.password == null ? new byte[0] : c.password.getBytes(StandardCharsets.UTF_8);
		return new InfoDevice(c.id, 0, 0, c.online ? 1 : 0, c.online, c.name, c.serial, pwd, "",
				InfoDevice.GroupType_e.GroupType_Normal.ordinal(), alarmType,
				(short) InfoDevice.DeviceTypeMain_e.DeviceTypeMain_GM8126.ordinal(),
				(short) InfoDevice.DeviceTypeSub_e.DeviceTypeSub_IPC.ordinal(), 0, msg);
	}

	// ---- what the platform or a device does by itself ----

	/**
	 * A camera alarm: OnAlarm to the logged-in users of the device, and the platform's push
	 * "<deviceId>|<type>|<text>" through the Getui service.
	 */
	public static void alarm(int deviceId, int type, String text) {
		Camera c = camera(deviceId);
		if (c == null) {
			throw new IllegalArgumentException("no camera " + deviceId);
		}
		ArrayList<Session> targets = new ArrayList<Session>();
		synchronized (Platform.class) {
			for (Session s : sessions.values()) {
				if (cloudList(s.account).contains(c)) {
					targets.add(s);
				}
			}
		}
		for (Session s : targets) {
			post(() -> {
				ArrayList<InfoDevice> list = new ArrayList<InfoDevice>();
				list.add(info(c, type, text));
				s.user.OnAlarm(s.user, list);
			});
		}
		byte[] payload = (deviceId + "|" + type + "|" + text).getBytes(StandardCharsets.UTF_8);
		new Handler(Looper.getMainLooper()).post(
				() -> PushManager.deliverPayload(RuntimeEnvironment.getApplication(), payload));
	}

	/** A camera comes online or goes offline: OnNewListInfo to the users who see it. */
	public static void setOnline(int deviceId, boolean online) {
		Camera c = camera(deviceId);
		if (c == null) {
			throw new IllegalArgumentException("no camera " + deviceId);
		}
		ArrayList<Session> targets;
		synchronized (Platform.class) {
			c.online = online;
			targets = sessionsSeeing(c);
		}
		for (Session s : targets) {
			post(() -> s.user.OnNewListInfo(s.user));
		}
	}

	/** The Wi-Fi set-up reached the cameras: every camera not yet configured joins and is now on the LAN. */
	static synchronized void wifiJoined(String password) {
		ensureLoaded();
		for (Camera c : cameras.values()) {
			if (!c.configured) {
				c.configured = true;
				c.onLan = true;
				c.wifiPassword = password;
			}
		}
	}
}
