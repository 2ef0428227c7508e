/*
 * Lets the user add an area to their home by picking an area type from a dictionary list.
 * onCreateView loads the dictionary in Chinese or English from ManAreaDictionary, chosen by the
 * default locale's language, and shows it through the inner AreaManagerAdapter. A tap builds an
 * AreaInfo from the chosen entry, stores it through ManAreaInfo and goes back. The adapter draws
 * each row's icon by turning the entry's image name into "area_" plus that name and finding the
 * R.drawable field with that name by reflection.
 */
package com.smarthome.ipcsheep.main.area;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.smarthome.ipcsheep.R;
import com.smarthome.ipcsheep.app.GlobalConfigure;
import com.smarthome.ipcsheep.db.ManAreaDictionary;
import com.smarthome.ipcsheep.db.ManAreaInfo;
import com.smarthome.ipcsheep.entity.AreaDictionary;
import com.smarthome.ipcsheep.entity.AreaInfo;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

public class MyHomeAddFragment extends Fragment{
	private final String TAG = "MyHomeAddFragment";
	private ListView mListview;//定义ListView列表
	private ImageButton ib_back;
	private List<AreaDictionary> mlistData;
	private final String AREA_FORMAT = "area_%s";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		View view =  inflater.inflate(R.layout.fragment_myself_myhome_add, container, false);
		mListview=(ListView) view.findViewById(R.id.myself_myhome_add_lv);
		ib_back=(ImageButton) view.findViewById(R.id.fragment_myself_myhome_add_ib_back);
		ib_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both the back button and a completed pick leave through the activity's back
				// handling.
				getActivity().onBackPressed();
			}
		});
		ManAreaDictionary manAreaDictionary=new ManAreaDictionary(getActivity());
		Locale locale = Locale.getDefault();
		// Only the language code is compared, so every "zh" locale, whatever its region, gets the
		// Chinese list, and all other languages get the English one.
		if (locale.getLanguage().equals("zh")) 
		{
			mlistData=manAreaDictionary.getCNAreaInfo();
		}
		else
		{
			mlistData=manAreaDictionary.getENAreaInfo();
		}
		mListview.setAdapter(new AreaManagerAdapter(mlistData));
		// A transparent selector hides the default press highlight on rows.
		mListview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition goes through the adapter's getItem, so this is the dictionary
				// entry shown in the tapped row.
				AreaDictionary area=(AreaDictionary) mListview.getItemAtPosition(position);
				String desc = area.getadAreaDesc();
				String img = area.getadAreaImage();
				// The new area copies the entry's description and image name, uses the fixed
				// background name "area_bg", stores 1 in the delete field and belongs to the
				// registered user.
				String bg = "area_bg";
				int isDel = 1;
				AreaInfo obj = new AreaInfo();
				obj.setaiAreaBackground(bg);
				obj.setaiAreaDesc(desc);
				obj.setaiAreaImage(img);
				obj.setaiAreaIsDelete(isDel);
				obj.setaiAreaUser(GlobalConfigure.reg_User);
				Log.i("GlobalConfigure.reg_User", "GlobalConfigure.reg_User="+GlobalConfigure.reg_User);
				ManAreaInfo manArea=new ManAreaInfo(getActivity());
				manArea.add(obj);
				getActivity().onBackPressed();
			}
		});
		
		return view;
	}

	public String addPrefix(String imageName){
		return String.format(AREA_FORMAT, imageName);
	}
	
	/**
	 * Reflection reads the static int field of R.drawable named imageName; any failure, such as no
	 * field with that name, is caught and printed, and 0 is returned.
	 */
	public int getResource(String imageName){
		// 通过反射取得R.drawable中同名资源的id
			Class<R.drawable> cls=R.drawable.class;
			Field field;
			int value = 0;
			 try {
			  field = cls.getDeclaredField(imageName);
			  value=field.getInt(null);
			 } catch (Exception e) {
			  e.printStackTrace();
			 }
		
		return  value;
	}

	class AreaManagerAdapter extends BaseAdapter {
		private List<AreaDictionary> mAreaList;

		public AreaManagerAdapter(List<AreaDictionary> appList) {
			this.mAreaList = appList;
		}

		@Override
		public int getCount() {
			return mAreaList.size();
		}

		@Override
		public AreaDictionary getItem(int position) {
			return mAreaList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AreaDictionary item = getItem(position);

			ViewHolder holder;
			// A new row is inflated only when no recycled view is offered. The ViewHolder stores
			// itself as the row's tag, so a recycled row gives back its holder through getTag
			// without new findViewById calls.
			if (convertView == null) {
				convertView = View.inflate(MyHomeAddFragment.this.getActivity(), R.layout.item_myhome_add, null);
				holder = new ViewHolder(convertView);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String str = addPrefix(item.getadAreaImage());//加载对应的图片area_xxxxx
			// An image name "bed" becomes "area_bed", and that drawable's id is set as the icon's
			// background rather than its image.
			holder.iv_icon.setBackgroundResource(getResource(str));//得到图片id编码
		    holder.tv_name.setText(item.getadAreaDesc());
			return convertView;
		}

		/**
		 * Viewholder的作用,是用来存储item里面的子view的对象, 也就是用来缓存findViewById这个方法的返回值
		 * */
		class ViewHolder {
			ImageView iv_icon;
			TextView tv_name;

			public ViewHolder(View view) {
				iv_icon = (ImageView) view.findViewById(R.id.myhome_add_item_iv);
				tv_name = (TextView) view.findViewById(R.id.myhome_add_item_tv);

				view.setTag(this);
			}
		}
	}	
}
