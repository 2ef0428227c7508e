/*
 * Shows the sign-in form and drives account login through the Dong SDK. A login click checks for a
 * network and non-empty fields, shows a progress dialog and calls DongdongAccount.login. The SDK
 * answers through OnAuthenticate or OnUserError, and both of them close the dialog. On success,
 * the credentials and user profile are written to local storage and to GlobalConfigure, and then
 * MainActivity replaces this screen. Back asks for confirmation and can end the whole process.
 */
package com.smarthome.ipcsheep;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melsatra.DongSDK.DeviceInfo;
import com.melsatra.DongSDK.DongCallback;
import com.melsatra.DongSDK.DongSDK;
import com.melsatra.DongSDK.DongdongAccount;
import com.melsatra.MobileClientLib.InfoDownloadUrl;
import com.melsatra.MobileClientLib.InfoUser;
import com.smarthome.ipcsheep.app.GlobalConfigure;
import com.smarthome.ipcsheep.db.ManLoginMessage;
import com.smarthome.ipcsheep.db.ManUsers;
import com.smarthome.ipcsheep.entity.Users;
import com.smarthome.ipcsheep.main.MainActivity;
import com.smarthome.ipcsheep.pubs.PublicFuns;

import java.util.ArrayList;

/**
 * 用户登录
 *
 */
