/*
 * Adapter for recording rows that keeps its own copy of the entries given to setData. getView
 * splits each filename at the first ':' into a prefix, which picks the "rec" or "warn" icon, and a
 * remainder shown as the time. It shows filelength, taken as milliseconds, in whole seconds.
 */
package com.smarthome.ipcsheep.main.msg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.smarthome.ipcsheep.R;
import com.smarthome.ipcsheep.control.IPCVideoList;

import java.util.ArrayList;

/**
 * 录像列表适配器类
 */
public class PlayVideotapeAdapter extends BaseAdapter{
	private Context context;
	public PlayVideotapeAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	private LayoutInflater inflater;

	private ArrayList<IPCVideoList.list> mList = new ArrayList<IPCVideoList.list>();

	/**
	 * Clears, then copies only non-null entries, so later changes to the caller's list do not
	 * reach the adapter. The caller must still call notifyDataSetChanged.
	 */
	public void setData(ArrayList<IPCVideoList.list> listIPC) {
		mList.clear();
		for (IPCVideoList.list video : listIPC) {
            if (video != null) {
                mList.add(video);
            }
		}
	}

	public ArrayList<IPCVideoList.list> getData() {
		return mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public IPCVideoList.list getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just its position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder hold;
		// A recycled view already carries its Holder, because the Holder constructor stores itself
		// as the view's tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_msg_playvideotape, null);
			hold = new Holder(convertView);
		} else {
			hold = (Holder) convertView.getTag();
		}
		IPCVideoList.list list = getData().get(position);
		String filename = list.getfilename();
		// The filename must contain ':'. Without it indexOf gives -1 and substring throws.
		// "warn:abc" yields result "warn" and content "abc".
		String result = filename.substring(0, filename.indexOf(":"));
		String content = filename.substring(filename.indexOf(":") + 1, filename.length());
		// Any other prefix leaves the icon background the recycled view already had.
		if (result.equals("rec")) {
			hold.iv_icon.setBackgroundResource(R.drawable.func_0006);
		} else if (result.equals("warn")){
			hold.iv_icon.setBackgroundResource(R.drawable.func_0005);
		}
		hold.tv_duration.setText(msTostr(list.getfilelength()));
		hold.tv_time.setText(content);
		return convertView;
	}

	private String msTostr(String str_val){
		// Integer division drops the remainder, so "2500" shows as 2 followed by the Second
		// string. Non-numeric text throws NumberFormatException.
		int int_val = Integer.valueOf(str_val);
		return String.valueOf(int_val / 1000) + context.getString(R.string.Second);
	}
	
	class Holder {
		TextView tv_duration;
		TextView tv_time;
		ImageView iv_icon;

		public Holder(View view) {
			tv_duration = (TextView) view
					.findViewById(R.id.item_msg_playvideotape_tv_duration);
			tv_time = (TextView) view
					.findViewById(R.id.item_msg_playvideotape_tv_time);
			iv_icon = (ImageView) view
					.findViewById(R.id.item_msg_playvideotape_iv_icon);
			view.setTag(this);
		}
	}

}
