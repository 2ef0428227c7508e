// Stand-in for the camera vendor's native H.264 decoder (com.vigocam.lib.VideoCodec), built on
// JCodec's pure-Java H264Decoder. Decoded frames go to the callback as packed ARGB_8888 pixels.
package com.vigocam.lib;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.codecs.h264.io.model.NALUnit;
import org.jcodec.codecs.h264.io.model.NALUnitType;
import org.jcodec.codecs.h264.io.model.SeqParameterSet;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

public class VideoCodec {
	private static final int FLIP_HORIZONTAL = 0x01;
	private static final int FLIP_VERTICAL = 0x10;

	public interface VideoCodecCallback {
		void onBmpColors(int[] bmpColors, int bmpWidth, int bmpHeight);
	}

	/** Guards the decoder state; close() waits for a running decode, never for the callback. */
	private final Object lock = new Object();
	private H264Decoder decoder = null;
	private volatile VideoCodecCallback callback = null;
	private SeqParameterSet sps = null;
	private byte[][] yuv = null;
	/** Set after open and after a decode error: packets are skipped until the next IDR picture. */
	private boolean waitKeyFrame = true;

	public void open(VideoCodecCallback cb) {
		synchronized (lock) {
			release();
			decoder = new H264Decoder();
			callback = cb;
			sps = null;
			yuv = null;
			waitKeyFrame = true;
		}
	}

	/** May be called from another thread while decode runs; frames decoded after it are dropped. */
	public void close() {
		synchronized (lock) {
			release();
			callback = null;
		}
	}

	/**
	 * Decodes one Annex B access unit and hands the picture to the callback on this thread.
	 * flipType: 0 none, 0x01 mirror horizontally, 0x10 mirror vertically, 0x11 both.
	 */
	public void decode(byte[] data, int len, int flipType) {
		int[] colors;
		int width;
		int height;
		synchronized (lock) {
			if (decoder == null || callback == null || data == null || len <= 0)
				return;
			try {
				Picture pic = decodePicture(ByteBuffer.wrap(data, 0, Math.min(len, data.length)));
				if (pic == null)
					return;
				width = pic.getCroppedWidth();
				height = pic.getCroppedHeight();
				colors = toArgb(pic, width, height, flipType);
			} catch (RuntimeException e) {
				// Corrupt or unsupported data: resynchronise on the next IDR picture.
				waitKeyFrame = true;
				return;
			}
		}
		// Read again outside the lock: a close() that finished meanwhile drops this frame.
		VideoCodecCallback cb = callback;
		if (cb != null)
			cb.onBmpColors(colors, width, height);
	}

	private Picture decodePicture(ByteBuffer packet) {
		List<ByteBuffer> nals = H264Utils.splitFrame(packet);
		boolean idr = false;
		for (ByteBuffer nal : nals) {
			ByteBuffer payload = nal.duplicate();
			NALUnitType type = NALUnit.read(payload).type;
			if (type == NALUnitType.SPS) {
				ByteBuffer raw = NIOUtils.clone(payload);
				H264Utils.unescapeNAL(raw);
				sps = SeqParameterSet.read(raw);
			} else if (type == NALUnitType.IDR_SLICE) {
				idr = true;
			}
		}
		if (waitKeyFrame) {
			if (!idr || sps == null) {
				// Keep parameter sets that arrive ahead of the key frame.
				decoder.addSps(H264Utils.getRawSPS(packet));
				decoder.addPps(H264Utils.getRawPPS(packet));
				return null;
			}
			waitKeyFrame = false;
		}
		if (sps == null)
			return null;
		int mbWidth = (sps.picWidthInMbsMinus1 + 1) << 4;
		int mbHeight = SeqParameterSet.getPicHeightInMbs(sps) << 4;
		if (yuv == null || yuv[0].length != mbWidth * mbHeight)
			yuv = Picture.create(mbWidth, mbHeight, ColorSpace.YUV420).getData();
		return decoder.decodeFrameFromNals(nals, yuv);
	}

	/** BT.601 limited-range YUV 4:2:0 to ARGB; JCodec stores 8-bit samples minus 128. */
	private static int[] toArgb(Picture pic, int width, int height, int flipType) {
		byte[] py = pic.getPlaneData(0);
		byte[] pu = pic.getPlaneData(1);
		byte[] pv = pic.getPlaneData(2);
		int strideY = pic.getPlaneWidth(0);
		int strideC = pic.getPlaneWidth(1);
		int x0 = pic.getStartX();
		int y0 = pic.getStartY();
		boolean mirrorH = (flipType & FLIP_HORIZONTAL) != 0;
		boolean mirrorV = (flipType & FLIP_VERTICAL) != 0;
		int[] argb = new int[width * height];
		for (int y = 0; y < height; y++) {
			int sy = y + y0;
			int rowY = sy * strideY;
			int rowC = (sy >> 1) * strideC;
			int out = (mirrorV ? height - 1 - y : y) * width;
			for (int x = 0; x < width; x++) {
				int sx = x + x0;
				int c = 298 * (py[rowY + sx] + 128 - 16);
				int d = pu[rowC + (sx >> 1)];
				int e = pv[rowC + (sx >> 1)];
				int r = clamp((c + 409 * e + 128) >> 8);
				int g = clamp((c - 100 * d - 208 * e + 128) >> 8);
				int b = clamp((c + 516 * d + 128) >> 8);
				argb[out + (mirrorH ? width - 1 - x : x)] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
		return argb;
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}

	/** JCodec 0.2.5 gives no way to stop the decoder's worker pool, so it is shut down here. */
	private void release() {
		if (decoder == null)
			return;
		try {
			Field tp = H264Decoder.class.getDeclaredField("tp");
			tp.setAccessible(true);
			ExecutorService pool = (ExecutorService) tp.get(decoder);
			if (pool != null)
				pool.shutdown();
		} catch (Exception e) {
			// Without the pool field the idle daemon threads are simply left behind.
		}
		decoder = null;
	}
}
