/*
 * A plain record describing one downloadable media file (device, room, size, recording reason,
 * file type, timestamp and URL), filled once by its constructor. It implements Serializable so it
 * can be passed or stored as a whole object. Integer constants for file types and recording
 * reasons sit beside the int fields that carry such codes.
 */
package com.melsatra.MobileClientLib;

import java.io.Serializable;

public class InfoDownloadUrl implements Serializable {

	public static final int FileType_jpg	= 1;
	public static final int FileType_avi	= 12;
	public static final int FileType_mp4	= 11;
	
	public static final int RecReason_Unknown		= 0;
	public static final int RecReason_Unlock_Mob	= 1;
	public static final int RecReason_Unlock_Card	= 2;
	public static final int RecReason_Unlock_Wifi	= 3;
	public static final int RecReason_Unlock_TmpPwd	= 4;
	public static final int RecReason_Unlock_Pwd	= 5;
	public static final int RecReason_Call_ing		= 10;
	
	public String deviceName;
	public String roomValue;
	/**
	 * Stored in nFileType. The constructor does not check it against the FileType_ constants.
	 */
	public int nSize;
	/**
	 * Stored in nRecReason. Any int is accepted, not only the RecReason_ values.
	 */
	public int nRecReason;
	public int nFileType;
	public String timeStamp;
	public String url;
	
	public InfoDownloadUrl(String strDeviceName, String strRoomValue, int size, int recreason, int filetype, String strTimestamp, String strUrl)
	{
		this.deviceName = strDeviceName;
		this.roomValue = strRoomValue;
		this.nSize = size;
		this.nRecReason = recreason;
		this.nFileType = filetype;
		this.timeStamp = strTimestamp;
		this.url = strUrl;
	}
}
