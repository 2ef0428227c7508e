// Stand-in for libMobClientSDK's media view (the native methods of IMobView), as a Robolectric shadow.
// ViewCamera connects to a camera of the world; after IMobSetup.RealtimePlay the camera streams H.264
// frames of a generated picture (JCodec) and GSM frames of a generated tone (Tritonus), or the
// recording being played back (tunnel cmd 3 or the IMobSetup playback controls). Every callback is
// made on the stand-in's native thread (Platform.post).
package mobclientsdk;

import com.melsatra.MobileClientLib.IMobView;
import com.melsatra.MobileClientLib.InfoDevConnectSucc;
import com.melsatra.MobileClientLib.InfoDeviceConnect;
import com.melsatra.MobileClientLib.InfoMediaData;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.tritonus.lowlevel.gsm.Encoder;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(IMobView.class)
public class ShadowIMobView {

	/** OnViewError codes: the view's user is not logged in or may not see the camera; no such camera. */
	static final int ERR_NOT_ALLOWED = 1;
	static final int ERR_NO_DEVICE = 2;
	/** OnPlayError reason for a camera that is (or goes) offline; the app ends the call on it. */
	static final int PLAY_ERR_OFFLINE = 2;

	static final int CHANNEL_AUDIO = 1;
	static final int CHANNEL_VIDEO = 2;
	static final int CHANNEL_TALK = 4;

	private static final int VIDEO_MS = 100;
	private static final int AUDIO_MS = 20;
	private static final int TRAFFIC_MS = 1000;
	/** Callbacks of one view waiting on the native thread; beyond this, frames are dropped. */
	private static final int MAX_PENDING = 25;

	private static final Map<Integer, ShadowIMobView> views = new ConcurrentHashMap<Integer, ShadowIMobView>();
	private static final AtomicInteger handles = new AtomicInteger(0x30000);

	@RealObject
	private IMobView realView;

	private int handle;
	private int userHandle;
	/** The application of the test that made the view; a stream outliving its test stops. */
	private Object app;
	/** The camera once ViewCamera has connected and authenticated, else null. */
	private volatile Camera camera;
	/** RealtimePlay channels (1 audio, 2 video, 4 talk) still on. */
	private volatile int channels;
	private volatile boolean destroyed;
	private Thread stream;
	private final AtomicInteger pending = new AtomicInteger();
	/** Bytes sent to the phone and received from it since the last traffic report. */
	private final AtomicInteger down = new AtomicInteger();
	private final AtomicInteger up = new AtomicInteger();

	/** The view of a handle, or null. */
	static ShadowIMobView get(int handle) {
		return views.get(handle);
	}

	@Implementation
	protected int nativeCreateView(int lUserHandle) {
		userHandle = lUserHandle;
		app = RuntimeEnvironment.application;
		handle = handles.incrementAndGet();
		views.put(handle, this);
		return handle;
	}

	@Implementation
	protected int nativeDestroyView(int lHandle) {
		if (views.remove(lHandle) != this) {
			return -1;
		}
		close();
		return 0;
	}

	@Implementation
	protected int nativeViewCamera(int lHandle, final int dwDeviceID, int nViewType) {
		if (lHandle != handle || destroyed) {
			return -1;
		}
		Platform.post(new Runnable() {
			@Override
			public void run() {
				connect(dwDeviceID);
			}
		});
		return 0;
	}

	@Implementation
	protected int nativeSendAudioData(int lHandle, byte[] pData, int dwLen) {
		Camera c = camera;
		if (lHandle != handle || c == null || (channels & CHANNEL_TALK) == 0 || pData == null) {
			return -1;
		}
		int len = Math.max(0, Math.min(dwLen, pData.length));
		byte[] frame = new byte[len];
		System.arraycopy(pData, 0, frame, 0, len);
		c.receiveTalk(frame);
		up.addAndGet(len);
		return 0;
	}

	/** On the native thread: connects to the camera, or reports why it can't. */
	private void connect(int deviceId) {
		if (destroyed) {
			return;
		}
		Camera c = Platform.camera(deviceId);
		if (c == null) {
			realView.OnViewError(realView, ERR_NO_DEVICE);
			return;
		}
		if (!Platform.mayView(userHandle, c)) {
			realView.OnViewError(realView, ERR_NOT_ALLOWED);
			return;
		}
		if (!c.online) {
			realView.OnPlayError(realView, PLAY_ERR_OFFLINE, c.name);
			return;
		}
		// The camera sits on the loopback; on the LAN it is reached directly, otherwise through the relay.
		int loopback = 0x7F000001;
		ArrayList<Integer> lanIps = new ArrayList<Integer>();
		lanIps.add(loopback);
		byte[] pwd = c.password.getBytes(StandardCharsets.UTF_8);
		InfoDeviceConnect dev = new InfoDeviceConnect(deviceId, loopback, 0, 0, 0, lanIps,
				InfoDeviceConnect.NetworkType_Both, c.serial, pwd);
		InfoDeviceConnect relay = new InfoDeviceConnect(deviceId, loopback, 0, 0, 0, new ArrayList<Integer>(),
				InfoDeviceConnect.NetworkType_HasPublicIp, c.serial, pwd);
		realView.OnConnectInfo(realView, dev, relay);
		int type = c.onLan ? InfoDevConnectSucc.ConnectType_Direct_Initiatively : InfoDevConnectSucc.ConnectType_Relay;
		realView.OnConnect(realView, type, new InfoDevConnectSucc(deviceId, loopback, 0,
				InfoDevConnectSucc.ProtocolType_UDP, type));
		// Two authentications, as the library gives them: the command channel, then the media channel.
		realView.OnAuthenticate(realView, 0);
		realView.OnAuthenticate(realView, 1);
		synchronized (this) {
			camera = c;
			startStream();
		}
	}

