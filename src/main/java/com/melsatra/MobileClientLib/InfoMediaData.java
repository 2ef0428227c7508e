/*
 * A holder for one media frame from a device: IDs, times, sequence numbers, flip mode, format code
 * and the raw payload bytes. The FlipType_ values combine as bits, so FlipType_Rotate (0x11)
 * equals FlipType_MirrorH | FlipType_MirrorV (0x01 | 0x10).
 */
package com.melsatra.MobileClientLib;

public class InfoMediaData {

	public static final int MediaFmt_AudioGSM		= 0;
	public static final int MediaFmt_VideoH264		= 1;
	
	public static final int FlipType_None			= 0x00;
	public static final int FlipType_MirrorH		= 0x01;
	public static final int FlipType_MirrorV		= 0x10;
	public static final int FlipType_Rotate			= 0x11;

	
	public int dwID;		
	public int tDeviceTime;	
	public int tMediaTime;	
	public int nISeq;		
	public int nSubSeq;	
	public int nFlipType;	
	public int nMediaFormat;
	/**
	 * Kept separately from pRawData; the constructor does not check that it matches the array
	 * length.
	 */
	public int nRawLen;		
	public byte[] pRawData; 
	
	public InfoMediaData(int nDeviceID, int tDeviceTime, int nMediaTime, int nISeq, int nSubSeq,
						 int nFlipType, int nMediaFormat, int nRawLen, byte[] pRawData)
	{
		this.dwID = nDeviceID;
		this.tDeviceTime = tDeviceTime;
		this.tMediaTime = nMediaTime;
		this.nISeq = nISeq;
		this.nSubSeq = nSubSeq;
		this.nFlipType = nFlipType;
		this.nMediaFormat = nMediaFormat;
		this.nRawLen = nRawLen;
		// The array reference is stored, not copied, so later writes by the caller show through
		// here.
		this.pRawData = pRawData;
	}
}
