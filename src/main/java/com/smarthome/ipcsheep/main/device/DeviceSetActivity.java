/*
 * Hosts the device settings pages in one container and switches between them. onResume adds the
 * root settings page when the container is empty. onClick is also the click listener that child
 * pages hand their rows to; it opens the page for the tapped row, creating each page once and
 * reusing it afterwards. GlobalConfigure.SetFragmentUpdate records whether that page is a new
 * instance, and SetFragmentName records which page was opened. fragmentStack tracks the opened
 * pages, newest first. On back, the page now on top is registered as the account callback listener
 * if it implements DongAccountCallback.
 */
package com.smarthome.ipcsheep.main.device;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.melsatra.DongSDK.DongCallback;
import com.smarthome.ipcsheep.R;
import com.smarthome.ipcsheep.app.GlobalConfigure;
import com.smarthome.ipcsheep.widget.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;

public class DeviceSetActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = "DeviceSetActivity";
	/**
	 * Index 0 is the page most recently opened: showFragment and showChildFragment insert at 0,
	 * and onBackPressed removes from 0.
	 */
	private ArrayList<Fragment> fragmentStack = new ArrayList<Fragment>();
	private Fragment fFragment;
	/**
	 * Each page field stays null until its row is first tapped, then holds that instance for
	 * reuse, so reopening a page does not create a new one.
	 */
	private DeviceSetFragment fDeviceSet;
	private DeviceSetNameFragment fSetName;
	private DeviceSetTypeFragment fSetType;
	private DeviceSetImpowerFragment fImpower;
	private DeviceSetConfigurationFragment fSetConfiguration;
	private DeviceSetModelFragment fSetModel;
	private DeviceSetConfigurationTimeFragment fConfigurationTime;
	private DeviceSetImpowerAddFragment fImpowerAdd;
	
	 //最后点击按钮时间
    private long lastClickTime = 0;
    
    //最小点击时间间隔 0.5秒
    private static final int MIN_CLICK_DELAY_TIME = 500;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_set);
	}

	@Override
	protected void onResume() {
		// Published globally for code that needs the current activity.
		GlobalConfigure.activity = DeviceSetActivity.this;
		// On the first resume the container is empty and the root page is added. On later resumes
		// the page is still in the container and nothing is added.
		fFragment = getSupportFragmentManager().findFragmentById(R.id.activity_device_set_ll);
		if (null == fFragment) {
			if (null == fDeviceSet) {
				fDeviceSet = new DeviceSetFragment();
				// True only when a new instance was just created; a reused page sees false.
				GlobalConfigure.SetFragmentUpdate = true;
			} else {
				GlobalConfigure.SetFragmentUpdate = false;
			}
			// The root page is added without a back stack entry, so pressing back on it goes to
			// the activity and finishes it.
			showFragment(fDeviceSet);
			GlobalConfigure.SetFragmentName = "fDeviceSet";
		} 
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// The page currently in the container; showChildFragment hides it under the newly opened
		// page.
		fFragment = getSupportFragmentManager().findFragmentById(R.id.activity_device_set_ll);
		switch (v.getId()) {
		case R.id.fragment_device_set_rl_name:
			if (null == fSetName) {
				fSetName = new DeviceSetNameFragment();
				GlobalConfigure.SetFragmentUpdate = true;
			} else {
				GlobalConfigure.SetFragmentUpdate = false;
			}
			showChildFragment(fSetName, fFragment);
			GlobalConfigure.SetFragmentName = "fSetName";
			break;
		case R.id.fragment_device_set_rl_type:
			if (null == fSetType) {
				fSetType = new DeviceSetTypeFragment();
				GlobalConfigure.SetFragmentUpdate = true;
			} else {
				GlobalConfigure.SetFragmentUpdate = false;
			}
			showChildFragment(fSetType, fFragment);
			GlobalConfigure.SetFragmentName = "fSetType";
			break;
		case R.id.fragment_device_set_rl_impower://点击授权用户
			if (null == fImpower) {
				fImpower = new DeviceSetImpowerFragment();
				GlobalConfigure.SetFragmentUpdate = true;
			} else {
				GlobalConfigure.SetFragmentUpdate = false;
			}
			showChildFragment(fImpower, fFragment);
			GlobalConfigure.SetFragmentName = "fImpower";
			break;
		case R.id.fragment_device_set_rl_configuration://点击配置项
			//进入配置页面前将布防时间清零
			GlobalConfigure.Configuration_begintime = 0;
			GlobalConfigure.Configuration_finishtime = 0;
			if (null == fSetConfiguration) {
				fSetConfiguration = new DeviceSetConfigurationFragment();
				GlobalConfigure.SetFragmentUpdate = true;
			} else {
				GlobalConfigure.SetFragmentUpdate = false;
			}
			showChildFragment(fSetConfiguration, fFragment);
			GlobalConfigure.SetFragmentName = "fSetConfiguration";
			break;
			
		case R.id.fragment_device_set_rl_model:
			if (null == fSetModel) {
				fSetModel = new DeviceSetModelFragment();
				GlobalConfigure.SetFragmentUpdate = true;
			} else {
				GlobalConfigure.SetFragmentUpdate = false;
			}
			showChildFragment(fSetModel, fFragment);
			GlobalConfigure.SetFragmentName = "fSetModel";
			break;
			
		case R.id.fragment_device_set_configuration_rl_period://点击配置页面的时间项
			//弹出选择时间的Fragment
			if (null == fConfigurationTime) {
				fConfigurationTime = new DeviceSetConfigurationTimeFragment();
				GlobalConfigure.SetFragmentUpdate = true;
			} else {
				GlobalConfigure.SetFragmentUpdate = false;
			}
			showChildFragment(fConfigurationTime, fFragment);
			GlobalConfigure.SetFragmentName = "fConfigurationTime";
			break;
			
		case R.id.fragment_device_set_impower_btn_add://添加授权用户
			// Only this row is debounced. For example, with the last accepted tap at 10000 ms, a
			// tap at 10400 gives 400, which is not over 500, so it is ignored; a tap at 10600
			// opens the page.
			long currentTime = Calendar.getInstance().getTimeInMillis();
			if(currentTime - lastClickTime > MIN_CLICK_DELAY_TIME){
	            lastClickTime = currentTime;
	            if (null == fImpowerAdd) {
					fImpowerAdd= new DeviceSetImpowerAddFragment();
					GlobalConfigure.SetFragmentUpdate = true;
				} else {
					GlobalConfigure.SetFragmentUpdate = false;
				}
				showChildFragment(fImpowerAdd, fFragment);
				GlobalConfigure.SetFragmentName = "fImpowerAdd";
	        }
			
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
			// super pops the last back stack transaction, which removes the child page and shows
			// the hidden one again.
			super.onBackPressed();
			// With only the root page left, this empties the list and super has already finished
			// the activity. After a recreation the restored pages are not in the list.
			if (fragmentStack.size() > 0) {
				fragmentStack.remove(0);
			}
			// Skipped when no user is logged in or no page is tracked.
			if (null != GlobalConfigure.mUser && fragmentStack.size() > 0) {	
				Fragment fcurr = fragmentStack.get(0);
				Log.i("-------DeviceSetActivity", "fcurr.class.getName()=" + fcurr.getClass().getName());
				// Pages that do not implement the callback leave the current listener in place.
				if ( fcurr instanceof DongCallback.DongAccountCallback ) {
					GlobalConfigure.mUser.registerDongAccountCallbackListener( (DongCallback.DongAccountCallback)fcurr );
				}
			}
	}

	/**
	 * Used only for the root page: the transaction is not put on the back stack, so back cannot
	 * undo it.
	 */
	private void showFragment(Fragment show) {	
		FragmentManager fm = getSupportFragmentManager();  
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
		ft.add(R.id.activity_device_set_ll, show);
		ft.commitAllowingStateLoss(); 
		
		fragmentStack.add(0, show);	
	}
	
	private void showChildFragment(Fragment show, Fragment noshow) {
		// Adding an already-added instance would throw and would also push it onto fragmentStack
		// twice; a second tap before the commit runs finds it in fragmentStack.
		if (!(show.isAdded()) && !fragmentStack.contains(show)) {
			FragmentManager fm = getSupportFragmentManager();  
			FragmentTransaction ft = fm.beginTransaction();
			ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
			ft.add(R.id.activity_device_set_ll, show);
			// noshow is null when the container holds no page; in that case nothing is hidden.
			if (noshow != null) {
				ft.hide(noshow);
			}
			// The back stack entry lets back reverse both the add and the hide in one step.
			ft.addToBackStack(null);
			// commitAllowingStateLoss does not throw after the activity has saved its state, but a
			// transaction committed then is not kept in the saved state.
			ft.commitAllowingStateLoss();
			
			fragmentStack.add(0, show);	
		}
	}
}
