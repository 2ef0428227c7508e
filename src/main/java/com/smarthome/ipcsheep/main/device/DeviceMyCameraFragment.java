/*
 * Shows the first step of the camera screen. Tapping the next row slides the password fragment
 * into the host's activity_mycamera container, and the back button finishes the host activity. The
 * password fragment is created once and reused on later taps.
 */
package com.smarthome.ipcsheep.main.device;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.smarthome.ipcsheep.R;

public class DeviceMyCameraFragment extends Fragment {

	/**
	 * Created lazily on the first tap and kept, so going back and tapping next again shows the
	 * same instance.
	 */
	private DeviceMyCameraPasswordFragment fMyCameraPassword;
	private ImageButton ib_back;
	private RelativeLayout rl_next;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		//加载fragment_device_mycamera布局文件
		View view = inflater.inflate(R.layout.fragment_device_mycamera, container, false);
		ib_back = (ImageButton) view.findViewById(R.id.fragment_device_mycamera_ib_back);
		rl_next = (RelativeLayout) view.findViewById(R.id.fragment_device_mycamera_rl_next);
		//点击下一步，切换到DeviceMyCameraPasswordFragment
		rl_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(fMyCameraPassword==null){
					fMyCameraPassword = new DeviceMyCameraPasswordFragment();
				}
				//切换到fMyCameraPassword
				showChildFragment(fMyCameraPassword);
			}
		});
		//点击返回按钮，返回上一界面
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		return view;
	}
	
	//添加或者切换某一布局的通用方法
	private void showChildFragment (Fragment show) {
		// Uses the host's fragment manager, not the child manager. The last two animations play
		// when the back stack pops, so back slides this fragment in from the left again.
		// commitAllowingStateLoss does not throw if the host has already saved its state; the
		// transaction may then be lost on restore.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,R.anim.slide_in_left, R.anim.slide_out_right);
		ft.replace(R.id.activity_mycamera, show);
		ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
	}
}
