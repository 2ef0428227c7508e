/*
 * Bridges IMobRegister results to a DongRegisterCallback on the thread that built this object.
 * QueryUser, SmsAuth and SetSecret forward to an IMobRegister created with this object as its
 * sink. Its On... replies pack the reason code into a Bundle under "reason" and post a Message,
 * and handleMessage picks the callback by the what code. Call destroy to release the IMobRegister;
 * finalize also calls it when the object is collected.
 */
package com.melsatra.DongSDK;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.melsatra.MobileClientLib.IMobRegister;
import com.melsatra.MobileClientLib.MobClientSink;

public class DongRegisterBase implements MobClientSink.IMobRegisterSink {

	private DongCallback.DongRegisterCallback mSink = null;
	private IMobRegister register = null;

	private final int QueryUserWhat = 0;
	private final int SmsAuthWhat = 1;
	private final int SetSecretWhat = 2;
	private final int RegisterErrorWhat = 3;

	public DongRegisterBase(DongCallback.DongRegisterCallback sink) {
		super();
		mSink = sink;
		register = new IMobRegister(this);
	}

	/**
	 * Runs destroy at collection time as a fallback, so its timing depends on the garbage
	 * collector.
	 */
	@Override
	protected void finalize() {
		destroy();
	}

	public void destroy() {
		register.destroy();
	}

	public int QueryUser(String phoneno) {
		return register.QueryUser(phoneno);
	}

	public int SmsAuth(String randno, String phoneno) {
		return register.SmsAuth(randno, phoneno);
	}

	public int SetSecret(String username, String password, String phoneno) {
		return register.SetSecret(username, password, phoneno);
	}

	/**
	 * Bound at construction to the constructing thread's Looper. Each case reads the same "reason"
	 * key that the On... methods write, so the key strings must match.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case QueryUserWhat:
				mSink.OnQueryUser(msg.getData().getInt("reason"));
				break;
			case SmsAuthWhat:
				mSink.OnSmsAuth(msg.getData().getInt("reason"));
				break;
			case SetSecretWhat:
				mSink.OnSetSecret(msg.getData().getInt("reason"));
				break;
			case RegisterErrorWhat:
				mSink.OnRegisterError(msg.getData().getInt("reason"));
				break;
			}
		}
	};

	/**
	 * 查询用户在注册服务器的结果
	 * 
	 * @param aReg
	 * @param nReason
	 *            结果码
	 */
	public int OnQueryUser(IMobRegister aReg, int nReason) {
		// With no callback set, the reason is discarded and nothing is posted.
		if (mSink == null) {
			return -1;
		}
		// The reason rides in the Message Bundle, so replies that arrive back to back each keep
		// their own code.
		Message msg = new Message();
		msg.what = QueryUserWhat;
		Bundle bundle = new Bundle();
		bundle.putInt("reason", nReason);
		msg.setData(bundle);
		handler.sendMessage(msg);

		return -1;

	}

	/**
	 * 手机短信验证结果通知
	 * 
	 * @param aReg
	 * @param nReason
	 *            结果码
	 */
	@Override
	public int OnSmsAuth(IMobRegister aReg, int nReason) {
		if (mSink == null) {
			return -1;
		}
		Message msg = new Message();
		msg.what = SmsAuthWhat;
		Bundle bundle = new Bundle();
		bundle.putInt("reason", nReason);
		msg.setData(bundle);
		handler.sendMessage(msg);

		return -1;
	}

	/**
	 * 设置密码结果通知
	 * 
	 * @param aReg
	 * @param nReason
	 *            结果码
	 */
	@Override
	public int OnSetSecret(IMobRegister aReg, int nReason) {
		if (mSink == null) {
			return -1;
		}
		Message msg = new Message();
		msg.what = SetSecretWhat;
		Bundle bundle = new Bundle();
		bundle.putInt("reason", nReason);
		msg.setData(bundle);
		handler.sendMessage(msg);

		return -1;
	}

	/**
	 * 注册错误通知
	 * 
	 * @param aReg
	 * @param nReason
	 *            错误码
	 */
	@Override
	public int OnRegisterError(IMobRegister aReg, int nReason) {
		if (mSink == null) {
			return -1;
		}

		Message msg = new Message();
		msg.what = RegisterErrorWhat;
		Bundle bundle = new Bundle();
		bundle.putInt("reason", nReason);
		msg.setData(bundle);
		handler.sendMessage(msg);

		return -1;
	}

}
