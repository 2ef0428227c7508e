/*
 * Adapts a list of AreaDictionary entries into AreaDictionaryItem views and tracks which entry is
 * highlighted, matched either by index or by area image name. setCheckedAreaImage and
 * setCheckedIndex each store their key and call notifyDataSetChanged, which makes the list rebuild
 * its rows through getView with the new highlight.
 */
package com.smarthome.ipcsheep.main.area;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.smarthome.ipcsheep.entity.AreaDictionary;

import java.util.List;

public class AreaDictionaryAdapter extends BaseAdapter{
	private Context mContext = null;
	private List<AreaDictionary> mList = null;
	private int mCheckedIndex = -1;
	private String mCheckAreaImage = null;
	
	public AreaDictionaryAdapter(Context context,List<AreaDictionary> list)
	{
		mContext = context;
		mList = list;
	}
	
	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is the entry's area number rather than its position.
		return mList == null ? 0 : mList.get(position).getadAreaNo();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new item view is built on every call and convertView is not reused, so each row's
		// checked state is set fresh below.
		AreaDictionaryItem item = new AreaDictionaryItem(mContext,mList.get(position));
		String areaImage = mList.get(position).getadAreaImage();
		// A row is checked when its image name equals the remembered image or its position equals
		// the checked index, so both rules can mark rows at the same time.
		if(mCheckAreaImage.equals(areaImage) || mCheckedIndex == position){
			item.setChecked(true);
		}else{
			item.setChecked(false);
		}
		return item;
	}
	
	/**
	 * 记住最新一次点击的Image
	 * @param areaImage
	 */
	public void setCheckedAreaImage(String areaImage){
		mCheckAreaImage = areaImage;
		notifyDataSetChanged();
	}
	
	public void setCheckedIndex(int index){
		mCheckedIndex = index;
		// An index selection discards the image name stored by setCheckedAreaImage.
		mCheckAreaImage = "";
		notifyDataSetChanged();
	}
	
	public int getCheckedIndex(){
		return mCheckedIndex;
	}
	
	
	/**
	 * 获取最新点击的GridView中的项
	 * @return
	 */
	public AreaDictionary getCheckedItem()
	{
		return mList.get(mCheckedIndex);
	}

}
