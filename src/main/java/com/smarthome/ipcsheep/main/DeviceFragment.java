/*
 * Shows the account's cameras as a pull-to-refresh list read from the local device table. A
 * QueryDeviceThread loads the rows into the shared list field off the main thread and posts
 * MSG_GET_ALL_IPC to the static msg_handler, which binds them to the adapter on the main looper.
 * The flag field keeps a second query from starting while one runs: it is set before a thread
 * starts and cleared when that thread ends. Tapping a row matches it by serial number against
 * GlobalConfigure.groupCam and opens the camera screen for an online match, or reloads or logs in
 * again when nothing matches.
 */
package com.smarthome.ipcsheep.main;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.melsatra.DongSDK.DeviceInfo;
import com.melsatra.DongSDK.DongdongAccount;
import com.smarthome.ipcsheep.R;
import com.smarthome.ipcsheep.app.GlobalConfigure;
import com.smarthome.ipcsheep.db.ManInfoDevice;
import com.smarthome.ipcsheep.entity.InfoDevice;
import com.smarthome.ipcsheep.main.talk.IPCCameraActivity;
import com.smarthome.ipcsheep.pubs.PublicFuns;
import com.smarthome.ipcsheep.pubs.PublicMSG;
import com.smarthome.ipcsheep.widget.MorePopWindow;
import com.smarthome.ipcsheep.widget.RefreshableView;

import java.util.ArrayList;

public class DeviceFragment extends Fragment implements View.OnClickListener {

