/*
 * Wraps the SDK's DongRegister for registration: querying a user, checking an SMS code and setting
 * a password. Each request method passes straight to DongRegister and returns its int. Results
 * come back through a callback that turns each status into a Boolean for OnRegisterListener, while
 * error codes pass through unchanged.
 */
package com.smarthome.ipcsheep.dong;

import com.melsatra.DongSDK.DongRegister;

public class RegistApi
{
	/**
	 * Set only in the constructor; while it is null, every callback returns 0 without delivering
	 * anything.
	 */
	private OnRegisterListener mListener = null;
	private DongRegister mRegister = null;

	public RegistApi(OnRegisterListener listener)
	{
		mListener = listener;
		mRegister = new DongRegister(new com.melsatra.DongSDK.DongCallback.DongRegisterCallback(){

			@Override
			public int OnQueryUser(int status)
			{
				if(mListener!=null)
				{
					// A status of 0 becomes true and any other value false, so a status of 3
					// reaches the listener as false.
					mListener.OnQueryUser(status==0);
				}
				return 0;
			}

			@Override
			public int OnSmsAuth(int status)
			{
				if(mListener!=null)
				{
					mListener.OnSmsAuth(status==0);
				}
				return 0;
			}

			@Override
			public int OnSetSecret(int status)
			{
				if(mListener!=null)
				{
					mListener.OnSetSecret(status==0);
				}
				return 0;
			}

			@Override
			public int OnRegisterError(int errorCode)
			{
				if(mListener!=null)
				{
					mListener.OnRegisterError(errorCode);
				}
				return 0;
			}
		});
	}

	/**
	 * 查询用户
	 * @param username 用户名
	 */
	public int queryUser(String username)
	{
		return mRegister.queryUser(username);
	}

	/**
	 * 短信验证
	 * @param smsCode 短信验证码
	 * @param userName 用户名
	 */
	public int smsAuth(String smsCode, String userName)
	{
		return mRegister.smsAuth(smsCode, userName);
	}

	/**
	 * 设置密码
	 * @param userPassword 密码
	 * @param userName 用户名
	 */
	public int setSecret(String userPassword, String userName)
	{
		return mRegister.setSecret(userPassword, userName);
	}
}
