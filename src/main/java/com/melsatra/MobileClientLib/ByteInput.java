package com.melsatra.MobileClientLib;

import java.util.Arrays;

/**
 * Writes packet fields into a growing buffer in network byte order (big-endian).
 */
public class ByteInput {

	private byte[] buf = new byte[32];
	private int offset = 0;

	public ByteInput() {
	}

	/** Starts writing again from the beginning. */
	public void initOffset() {
		offset = 0;
	}

	public void putByte(byte b) {
		ensure(1);
		buf[offset++] = b;
	}

	public void putNetShort(short s) {
		ensure(2);
		buf[offset++] = (byte) (s >> 8);
		buf[offset++] = (byte) s;
	}

	/** Writes the low 4 bytes of value. */
	public void putNetInt(long value) {
		ensure(4);
		buf[offset++] = (byte) (value >> 24);
		buf[offset++] = (byte) (value >> 16);
		buf[offset++] = (byte) (value >> 8);
		buf[offset++] = (byte) value;
	}

	/** A copy of the bytes written so far. */
	public byte[] getCopyBytes() {
		return Arrays.copyOf(buf, offset);
	}

	private void ensure(int n) {
		if (offset + n > buf.length) {
			buf = Arrays.copyOf(buf, Math.max(buf.length * 2, offset + n));
		}
	}
}
