/*
 * Backs a list of regions: each row shows an AreaInfo's description and an icon whose drawable is
 * looked up by name at run time. setData fills the adapter's own list, and getView maps each
 * item's image name to a resource name with the area_ prefix, then resolves it by reflection on
 * R.drawable.
 */
package com.smarthome.ipcsheep.main.device;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.smarthome.ipcsheep.R;
import com.smarthome.ipcsheep.entity.AreaInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class DeviceSetRegionalAdapter extends BaseAdapter {

	private ArrayList<AreaInfo> mAreaList = new ArrayList<AreaInfo>();
	private LayoutInflater inflater;
	private Context context;
	private final String AREA_FORMAT = "area_%s";
	
	public DeviceSetRegionalAdapter(Context context) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Replaces the contents rather than appending, and drops null entries so getView can
	 * dereference every item. It does not call notifyDataSetChanged itself.
	 */
	public void setData(ArrayList<AreaInfo> area) {
		this.mAreaList.clear();
		for (AreaInfo areaInfo : area) {
			if (areaInfo != null) {
				this.mAreaList.add(areaInfo);
			}
		}
	}
	
	@Override
	public int getCount() {
		return mAreaList.size();
	}

	@Override
	public Object getItem(int position) {
		return mAreaList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AreaInfo item = (AreaInfo) getItem(position);
		ViewHolder holder = null;
		// Rows are recycled: a row is inflated only when none is passed in, and its ViewHolder is
		// stored as the view's tag so later calls can fetch it instead of searching the views
		// again.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_device_set_regional, null);
			holder = new ViewHolder(convertView);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.iv_icon.setBackgroundResource(getResource(addPrefix(item.getaiAreaImage())));
		holder.tv_name.setText(item.getaiAreaDesc());
		return convertView;
	}

	class ViewHolder{
		ImageView iv_icon;
		TextView tv_name;
		
		public ViewHolder(View view) {
			iv_icon = (ImageView) view.findViewById(R.id.item_device_set_regional_iv);
			tv_name = (TextView) view.findViewById(R.id.item_device_set_regional_tv);
			view.setTag(this);
		}
	}

	/**
	 * For example, an image name of "x1" becomes "area_x1".
	 */
	public String addPrefix(String imageName) {
		return String.format(AREA_FORMAT, imageName);
	}
	
	/**
	 * Reads the static int field with that name from R.drawable. If no such field exists, the
	 * exception is printed and 0 is returned, and setBackgroundResource treats 0 as no background.
	 */
	public int getResource(String imageName) {
		int result = 0;
		try {
			Class<R.drawable> cls = R.drawable.class;
			Field field = cls.getDeclaredField(imageName);
			result = field.getInt(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
