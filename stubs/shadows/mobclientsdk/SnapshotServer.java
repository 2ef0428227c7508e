// Stand-in for the platform's picture store behind IMobUser.GetDownloadUrls: a small HTTP server on
// 127.0.0.1 (an ephemeral port) that serves one generated JPEG file for each snapshot of a camera.
package mobclientsdk;

import com.melsatra.MobileClientLib.InfoDownloadUrl;

import fi.iki.elonen.NanoHTTPD;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class SnapshotServer extends NanoHTTPD {

	private static final int WIDTH = 320;
	private static final int HEIGHT = 240;

	private static SnapshotServer server;

	/** Where the JPEG files are written, once each. */
	private final File dir;

	private SnapshotServer(File dir) {
		super("127.0.0.1", 0);
		this.dir = dir;
	}

	/** The running server, started on first use. */
	static synchronized SnapshotServer get() throws IOException {
		if (server == null || !server.isAlive()) {
			File dir = Files.createTempDirectory("snapshots").toFile();
			dir.deleteOnExit();
			server = new SnapshotServer(dir);
			server.start();
		}
		return server;
	}

	/** The camera's snapshots as jpg download entries, with the snapshot time as timeStamp. */
	public static ArrayList<InfoDownloadUrl> urls(Camera c) {
		ArrayList<InfoDownloadUrl> list = new ArrayList<InfoDownloadUrl>();
		List<String> times;
		synchronized (c) {
			times = new ArrayList<String>(c.snapshots);
		}
		try {
			SnapshotServer s = get();
			for (String time : times) {
				File f = s.file(c.serial, time);
				String url = "http://127.0.0.1:" + s.getListeningPort() + "/" + f.getName();
				list.add(new InfoDownloadUrl(c.name, "", (int) f.length(), InfoDownloadUrl.RecReason_Unknown,
						InfoDownloadUrl.FileType_jpg, time, url));
			}
		} catch (IOException e) {
			// No server, no pictures: the list stays as far as it got.
		}
		return list;
	}

	@Override
	public Response serve(IHTTPSession session) {
		String name = session.getUri().substring(1);
		File f = new File(dir, name);
		if (!name.matches("[A-Za-z0-9_]+\\.jpg") || !f.isFile()) {
			return new Response(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found: " + session.getUri());
		}
		try {
			Response r = new Response(Response.Status.OK, "image/jpeg", new FileInputStream(f));
			r.addHeader("Content-Length", String.valueOf(f.length()));
			return r;
		} catch (IOException e) {
			return new Response(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
		}
	}

	/** The JPEG of one snapshot, written on first use. */
	private synchronized File file(String serial, String time) throws IOException {
		String stamp = time.replaceAll("[^0-9]", "");
		File f = new File(dir, serial.replaceAll("[^A-Za-z0-9]", "") + "_" + stamp + ".jpg");
		if (!f.isFile()) {
			ImageIO.write(picture(serial, stamp), "jpg", f);
			f.deleteOnExit();
		}
		return f;
	}

	/** A picture told apart by camera (background hue) and time (the bars along the bottom). */
	private static BufferedImage picture(String serial, String stamp) {
		BufferedImage img = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		int hue = serial.hashCode();
		for (int y = 0; y < HEIGHT; y++) {
			for (int x = 0; x < WIDTH; x++) {
				int r = (hue & 0x7F) + x * 96 / WIDTH;
				int g = (hue >> 8 & 0x7F) + y * 96 / HEIGHT;
				int b = (hue >> 16 & 0x7F) + 64;
				img.setRGB(x, y, r << 16 | g << 8 | b);
			}
		}
		// One bar per digit of the time, as tall as the digit.
		int barWidth = WIDTH / Math.max(1, stamp.length());
		for (int i = 0; i < stamp.length(); i++) {
			int top = HEIGHT - 10 - (stamp.charAt(i) - '0') * 8;
			for (int y = top; y < HEIGHT - 8; y++) {
				for (int x = i * barWidth + 2; x < (i + 1) * barWidth - 2; x++) {
					img.setRGB(x, y, 0xFFFFFF);
				}
			}
		}
		return img;
	}
}
