// Stand-in for the camera vendor's native GSM 06.10 codec (com.vigocam.lib.AudioCodec), built on
// Tritonus' pure-Java GSM encoder and decoder. PCM is 8 kHz mono 16-bit little-endian, as
// Android's AudioRecord and AudioTrack use it.
package com.vigocam.lib;

import java.util.Arrays;

import org.tritonus.lowlevel.gsm.Encoder;
import org.tritonus.lowlevel.gsm.GSMDecoder;
import org.tritonus.lowlevel.gsm.InvalidGSMFrameException;

public class AudioCodec {
	/** One GSM frame: 160 samples (20 ms) of PCM in, 33 bytes out. */
	private static final int SAMPLES = 160;
	private static final int PCM_FRAME = SAMPLES * 2;
	private static final int GSM_FRAME = 33;

	private Encoder encoder = null;
	private GSMDecoder decoder = null;
	private final short[] samples = new short[SAMPLES];
	private final byte[] frame = new byte[GSM_FRAME];

	public synchronized void open() {
		encoder = new Encoder();
		decoder = new GSMDecoder();
	}

	public synchronized void close() {
		encoder = null;
		decoder = null;
	}

	/** Encodes nFrames blocks of 320 PCM bytes into 33-byte frames; does nothing while closed. */
	public synchronized void gsmEncode(byte[] pcm, byte[] out, int nFrames) {
		if (encoder == null)
			return;
		int n = Math.min(nFrames, Math.min(pcm.length / PCM_FRAME, out.length / GSM_FRAME));
		for (int f = 0; f < n; f++) {
			int p = f * PCM_FRAME;
			for (int i = 0; i < SAMPLES; i++)
				samples[i] = (short) ((pcm[p + 2 * i] & 0xff) | (pcm[p + 2 * i + 1] << 8));
			encoder.encode(samples, frame);
			System.arraycopy(frame, 0, out, f * GSM_FRAME, GSM_FRAME);
		}
	}

	/** Decodes nFrames 33-byte frames into 320 PCM bytes each; closed or bad frames give silence. */
	public synchronized void gsmDecode(byte[] gsm, byte[] pcm, int nFrames) {
		int n = Math.min(nFrames, pcm.length / PCM_FRAME);
		for (int f = 0; f < n; f++) {
			int p = f * PCM_FRAME;
			boolean ok = false;
			if (decoder != null && gsm != null && gsm.length >= (f + 1) * GSM_FRAME) {
				try {
					decoder.decode(gsm, f * GSM_FRAME, pcm, p, false);
					ok = true;
				} catch (InvalidGSMFrameException e) {
					// a damaged frame plays as silence
				}
			}
			if (!ok)
				Arrays.fill(pcm, p, p + PCM_FRAME, (byte) 0);
		}
	}
}