	/** The camera this view is connected to, or null. */
	Camera camera() {
		return camera;
	}

	/** Turns channels on (IMobSetup.RealtimePlay); the stream starts once the view is connected. */
	synchronized int play(int bits) {
		if (destroyed) {
			return -1;
		}
		channels |= bits;
		startStream();
		return 0;
	}

	/** Turns channels off (IMobSetup.Stop). */
	synchronized int stop(int bits) {
		if (destroyed) {
			return -1;
		}
		channels &= ~bits;
		return 0;
	}

	private synchronized void close() {
		destroyed = true;
		channels = 0;
		camera = null;
		if (stream != null) {
			stream.interrupt();
			stream = null;
		}
	}

	private void startStream() {
		if (camera == null || (channels & (CHANNEL_AUDIO | CHANNEL_VIDEO)) == 0
				|| (stream != null && stream.isAlive())) {
			return;
		}
		stream = new Thread(new Runnable() {
			@Override
			public void run() {
				streamLoop();
			}
		}, "camera-stream-" + handle);
		stream.setDaemon(true);
		stream.start();
	}

	/** Sends frames at their pace until the channels are stopped, the view is closed or the camera goes away. */
	private void streamLoop() {
		Clip clip = null;
		int index = 0;
		int gop = 0;
		long start = System.currentTimeMillis();
		long nextVideo = start;
		long nextAudio = start;
		long nextTraffic = start + TRAFFIC_MS;
		while (!destroyed && !Thread.currentThread().isInterrupted()) {
			final Camera c = camera;
			int on = channels;
			if (c == null || (on & (CHANNEL_AUDIO | CHANNEL_VIDEO)) == 0) {
				break;
			}
			if (!c.online) {
				camera = null;
				post(new Runnable() {
					@Override
					public void run() {
						realView.OnPlayError(realView, PLAY_ERR_OFFLINE, c.name);
					}
				}, true);
				break;
			}
			if (c.takePlaybackFinished()) {
				post(new Runnable() {
					@Override
					public void run() {
						realView.OnPlaybackFinished(realView);
					}
				}, true);
			}
			int position = c.playPosition();
			boolean paused = c.isPlaybackPaused();
			Clip want = position >= 0 ? Clip.playback() : Clip.live();
			if (want != clip) {
				clip = want;
				index = 0;
			}
			long now = System.currentTimeMillis();
			int mediaTime = position >= 0 ? position : (int) (now - start);
			int deviceTime = (int) (now / 1000);
			if (now >= nextVideo) {
				nextVideo += VIDEO_MS;
				if ((on & CHANNEL_VIDEO) != 0 && !paused) {
					int sub = index % Clip.GOP;
					byte[] frame = clip.video[index];
					InfoMediaData data = new InfoMediaData(c.id, deviceTime, mediaTime, gop, sub,
							InfoMediaData.FlipType_None, InfoMediaData.MediaFmt_VideoH264, frame.length, frame);
					if (sendMedia(data, true)) {
						index = (index + 1) % clip.video.length;
						if (index % Clip.GOP == 0) {
							gop++;
						}
					} else {
						// A dropped frame breaks the references: go on from the next key frame.
						index = (index / Clip.GOP + 1) * Clip.GOP % clip.video.length;
						gop++;
					}
				}
			}
			if (now >= nextAudio) {
				nextAudio += AUDIO_MS;
				if ((on & CHANNEL_AUDIO) != 0 && !paused) {
					byte[] frame = clip.audio[(int) (mediaTime / AUDIO_MS % clip.audio.length)];
					sendMedia(new InfoMediaData(c.id, deviceTime, mediaTime, 0, 0, InfoMediaData.FlipType_None,
							InfoMediaData.MediaFmt_AudioGSM, frame.length, frame), false);
				}
			}
			if (now >= nextTraffic) {
				nextTraffic += TRAFFIC_MS;
				// Read the field: getApplication() would make the next test's application from this thread.
				if (RuntimeEnvironment.application != app) {
					// The test that made this view is over.
					views.remove(handle);
					close();
					break;
				}
				if (Platform.camera(c.id) != c) {
					// The world was loaded afresh: this camera is gone.
					camera = null;
					break;
				}
				final float upload = up.getAndSet(0) / 1024f;
				final float download = down.getAndSet(0) / 1024f;
				post(new Runnable() {
					@Override
					public void run() {
						realView.OnTrafficStatistics(realView, upload, download);
					}
				}, false);
			}
			long wait = Math.min(nextVideo, Math.min(nextAudio, nextTraffic)) - System.currentTimeMillis();
			if (wait > 0) {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
					break;
				}
			} else if (wait < -1000) {
				// Far behind (a stalled machine): skip ahead rather than burst.
				nextVideo = nextAudio = System.currentTimeMillis();
			}
		}
	}

	private boolean sendMedia(final InfoMediaData data, final boolean video) {
		boolean sent = post(new Runnable() {
			@Override
			public void run() {
				if (video) {
					realView.OnVideoData(realView, data);
				} else {
					realView.OnAudioData(realView, data);
				}
			}
		}, false);
		if (sent) {
			down.addAndGet(data.nRawLen);
		}
		return sent;
	}

	/** Hands a callback to the native thread; media is dropped while too much is waiting. */
	private boolean post(final Runnable callback, boolean always) {
		if (!always && pending.get() >= MAX_PENDING) {
			return false;
		}
		pending.incrementAndGet();
		Platform.post(new Runnable() {
			@Override
			public void run() {
				pending.decrementAndGet();
				if (!destroyed) {
					callback.run();
				}
			}
		});
		return true;
	}

	/**
	 * Two seconds of media, encoded once and looped: 320x240 H.264 at 10 fps (a key frame every
	 * GOP frames, so the loop starts on one) and GSM 06.10 frames of 20 ms.
	 */
	static final class Clip {
		static final int GOP = 10;
		private static final int WIDTH = 320;
		private static final int HEIGHT = 240;
		private static final int FRAMES = 20;
		private static Clip live;
		private static Clip playback;

		final byte[][] video;
		final byte[][] audio;

		/** Colour bars with a white square moving across, and a 440 Hz tone. */
		static synchronized Clip live() {
			if (live == null) {
				live = new Clip(false, 440);
			}
			return live;
		}

		/** A grey ramp with a yellow square moving across, and a 660 Hz tone. */
		static synchronized Clip playback() {
			if (playback == null) {
				playback = new Clip(true, 660);
			}
			return playback;
		}

		private Clip(boolean recorded, int toneHz) {
			H264Encoder encoder = H264Encoder.createH264Encoder();
			encoder.setKeyInterval(GOP);
			Picture pic = Picture.create(WIDTH, HEIGHT, ColorSpace.YUV420J);
			video = new byte[FRAMES][];
			for (int i = 0; i < FRAMES; i++) {
				draw(pic, recorded, i);
				ByteBuffer out = ByteBuffer.allocate(encoder.estimateBufferSize(pic));
				VideoEncoder.EncodedFrame f = encoder.encodeFrame(pic, out);
				ByteBuffer data = f.getData();
				video[i] = new byte[data.remaining()];
				data.get(video[i]);
			}
			// Two seconds of tone: a whole number of periods, so it loops without a click.
			Encoder gsm = new Encoder();
			audio = new byte[FRAMES * VIDEO_MS / AUDIO_MS][];
			short[] samples = new short[160];
			for (int i = 0; i < audio.length; i++) {
				for (int s = 0; s < samples.length; s++) {
					double t = (i * samples.length + s) / 8000.0;
					samples[s] = (short) (6000 * Math.sin(2 * Math.PI * toneHz * t));
				}
				audio[i] = new byte[33];
				gsm.encode(samples, audio[i]);
			}
		}

		private static void draw(Picture pic, boolean recorded, int frame) {
			byte[] py = pic.getPlaneData(0);
			byte[] pu = pic.getPlaneData(1);
			byte[] pv = pic.getPlaneData(2);
			int[] bars = { 0xFFFFFF, 0xFFFF00, 0x00FFFF, 0x00FF00, 0xFF00FF, 0xFF0000, 0x0000FF, 0x000000 };
			int left = frame * (WIDTH - 64) / (FRAMES - 1);
			for (int y = 0; y < HEIGHT; y++) {
				for (int x = 0; x < WIDTH; x++) {
					int rgb;
					if (x >= left && x < left + 64 && y >= 88 && y < 152) {
						rgb = recorded ? 0xFFFF00 : 0xFFFFFF;
					} else if (recorded) {
						int g = x * 200 / WIDTH + 30;
						rgb = g << 16 | g << 8 | g;
					} else {
						rgb = bars[x * bars.length / WIDTH];
					}
					int r = rgb >> 16 & 0xFF;
					int g = rgb >> 8 & 0xFF;
					int b = rgb & 0xFF;
					// JCodec keeps 8-bit samples minus 128.
					py[y * WIDTH + x] = (byte) ((((66 * r + 129 * g + 25 * b + 128) >> 8) + 16) - 128);
					if ((x & 1) == 0 && (y & 1) == 0) {
						int c = (y / 2) * (WIDTH / 2) + x / 2;
						pu[c] = (byte) ((((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128) - 128);
						pv[c] = (byte) ((((112 * r - 94 * g - 18 * b + 128) >> 8) + 128) - 128);
					}
				}
			}
		}
	}
}
