// Stand-in for a camera behind libMobClientSDK: its state, and the replies it gives to tunnel requests.
package mobclientsdk;

import com.smarthome.ipcsheep.control.YunCtrlDataConst;
import com.smarthome.ipcsheep.control.YunCtrlDataHead;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Camera {

	/** Recording names are "rec:" or "warn:" (motion alarm) followed by the start time in this form. */
	static final String RECORDING_TIME = "yyyy-MM-dd-HH-mm-ss";
	/** Snapshot times, as the album groups them (PhotoFragment parses "yyyy-MM-dd HH:mm"). */
	static final String SNAPSHOT_TIME = "yyyy-MM-dd HH:mm:ss";
	/** Upgrade states reported by cmd 9. */
	static final int UPGRADE_DONE = 0;
	static final int UPGRADE_FAILED = -1;
	/** SD space a recording takes, in KB per second of video. */
	private static final int KB_PER_SECOND = 64;
	/** Received talkback frames kept; older ones are dropped, the count goes on. */
	private static final int TALK_FRAMES_KEPT = 500;

	public int id;
	public String serial;
	public String name;
	/** The account the camera is bound to; "" when none. */
	public String owner;
	public boolean online;
	/** Sits on the phone's LAN, so a LAN scan finds it. */
	public boolean onLan;
	/** Has joined a Wi-Fi network. */
	public boolean configured;
	public String version;
	public String hwver;
	/** The device password (IMobSetup.SetPassword). */
	public String password;
	/** The platform address the camera registers with (IMobSetup.Get/SetRegisterInfo). */
	public String server;
	/** SD card size and free space in KB; a total of 0 means no card. */
	public int sdTotal;
	public int sdFree;
	public final List<Recording> recordings = new ArrayList<Recording>();
	/** Snapshot times in SNAPSHOT_TIME form; SnapshotServer serves one JPEG for each. */
	public final List<String> snapshots = new ArrayList<String>();

	// Motion detection (cmd 50 / 53): mode 0 off, 1 always, 2 within tstart..tend (seconds of the day).
	public int motionMode;
	public int motionSensitivity = 50;
	public int motionStart;
	public int motionEnd;
	public int motionRepeat;
	// Night vision (cmd 54 / 55): mode 0 by light level (sensitivity), 1 by time.
	public int switchMode;
	public int switchStart;
	public int switchEnd;
	public int switchSensitivity = 850;
	// Video attributes (cmd 48 / 52): channel, mode and ten attributes; attr 10 is the quality 1-3.
	public int videoChannel;
	public int videoMode = 512;
	public final int[] videoAttr = { 50, 50, 50, 40, 0, 0, 0, 12, 384, 3 };
	/** Alarm push window (cmd 51), seconds of the day. */
	public int alarmStart;
	public int alarmEnd;

	// IMobSetup settings.
	public final Map<Integer, Integer> quality = new HashMap<Integer, Integer>();
	public final int[] bchs = { 50, 50, 50, 50 };
	public short micVolume = 100;
	public short spkVolume = 80;
	public String apName;
	public String apPassword;
	/** The Wi-Fi network the camera uses (set by IPCConfigWifiSet on the LAN or IMobSetup.SetPlatformWifi). */
	public String wifiSsid;
	public String wifiPassword;
	public int doPulses;
	public int unlocks;
	public int restarts;
	public int resets;
	/** System commands received (IMobSetup.SystemCommand), as {cmd, param}. */
	public final List<int[]> systemCommands = new ArrayList<int[]>();
	/** Home-automation packets received through the tunnel (Ehome / Gateway system types). */
	public final List<byte[]> homeCommands = new ArrayList<byte[]>();
	/** Talkback GSM frames received (IMobView.SendAudioData): the last ones, and the count. */
	public final List<byte[]> talkFrames = new ArrayList<byte[]>();
	public int talkFrameCount;

	// SD recording in progress (cmd 1 / 2): start time, or 0.
	private long recordingSince;
	// Playback (cmd 3 / 4 / 5 and the IMobSetup playback controls).
	private Recording playing;
	private int playBase;
	private long playSince;
	private boolean playPaused;
	private int playSpeed = 1;
	/** Only alarm ("warn:") recordings are chosen by IMobSetup.PlaybackPlay while set. */
	public boolean motionOnly;
	// Remote upgrade (cmd 8 / 9).
	private int upgradeState = UPGRADE_FAILED;

	/** One recording on the SD card. */
	public static class Recording {
		public String file;
		/** Length in ms. */
		public int length;

		public Recording(String file, int length) {
			this.file = file;
			this.length = length;
		}

		boolean isAlarm() {
			return file.startsWith("warn:");
		}

		/** Start time read from the name, or null when it does not follow RECORDING_TIME. */
		Date start() {
			try {
				return new SimpleDateFormat(RECORDING_TIME).parse(file.substring(file.indexOf(':') + 1));
			} catch (ParseException e) {
				return null;
			}
		}
	}

	static Camera fromJson(JsonNode n) {
		Camera c = new Camera();
		c.id = n.path("id").getIntValue();
		c.serial = n.path("serial").getTextValue();
		c.name = n.path("name").getTextValue();
		c.owner = n.path("owner").getTextValue();
		c.online = n.path("online").getBooleanValue();
		c.onLan = n.path("onLan").getBooleanValue();
		c.configured = n.path("configured").getBooleanValue();
		c.version = n.path("version").getTextValue();
		c.hwver = n.path("hwver").getTextValue();
		c.password = n.path("password").getTextValue();
		c.server = n.path("server").getTextValue();
		if (c.password == null) {
			c.password = "123456";
		}
		if (c.server == null) {
			c.server = "";
		}
		c.sdTotal = n.path("sdTotal").getIntValue();
		c.sdFree = n.path("sdFree").getIntValue();
		for (JsonNode r : n.path("recordings")) {
			c.recordings.add(new Recording(r.path("file").getTextValue(), r.path("length").getIntValue()));
		}
		for (JsonNode s : n.path("snapshots")) {
			c.snapshots.add(s.getTextValue());
		}
		return c;
	}

	/** The reply to a tunnel request in YunCtrlDataControl's format, or null when none is due. */
	public synchronized byte[] tunnel(byte[] request) {
		// An offline camera gets nothing, so it answers nothing.
		if (request == null || !online) {
			return null;
		}
		if (request.length < YunCtrlDataHead.LENGTH) {
			// Packet.packetUnlock: 01 01, random, 8 zero bytes, byte-sum; the door opens, nothing is sent back.
			if (request.length == 13 && request[0] == 1 && request[1] == 1 && checksumOk(request)) {
				unlocks++;
			}
			return null;
		}
		ByteBuffer in = ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN);
		int system = in.getInt(0);
		int cmd = in.getInt(4);
		int direct = in.getInt(8);
		int seq = in.getInt(12);
		int size = in.getInt(16);
		if (direct != YunCtrlDataConst.Df_Send || size < 0 || size > request.length - YunCtrlDataHead.LENGTH) {
			return null;
		}
		in.position(YunCtrlDataHead.LENGTH);
		in.limit(YunCtrlDataHead.LENGTH + size);
		if (system == YunCtrlDataConst.Ssc_Ehome || system == YunCtrlDataConst.Ssc_Gateway) {
			homeCommands.add(Arrays.copyOf(request, YunCtrlDataHead.LENGTH + size));
			return reply(system, cmd, seq, ints(0));
		}
		if (system != YunCtrlDataConst.Ssc_IPC) {
			return null;
		}
		return reply(system, cmd, seq, ipc(cmd, in));
	}

	/** Carries out one IPC command and returns its reply payload. */
	private byte[] ipc(int cmd, ByteBuffer p) {
		switch (cmd) {
			case YunCtrlDataConst.Cmd_IPC_StartRecord:
				return ints(startRecording());
			case YunCtrlDataConst.Cmd_IPC_StopRecord:
				return ints(stopRecording() ? 0 : 1);
			case YunCtrlDataConst.Cmd_IPC_StartPlay: {
				if (p.remaining() < 5) {
					return ints(0, 0);
				}
				int offset = p.getInt();
				byte[] rest = new byte[p.remaining()];
				p.get(rest);
				int end = 0;
				while (end < rest.length && rest[end] != 0) {
					end++;
				}
				String file = new String(rest, 0, end, StandardCharsets.UTF_8);
				Recording r = startPlayback(file, offset);
				return r == null ? ints(0, 0) : ints(r.length, playBase);
			}
			case YunCtrlDataConst.Cmd_IPC_StopPlay:
				return ints(stopPlayback() ? 0 : 1);
			case YunCtrlDataConst.Cmd_IPC_RecordSeek:
				if (p.remaining() < 4 || !seek(p.getInt())) {
					return ints(-1, 0);
				}
				return ints(0, playBase);
			case YunCtrlDataConst.Cmd_IPC_RecordList:
				return json(recordList());
			case YunCtrlDataConst.Cmd_IPC_IPCVersion:
				return json(versionInfo());
			case YunCtrlDataConst.Cmd_IPC_RemoteUpgrade:
				return ints(upgrade(p));
			case YunCtrlDataConst.Cmd_IPC_UpgradeStatus:
				return ints(upgradeState);
			case YunCtrlDataConst.Cmd_IPC_Reset:
				factoryReset();
				return ints(0);
			case YunCtrlDataConst.Cmd_IPC_SDSize:
				return ints(sdFree, sdTotal);
			case YunCtrlDataConst.Cmd_IPC_Restart:
				restarts++;
				stopRecording();
				stopPlayback();
				return ints(0);
			case YunCtrlDataConst.Cmd_IPC_SetVideo:
				if (p.remaining() < 48) {
					return ints(-1);
				}
				videoChannel = p.getInt();
				videoMode = p.getInt();
				for (int i = 0; i < videoAttr.length; i++) {
					videoAttr[i] = p.getInt();
				}
				return ints(0);
			case YunCtrlDataConst.Cmd_IPC_SetAudio:
				return ints(0);
			case YunCtrlDataConst.Cmd_IPC_SetMotion:
				if (p.remaining() < 20) {
					return ints(-1);
				}
				motionMode = p.getInt();
				motionSensitivity = p.getInt();
				motionStart = p.getInt();
				motionEnd = p.getInt();
				motionRepeat = p.getInt();
				return ints(0);
			case YunCtrlDataConst.Cmd_IPC_Alarm:
				if (p.remaining() < 8) {
					return ints(-1);
				}
				alarmStart = p.getInt();
				alarmEnd = p.getInt();
				return ints(0);
			case YunCtrlDataConst.Cmd_IPC_GetVideoAttr: {
				int[] all = new int[2 + videoAttr.length];
				all[0] = videoChannel;
				all[1] = videoMode;
				System.arraycopy(videoAttr, 0, all, 2, videoAttr.length);
				return ints(all);
			}
			case YunCtrlDataConst.Cmd_IPC_GetDetectionConfig:
				return ints(motionMode, motionSensitivity, motionStart, motionEnd, motionRepeat);
			case YunCtrlDataConst.Cmd_IPC_SwitchConfig:
				if (p.remaining() < 16) {
					return ints(-1);
				}
				switchMode = p.getInt();
				switchStart = p.getInt();
				switchEnd = p.getInt();
				switchSensitivity = p.getInt();
				return ints(0);
			case YunCtrlDataConst.Cmd_IPC_GetSwitchConfig:
				return ints(switchMode, switchStart, switchEnd, switchSensitivity);
			default:
				return ints(-1);
		}
	}

	/** 0 started, 1 already recording, 2 no SD card or card full. */
	private int startRecording() {
		if (recordingSince != 0) {
			return 1;
		}
		if (sdTotal == 0 || sdFree < KB_PER_SECOND) {
			return 2;
		}
		recordingSince = System.currentTimeMillis();
		return 0;
	}

	/** Ends the recording in progress and files it; false when none was running. */
	private boolean stopRecording() {
		if (recordingSince == 0) {
			return false;
		}
		long since = recordingSince;
		recordingSince = 0;
		int length = (int) Math.max(1000, System.currentTimeMillis() - since);
		String file = "rec:" + new SimpleDateFormat(RECORDING_TIME).format(new Date(since));
		recordings.add(new Recording(file, length));
		sdFree = Math.max(0, sdFree - length / 1000 * KB_PER_SECOND);
		return true;
	}

	public synchronized boolean isRecording() {
		return recordingSince != 0;
	}

	/** Starts playing the named recording from offset ms; null when there is no such file. */
	synchronized Recording startPlayback(String file, int offset) {
		Recording r = find(file);
		if (r == null || sdTotal == 0) {
			return null;
		}
		playing = r;
		playBase = Math.max(0, Math.min(offset, r.length));
		playSince = System.currentTimeMillis();
		playPaused = false;
		return r;
	}

	synchronized boolean stopPlayback() {
		boolean was = playing != null;
		playing = null;
		return was;
	}

	/** Moves the playback to ms; false when nothing is playing. */
	synchronized boolean seek(int ms) {
		if (playing == null) {
			return false;
		}
		playBase = Math.max(0, Math.min(ms, playing.length));
		playSince = System.currentTimeMillis();
		return true;
	}

	synchronized boolean pause(boolean paused) {
		if (playing == null) {
			return false;
		}
		playBase = playPosition();
		playSince = System.currentTimeMillis();
		playPaused = paused;
		return true;
	}

	/** Playback speed factor; values below 1 play at normal speed. */
	synchronized boolean setSpeed(int speed) {
		if (playing == null) {
			return false;
		}
		playBase = playPosition();
		playSince = System.currentTimeMillis();
		playSpeed = Math.max(1, speed);
		return true;
	}

	/** Position of the playback in ms, or -1 when none is running. */
	synchronized int playPosition() {
		if (playing == null) {
			return -1;
		}
		if (playPaused) {
			return playBase;
		}
		long pos = playBase + (System.currentTimeMillis() - playSince) * playSpeed;
		return (int) Math.min(pos, playing.length);
	}

	synchronized boolean isPlaybackPaused() {
		return playing != null && playPaused;
	}

	/** True once when the playback has reached the end of its recording; the playback then ends. */
	synchronized boolean takePlaybackFinished() {
		if (playing == null || playPosition() < playing.length) {
			return false;
		}
		playing = null;
		return true;
	}

	/**
	 * Starts the recording that covers the time sec (seconds since 1970), or the first one after it;
	 * only alarm recordings while motionOnly is set. False when there is none.
	 */
	synchronized boolean playAt(long sec) {
		Recording next = null;
		long nextStart = Long.MAX_VALUE;
		for (Recording r : recordings) {
			Date start = r.start();
			if (start == null || (motionOnly && !r.isAlarm())) {
				continue;
			}
			long s = start.getTime();
			if (sec * 1000 >= s && sec * 1000 < s + r.length) {
				return startPlayback(r.file, (int) (sec * 1000 - s)) != null;
			}
			if (s > sec * 1000 && s < nextStart) {
				next = r;
				nextStart = s;
			}
		}
		return next != null && startPlayback(next.file, 0) != null;
	}

	private Recording find(String file) {
		for (Recording r : recordings) {
			if (r.file.equals(file)) {
				return r;
			}
		}
		return null;
	}

	/** Days with recordings as yyyyMMdd, in order. */
	synchronized ArrayList<Integer> recordingDays() {
		ArrayList<Integer> days = new ArrayList<Integer>();
		for (Recording r : recordings) {
			Date start = r.start();
			if (start != null) {
				Integer day = Integer.valueOf(new SimpleDateFormat("yyyyMMdd").format(start));
				if (!days.contains(day)) {
					days.add(day);
				}
			}
		}
		java.util.Collections.sort(days);
		return days;
	}

	/**
	 * One flag per hour of day (yyyyMMdd), or per minute of that hour when hour >= 0:
	 * 0 nothing recorded, 1 recording, 2 alarm recording.
	 */
	synchronized ArrayList<Byte> recordingMap(int day, int hour) {
		int slots = hour < 0 ? 24 : 60;
		long slotMs = hour < 0 ? 3600000L : 60000L;
		byte[] flags = new byte[slots];
		try {
			String from = hour < 0 ? String.valueOf(day) : day + String.format("%02d", hour);
			long begin = new SimpleDateFormat(hour < 0 ? "yyyyMMdd" : "yyyyMMddHH").parse(from).getTime();
			for (Recording r : recordings) {
				Date start = r.start();
				if (start == null) {
					continue;
				}
				for (long t = start.getTime(); t < start.getTime() + r.length; t += 1000) {
					long slot = (t - begin) / slotMs;
					if (t >= begin && slot < slots) {
						flags[(int) slot] = (byte) Math.max(flags[(int) slot], r.isAlarm() ? 2 : 1);
					}
				}
			}
		} catch (ParseException e) {
			// A day that is no date has no recordings.
		}
		ArrayList<Byte> list = new ArrayList<Byte>();
		for (byte b : flags) {
			list.add(b);
		}
		return list;
	}

	private Map<String, Object> recordList() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		if (sdTotal != 0) {
			for (Recording r : recordings) {
				Map<String, String> item = new LinkedHashMap<String, String>();
				item.put("filename", r.file);
				item.put("filelength", String.valueOf(r.length));
				list.add(item);
			}
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("count", list.size());
		m.put("list", list);
		return m;
	}

	private Map<String, Object> versionInfo() {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("guard", "1.0");
		m.put("dd_ipc", version);
		m.put("dd_sdk", "1.6");
		m.put("hwver", hwver == null ? "IPC-V1" : hwver);
		m.put("ver", version);
		return m;
	}

	/**
	 * cmd 8: JSON {ver, url, force}. -2 when the camera already runs that version (or a newer one),
	 * 0 when the update script was fetched (the version then rises), -1 when it could not be.
	 */
	private int upgrade(ByteBuffer p) {
		String offered;
		String url;
		try {
			byte[] json = new byte[p.remaining()];
			p.get(json);
			JsonNode n = new ObjectMapper().readTree(json);
			offered = n.path("ver").getTextValue();
			url = n.path("url").getTextValue();
		} catch (IOException e) {
			return -1;
		}
		if (offered == null || url == null) {
			return -1;
		}
		if (!newer(offered, version)) {
			return -2;
		}
		if (!fetchScript(url)) {
			upgradeState = UPGRADE_FAILED;
			return -1;
		}
		version = offered;
		upgradeState = UPGRADE_DONE;
		return 0;
	}

	private static boolean newer(String offered, String current) {
		try {
			return Double.parseDouble(offered) > Double.parseDouble(current);
		} catch (NumberFormatException | NullPointerException e) {
			return !offered.equals(current);
		}
	}

	/** Fetches the update script; only a shell script ("#!") answered with 200 counts. */
	private static boolean fetchScript(String url) {
		try {
			URL u = new URL(url);
			if (!"http".equals(u.getProtocol()) || !onThisMachine(u.getHost())) {
				return false;
			}
			HttpURLConnection c = (HttpURLConnection) u.openConnection();
			c.setInstanceFollowRedirects(false);
			c.setConnectTimeout(3000);
			c.setReadTimeout(5000);
			try {
				if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return false;
				}
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				InputStream in = c.getInputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0 && body.size() < 1 << 20) {
					body.write(buf, 0, n);
				}
				in.close();
				return new String(body.toByteArray(), StandardCharsets.UTF_8).startsWith("#!");
			} finally {
				c.disconnect();
			}
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * True for "localhost" and for address literals of this machine: loopback, the wildcard (which
	 * connects locally) or an address of one of its interfaces. Other names are refused unresolved.
	 */
	static boolean onThisMachine(String host) {
		if (host == null || host.isEmpty()) {
			return false;
		}
		if (host.equalsIgnoreCase("localhost")) {
			return true;
		}
		if (host.startsWith("[") && host.endsWith("]")) {
			host = host.substring(1, host.length() - 1);
		}
		if (!host.matches("[0-9.]+") && !host.contains(":")) {
			return false;
		}
		try {
			InetAddress a = InetAddress.getByName(host);
			return a.isLoopbackAddress() || a.isAnyLocalAddress() || NetworkInterface.getByInetAddress(a) != null;
		} catch (IOException e) {
			return false;
		}
	}

	/** cmd 11: the settings go back to their factory values; recordings stay on the card. */
	private void factoryReset() {
		resets++;
		stopRecording();
		stopPlayback();
		motionMode = 0;
		motionSensitivity = 50;
		motionStart = 0;
		motionEnd = 0;
		motionRepeat = 0;
		switchMode = 0;
		switchStart = 0;
		switchEnd = 0;
		switchSensitivity = 850;
		videoChannel = 0;
		videoMode = 512;
		int[] attr = { 50, 50, 50, 40, 0, 0, 0, 12, 384, 3 };
		System.arraycopy(attr, 0, videoAttr, 0, attr.length);
		alarmStart = 0;
		alarmEnd = 0;
		quality.clear();
		Arrays.fill(bchs, 50);
		micVolume = 100;
		spkVolume = 80;
		password = "123456";
	}

	/** Adds a snapshot taken now (e.g. on an alarm) and returns its time. */
	public synchronized String takeSnapshot() {
		String time = new SimpleDateFormat(SNAPSHOT_TIME).format(new Date());
		if (!snapshots.contains(time)) {
			snapshots.add(time);
		}
		return time;
	}

	/** Keeps a talkback frame sent by the phone. */
	synchronized void receiveTalk(byte[] frame) {
		talkFrameCount++;
		talkFrames.add(frame);
		if (talkFrames.size() > TALK_FRAMES_KEPT) {
			talkFrames.remove(0);
		}
	}

	private static boolean checksumOk(byte[] p) {
		byte sum = 0;
		for (int i = 0; i < p.length - 1; i++) {
			sum += p[i];
		}
		return sum == p[p.length - 1];
	}

	private static byte[] ints(int... values) {
		ByteBuffer b = ByteBuffer.allocate(values.length * 4).order(ByteOrder.LITTLE_ENDIAN);
		for (int v : values) {
			b.putInt(v);
		}
		return b.array();
	}

	private static byte[] json(Object value) {
		try {
			return new ObjectMapper().writeValueAsBytes(value);
		} catch (IOException e) {
			return new byte[0];
		}
	}

	/** Header (echo direction, same system, command and sequence) followed by the payload. */
	private static byte[] reply(int system, int cmd, int seq, byte[] payload) {
		ByteBuffer b = ByteBuffer.allocate(YunCtrlDataHead.LENGTH + payload.length).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(system).putInt(cmd).putInt(YunCtrlDataConst.Df_Echo).putInt(seq).putInt(payload.length);
		b.put(payload);
		return b.array();
	}
}
