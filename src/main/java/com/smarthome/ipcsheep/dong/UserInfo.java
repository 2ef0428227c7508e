/*
 * App-side copy of four fields of the SDK's InfoUser, filled when account callbacks convert user
 * lists.
 */
package com.smarthome.ipcsheep.dong;

import com.melsatra.MobileClientLib.InfoUser;

public class UserInfo
{
	public int UserID;
	public String UserName;
	public byte[] Password;
	public String Url;

	public UserInfo(){}

	public UserInfo(InfoUser info)
	{
		UserID = info.dwUserID;
		UserName = info.UserName;
		Password = info.UserPassword;
		Url = info.Url;
	}
}
