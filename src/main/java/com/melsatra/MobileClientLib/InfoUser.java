/*
 * A holder for a user ID, name, password bytes and URL, assigned directly by the constructor.
 */
package com.melsatra.MobileClientLib;

public class InfoUser {

	public int dwUserID;
	public String UserName;
	public byte[] UserPassword;
	public String Url;
	
	public InfoUser(int userID, String userName, byte[] userpwd, String url)
	{
		this.dwUserID 		= userID;
		this.UserName 		= userName;
		// Stores the caller's array itself, so changes to it later change this object too.
		this.UserPassword 	= userpwd;
		this.Url 			= url;
	}
}
