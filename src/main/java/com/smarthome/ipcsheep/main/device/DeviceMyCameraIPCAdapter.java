/*
 * Feeds a list view of camera devices from its own list. setData refills that list from the SDK's
 * DeviceInfo objects, skipping nulls. Each row shows a fixed label, the device serial, an online
 * or offline state and a fixed icon, and it reuses recycled row views.
 */
package com.smarthome.ipcsheep.main.device;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.DongSDK.DeviceInfo;
import com.smarthome.ipcsheep.R;

import java.util.ArrayList;

public class DeviceMyCameraIPCAdapter extends BaseAdapter{

	private ArrayList<DeviceInfo> list = new ArrayList<>();
	private LayoutInflater inflater;
	private Context context;
	
	public DeviceMyCameraIPCAdapter(Context context){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	/**
	 * Clears first, so only non-null entries remain and positions count them alone; a null
	 * argument throws after the list is already emptied. The view refreshes only once the caller
	 * calls notifyDataSetChanged.
	 */
	public void setData(ArrayList<DeviceInfo> deviceInfo){
		list.clear();
		for (DeviceInfo device : deviceInfo) {
			if(device!=null){
				list.add(device);
			}
		}
	}
	/**
	 * Returns the adapter's own list, so changes made by the caller change the rows directly.
	 */
	public ArrayList<DeviceInfo> getData(){
		return list;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public DeviceInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			// Inflates with no parent only when there is no recycled view; recycled views are
			// reused as they are.
			convertView = inflater.inflate(R.layout.item_device_mycamera_ipc, null);
		}
		DeviceInfo deviceInfo = list.get(position);
		// Tags the row with its position so click handlers can find the device without holding a
		// reference.
		convertView.setTag(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.item_device_mycamera_ipc_iv_icon);
		TextView name = (TextView) convertView.findViewById(R.id.item_device_mycamera_ipc_tv_name);
		TextView serial = (TextView) convertView.findViewById(R.id.item_device_mycamera_ipc_tv_serial);
		TextView state = (TextView) convertView.findViewById(R.id.item_device_mycamera_ipc_tv_state);
		// Every row gets the same string-resource label; only the serial and state differ per
		// device.
		name.setText(context.getString(R.string.DeviceMyCameraIPCAdpter_device_name));
		serial.setText(deviceInfo.DeviceSerialNO);
		if(deviceInfo.IsOnline){
			state.setText(R.string.device_mycamera_ipc_on_line);
		}else{
			state.setText(R.string.device_mycamera_ipc_off_line);
		}
		icon.setBackgroundResource(R.drawable.func_0006);
		
		return convertView;
	}

}
