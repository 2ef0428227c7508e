package com.smarthome.ipcsheep.main.device;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.melsatra.DongSDK.DeviceInfo;
import com.melsatra.DongSDK.DongCallback;
import com.melsatra.DongSDK.DongdongAccount;
import com.melsatra.MobileClientLib.InfoDownloadUrl;
import com.melsatra.MobileClientLib.InfoUser;
import com.smarthome.ipcsheep.R;
import com.smarthome.ipcsheep.app.GlobalConfigure;
import com.smarthome.ipcsheep.main.AbnormalLandingDialogActivity;
import com.smarthome.ipcsheep.main.MainActivity;
import com.smarthome.ipcsheep.pubs.PublicFuns;
import com.smarthome.ipcsheep.pubs.PublicMSG;
import com.smarthome.ipcsheep.widget.FuncDelListView;

import java.util.ArrayList;

/**
 * Lists the accounts authorized on the current device. Data arrives through OnGetDeviceUserInfo
 * and is drawn from GlobalConfigure.infoUser.
 */
public class DeviceSetImpowerFragment extends Fragment implements
		DongCallback.DongAccountCallback {
	private DeviceSetImpowerAdapter impowerAdapter;
	private FuncDelListView funListview;
	private ImageButton ib_back;
	private Button btn_add;
	private final String TAG = "DeviceSetImpowerFragment";
	/**
	 * Static, and replaced on every onCreateView, so messages always go to the handler of the
	 * latest view.
	 */
	private static Handler msg_handler;
	private DongdongAccount account;
	private LinearLayout ll_hint;
	/**
	 * querying is true while a query call is in progress and blocks new queries. showProgress makes the
	 * progress dialog show only on the first resume after the view is built.
	 */
	private boolean querying = false;
	private boolean showProgress = false;
	/** Set once the back-stack listener below is added, so it is added only once. */
	private boolean backStackListened = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_device_set_impower,
				container, false);
		ib_back = (ImageButton) view
				.findViewById(R.id.fragment_device_set_impower_ib_back);
		btn_add = (Button) view
				.findViewById(R.id.fragment_device_set_impower_btn_add);
		funListview = (FuncDelListView) view
				.findViewById(R.id.fragment_device_set_impower_lv);
		ll_hint = (LinearLayout) view
				.findViewById(R.id.fragment_device_set_impower_ll_hint);
		funListview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		account = GlobalConfigure.mUser;
		impowerAdapter = new DeviceSetImpowerAdapter(getActivity());
		// The add button is handled by the host activity, and only if that activity implements
		// OnClickListener.
		if (getActivity() instanceof View.OnClickListener) {
			btn_add.setOnClickListener((View.OnClickListener) getActivity());
		}
		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

		// The main looper is used so list and hint updates run on the UI thread, whatever thread
		// the SDK calls back on.
		msg_handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// device user info received
				case PublicMSG.GET_IMPOWER_DEVICE:
					PublicFuns.closeProgressDialog();
					// Both branches load the same list. The hint is shown only when the list is
					// empty.
					if (GlobalConfigure.infoUser.size() > 0) {
						ll_hint.setVisibility(View.GONE);
						impowerAdapter
								.setData(GlobalConfigure.infoUser);
						funListview.setAdapter(impowerAdapter);
						impowerAdapter.notifyDataSetChanged();
					} else {
						impowerAdapter
								.setData(GlobalConfigure.infoUser);
						funListview.setAdapter(impowerAdapter);
						impowerAdapter.notifyDataSetChanged();
						ll_hint.setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;
				}
			};
		};
		showProgress = true;
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (account != null) {
			account.registerDongAccountCallbackListener(this);
		}
		if (!querying) {
			if (showProgress) {
				PublicFuns.ShowProgressDialog(
						getActivity(),
						getActivity().getString(
								R.string.progress_getDeviceList), 2000);
				showProgress = false;
			}
			// run() is called directly, so the query runs on the calling thread and querying is true
			// only for the length of this call.
			new QueryAllThread().run();
		}
		// One-shot switch: it is cleared here, and the listener is added the first time it is set.
		if (GlobalConfigure.SetFragmentUpdate) {
			GlobalConfigure.SetFragmentUpdate = false;
			if (backStackListened) {
				return;
			}
			backStackListened = true;
			getFragmentManager().addOnBackStackChangedListener(
					new FragmentManager.OnBackStackChangedListener() {

						@Override
						public void onBackStackChanged() {
							if (!querying) {
								new QueryAllThread().run();
								try {
									// This sleeps on the main thread. The refresh below then
									// redraws from whatever GlobalConfigure.infoUser holds, even
									// if no new list has arrived yet.
									Thread.sleep(200);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								msg_handler
										.sendEmptyMessage(PublicMSG.GET_IMPOWER_DEVICE);
							}
						}
					});
		}
	}

	@Override
	public void onPause() {
		// Hands the callbacks back to MainActivity once this page leaves; onResume takes them again.
		if (account != null) {
			account.registerDongAccountCallbackListener(MainActivity.mainActivity);
		}
		super.onPause();
	}

	@Override
	public int OnConnect() {
		return 0;
	}

	@Override
	public int OnAuthenticate(InfoUser infoUser) {
		return 0;
	}

	@Override
	public int OnCall(ArrayList<DeviceInfo> arg0) {
		return 0;
	}

	@Override
	public int OnStopAlarm(ArrayList<DeviceInfo> arg0) {
		return 0;
	}

	@Override
	public int OnAddDevice(int arg0, String arg1) {
		return 0;
	}

	@Override
	public int OnSetDeviceName(int arg0) {
		return 0;
	}

	@Override
	public int OnAddDeviceUser(int arg0, int arg1) {
		return 0;
	}

	@Override
	public int OnAddDeviceUser2(int arg0) {
		return 0;
	}

	@Override
	public int OnDelDevice(int arg0) {
		return 0;
	}

	@Override
	public int OnGetDeviceUserInfo(ArrayList<InfoUser> infoUsers) {
		// Stored globally first, so the handler reads the new list when it processes GET_IMPOWER_DEVICE.
		GlobalConfigure.infoUser = infoUsers;
		Log.i("TAG", "size=" + infoUsers.size());
		msg_handler.sendEmptyMessage(PublicMSG.GET_IMPOWER_DEVICE);
		return 0;
	}

	@Override
	public int OnUserError(int arg0) {
		return 0;
	}

	@Override
	public int OnLoginOtherPlace(String str) {
		String string = str + getString(R.string.main_onloginotherplace);
		Intent loginOtherPlaceIntent = new Intent(getActivity(),
				AbnormalLandingDialogActivity.class);
		loginOtherPlaceIntent.putExtra("str", string);
		startActivity(loginOtherPlaceIntent);
		return 0;
	}

	@Override
	public int OnGetDownloadUrls(int arg0, ArrayList<InfoDownloadUrl> arg1) {
		return 0;
	}

	@Override
	public int OnNewListInfo() {
		return 0;
	}

	@Override
	public int OnSdkTunnel(int arg0, byte[] arg1) {
		return 0;
	}

	/**
	 * A Runnable, not a thread. Resetting querying in finally keeps a thrown exception from blocking
	 * every later query.
	 */
	private class QueryAllThread implements Runnable {
		@Override
		public void run() {
			querying = true;
			try {
				if (null != account) {
					account.getDeviceAuthorizeAccounts(GlobalConfigure.device_info
							.getDeviceID());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				querying = false;
			}
		}
	}

}
