/*
 * Registers a new account by phone number through DongRegister in two steps, with each SDK result
 * arriving in one of the DongRegisterCallback methods below. Tapping the get-code text makes a
 * six-digit code, asks whether the number is already registered and, if it is free, asks the SDK
 * to send that code by SMS. The register button checks every field locally, including the typed
 * code against randomCode and the number against the one the code was sent to, before calling
 * setSecret. A TimeCount then blocks new code requests for a minute, and randomCode and
 * GlobalConfigure.reg_User carry state between the two steps.
 */
package com.smarthome.ipcsheep;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatra.DongSDK.DongCallback;
import com.melsatra.DongSDK.DongRegister;
import com.smarthome.ipcsheep.app.GlobalConfigure;
import com.smarthome.ipcsheep.pubs.PublicFuns;

import java.security.SecureRandom;

public class RegisterActivity extends Activity implements
		DongCallback.DongRegisterCallback, View.OnClickListener {
	private EditText et_username, et_randomCode, et_password, et_repassword;
	private TextView tv_getcode;
	private Button btn_register;
	private ImageButton ib_back;
	private InputMethodManager inputManager;
	private TimeCount time;
	private DongRegister regist;
	/**
	 * Stays empty until a code is requested, and an empty typed code is rejected earlier, so the
	 * code comparison cannot pass before a request has been made.
	 */
	private String randomCode = "";
	private int countdownMillis = 60000;
	private int tickMillis = 1000;
	private int maxCode = 999999;// 获取验证码随机数最大数
	private int minCode = 100000;// 获取验证码随机数最小数
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		ib_back = (ImageButton) findViewById(R.id.activity_register_ib_back);
		et_username = (EditText) findViewById(R.id.activity_register_et_username);
		et_randomCode=(EditText) findViewById(R.id.activity_register_et_randomCode);
		et_password = (EditText) findViewById(R.id.activity_register_et_password);
		et_repassword = (EditText) findViewById(R.id.activity_register_et_repassword);
		tv_getcode = (TextView) findViewById(R.id.activity_register_tv_getcode);
		btn_register = (Button) findViewById(R.id.activity_register_btn_register);
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		keyboard();
		// This activity is passed as the callback target, and the click listeners are attached
		// only after this so no request is made without a DongRegister.
		regist=new DongRegister(this);
		tv_getcode.setOnClickListener(this);
		btn_register.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_register_tv_getcode://获取验证码
			if (et_username.getText().toString().equals("")) {// 手机号码为空
				Toast.makeText(getApplicationContext(),
						getString(R.string.lostpassword_phone_number),
						Toast.LENGTH_SHORT).show();
			} else {
				PublicFuns.ShowProgressDialog(this,
						getString(R.string.lostpassword_getCodeButton), 2000);
			
					// nextInt(999999 - 100000 + 1) returns 0 to 899999, and adding 100000 gives
					// 100000 to 999999, so the code always has six digits.
					randomCode = String.valueOf(new SecureRandom()
							.nextInt(maxCode - minCode + 1) + minCode);
					// The number is stored globally before the query so that OnQueryUser sends the
					// SMS to it even if the field changes, and the register step can reject a
					// number that was edited after the code was sent.
					GlobalConfigure.reg_User=et_username.getText().toString();
					regist.queryUser(GlobalConfigure.reg_User);
			}
			break;
		case R.id.activity_register_btn_register:
			if (et_username.getText().toString().equals("")) {// 手机号码为空
				PublicFuns.showToast(this,
						getString(R.string.lostpassword_phone_number));
			} else if (et_randomCode.getText().toString().equals("")) {// 验证码为空
				PublicFuns.showToast(this,
						getString(R.string.lostpassword_verification));
			} else if (et_password.getText().toString().equals("")) {// 密码为空
				PublicFuns.showToast(this,
						getString(R.string.lostpassword_password));
			} else if (et_repassword.getText().toString().equals("")) {// 确认密码为空
				PublicFuns.showToast(this,
						getString(R.string.lostpassword_repassword));
			} else if (!et_repassword.getText().toString()
					.equals(et_password.getText().toString())) {// 确认密码不同
				PublicFuns.showToast(this,
						getString(R.string.lostpassword_password_different));
			} else if (!et_randomCode.getText().toString().equals(randomCode)) {
				PublicFuns.showToast(this,
						getString(R.string.lostpassword_verification_error));
			}else if(!et_username.getText().toString().equals(GlobalConfigure.reg_User)){
				PublicFuns.showToast(this,
						getString(R.string.lostpassword_phone_error));
			}else{	
				PublicFuns.ShowProgressDialog(this, getString(R.string.register_register), 2000);
				// The confirm field is sent because the checks above have already made it equal to
				// the password field.
				regist.setSecret(et_repassword.getText().toString(), GlobalConfigure.reg_User);
			}
			break;
		default:
			break;
		}
	}
	public void keyboard() {
		et_username.postDelayed(new Runnable() {
			public void run() {
				inputManager = (InputMethodManager) et_username.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(et_username, 0);
			}
		}, 500);
	}

	@Override
	protected void onDestroy() {
		// Null when no SMS request has succeeded yet.
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int OnRegisterError(int errNo) {
		return 0;
	}

	@Override
	public int OnQueryUser(int result) {
		// Only a free number gets the SMS. The dialog is closed either way, and the SMS outcome
		// arrives separately in OnSmsAuth.
		if(result==0){//该用户不存在
			regist.smsAuth(randomCode, GlobalConfigure.reg_User);
		}else{
			PublicFuns.showToast(this, getString(R.string.register_phone_existing));
		}		
		PublicFuns.closeProgressDialog();
		return 0;
	}

	@Override
	public int OnSetSecret(int result) {
		if(result==0){
			PublicFuns.showToast(this, getString(R.string.lostpassword_setpassword_success));
			finish();
		}else {
			PublicFuns.showToast(this, getString(R.string.lostpassword_setpassword_fail));
		}
		PublicFuns.closeProgressDialog();
		return 0;
	}

	@Override
	public int OnSmsAuth(int result) {
		if(result==0){
			// The countdown starts only once the SMS request succeeds, and each success replaces
			// the field, so onDestroy cancels the latest timer.
			time = new TimeCount(countdownMillis, tickMillis);
			time.start();
		}else {
			PublicFuns.showToast(this, getString(R.string.lostpassword_phone_error));
		}
		PublicFuns.closeProgressDialog();
		return 0;
	}
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		 public void onFinish() {
			tv_getcode.setText(getString(R.string.lostpassword_lostpassword_reGetCodeButton));
			tv_getcode.setClickable(true);
		}
		@Override
		 public void onTick(long millisUntilFinished) {
			tv_getcode.setClickable(false);
			// With 59000 ms left, 59000 / 1000 gives 59, which is followed by the seconds text.
			// The view is made unclickable on every tick until onFinish turns it back on.
			tv_getcode.setText(millisUntilFinished / tickMillis
					+ getString(R.string.lostpassword_second));
		}
	}
}
