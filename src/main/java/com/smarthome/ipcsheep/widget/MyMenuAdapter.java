package com.smarthome.ipcsheep.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.smarthome.ipcsheep.R;

import java.util.ArrayList;

/**
 * Rows of MyPopupMenu: one TextView per MyMenuItem, showing its title with its icon (if any) on
 * the left.
 */
public class MyMenuAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<MyMenuItem> mItems;

	public MyMenuAdapter(Context context, ArrayList<MyMenuItem> items) {
		mInflater = LayoutInflater.from(context);
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public MyMenuItem getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The menu resource id of the item, 0 when the XML gave none.
		return mItems.get(position).getID();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.menu_item, parent, false);
		}
		tv = (TextView) convertView.findViewById(R.id.menu_item_tv);
		MyMenuItem item = getItem(position);
		tv.setText(item.getTitle());
		// An icon id of 0 clears the drawable left over from a recycled row.
		tv.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), 0, 0, 0);
		return convertView;
	}
}
