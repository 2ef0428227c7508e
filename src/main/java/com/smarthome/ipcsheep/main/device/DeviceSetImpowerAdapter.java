/*
 * A list adapter for the users who have access to the current device. Each row shows a user's name
 * and icon inside a DragDelItem, paired with a delete menu view. The delete control opens
 * DelDeviceDialogActivity, passing the user ID and GlobalConfigure's device ID.
 */
package com.smarthome.ipcsheep.main.device;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.MobileClientLib.InfoUser;
import com.smarthome.ipcsheep.R;
import com.smarthome.ipcsheep.app.GlobalConfigure;
import com.smarthome.ipcsheep.main.DelDeviceDialogActivity;
import com.smarthome.ipcsheep.widget.DragDelItem;

import java.util.ArrayList;

public class DeviceSetImpowerAdapter extends BaseAdapter{
	/**
	 * The adapter's own list. setData empties it and copies in only the non-null entries of the
	 * given list. setData does not call notifyDataSetChanged.
	 */
	private ArrayList<InfoUser> mList = new ArrayList<InfoUser>();
	private Context context;
	private LayoutInflater inflater;

	
	public DeviceSetImpowerAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	public void setData(ArrayList<InfoUser> infoUser) {
		mList.clear();
		for (final InfoUser mInfoUser : infoUser) {
			if (mInfoUser != null) {
				mList.add(mInfoUser);
			}
		}
	}
	
	public ArrayList<InfoUser> getData(){
		return mList;
	}
	@Override
	public int getCount() {
		return mList.size();
	}
	@Override
	public InfoUser getItem(int pos) {
		return mList.get(pos);
	}
	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder hold ;
		if (convertView == null) {
			// A new row wraps the user layout and the delete menu in a DragDelItem. Holder tags
			// the wrapper with itself, so recycled rows get it back through getTag.
			convertView = inflater.inflate(R.layout.item_impower_listview, null);
			View menuView = inflater.inflate(R.layout.item_function_info_del, null);
			convertView = new DragDelItem(convertView, menuView);
			hold = new Holder(convertView);
		}else {
			hold = (Holder) convertView.getTag();
		}
		hold.ib.setBackgroundResource(R.drawable.main_myself);
		hold.user.setText(getData().get(position).UserName);
		// The listener is set again on each bind, so a recycled row deletes the user at its
		// current position.
		hold.del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The user ID is read at click time from the current list.
				int userID = getData().get(position).dwUserID;
				//转到删除设备弹出对话框activity
				String str = context.getString(R.string.DeviceSetImpowerAdapter_del_device_content);
				Intent mIntent = new Intent(context, DelDeviceDialogActivity.class);
				mIntent.putExtra("content", str);
				mIntent.putExtra("userID", userID);
				mIntent.putExtra("deviceID", GlobalConfigure.device_info.getDeviceID());
				context.startActivity(mIntent);
			}
		});
		return convertView;
	}
	
	class Holder{
		TextView del ;
		ImageView ib ;
		TextView user ;
		
		public Holder(View view){
			user = (TextView)view.findViewById(R.id.item_impower_listview_tv);
			ib = (ImageView)view.findViewById(R.id.item_impower_listview_iv);
			del = (TextView)view.findViewById(R.id.item_function_info_del_tv_del);
			view.setTag(this);
		}
	}

}
