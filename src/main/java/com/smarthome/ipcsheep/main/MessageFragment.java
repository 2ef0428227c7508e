/*
 * Shows two entries, photos and recordings, with badges taken from counters in GlobalConfigure.
 * Clicks on both entries go to the host activity when it implements View.OnClickListener. showTip
 * sets the badges from the counters when the view is created.
 */
package com.smarthome.ipcsheep.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smarthome.ipcsheep.R;
import com.smarthome.ipcsheep.app.GlobalConfigure;

public class MessageFragment extends Fragment {
	private LinearLayout mPhoto, mPlayVideotape;
	private TextView photo_nub, playvideotape_nub;;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message, container,
				false);
		mPhoto = (LinearLayout) view.findViewById(R.id.fragment_message_rl_photo);
		mPlayVideotape = (LinearLayout) view
				.findViewById(R.id.fragment_message_rl_playvideotape);
		photo_nub = (TextView) view
				.findViewById(R.id.fragment_message_photo_tv_nub);
		playvideotape_nub = (TextView) view
				.findViewById(R.id.fragment_message_playvideotape_nub);
		
		FragmentActivity activity=getActivity();
		// Any other host leaves the two entries without click handling.
		if (activity instanceof View.OnClickListener) {
			View.OnClickListener listener = (View.OnClickListener) activity;
			mPhoto.setOnClickListener(listener);
			mPlayVideotape.setOnClickListener(listener);
		}
		
		showTip();
		return view;
	}
	public void showTip(){
		// 0 hides the photo badge, 1 to 9 shows the count and anything above 9 shows "n"; a
		// negative count matches no branch and leaves the badge as it was.
		if(GlobalConfigure.msg_tv_photo==0){
			photo_nub.setVisibility(View.GONE);
		}else if(GlobalConfigure.msg_tv_photo<=9&&GlobalConfigure.msg_tv_photo>0){
			photo_nub.setVisibility(View.VISIBLE);
			photo_nub.setText(String.valueOf(GlobalConfigure.msg_tv_photo));
		}else if(GlobalConfigure.msg_tv_photo>9){
			photo_nub.setVisibility(View.VISIBLE);
			photo_nub.setText("n");
		}
		
		// The recording badge is only ever hidden here; a positive count leaves it as the layout
		// set it.
		if(GlobalConfigure.msg_tv_playvideotape<=0){
			playvideotape_nub.setVisibility(View.GONE);
		}
		
	}
	@Override
	public void onResume() {
		this.setUserVisibleHint(true);
		this.setMenuVisibility(true);
		super.onResume();
	}
}
