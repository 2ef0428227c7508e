/*
 * Screen where the user types an account name and grants it access to the current device, which is
 * read from GlobalConfigure.device_info. The button passes the typed text and device ID to the
 * shared account's authorize call. The outcome comes back later through OnAddDeviceUser, which
 * shows a toast and, on success, goes back. The fragment receives these callbacks only between
 * onResume and onPause, when it registers itself as the account listener. The soft keyboard is
 * shown on a 500 ms delay and hidden after each button press.
 */
package com.smarthome.ipcsheep.main.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.melsatra.DongSDK.DeviceInfo;
import com.melsatra.DongSDK.DongCallback;
import com.melsatra.DongSDK.DongdongAccount;
import com.melsatra.MobileClientLib.InfoDownloadUrl;
import com.melsatra.MobileClientLib.InfoUser;
import com.smarthome.ipcsheep.R;
import com.smarthome.ipcsheep.app.GlobalConfigure;
import com.smarthome.ipcsheep.main.AbnormalLandingDialogActivity;
import com.smarthome.ipcsheep.main.MainActivity;
import com.smarthome.ipcsheep.pubs.PublicFuns;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceSetImpowerAddFragment extends Fragment implements
		DongCallback.DongAccountCallback {

	private ImageButton ib_back;
	private Button btn_impower;
	private EditText et_user;
	/**
	 * Copied from GlobalConfigure.mUser when the view is built; if no user exists then, it stays
	 * null and pressing the button only hides the keyboard.
	 */
	private DongdongAccount account;
	private final String TAG = "DeviceSetImpowerAddFragment";
	private InputMethodManager inputManager;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_device_set_impower_add,
				container, false);
		ib_back = (ImageButton) view
				.findViewById(R.id.fragment_device_set_impower_add_ib_back);
		btn_impower = (Button) view
				.findViewById(R.id.fragment_device_set_impower_add_btn_impower);
		et_user=(EditText) view.findViewById(R.id.fragment_device_set_impower_add_et_photo);
		if (GlobalConfigure.mUser != null) {
			account = GlobalConfigure.mUser;
		}
		btn_impower.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an exactly empty field shows the toast, so text made only of spaces is
				// still sent.
				if(!et_user.getText().toString().equals("")){
				if (account != null) {
					// No result is returned here; it arrives in OnAddDeviceUser, and only while
					// this fragment is the registered listener.
					account.authorize(et_user.getText().toString(),
							GlobalConfigure.device_info.getDeviceID());
				}
				hideKeyBoard();		
				}else
					PublicFuns.showToast(getActivity(), getString(R.string.device_set_impower_add_toast_nouser));
			}
		});
		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
				hideKeyBoard();		
			}
		});
		showKeyBoard();	
		return view;
	}

	@Override
	public void onResume() {
		// Taking the callbacks here is what lets OnAddDeviceUser and OnLoginOtherPlace reach this
		// screen instead of MainActivity.
		if (GlobalConfigure.mUser != null) {
			GlobalConfigure.mUser
					.registerDongAccountCallbackListener(DeviceSetImpowerAddFragment.this);
		}
		// Each resume starts with an empty field. Clearing focus and then requesting it puts the
		// cursor back in the field.
		et_user.setText("");
		et_user.clearFocus();
		et_user.requestFocus();
		super.onResume();
	}

	@Override
	public void onPause() {
		// Hands the callbacks back to MainActivity once this screen leaves; onResume takes them
		// again.
		if (GlobalConfigure.mUser != null) {
			GlobalConfigure.mUser.registerDongAccountCallbackListener(MainActivity.mainActivity);
		}
		super.onPause();
	}

	@Override
	public int OnConnect() {
		return 0;
	}

	@Override
	public int OnAuthenticate(InfoUser infoUser) {
		return 0;
	}

	@Override
	public int OnCall(ArrayList<DeviceInfo> arg0) {
		return 0;
	}

	@Override
	public int OnStopAlarm(ArrayList<DeviceInfo> arg0) {
		return 0;
	}

	@Override
	public int OnAddDevice(int arg0, String arg1) {
		return 0;
	}

	@Override
	public int OnSetDeviceName(int arg0) {
		return 0;
	}

	@Override
	public int OnAddDeviceUser(int flag, int isFirst) {
		// A flag of 0 counts as success: a toast is shown and the screen closes. Any other value,
		// such as 1, shows the failure toast and leaves the screen open.
		if (flag == 0) {
			PublicFuns.showToast(getActivity(),
					getString(R.string.device_set_impower_add_impower_succeed));
			getActivity().onBackPressed();
		} else {
			PublicFuns.showToast(getActivity(),
					getString(R.string.device_set_impower_add_impower_failed));
		}
		return 0;
	}

	@Override
	public int OnAddDeviceUser2(int arg0) {
		return 0;
	}

	@Override
	public int OnDelDevice(int arg0) {
		return 0;
	}

	@Override
	public int OnGetDeviceUserInfo(ArrayList<InfoUser> infoUsers) {
		// The list is only stored for other screens; nothing on this screen is refreshed from it.
		GlobalConfigure.infoUser = infoUsers;
		return 0;
	}

	@Override
	public int OnUserError(int arg0) {
		return 0;
	}

	@Override
	public int OnLoginOtherPlace(String str) {
		// The string passed in is joined with a local suffix and handed to the dialog activity in
		// the "str" extra.
		String string = str + getString(R.string.main_onloginotherplace);
		Intent loginOtherPlaceIntent = new Intent(getActivity(),
				AbnormalLandingDialogActivity.class);
		loginOtherPlaceIntent.putExtra("str", string);
		startActivity(loginOtherPlaceIntent);
		return 0;
	}

	@Override
	public int OnGetDownloadUrls(int arg0, ArrayList<InfoDownloadUrl> arg1) {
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
  
    //显示键盘
  	public void showKeyBoard()
  	{
    	// This one-shot timer fires once after 500 ms on the timer's own thread. Cancelling it
    	// inside run ends that thread after the single run.
    	final Timer timer = new Timer();
    	timer.schedule(new TimerTask()
    	{
    		public void run()

   			{
    			inputManager = (InputMethodManager)et_user.getContext()
    			.getSystemService(Context.INPUT_METHOD_SERVICE);
    			inputManager.showSoftInput(et_user, 0);
    			timer.cancel();
    		}
    	}, 500);
  	}
    //隐藏键盘
	public void hideKeyBoard(){
    	// peekDecorView returns null when the window has no decor view yet. In that case nothing
    	// is hidden.
    	View view = getActivity().getWindow().peekDecorView();
    	if(view != null){
    		InputMethodManager inputmanger = (InputMethodManager)getActivity().getSystemService(
    				Context.INPUT_METHOD_SERVICE);
    		inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
    	}	
	}
}
