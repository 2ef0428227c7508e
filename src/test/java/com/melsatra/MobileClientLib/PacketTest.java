package com.melsatra.MobileClientLib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PacketTest {

	@Test
	public void packetUnlockIsCommandRandomZerosAndChecksum() {
		byte[] pkt = new Packet().packetUnlock();

		assertEquals(13, pkt.length);
		// command 0x0101 in network order
		assertEquals(0x01, pkt[0]);
		assertEquals(0x01, pkt[1]);
		// bytes 2-3 are random; the two ints after them are zero
		for (int i = 4; i < 12; i++) {
			assertEquals("byte " + i, 0, pkt[i]);
		}
		byte sum = 0;
		for (int i = 0; i < 12; i++) {
			sum += pkt[i];
		}
		assertEquals(sum, pkt[12]);
	}
}
