// Stand-in for the vendor's AVI muxer (com.gViewerX.util.AVIContainer): writes raw H.264 access
// units into an AVI 1.0 file (one video stream, '00dc' chunks, idx1 index) and patches the sizes
// and frame counts when the file is closed.
package com.gViewerX.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class AVIContainer {
	private static final int AVIF_HASINDEX = 0x10;
	private static final int AVIIF_KEYFRAME = 0x10;
	/** RIFF sizes are 32-bit; frames that would pass this are dropped. */
	private static final long MAX_FILE_SIZE = 0x7F000000L;

	// Offsets of the fields patched on close, as laid out by writeHeader.
	private static final int RIFF_SIZE = 4;
	private static final int AVIH_MAX_BYTES_PER_SEC = 36;
	private static final int AVIH_TOTAL_FRAMES = 48;
	private static final int AVIH_BUFFER_SIZE = 60;
	private static final int STRH_LENGTH = 140;
	private static final int STRH_BUFFER_SIZE = 144;
	private static final int MOVI_SIZE = 216;
	private static final int MOVI_START = 220;
	private static final int HEADER_SIZE = 224;

	private RandomAccessFile file = null;
	private ByteArrayOutputStream index = null;
	private int fps;
	private int frames;
	private int maxFrameSize;
	/** Bytes after the 'movi' fourcc. */
	private long moviSize;
	/** Nothing is written before the first key frame, which decoders need to start. */
	private boolean started;

	/** Returns 0 when the file is open for writing, -1 otherwise. */
	public synchronized int openAVI(String path, int width, int height, int fps) {
		closeAVI();
		if (path == null || width <= 0 || height <= 0)
			return -1;
		this.fps = Math.max(fps, 1);
		frames = 0;
		maxFrameSize = 0;
		moviSize = 4;
		started = false;
		index = new ByteArrayOutputStream();
		try {
			file = new RandomAccessFile(path, "rw");
			file.setLength(0);
			file.write(header(width, height));
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			release();
			return -1;
		}
	}

	public synchronized void writeFrame(byte[] data, int len, boolean keyFrame) {
		if (file == null || data == null || len <= 0 || len > data.length)
			return;
		started |= keyFrame;
		long offset = MOVI_START + moviSize;
		// File end if this chunk and its index entry were added: chunk, idx1 header, index.
		long end = offset + 8 + len + 1 + 8 + index.size() + 16;
		if (!started || end > MAX_FILE_SIZE)
			return;
		try {
			byte[] chunk = new byte[8];
			putFourCC(chunk, 0, "00dc");
			putInt(chunk, 4, len);
			file.seek(offset);
			file.write(chunk);
			file.write(data, 0, len);
			if ((len & 1) != 0)
				file.write(0);
		} catch (IOException e) {
			e.printStackTrace();
			// Drop the partial chunk; the frames before it stay valid.
			try {
				file.setLength(offset);
			} catch (IOException ignored) {
			}
			return;
		}
		byte[] entry = new byte[16];
		putFourCC(entry, 0, "00dc");
		putInt(entry, 4, keyFrame ? AVIIF_KEYFRAME : 0);
		putInt(entry, 8, (int) moviSize);
		putInt(entry, 12, len);
		index.write(entry, 0, entry.length);
		moviSize += 8 + len + (len & 1);
		frames++;
		maxFrameSize = Math.max(maxFrameSize, len);
	}

	/** Writes the index and the final sizes; does nothing when no file is open. */
	public synchronized void closeAVI() {
		if (file == null)
			return;
		try {
			byte[] idx = index.toByteArray();
			byte[] head = new byte[8];
			putFourCC(head, 0, "idx1");
			putInt(head, 4, idx.length);
			file.seek(MOVI_START + moviSize);
			file.write(head);
			file.write(idx);
			file.setLength(file.getFilePointer());

			long bytesPerSec = frames == 0 ? 0 : moviSize * fps / frames;
			patch(RIFF_SIZE, (int) (file.length() - 8));
			patch(AVIH_MAX_BYTES_PER_SEC, (int) bytesPerSec);
			patch(AVIH_TOTAL_FRAMES, frames);
			patch(AVIH_BUFFER_SIZE, maxFrameSize);
			patch(STRH_LENGTH, frames);
			patch(STRH_BUFFER_SIZE, maxFrameSize);
			patch(MOVI_SIZE, (int) moviSize);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			release();
		}
	}

	private void release() {
		try {
			if (file != null)
				file.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		file = null;
		index = null;
	}

	private void patch(int offset, int value) throws IOException {
		byte[] b = new byte[4];
		putInt(b, 0, value);
		file.seek(offset);
		file.write(b);
	}

	/** RIFF 'AVI ' with hdrl (avih, strl with strh and strf) and the opening of the movi list. */
	private byte[] header(int width, int height) {
		byte[] h = new byte[HEADER_SIZE];
		putFourCC(h, 0, "RIFF");
		putFourCC(h, 8, "AVI ");
		putFourCC(h, 12, "LIST");
		putInt(h, 16, 192);
		putFourCC(h, 20, "hdrl");

		putFourCC(h, 24, "avih");
		putInt(h, 28, 56);
		putInt(h, 32, 1000000 / fps);        // dwMicroSecPerFrame
		putInt(h, 44, AVIF_HASINDEX);        // dwFlags
		putInt(h, 56, 1);                    // dwStreams
		putInt(h, 64, width);
		putInt(h, 68, height);

		putFourCC(h, 88, "LIST");
		putInt(h, 92, 116);
		putFourCC(h, 96, "strl");
		putFourCC(h, 100, "strh");
		putInt(h, 104, 56);
		putFourCC(h, 108, "vids");
		putFourCC(h, 112, "H264");
		putInt(h, 128, 1);                   // dwScale
		putInt(h, 132, fps);                 // dwRate
		putInt(h, 148, -1);                  // dwQuality
		putShort(h, 160, width);             // rcFrame right
		putShort(h, 162, height);            // rcFrame bottom

		putFourCC(h, 164, "strf");
		putInt(h, 168, 40);
		putInt(h, 172, 40);                  // BITMAPINFOHEADER biSize
		putInt(h, 176, width);
		putInt(h, 180, height);
		putShort(h, 184, 1);                 // biPlanes
		putShort(h, 186, 24);                // biBitCount
		putFourCC(h, 188, "H264");           // biCompression
		putInt(h, 192, width * height * 3);  // biSizeImage

		putFourCC(h, 212, "LIST");
		putFourCC(h, 220, "movi");
		return h;
	}

	private static void putFourCC(byte[] b, int off, String fourCC) {
		for (int i = 0; i < 4; i++)
			b[off + i] = (byte) fourCC.charAt(i);
	}

	private static void putInt(byte[] b, int off, int v) {
		putShort(b, off, v);
		putShort(b, off + 2, v >>> 16);
	}

	private static void putShort(byte[] b, int off, int v) {
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >>> 8);
	}
}
