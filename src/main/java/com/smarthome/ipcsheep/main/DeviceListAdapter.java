/*
 * Renders each stored device as a row with name, online state, serial number and a snapshot image,
 * and opens the device's settings screen from the row's settings area. setData copies the caller's
 * entries into the adapter's own list, so later changes to the caller's list do not show until
 * setData is called again. Rows are recycled through a Holder kept in the view's tag, and each new
 * Holder sizes the icon to the full screen width at 16:9.
 */
package com.smarthome.ipcsheep.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.smarthome.ipcsheep.R;
import com.smarthome.ipcsheep.app.GlobalConfigure;
import com.smarthome.ipcsheep.entity.InfoDevice;
import com.smarthome.ipcsheep.main.device.DeviceSetActivity;

import java.util.ArrayList;

public class DeviceListAdapter extends BaseAdapter {
	/**
	 * Snapshots are read from this directory, named as the serial number plus ".jpg".
	 */
	private static String path = GlobalConfigure.IPC_IconPortraits;
	private Context context;
	private LayoutInflater inflater;

	public DeviceListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);

	}

	private ArrayList<InfoDevice> list = new ArrayList<InfoDevice>();

	/**
	 * Null entries are dropped and a null argument leaves the adapter empty, so getView never sees
	 * a null entity.
	 */
	public void setData(ArrayList<InfoDevice> infoDevice) {
		list.clear();
		if (infoDevice == null) {
			return;
		}
		for (InfoDevice item : infoDevice) {
			if (item != null) {
				list.add(item);
			}
		}
	}

	public ArrayList<InfoDevice> getData() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public InfoDevice getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		InfoDevice entity = getItem(position);
		Holder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_device_ipc, null);
			holder = new Holder(convertView);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.tv_name.setText(entity.getDeviceName());
		// Only 0 means offline; any other value shows the online label.
		if (entity.getIsOnline() == 0) {
			String state = context.getString(R.string.device_off_line);
			holder.tv_state.setText("("
					+ context.getString(R.string.DeviceListAdapter_state)
					+ state + ")");
		} else {
			String state = context.getString(R.string.device_on_line);
			holder.tv_state.setText("("
					+ context.getString(R.string.DeviceListAdapter_state)
					+ state + ")");
		}

		holder.tv_serialno.setText(entity.getDeviceSerialNO());
		// decodeFile returns null when the file is missing or unreadable, and setting null clears
		// the image instead of leaving a recycled row's old picture.
		Bitmap bt = BitmapFactory.decodeFile(path
				+ entity.getDeviceSerialNO() + ".jpg");
		holder.iv_icon.setImageBitmap(bt);
		// A new listener is attached on every bind, so a recycled row always opens the device at
		// its current position.
		holder.ll_set.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!GlobalConfigure.isnet) {
					Toast.makeText(context, "当前网络不可用", Toast.LENGTH_SHORT)
							.show();
				} else {
					// The chosen device is passed through the shared GlobalConfigure.device_info
					// field rather than the intent, so it must be set before the activity starts.
					GlobalConfigure.device_info = getData().get(position);
					Intent intent = new Intent(context,
							DeviceSetActivity.class);
					context.startActivity(intent);
				}

			}
		});
		return convertView;

	}
	/**
	 * Sets width to the screen width and height to nine sixteenths of it: a 1080-pixel screen
	 * gives 1080*9/16 = 607.5, cut to 607. The view's parent must be a LinearLayout for the cast
	 * to hold.
	 */
	private void Setheight(View view){
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
		float w = wm.getDefaultDisplay().getWidth(); 
		float h = w*9/16; 
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)view.getLayoutParams(); 
		linearParams.width= (int)w;
		linearParams.height=(int)h;
		view.setLayoutParams(linearParams);
	}
	

	class Holder {
		TextView tv_name;
		TextView tv_state;
		TextView tv_serialno;
		ImageView iv_icon;
		LinearLayout ll_set;

		public Holder(View view) {
			tv_name = (TextView) view.findViewById(R.id.item_device_ipc_tv_name);
			tv_state = (TextView) view.findViewById(R.id.item_device_ipc_tv_state);
			tv_serialno = (TextView) view.findViewById(R.id.item_device_ipc_tv_serialno);
			iv_icon = (ImageView) view.findViewById(R.id.item_device_ipc_iv_icon);
			ll_set = (LinearLayout) view.findViewById(R.id.item_device_ipc_ll_set);
			// Done once per inflated row, so recycled rows keep the size they were given.
			Setheight(iv_icon);
			view.setTag(this);
		}
	}

}
