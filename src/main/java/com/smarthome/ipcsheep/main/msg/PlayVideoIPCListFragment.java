/*
 * Lists the cameras whose recordings can be browsed. On resume it reads the stored devices and
 * keeps those of type "1" whose ID matches an entry in GlobalConfigure.groupCam. It then posts
 * GET_IPC_DEVICE to a main-looper handler, which binds the result to the adapter and closes the
 * progress dialog. Tapping a row stores that DeviceInfo in GlobalConfigure.currentCamera and swaps
 * in one reused PlayVideotapeFragment, added to the back stack so back returns here.
 */
package com.smarthome.ipcsheep.main.msg;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.melsatra.DongSDK.DeviceInfo;
import com.smarthome.ipcsheep.R;
import com.smarthome.ipcsheep.app.GlobalConfigure;
import com.smarthome.ipcsheep.db.ManInfoDevice;
import com.smarthome.ipcsheep.entity.InfoDevice;
import com.smarthome.ipcsheep.pubs.PublicFuns;
import com.smarthome.ipcsheep.pubs.PublicMSG;

import java.util.ArrayList;

public class PlayVideoIPCListFragment extends Fragment {
	private final String TAG = PlayVideoIPCListFragment.class.getSimpleName();
	
	private ImageButton ib_back;
	private ListView mListView;    //设置一个列表视图变量
	private PlayVideoIPCAdapter IPCAdapter;    //设置一个摄像机列表适配器变量
	private PlayVideotapeFragment fPlayVideotape;
	/**
	 * Replaced by a fresh list on every query; the handler hands it to the adapter through
	 * setData.
	 */
	private ArrayList<DeviceInfo> IPCList = new ArrayList<DeviceInfo>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v_ipclist = inflater.inflate(R.layout.fragment_msg_playvideo_ipclist, container, false);
		ib_back = (ImageButton) v_ipclist.findViewById(R.id.fragment_msg_playvideo_ipclist_ib_back);
		mListView = (ListView) v_ipclist.findViewById(R.id.fragment_msg_playvideo_ipclist_lv);
		IPCAdapter = new PlayVideoIPCAdapter(getActivity());
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The chosen camera is handed over through GlobalConfigure.currentCamera, which
				// PlayVideotapeFragment reads in its onResume.
				GlobalConfigure.currentCamera = IPCAdapter.getItem(position);
				if (fPlayVideotape == null) {
					fPlayVideotape = new PlayVideotapeFragment();
				}
				showChildFragment(fPlayVideotape);
			}
		});
		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();				
			}
		});
		// The handler is rebuilt with each view but kept in a static field, so QueryAllThread
		// posts to whichever handler was created last.
		msg_handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case PublicMSG.GET_IPC_DEVICE:
					// With no matching cameras the adapter is not set, but the progress dialog is
					// still closed.
					if (IPCList.size() > 0) {
						IPCAdapter.setData(IPCList);
						mListView.setAdapter(IPCAdapter);
						IPCAdapter.notifyDataSetChanged();
					}
					PublicFuns.closeProgressDialog();					
					break;
				default:
					break;
				}
			}			
		};
		return v_ipclist;
	}
	@Override
	public void onResume() {
		if (!flag) {
			QueryAllThread mQueryAllThread = new QueryAllThread();
			// run() is called directly, so the query runs on the thread calling onResume. The
			// posted message is handled only after onResume returns and the main looper reaches
			// it.
			mQueryAllThread.run();
		}
		super.onResume();
	}
	private static Handler msg_handler;
	private boolean flag = false;
	private class QueryAllThread implements Runnable{
		@Override
		public void run() {
			// flag is true only while run executes and is reset in finally even when the query
			// throws.
			flag = true;
			try {
				//检索所有摄像机设备的信息
				Message msg = new Message();
				msg.what = PublicMSG.GET_IPC_DEVICE;
				
				IPCList = new ArrayList<DeviceInfo>();
				ManInfoDevice man = new ManInfoDevice(getActivity());
				ArrayList<InfoDevice> objList = man.getAllDeviceInfo();
				// The dialog is opened before the loop and closed by the handler's GET_IPC_DEVICE
				// case.
				PublicFuns.ShowProgressDialog(getActivity(), getString(R.string.getlist),2000);
				for(int i = 0; i < objList.size(); i++) {
					// Each type-"1" device is compared with every groupCam entry, so 3 devices and
					// 5 cameras take 15 comparisons, and an ID found twice in groupCam is added
					// twice.
					if(objList.get(i).getDeviceType().equals("1")) {
						for(int j = 0 ; j < GlobalConfigure.groupCam.size(); j++) {
							if (objList.get(i).getDeviceID() == GlobalConfigure.groupCam.get(j).dwDeviceID) {
								IPCList.add(GlobalConfigure.groupCam.get(j));
							}
						}
					}
				}
				msg_handler.sendMessage(msg);
			}catch (Exception e){
				e.printStackTrace();
			}finally{
				flag = false;
			}
		}
	}
	/**
	 * Replaces the content of the activity's container view rather than a view of this fragment.
	 * The four animations cover entering, leaving, and the reverse pair used when the back stack
	 * pops.
	 */
	public void showChildFragment(Fragment show) {
	    FragmentTransaction ft = getFragmentManager().beginTransaction();
	     ft.setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_left,R.anim.slide_in_left,R.anim.slide_out_right);
	 	ft.replace(R.id.activity_main_fl_container, show);
	    ft.addToBackStack(null);
	    ft.commit();
	}
}
