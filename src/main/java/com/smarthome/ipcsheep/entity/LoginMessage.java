/*
 * Holds one stored login entry: its row number, user name, password, numeric user ID and a URL,
 * exposed through plain getters and setters with no checks or derived values.
 */
package com.smarthome.ipcsheep.entity;

public class LoginMessage{
		private int	LoginMessageNo;
		private String	User;
		private String	PassWord;
		private int	UserID;
		private String	URL;

	public int getLoginMessageNo(){
		return this.LoginMessageNo;
	}
	public String getUser(){
		return this.User;
	}
	public String getPassWord(){
		return this.PassWord;
	}
	public int getUserID(){
		return this.UserID;
	}
	public String getURL(){
		return this.URL;
	}
	public void setLoginMessageNo(int value){
		this.LoginMessageNo = value;
	}
	public void setUser(String value){
		this.User = value;
	}
	public void setPassWord(String value){
		this.PassWord = value;
	}
	public void setUserID(int value){
		this.UserID = value;
	}
	public void setURL(String value){
		this.URL = value;
	}
}
