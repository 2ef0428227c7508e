/*
 * Edits the camera name held in DeviceMyCameraIPCAddFragment.tv_name. The editor is filled from
 * that view, takes focus and shows the keyboard after a delay. Save accepts 1 to 8 characters and
 * writes them back, while back discards the edit; both hide the keyboard and pop this fragment off
 * the back stack.
 */
package com.smarthome.ipcsheep.main.device;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.smarthome.ipcsheep.R;
import com.smarthome.ipcsheep.pubs.PublicFuns;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 添加设备页面
 * 该页面为添加设备名称页面
 */
public class DeviceMyCameraIPCAddNameFragment extends Fragment implements View.OnClickListener {
	private final String TAG = "DeviceMyCameraIPCAddNameFragment";
	private ImageButton ib_back;
	private EditText et_name;
	private TextView tv_save;
	private InputMethodManager inputManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_device_mycamera_ipc_add_name, container, false);
		ib_back = (ImageButton) view.findViewById(R.id.fragment_device_mycamera_ipc_add_name_ib_back);
		et_name = (EditText) view.findViewById(R.id.fragment_device_mycamera_ipc_add_name_et_name);
		tv_save = (TextView) view.findViewById(R.id.fragment_device_mycamera_ipc_add_name_tv_save);
		et_name.setText(DeviceMyCameraIPCAddFragment.tv_name.getText().toString());
		ib_back.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		et_name.clearFocus();
		// Clearing and then requesting focus puts the cursor in the field each time the view is
		// created.
		et_name.requestFocus();
		keyboard();
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_device_mycamera_ipc_add_name_ib_back:
			CloseWindow();
			// Resets the field to the stored name; tv_name on the add page keeps its earlier
			// value.
			et_name.setText(DeviceMyCameraIPCAddFragment.tv_name.getText().toString());
			getFragmentManager().popBackStack();
			break;
		case R.id.fragment_device_mycamera_ipc_add_name_tv_save:
			// Length counts chars: "Camera 01" is 9 and is rejected, "Cam 1" is 5 and is accepted,
			// and an empty field gets its own message.
			if (et_name.getText().toString().length() == 0) {
				PublicFuns.showToast(getActivity(), getString(R.string.device_setName_null));
			} else if (et_name.getText().toString().length() > 8) {
				PublicFuns.showToast(getActivity(), getString(R.string.changedevicename_hint));
			} else {
				DeviceMyCameraIPCAddFragment.tv_name.setText(et_name.getText().toString());
				CloseWindow();
				getFragmentManager().popBackStack();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Waits 500 ms, then on the Timer's thread asks the input method manager to show the keyboard
	 * for et_name.
	 */
	public void keyboard() {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				inputManager = (InputMethodManager) et_name.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(et_name, 0);
			}
		}, 500);
	}

	public void CloseWindow() {
		// peekDecorView returns null if the window has no decor yet; then there is no window token
		// and nothing is hidden.
		View view = getActivity().getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
