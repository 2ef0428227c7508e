// Stand-in for the camera firmware's side of the app's Wi-Fi set-up (control/IPCConfigWifiSet):
// it listens on the loopback interface only for the multicast datagrams that carry the Wi-Fi
// password encoded in their group addresses (port 4321), decodes them, checks their CRC, and lets
// the unconfigured cameras join the network.
//
// The groups: 239.0-2.x.x carry the access point's BSSID, 239.32.L.L the password length,
// 239.(64+i).c[2i+1].c[2i] the password two characters at a time (0 for a missing second
// character), 239.96.b1.b0 and 239.97.b3.b2 the CRC32 of the password bytes. Every datagram's
// payload is the password itself.
//
// A firmware reads the group from the frame's destination address; Java cannot tell which group a
// datagram was sent to, so each group is received on its own channel bound to that group. The
// channels for the length groups are always open; a datagram on one of them proposes a password
// (its payload), and the channels for the groups that password implies are opened for the rounds
// the app keeps sending. When the length, every character pair and both CRC halves have arrived,
// the password is decoded from the group addresses and its CRC32 checked against the CRC groups.
package mobclientsdk;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.StandardProtocolFamily;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.CRC32;

class WifiSetupReceiver implements Runnable {

	static final int PORT = 4321;
	static final int MAX_PASSWORD = 63;

	private static boolean started;

	private final NetworkInterface lo;
	private final Selector selector;
	/** Channels of the groups a proposed password implies, by group. */
	private final ArrayList<DatagramChannel> proposal = new ArrayList<DatagramChannel>();
	/** The groups heard since the last proposal, with their addresses' last two octets. */
	private final HashMap<Integer, int[]> heard = new HashMap<Integer, int[]>();
	/** The proposed password, or null. */
	private String proposed;

	/** Starts listening once per process; later calls do nothing. */
	static synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		try {
			Thread t = new Thread(new WifiSetupReceiver(), "camera-wifi-setup");
			t.setDaemon(true);
			t.start();
		} catch (IOException e) {
			System.err.println("camera Wi-Fi set-up receiver not started: " + e);
		}
	}

	private WifiSetupReceiver() throws IOException {
		lo = NetworkInterface.getByName("lo");
		if (lo == null) {
			throw new IOException("no loopback interface 'lo'");
		}
		selector = Selector.open();
		for (int len = 0; len <= MAX_PASSWORD; len++) {
			open(group(32, len, len));
		}
	}

	private static InetAddress group(int id, int hi, int low) throws IOException {
		return InetAddress.getByAddress(new byte[] { (byte) 239, (byte) id, (byte) hi, (byte) low });
	}

	private DatagramChannel open(InetAddress group) throws IOException {
		DatagramChannel ch = DatagramChannel.open(StandardProtocolFamily.INET);
		ch.setOption(StandardSocketOptions.SO_REUSEADDR, true);
		ch.bind(new InetSocketAddress(group, PORT));
		ch.join(group, lo);
		ch.configureBlocking(false);
		ch.register(selector, SelectionKey.OP_READ, group);
		return ch;
	}

	@Override
	public void run() {
		ByteBuffer buf = ByteBuffer.allocate(2048);
		while (true) {
			try {
				selector.select();
				for (SelectionKey k : selector.selectedKeys()) {
					if (!k.isValid()) {
						continue;
					}
					buf.clear();
					if (((DatagramChannel) k.channel()).receive(buf) == null) {
						continue;
					}
					byte[] payload = new byte[buf.position()];
					buf.flip();
					buf.get(payload);
					received(((InetAddress) k.attachment()).getAddress(), payload);
				}
				selector.selectedKeys().clear();
			} catch (IOException e) {
				System.err.println("camera Wi-Fi set-up receiver: " + e);
			}
		}
	}

	private void received(byte[] addr, byte[] payload) throws IOException {
		int id = addr[1] & 0xFF;
		int hi = addr[2] & 0xFF;
		int low = addr[3] & 0xFF;
		if (id == 32) {
			String pwd = new String(payload);
			if (hi != low || payload.length != hi) {
				return;
			}
			if (!pwd.equals(proposed)) {
				propose(pwd);
			}
		}
		if (proposed == null) {
			return;
		}
		heard.put(id, new int[] { hi, low });
		String password = decode();
		if (password != null) {
			Platform.wifiJoined(password);
		}
	}

	/** Listens for the groups the password pwd is sent to, dropping an earlier proposal. */
	private void propose(String pwd) throws IOException {
		for (DatagramChannel ch : proposal) {
			ch.close();
		}
		proposal.clear();
		heard.clear();
		proposed = null;
		char[] c = pwd.toCharArray();
		for (int i = 0; i < (c.length + 1) / 2; i++) {
			int second = i * 2 + 1 < c.length ? c[i * 2 + 1] : 0;
			if (second > 255 || c[i * 2] > 255) {
				return;
			}
			proposal.add(open(group(64 + i, second, c[i * 2])));
		}
		CRC32 crc = new CRC32();
		crc.update(pwd.getBytes());
		long v = crc.getValue();
		proposal.add(open(group(96, (int) (v >> 8) & 0xFF, (int) v & 0xFF)));
		proposal.add(open(group(97, (int) (v >> 24) & 0xFF, (int) (v >> 16) & 0xFF)));
		proposed = pwd;
	}

	/** The password the heard groups carry once the set is complete and its CRC matches, else null. */
	private String decode() {
		int[] len = heard.get(32);
		int[] crcLow = heard.get(96);
		int[] crcHigh = heard.get(97);
		if (len == null || crcLow == null || crcHigh == null) {
			return null;
		}
		StringBuilder pwd = new StringBuilder();
		for (int i = 0; i < (len[0] + 1) / 2; i++) {
			int[] pair = heard.get(64 + i);
			if (pair == null) {
				return null;
			}
			pwd.append((char) pair[1]);
			if (i * 2 + 1 < len[0]) {
				pwd.append((char) pair[0]);
			}
		}
		CRC32 crc = new CRC32();
		crc.update(pwd.toString().getBytes());
		long v = crc.getValue();
		long sent = ((long) crcHigh[0] << 24) | ((long) crcHigh[1] << 16) | ((long) crcLow[0] << 8) | crcLow[1];
		return v == sent ? pwd.toString() : null;
	}
}
