/*
 * Resets a forgotten password in two steps through DongRegister, with this activity receiving its
 * callbacks. The get-code button makes a local six-digit code, records the phone number in
 * GlobalConfigure.reg_User and asks whether that user exists. OnQueryUser then sends the code by
 * SMS, and OnSmsAuth starts a 60-second countdown that blocks re-sending. The reset button checks
 * the form against the stored code and number before calling setSecret, and OnSetSecret closes the
 * screen on success.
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

import com.melsatra.DongSDK.DongCallback;
import com.melsatra.DongSDK.DongRegister;
import com.smarthome.ipcsheep.app.GlobalConfigure;
import com.smarthome.ipcsheep.pubs.PublicFuns;

import java.security.SecureRandom;

public class LostPasswordActivity extends Activity implements DongCallback.DongRegisterCallback,View.OnClickListener{
    private ImageButton ib_back;
    private TextView tv_getcode;
    private EditText et_username;
    private EditText et_randomCode;
    private EditText et_password;
    private EditText et_repassword;
    private Button btn_register;
    private DongRegister regist;
    /**
     * Stays empty until a code is requested, so the code check cannot pass before then, since an
     * empty entry is rejected earlier.
     */
    private String randomCode = "";// 随机码
	private int countdownMillis = 60 * 1000;
	/**
	 * Also the divisor that turns the remaining milliseconds into whole seconds for the countdown
	 * label.
	 */
	private int tickMillis = 1000;
	private int maxCode = 999999;
	private int minCode = 100000;
	private InputMethodManager inputManager;//获取输入框
	private TimeCount time;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lostpassword);
        ib_back = (ImageButton)findViewById(R.id.activity_lostpassword_ib_back);
        et_username = (EditText)findViewById(R.id.activity_lostpassword_et_username);
        et_randomCode = (EditText)findViewById(R.id.activity_lostpassword_et_randomcode);
        et_password = (EditText)findViewById(R.id.activity_lostpassword_et_password);
        et_repassword = (EditText)findViewById(R.id.activity_lostpassword_et_repassword);
        tv_getcode = (TextView)findViewById(R.id.activity_lostpassword_tv_getcode);
        btn_register = (Button)findViewById(R.id.activity_lostpassword_btn_changepassword);
        ib_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        keyboard();
        regist = new DongRegister(this);
        tv_getcode.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        ib_back.setOnClickListener(new View.OnClickListener() {
			
					@Override
					public void onClick(View v) {
						finish();
					}
				});
        keyboard();
    }
    /**
     * While it runs, the get-code text stays unclickable and shows the seconds left, so 59000 ms
     * becomes 59 plus the seconds suffix; onFinish restores the label and makes it clickable
     * again.
     */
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
			tv_getcode.setText(millisUntilFinished / tickMillis + getString(R.string.lostpassword_second));
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_lostpassword_tv_getcode://发送验证码
			if(et_username.getText().toString().equals("")){
				PublicFuns.showToast(this, getString(R.string.lostpassword_phone_number));
				return;
			}
			PublicFuns.ShowProgressDialog(this,getString(R.string.lostpassword_getCodeButton),2000);
			// nextInt(900000) gives 0 to 899999, and adding 100000 gives 100000 to 999999, so the
			// code always has six digits. Each new click replaces the previous code.
			randomCode = (new SecureRandom().nextInt(maxCode - minCode + 1) + minCode) + "";
			GlobalConfigure.reg_User = et_username.getText().toString();
			regist.queryUser(GlobalConfigure.reg_User);//查询手机号码是否注册过
			break;
		case R.id.activity_lostpassword_btn_changepassword://重置密码
			if(et_username.getText().toString().equals("")){
				PublicFuns.showToast(this, getString(R.string.lostpassword_phone_number));
				return;
			}
			if(et_randomCode.getText().toString().equals("")){
				PublicFuns.showToast(this, getString(R.string.lostpassword_verification));
				return;
			}
			if(et_password.getText().toString().equals("")){
				PublicFuns.showToast(this, getString(R.string.lostpassword_password));
				return;
			}
			if(et_repassword.getText().toString().equals("")){
				PublicFuns.showToast(this, getString(R.string.lostpassword_repassword));
				return;
			}
			if(!et_repassword.getText().toString().equals(et_password.getText().toString())){
				PublicFuns.showToast(this, getString(R.string.lostpassword_password_different));
				return;
			}
			// The entry is compared only with the locally generated value.
			if(!et_randomCode.getText().toString().equals(randomCode)){
				PublicFuns.showToast(this, getString(R.string.lostpassword_verification_error));
				return;
			}
			// Rejects a number edited after the code was requested, so a code sent to one number
			// cannot reset another.
			if(!et_username.getText().toString().equals(GlobalConfigure.reg_User)){
				PublicFuns.showToast(this, getString(R.string.lostpassword_phone_error));
				return;
			}		
			PublicFuns.ShowProgressDialog(this, getString(R.string.lostpassword_changePassword), 2000);
			regist.setSecret(et_repassword.getText().toString(), GlobalConfigure.reg_User);
			break;
		default:
			break;
		}
	}
  //查询用户
    @Override
	public int OnQueryUser(int errNo) {
		PublicFuns.closeProgressDialog();
	   	 // Per the branch labels, 0 means the number is not registered; any other value sends the
	   	 // stored code to the stored number.
	   	 if(errNo  == 0) {//未注册
	   		 PublicFuns.showToast(this, getString(R.string.lostpassword_phone_no_existing));
	   	 }else{//已注册
	   		 regist.smsAuth(randomCode, GlobalConfigure.reg_User);
	   	 }
		return 0;
	}
	//短信验证
	@Override
	public int OnSmsAuth(int errNo) {
		if (errNo == 0) {//发送成功
			// The countdown only starts after a successful send, so a failed send leaves the
			// get-code text clickable.
			time = new TimeCount(countdownMillis, tickMillis);
			time.start();
		} else {//发送失败
			PublicFuns.showToast(this,getString(R.string.lostpassword_phone_error));
		}
		PublicFuns.closeProgressDialog();
		return 0;
	}
	
	//重设密码
	@Override
	public int OnSetSecret(int errNo) {
		if(errNo == 0){
			PublicFuns.showToast(this,getString(R.string.lostpassword_setpassword_success));
			finish();
		}else{
			PublicFuns.showToast(this,getString(R.string.lostpassword_setpassword_fail));
		}
		PublicFuns.closeProgressDialog();
		return 0;
	}  
	
	@Override
	protected void onDestroy() {
		// Cancelling stops ticks that would otherwise update views of a destroyed activity.
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}
	
	//延时弹出软键盘
	public void keyboard(){
        // Waits 500 ms before asking for the soft keyboard, so the request comes after the layout
        // is shown rather than during onCreate.
        et_username.postDelayed(new Runnable() {  
	            public void run() {  
	                    inputManager = (InputMethodManager)et_username.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
	                    inputManager.showSoftInput(et_username, 0);  
	            }  
	    }, 500);  
	}
	@Override
	public int OnRegisterError(int arg0) {
		return 0;
	}
}