	private final String TAG = "DeviceFragment";
	private static Handler msg_handler;
	/**
	 * True while a QueryDeviceThread is in flight; onResume and pull-to-refresh both check it, so
	 * neither starts a query until the current one's finally block resets it.
	 */
	private boolean flag = false;
	private int photo = 0;
	private int lyly = 0;
	private RefreshableView refreshableView;
	private ListView lv_ipc;
	private DeviceListAdapter listAdapter;
	private LinearLayout ll_hint;
	/**
	 * Written by the worker thread and read by msg_handler; it holds whatever man.query returned,
	 * possibly null.
	 */
	private ArrayList<InfoDevice> list;
	private Dialog dialog;
	private static final String STATICACTION = "com.smarthome.ipcsheep";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_device, container,
				false);
		view.findViewById(R.id.fragment_dev_iv_menu).setOnClickListener(this);
		refreshableView = (RefreshableView) view
				.findViewById(R.id.fragment_device_rv_refreshable_view);
		lv_ipc = (ListView) view
				.findViewById(R.id.fragment_device_lv_ipclist);
		listAdapter = new DeviceListAdapter(getActivity());
		ll_hint = (LinearLayout) view
				.findViewById(R.id.fragment_device_ll_hint);

		refreshableView
				.setOnRefreshListener(
						new RefreshableView.PullToRefreshListener() {
							@Override
							public void onRefresh() {
								Intent intent = new Intent();
								// The "update" broadcast goes to the app's receiver, and the 1.5
								// second sleep gives that receiver time before the local table is
								// reread.
								intent.setAction(STATICACTION);
								intent.putExtra("msg", "update");
								getActivity().sendBroadcast(intent);
								try {
									Thread.sleep(1500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if (!flag) {
									Log.e(TAG, "刷新界面");
									new QueryDeviceThread().start();
									flag = true;
								}
								// Runs even when a query is already in flight, so the pull
								// indicator closes without waiting for the list.
								refreshableView
										.finishRefreshing();
							}
						}, 0);
		lv_ipc.setSelector(new ColorDrawable(
				android.R.color.transparent));

		lv_ipc.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ManInfoDevice man = new ManInfoDevice(
						getActivity());
				InfoDevice info = listAdapter
						.getItem(position);
				String DeviceSerialNO = info
						.getDeviceSerialNO();
				DeviceInfo camera = null;
				// Matches the tapped row's serial against the account's live list. camera stays null
				// when nothing matches.
				for (int i = 0; i < GlobalConfigure.groupCam.size(); i++) {
					if (DeviceSerialNO
							.equals(GlobalConfigure.groupCam
									.get(i).DeviceSerialNO)) {
						camera = GlobalConfigure.groupCam
								.get(i);
						break;
					} else {
						camera = null;
					}
				}
				// The network check comes after the lookup, so an offline device and an unmatched
				// serial are only told apart when the network is up.
				if (!GlobalConfigure.isnet) {
					Toast.makeText(getActivity(), "当前网络不可用",
							Toast.LENGTH_SHORT).show();
				} else {
					// Only an online device opens the camera screen. It is cached on the
					// application and in GlobalConfigure.currentCamera.
					if (camera != null) {
						if (camera.IsOnline) {
							startActivity(new Intent(
									getActivity(),
									IPCCameraActivity.class));
							GlobalConfigure app = (GlobalConfigure) getActivity()
									.getApplication();
							app.cacheCamera(camera);
							GlobalConfigure.currentCamera = camera;
						} else {
							PublicFuns.showToast(
									getActivity(),
									getString(R.string.device_PSOnlineDiv));
						}
					} else {
						// With no match the local list is treated as stale. An existing account
						// refreshes groupCam and writes it back through MainActivity.addSQL.
						// Otherwise a new account is created, MainActivity becomes its listener,
						// and it logs in with the saved credentials. Nothing opens here, so the
						// user must tap again afterwards.
						if (GlobalConfigure.mUser != null) {
							GlobalConfigure.groupCam = GlobalConfigure.mUser
									.getDeviceList();
							MainActivity
									.addSQL(getActivity());
						} else {
							GlobalConfigure.mUser = new DongdongAccount(
									MainActivity.mainActivity);
							GlobalConfigure.mUser
									.registerDongAccountCallbackListener(MainActivity.mainActivity);
							GlobalConfigure.mUser
									.login(GlobalConfigure.loginMessage
											.getUser(),
											GlobalConfigure.loginMessage
													.getPassWord());
						}
					}
				}
			}

		});

		msg_handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 设备列表查询完成，刷新界面
				case PublicMSG.MSG_GET_ALL_IPC:
					// Both branches hand the list to the adapter, whose setData turns null into an
					// empty list; only the hint's visibility differs.
					if (list != null && list.size() > 0) {
						ll_hint.setVisibility(View.GONE);
						listAdapter.setData(list);
						lv_ipc.setAdapter(listAdapter);
						listAdapter.notifyDataSetChanged();
					} else {
						ll_hint.setVisibility(View.VISIBLE);
						listAdapter.setData(list);
						lv_ipc.setAdapter(listAdapter);
						listAdapter.notifyDataSetChanged();
					}
					PublicFuns.closeProgressDialog();
					break;
				}

			};
		};

		return view;
	}

	@Override
	public void onResume() {
		// Without an account, the "login" broadcast asks the app's receiver to sign in before the
		// list is loaded.
		if (GlobalConfigure.mUser == null) {
			Intent intent = new Intent();
			intent.setAction(STATICACTION);
			intent.putExtra("msg", "login");
			getActivity().sendBroadcast(intent);
		}
		if (!flag) {
			PublicFuns.ShowProgressDialog(getActivity(), getActivity()
					.getString(R.string.progress_getDeviceList), 2000);
			new QueryDeviceThread().start();
			flag = true;
		}
		super.onResume();
	}

	/*
	 * 从本地数据库查询设备列表，并通知界面刷新
	 */
	private class QueryDeviceThread extends Thread {
		public void run() {
			try {
				// Waits briefly before reading the table. The "1=1" condition is always true, so
				// every stored device is returned.
				sleep(200);
				Message msg = new Message();
				ManInfoDevice man = new ManInfoDevice(getActivity());
				list = null;
				list = man.query("1=1");
				msg.what = PublicMSG.MSG_GET_ALL_IPC;
				msg_handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Reset in finally so an exception in the query does not block all later
				// refreshes; on failure no message is sent and the list is not updated.
				flag = false;
			}
		}
	}

	@Override
	public void onDestroy() {
		Log.e("-----------onDestroy", "--------onDestroy-----------");
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_dev_iv_menu:
			// 弹出PopWindow
			MorePopWindow popWindow = new MorePopWindow(getActivity()); // 创建PopupWindow实例
			popWindow.showPopupWindow(v, getActivity());
			break;
		}
	}

}
