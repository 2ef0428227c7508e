/*
 * Shows one saved area as a checkable tile with its description text and an icon. The constructor
 * that takes an AreaInfo inflates the item layout into this LinearLayout, sets the label from the
 * area description, looks up the drawable named "area_" plus the area's image name, and starts in
 * the unchecked look. Later state changes repaint through refresh, and the two setters swap the
 * resource ids used for each state.
 */
package com.smarthome.ipcsheep.main.area;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smarthome.ipcsheep.R;
import com.smarthome.ipcsheep.entity.AreaInfo;

public class AreaInfoItem extends LinearLayout implements Checkable{

	private AreaInfo mAreaInfo = null;
	private TextView tvName = null;
	private ImageView imgArea = null;
	private final String AREA_FORMAT = "area_%s";
	private boolean mIsChecked = false;
	/**
	 * Checked tiles use an orange tint with one background and unchecked tiles a gray tint with
	 * another; all four are resource ids that are resolved when the tile is painted.
	 */
	private int mCheckedTint = R.color.area_tint_orange,mCheckedBg = R.drawable.area_item_bg1;
	private int mUncheckedTint = R.color.area_tint_gray,mUncheckedBg = R.drawable.area_item_bg2;
	
	public AreaInfoItem(Context context) {
		super(context);
	}
	
	public AreaInfoItem(Context context,AreaInfo area){
		super(context);
		mAreaInfo = area;
		LayoutInflater.from(context).inflate(R.layout.item_area_info, this);
		tvName = (TextView)findViewById(R.id.item_area_info_tv);
		imgArea = (ImageView)findViewById(R.id.item_area_info_iv);
		tvName.setText(area.getaiAreaDesc());
		// The icon id is found by resource name at runtime, so image "bed" maps to drawable
		// "area_bed", and a name with no matching drawable gives id 0.
		imgArea.setImageResource(getImageIdByName(context, String.format(AREA_FORMAT, area.getaiAreaImage())));
		imgArea.setColorFilter(getResources().getColor(mUncheckedTint));
		imgArea.setBackgroundResource(mUncheckedBg);
	}
	
	public AreaInfo getAreaInfo()
	{
		return mAreaInfo;
	}
	
	private void refresh(){
		if(mIsChecked){
			imgArea.setColorFilter(getResources().getColor(mCheckedTint));
			imgArea.setBackgroundResource(mCheckedBg);
		}else{
			imgArea.setColorFilter(getResources().getColor(mUncheckedTint));
			imgArea.setBackgroundResource(mUncheckedBg);
		}
	}
	
	@Override
	public void setChecked(boolean checked) {
		// The tile is repainted only when the flag actually flips.
		if(mIsChecked ^ checked){//值不相同的时候
			mIsChecked = checked;
			refresh();
		}
	}

	@Override
	public boolean isChecked() {
		return mIsChecked;
	}

	@Override
	public void toggle() {
		setChecked(!mIsChecked);
	}
	
	public void setColorFilter(int checkedTint, int unCheckedTint){
		mCheckedTint = checkedTint;
		mUncheckedTint = unCheckedTint;
		imgArea.setColorFilter(mIsChecked ?  getResources().getColor(mCheckedTint) : getResources().getColor(mUncheckedTint));
	}
	
	/**
	 * Like setColorFilter, this replaces both stored ids, but only the background for the current
	 * state is drawn right away.
	 */
	public void setBackgroundResource(int checkedBg, int unCheckedBg){
		mCheckedBg = checkedBg;
		mUncheckedBg = unCheckedBg;
		imgArea.setBackgroundResource(mIsChecked ? mCheckedBg : mUncheckedBg);
	}
	
	
	
	/**
	 * 根据资源名称得到该图片的drawable id
	 * 
	 * @param context
	 * @param resName
	 * @return
	 */
	private int getImageIdByName(Context context, String resName) {
		int resId = 0;
		// Without a context there are no resources to search, so the id stays 0.
		if (context == null) {

		} else {
			Resources resources = context.getResources();
			resId = resources.getIdentifier(resName, "drawable",
					context.getPackageName());
		}
		return resId;
	}

}
