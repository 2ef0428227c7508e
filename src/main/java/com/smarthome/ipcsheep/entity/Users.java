/*
 * Holds one user's profile: numeric ID, account, display name, password, sex as an int, a
 * signature text and an image reference, with one getter and one setter per field and no
 * validation.
 */
package com.smarthome.ipcsheep.entity;

public class Users {
	private int UserNo;
	private String UserAccount;
	private String UserName;
	private String UserPass;
	/**
	 * Kept as an int; this class gives its values no meaning, and an unset field reads 0.
	 */
	private int UserSex;
	private String UserSign;
	private String UserImage;

	public int getUserNo() {
		return this.UserNo;
	}

	public int getUserSex() {
		return this.UserSex;
	}

	public String getUserName() {
		return this.UserName;
	}

	public String getUserPass() {
		return this.UserPass;
	}

	public String getUserAccount() {
		return this.UserAccount;
	}

	public String getUserSign() {
		return this.UserSign;
	}

	public String getUserImage() {
		return this.UserImage;
	}

	public void setUserNo(int value) {
		this.UserNo = value;
	}

	public void setUserAccount(String value) {
		this.UserAccount = value;
	}

	public void setUserName(String value) {
		this.UserName = value;
	}

	public void setUserPass(String value) {
		this.UserPass = value;
	}

	public void setUserSex(int value) {
		this.UserSex = value;
	}

	public void setUserSign(String value) {
		this.UserSign = value;
	}

	public void setUserImage(String value) {
		this.UserImage = value;
	}
}
