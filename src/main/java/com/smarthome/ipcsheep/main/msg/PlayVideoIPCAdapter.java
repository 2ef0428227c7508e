/*
 * Lists DeviceInfo entries as rows that show a fixed icon and the device name. setData copies the
 * non-null devices into the adapter's own list, and getView binds each row by position from that
 * list, reusing row views through a Holder kept in the view tag.
 */
package com.smarthome.ipcsheep.main.msg;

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

public class PlayVideoIPCAdapter extends BaseAdapter{
	
	private Context context; 
	private LayoutInflater inflater;
	private ArrayList<DeviceInfo> mIPCList = new ArrayList<DeviceInfo>();
	
	public PlayVideoIPCAdapter(Context context){
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}
	
	/**  显示设备数据 */
	public void setData(ArrayList<DeviceInfo> ipcList) {
		// Replaces the current contents and skips null entries, so positions can differ from the
		// caller's list. It does not notify, so callers must refresh the view themselves.
		mIPCList.clear();
		
		for (DeviceInfo device : ipcList) {
			if (device != null) {
				mIPCList.add(device);
			}
		}
	}
	
	/** 获取全部设备列表*/
	public ArrayList<DeviceInfo> getData() {
		// Returns the internal list itself rather than a copy, so changes made to it change what
		// the adapter shows.
		return mIPCList;
	}

	@Override
	public int getCount() {
		return mIPCList.size();
	}

	@Override
	public DeviceInfo getItem(int arg0) {
		return mIPCList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder hold;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_msg_playvideo_ipclist, null);
			hold = new Holder(convertView);
		} else {
			// Recycled views always carry a Holder, because the Holder constructor stores itself
			// as the view's tag.
			hold = (Holder) convertView.getTag();
		}

		DeviceInfo device = getData().get(position);
		hold.iv_icon.setBackgroundResource(R.drawable.func_0005);
		hold.tv_name.setText(device.DeviceName);
		
		String ss = "";
		
		if(device.IsOnline){
			ss = context.getString(R.string.device_on_line);
		}else{
			ss = context.getString(R.string.device_off_line);
		}

		return convertView;
	}
	
	class Holder {
		ImageView iv_icon;
		TextView tv_name;

		public Holder(View view) {
			tv_name = (TextView) view.findViewById(R.id.item_msg_playvideo_ipclist_tv_name);
			iv_icon = (ImageView) view.findViewById(R.id.item_msg_playvideo_ipclist_iv_icon);
			view.setTag(this);
		}
	}

}
