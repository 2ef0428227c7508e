/*
 * Builds the profile tab. onCreateView inflates the layout, sends clicks on the info and home rows
 * to the host activity, and shows the avatar decoded from a PNG file, using a bundled drawable
 * when decoding yields null. onResume then fills the username label, so it relies on onCreateView
 * having found tvUsername first.
 */
package com.smarthome.ipcsheep.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smarthome.ipcsheep.R;
import com.smarthome.ipcsheep.app.GlobalConfigure;

public class MyselfFragment extends Fragment{
	private final String TAG = "MyselfFragment";
	private LinearLayout ll_Info;
	private LinearLayout ll_Myhome;
	/**
	 * Read once when the class is initialized, so later changes to
	 * GlobalConfigure.user_HeadPortraits are not seen here.
	 */
	private static String path = GlobalConfigure.user_HeadPortraits;
	private ImageView ivPhoto;
	private TextView tvUsername;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		View view =  inflater.inflate(R.layout.fragment_myself, container, false);
		ll_Info = (LinearLayout) view.findViewById(R.id.fragment_myself_ly_info);
		ll_Myhome = (LinearLayout) view.findViewById(R.id.fragment_myself_ly_myhome);
		ivPhoto = (ImageView) view.findViewById(R.id.fragment_myself_iv_photo);
		tvUsername = (TextView) view.findViewById(R.id.fragment_myself_tv_username);
		FragmentActivity act = getActivity();
		// The info and "My home" rows get a click listener only when the hosting activity implements
		// View.OnClickListener; otherwise taps do nothing.
		if (act instanceof View.OnClickListener) {
			View.OnClickListener listener = (View.OnClickListener) act;
			//设置点击事件监听器
			ll_Info.setOnClickListener(listener);			
			ll_Myhome.setOnClickListener(listener);
		}
		
		// The file name is the directory, then the registered user name, then ".png": a directory
		// "/x/" and user "u1" give "/x/u1.png". decodeFile returns null when the file is absent or
		// cannot be decoded.
		Bitmap bt = BitmapFactory.decodeFile(path + GlobalConfigure.reg_User + ".png");// 从Sd中找头像，转换成Bitmap  
		if (bt != null) {  
			ivPhoto.setImageBitmap(bt); 
		} else {
			ivPhoto.setImageResource(R.drawable.user); 
		}
		return view;
	}
	@Override
	public void onResume() {
		// The name is read on every resume, so a nickname changed elsewhere shows up when the user
		// comes back; an empty nickname falls back to the registration name.
		String username = "";
		if(!GlobalConfigure.user_NickName.equals("")){			
			username = GlobalConfigure.user_NickName;
			tvUsername.setText(username);
		}else{
			username = GlobalConfigure.reg_User;
			tvUsername.setText(username);
		}
		super.onResume();
	}
}
