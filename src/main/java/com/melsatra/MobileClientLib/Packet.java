/*
 * Builds a binary unlock command. The header holds the command ID, a random value and two zero
 * ints, written in network byte order. A one-byte checksum of those bytes is then added. Each
 * build resets the buffer offset first, so one Packet can produce packets again and again.
 */
package com.melsatra.MobileClientLib;

import java.util.Random;

public class Packet {

	private static final short tunnel_cmd_unlock = 0x0101;
	
	private ByteInput bi = null;
	
	public Packet()
	{
		bi = new ByteInput();
	}
	
	public byte[] packetUnlock()
	{
		packetHeader(tunnel_cmd_unlock);
		
		// The checksum covers only the header bytes written so far, before the checksum byte
		// itself is added.
		byte cs = genCheckSum(bi.getCopyBytes());
		
		bi.putByte(cs);
		
		return bi.getCopyBytes();
	}
	
	private void packetHeader(short cmdId)
	{
		Random random = new Random();
		// nextInt(65535) gives 0 to 65534. The cast to short wraps values above 32767 to
		// negatives; for example, 40000 becomes -25536.
		short randValue = (short) random.nextInt(65535);
		System.out.println("randvalue : " + randValue);
		// Resetting the offset makes a repeated packetUnlock overwrite the earlier packet rather
		// than append to it.
		bi.initOffset();
		bi.putNetShort(cmdId);
		bi.putNetShort(randValue);
		bi.putNetInt(0L);
		bi.putNetInt(0L);
	}
	
	// 计算校验和
	private byte genCheckSum(byte[] buf)
	{
		byte cs = 0;
		for(int i = 0; i < buf.length; i++)
		{
			// Byte addition wraps modulo 256. For example, bytes 0x01, 0x01, 0x7F, 0x00 sum to
			// 0x81, which is -127 as a byte.
			cs += buf[i];
		}
		
		return cs;
	}
}
