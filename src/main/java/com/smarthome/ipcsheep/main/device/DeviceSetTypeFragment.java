package com.smarthome.ipcsheep.main.device;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.smarthome.ipcsheep.R;
import com.smarthome.ipcsheep.app.GlobalConfigure;
import com.smarthome.ipcsheep.db.ManInfoDevice;
import com.smarthome.ipcsheep.entity.InfoDevice;

/**
 * Shows the type of the selected device (GlobalConfigure.device_info). Only the IPC row exists;
 * picking it stores type "1" in the database, the device object and the settings page label, as
 * DeviceSetNameFragment does for the name, then goes back.
 */
public class DeviceSetTypeFragment extends Fragment implements View.OnClickListener {

	private final String TAG = "DeviceSetTypeFragment";

	private LinearLayout llayout;
	private ImageButton ib_back;
	private RelativeLayout rl_ipc;
	private ImageButton ib_ipc;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		View v = inflater.inflate(R.layout.fragment_device_set_type, container, false);
		llayout = (LinearLayout) v.findViewById(R.id.fragment_device_set_type_ll);
		ib_back = (ImageButton) v.findViewById(R.id.fragment_device_set_type_ib_back);
		rl_ipc = (RelativeLayout) v.findViewById(R.id.fragment_device_set_type_rl_ipc);
		ib_ipc = (ImageButton) v.findViewById(R.id.fragment_device_set_type_ib_ipc);

		// Swallows taps so they do not reach the hidden settings page underneath.
		llayout.setOnClickListener(null);
		ib_back.setOnClickListener(this);
		rl_ipc.setOnClickListener(this);
		ib_ipc.setOnClickListener(this);
		showType();
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_device_set_type_ib_back:
			getActivity().onBackPressed();
			break;
		case R.id.fragment_device_set_type_rl_ipc:
		case R.id.fragment_device_set_type_ib_ipc:
			selectIPC();
			getActivity().onBackPressed();
			break;
		default:
			break;
		}
	}

	/** Marks the IPC row when the device is an IPC ("1"). */
	private void showType() {
		InfoDevice infoDevice = GlobalConfigure.device_info;
		boolean isIPC = infoDevice != null && InfoDevice.IPCDevice.equals(infoDevice.getDeviceType());
		ib_ipc.setImageResource(isIPC ? android.R.drawable.radiobutton_on_background
				: android.R.drawable.radiobutton_off_background);
	}

	/** Stores type "1" unless the device already has it. */
	private void selectIPC() {
		InfoDevice infoDevice = GlobalConfigure.device_info;
		if (infoDevice == null || InfoDevice.IPCDevice.equals(infoDevice.getDeviceType())) {
			return;
		}
		ManInfoDevice mInfoDevice = new ManInfoDevice(getActivity());
		mInfoDevice.updateType(infoDevice.getDeviceID(), InfoDevice.IPCDevice);
		infoDevice.setDeviceType(InfoDevice.IPCDevice);
		if (DeviceSetFragment.tv_type != null) {
			DeviceSetFragment.tv_type.setText(R.string.fragment_device_set_type_tv_ipc);
		}
		showType();
	}
}
