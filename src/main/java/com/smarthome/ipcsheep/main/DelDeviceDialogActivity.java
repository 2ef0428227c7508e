/*
 * A confirmation dialog for removing one device from the signed-in account. onCreate reads the
 * prompt text, user ID and device ID from the launching intent, and onResume makes the activity
 * the account's callback listener. The yes button asks GlobalConfigure.mUser to delete the device.
 * The result arrives later through OnDelDevice, which shows a toast and closes the dialog, while
 * the no button closes it at once.
 */
package com.smarthome.ipcsheep.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.melsatra.DongSDK.DeviceInfo;
import com.melsatra.DongSDK.DongCallback;
import com.melsatra.DongSDK.DongdongAccount;
import com.melsatra.MobileClientLib.InfoDownloadUrl;
import com.melsatra.MobileClientLib.InfoUser;
import com.smarthome.ipcsheep.R;
import com.smarthome.ipcsheep.app.GlobalConfigure;
import com.smarthome.ipcsheep.pubs.PublicFuns;

import java.util.ArrayList;

public class DelDeviceDialogActivity extends Activity implements View.OnClickListener,DongCallback.DongAccountCallback{
	private final String TAG="DelDeviceDialogActivity";
	private Button btn_yes;
	private Button btn_no;
	private TextView tv_content;
	private String content="";
	private int userID=0;
	private int deviceID=0;
	private DongdongAccount account;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_del_device_dialog);
		btn_yes=(Button) findViewById(R.id.activity_del_device_dialog_btn_yes);
		btn_no=(Button) findViewById(R.id.activity_del_device_dialog_btn_no);
		tv_content=(TextView) findViewById(R.id.activity_del_device_dialog_tv_content);
		btn_yes.setOnClickListener(this);
		btn_no.setOnClickListener(this);
		
		// With touches outside ignored and the back key swallowed, the dialog closes only through
		// the no button or the delete result.
		this.setFinishOnTouchOutside(false);	
		account=GlobalConfigure.mUser;
		Intent intent=getIntent();
		content=intent.getStringExtra("content");
		// Missing IDs fall back to 0 and are passed unchanged to deleteDevice.
		userID=intent.getIntExtra("userID", 0);
		deviceID=intent.getIntExtra("deviceID", 0);
		tv_content.setText(content);
		
	}
	protected void onResume() {
		// Registering here rather than in onCreate makes this dialog the listener again each time
		// it returns to the foreground, so the delete result reaches it.
		GlobalConfigure.activity=this;
		if(account!=null)
		account.registerDongAccountCallbackListener (this);
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_del_device_dialog_btn_yes:
			// This only starts the deletion; the dialog stays open until OnDelDevice reports back.
			GlobalConfigure.mUser.deleteDevice(userID, deviceID);
		break;
		case R.id.activity_del_device_dialog_btn_no:
			finish();
		break;
		default:
		break;
		}
	}
	/**
	 * Left empty so the back key cannot dismiss the dialog while a deletion may be pending.
	 */
	@Override
	public void onBackPressed() {
	}
	protected void onPause() {
		super.onPause();
	}
	@Override
	public int OnDelDevice(int ret) {
		// A return code of 0 means success and any other value is treated as failure; both paths
		// close the dialog.
		if(ret==0){
			PublicFuns.showToast(DelDeviceDialogActivity.this,getString(R.string.DeviceSetFragment_OnDelDevice_succeed));
			finish();
		}else{
			PublicFuns.showToast(DelDeviceDialogActivity.this,getString(R.string.DeviceSetFragment_OnDelDevice_failed));
			finish();
		}
		return 0;
	}
	@Override
	public int OnLoginOtherPlace(String json) {
		// Appends the localized notice to the JSON text and passes it to
		// AbnormalLandingDialogActivity as the "str" extra; this dialog itself stays open.
		String str=json+getString(R.string.main_onloginotherplace);
		Intent intent=new Intent(DelDeviceDialogActivity.this,AbnormalLandingDialogActivity.class);
		intent.putExtra("str", str);
		startActivity(intent);
		return 0;
	}
	/**
	 * The remaining callbacks have no use here and just return 0.
	 */
	@Override
	public int OnCall(ArrayList<DeviceInfo> arg0) {
		return 0;
	}
	@Override
	public int OnGetDeviceUserInfo(ArrayList<InfoUser> arg0) {
		return 0;
	}
	@Override
	public int OnSetDeviceName(int arg0) {
		return 0;
	}
	@Override
	public int OnGetDownloadUrls(int arg0, ArrayList<InfoDownloadUrl> arg1) {
		return 0;
	}
	@Override
	public int OnStopAlarm(ArrayList<DeviceInfo> arg0) {
		return 0;
	}
	@Override
	public int OnConnect() {
		return 0;
	}
	@Override
	public int OnNewListInfo() {
		return 0;
	}
	@Override
	public int OnAuthenticate(InfoUser arg0) {
		return 0;
	}
	@Override
	public int OnSdkTunnel(int arg0, byte[] arg1) {
		return 0;
	}
	@Override
	public int OnUserError(int arg0) {
		return 0;
	}
	@Override
	public int OnAddDevice(int arg0, String arg1) {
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
}