public class LoginActivity extends Activity implements View.OnClickListener,DongCallback.DongAccountCallback{
    private Button btn_login;//登录按钮
    private TextView tv_register;//注册按钮
    private TextView tv_lostpassword;//忘改密码按钮
    private EditText et_username;//用户名
    private EditText et_password;//密码
    /**
     * Kept so that OnAuthenticate can publish the logged-in account as GlobalConfigure.mUser.
     */
    private DongdongAccount account;
    /**
     * Copied from the form at login time, because OnAuthenticate arrives later and stores these
     * exact values.
     */
    private String name,password;
    private boolean flag = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        et_password = (EditText)findViewById(R.id.activity_login_et_password);
        et_username = (EditText)findViewById(R.id.activity_login_et_username);
        btn_login = (Button)findViewById(R.id.activity_login_btn_login);
        tv_register = (TextView)findViewById(R.id.activity_login_tv_register);
        tv_lostpassword = (TextView)findViewById(R.id.activity_login_tv_lostpassword);
        tv_lostpassword.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        // Both fields start empty each time the screen is created.
        et_username.setText("");
		et_password.setText("");
		
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    }
    
    @Override
	public void onBackPressed() {
		// Back never closes this screen directly; it only opens the exit confirmation.
		dialog();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_login_btn_login://登录
			// Without an active, available network the login is refused before any SDK call.
			boolean flag = detect(this);
			if(!flag){
				PublicFuns.showToast(this, getString(R.string.login_no_network));
				return;
			}
			if(et_username.getText().toString().equals("")){
				PublicFuns.showToast(this, getString(R.string.Login_filluser));
				return;
			}
			if(et_password.getText().toString().equals("")){
				PublicFuns.showToast(this, getString(R.string.Login_fillpasswordr));
				return;
			}
			name =et_username.getText().toString();
			password = et_password.getText().toString();
			PublicFuns.ShowProgressDialog(this,getString(R.string.login_logining),5000);
			// Built with this activity, which implements DongAccountCallback, so the result comes
			// back through OnAuthenticate or OnUserError.
			account = new DongdongAccount(this);
			//账户登录
			account.login(name, password);
			break;
		case R.id.activity_login_tv_register://注册
			register();
			break;	
		case R.id.activity_login_tv_lostpassword://忘记密码
			lostpassword();
			break;
		default:
			break;
		}
	}		
		//注册
		private void register(){
			Intent intent = new Intent();
			intent.setClass(this, RegisterActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);				
		}
		//忘记密码
		public void lostpassword(){
			Intent intent = new Intent();
			intent.setClass(this, LostPasswordActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);				
		}			
		//获取网络状态
		public static boolean detect(Activity activity) {  
	        // Stays false unless a ConnectivityManager exists and reports an active network that
	        // is available; no active network at all also yields false.
	        boolean netStatus = false;  
	    	ConnectivityManager manager = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			if (manager != null) {
				NetworkInfo networkinfo = manager.getActiveNetworkInfo();
				if (networkinfo != null && networkinfo.isAvailable()) {
					// 判断当前网络是否可用
					netStatus = true;
				}
			}
			return netStatus; 
		} 
		
		protected void dialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.login_quit_title));
			builder.setTitle(getString(R.string.login_quit_hint));
			builder.setPositiveButton(getString(R.string.exit),
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Exit shuts down the SDK first and then ends the whole process with
							// System.exit(0), not just this activity; the other button only
							// dismisses the dialog.
							dialog.dismiss();
							DongSDK.dongSdk_Finish();
							System.exit(0);
						}
					});
			builder.setNegativeButton(getString(R.string.no),
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
		
		//联网回调
		@Override
		public int OnAddDevice(int arg0, String arg1) {
			// Like every callback here except OnAuthenticate and OnUserError, this ignores its
			// arguments and returns 0.
			return 0;
		}
		@Override
		public int OnAddDeviceUser(int arg0, int arg1) {
			return 0;
		}
		@Override
		public int OnAddDeviceUser2(int arg0) {
			return 0;
		}
		@Override
		public int OnAuthenticate(InfoUser userInfo) {
			GlobalConfigure.mUser = account;
			// The record in slot 1 is overwritten with the name, password, user ID and URL, then
			// read back so GlobalConfigure.loginMessage matches what was stored.
			ManLoginMessage loginmsg = new ManLoginMessage(getApplicationContext());
			loginmsg.updateMSG(1, name, password, userInfo.dwUserID,userInfo.Url);
			GlobalConfigure.loginMessage = loginmsg.queryInfo(1);
			ManUsers manuser = new ManUsers(getApplicationContext());
			boolean hasAccount = manuser.queryAccount(name);
			// A known account supplies its nickname and sex from its saved row. An unknown one
			// gets a default row with the account name as nickname, sex 0 and the default
			// signature, which is saved and also copied into the globals.
			if(hasAccount){
				Users user = manuser.queryOneUserinfo(name);
				GlobalConfigure.reg_User = user.getUserAccount();
				GlobalConfigure.user_NickName = user.getUserName();
				GlobalConfigure.user_Sex = user.getUserSex();
			}else{
				Users mUser = new Users();
				mUser.setUserAccount(name);
				mUser.setUserPass(password);
				mUser.setUserSex(0);
				mUser.setUserName(name);
				mUser.setUserSign(getString(R.string.login_usersign));
				GlobalConfigure.reg_User = mUser.getUserAccount();
				GlobalConfigure.user_NickName = mUser.getUserName();
				GlobalConfigure.user_Sex = mUser.getUserSex();
				manuser.add(mUser);		
			}
			Intent intent = new Intent(LoginActivity.this,MainActivity.class);
			startActivity(intent);
			PublicFuns.closeProgressDialog();
			// Finishing keeps Back in MainActivity from returning to the login form.
			finish();
			return 0;
		}
		@Override
		public int OnCall(ArrayList<DeviceInfo> arg0) {
			return 0;
		}
		@Override
		public int OnConnect() {
			return 0;
		}
		@Override
		public int OnDelDevice(int arg0) {
			return 0;
		}
		@Override
		public int OnGetDeviceUserInfo(ArrayList<InfoUser> arg0) {
			return 0;
		}

		@Override
		public int OnGetDownloadUrls(int arg0, ArrayList<InfoDownloadUrl> arg1) {
			return 0;
		}
		@Override
		public int OnLoginOtherPlace(String arg0) {
			return 0;
		}

		@Override
		public int OnNewListInfo() {
			return 0;
		}

		@Override
		public int OnSdkTunnel(int arg0, byte[] arg1) {
			return 0;
		}
		@Override
		public int OnSetDeviceName(int arg0) {
			return 0;
		}		
		@Override
		public int OnStopAlarm(ArrayList<DeviceInfo> arg0) {
			return 0;
		}
		@Override
		public int OnUserError(int errNo) {
			PublicFuns.closeProgressDialog();
			// Codes 20002, 40002, 20003 and 40003 all show the same wrong-user message; any other
			// code only closes the progress dialog, with no message.
			switch (errNo) {
			case 20002:
				PublicFuns.showToast(this, getString(R.string.Login_wronguser));
				break;
			case 40002:
				PublicFuns.showToast(this, getString(R.string.Login_wronguser));
				break;	
			case 20003:
				PublicFuns.showToast(this, getString(R.string.Login_wronguser));
				break;
			case 40003:
				PublicFuns.showToast(this, getString(R.string.Login_wronguser));
				break;			
			default:
				break;
			}				
			return 0;
		}	   	
}
