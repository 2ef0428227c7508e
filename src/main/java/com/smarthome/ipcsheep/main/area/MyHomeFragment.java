/*
 * Shows the signed-in user's home areas in a swipe-to-delete list and opens the add and settings
 * screens. onCreateView wires the buttons and list, installs a main-looper handler, then runs the
 * area query; the query stores the areas in mAreaInfo, updates the global add flag and posts
 * MSG_ALL, which the handler turns into an AreaManagerAdapter. Tapping a row stores its area in
 * GlobalConfigure.areaInfo before opening the settings fragment. Deleting a row removes it from
 * the database and the list together.
 */
package com.smarthome.ipcsheep.main.area;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smarthome.ipcsheep.R;
import com.smarthome.ipcsheep.app.GlobalConfigure;
import com.smarthome.ipcsheep.db.ManAreaInfo;
import com.smarthome.ipcsheep.entity.AreaInfo;
import com.smarthome.ipcsheep.pubs.PubFileOperate;
import com.smarthome.ipcsheep.pubs.PublicFuns;
import com.smarthome.ipcsheep.pubs.PublicMSG;
import com.smarthome.ipcsheep.widget.DragDelItem;
import com.smarthome.ipcsheep.widget.DragDelListView;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 我的HOME管理
 * 
 */
public class MyHomeFragment extends Fragment implements OnClickListener {
	private final String TAG = "MyHomeFragment";
	/**
	 * addPrefix uses this to turn an area's image name into a drawable field name, e.g. "1"
	 * becomes "area_1".
	 */
	private final String AREA_FORMAT = "area_%s";
	private MyHomeAddFragment fMyhomeAdd;
	private MyHomeSetFragment fMyhomeSet;
	/**
	 * The adapter gets this same list reference, so deletions made through the adapter also shrink
	 * this list.
	 */
	private List<AreaInfo> mAreaInfo;
	private Button btn_add;
	private ImageButton ib_back;
	private DragDelListView mListView;
	private static Handler msg_handler;
	private DragDelItem oldView;
	private boolean flag = false;// 数据是否正在加载的标记
	/**
	 * Directory prefix for background images; getView appends the background name and ".png".
	 */
	private String path = PubFileOperate.sdPath+PubFileOperate.dirPicName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_myself_myhome, container,
				false);
		btn_add = (Button) view.findViewById(R.id.myself_myhome_btn_add);
		ib_back = (ImageButton) view
				.findViewById(R.id.fragment_myself_myhome_ib_back);
		btn_add.setOnClickListener(this);
		ib_back.setOnClickListener(this);

		mListView = (DragDelListView) view
				.findViewById(R.id.myself_myhome_listView);
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// 轉成Home信息設置頁面
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				AreaInfo areaInfo = (AreaInfo) mListView
						.getItemAtPosition(arg2);
				// The chosen area is handed over through this global, and the settings fragment is
				// created once and reused for later taps.
				GlobalConfigure.areaInfo = areaInfo;
				if (fMyhomeSet == null) {
					fMyhomeSet = new MyHomeSetFragment();
				}
				showChildFragment(fMyhomeSet);
			}
		});
		// The handler is static and bound to the main looper, and each onCreateView replaces it.
		// Message MSG_ALL relies on mAreaInfo having been assigned before it is sent.
		msg_handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case PublicMSG.MSG_ALL:
					PublicFuns.closeProgressDialog();
					mListView.setAdapter(new AreaManagerAdapter(mAreaInfo));
					break;
				default:
					break;
				}
			};
		};
		if (!flag) {
			// run() is called directly, so the query executes on this thread before onCreateView
			// returns; MSG_ALL is still delivered later through the main looper queue, after the
			// view exists.
			new queryAllThread().run();
		}
		FragmentActivity act = getActivity();
		// When the host activity implements OnClickListener, it replaces this fragment as the add
		// button's listener, so the add case in onClick only runs otherwise.
		if (act instanceof OnClickListener) {
			OnClickListener listener = (OnClickListener) act;
			btn_add.setOnClickListener(listener);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_myself_myhome_ib_back:
			getActivity().onBackPressed();
			break;
		case R.id.myself_myhome_btn_add:
			if (fMyhomeAdd == null) {
				fMyhomeAdd = new MyHomeAddFragment();
			}
			showChildFragment(fMyhomeAdd);
			break;
		default:
			break;
		}
	}

	class AreaManagerAdapter extends BaseAdapter {
		private List<AreaInfo> mAreaList;

		public AreaManagerAdapter(List<AreaInfo> appList) {
			this.mAreaList = appList;
		}

		@Override
		public int getCount() {
			return mAreaList.size();
		}

		@Override
		public AreaInfo getItem(int position) {
			return mAreaList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			AreaInfo item = getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.myhome_item1, null);
				View menuView = View.inflate(getActivity(),
						R.layout.myhome_item2, null);
				// The row and its delete menu are wrapped in one DragDelItem, and ViewHolder tags
				// that wrapper, which is what recycled convertViews return.
				convertView = new DragDelItem(convertView, menuView);
				holder = new ViewHolder(convertView);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The icon goes through addPrefix and reflection, e.g. image "1" becomes field area_1;
			// an unknown name yields 0.
			holder.iv_icon.setBackgroundResource(getResource(addPrefix(item
					.getaiAreaImage())));
			// The literal "area_bg" selects the bundled default; any other name is read from path,
			// e.g. "bg2" becomes path + "bg2.png". The image is cleared first so a recycled row
			// shows no earlier bitmap over the default.
			if (item.getaiAreaBackground().equals("area_bg")) {
				holder.iv_bg.setImageDrawable(null);
				holder.iv_bg.setBackgroundResource(R.drawable.area_bg_default);
			} else {
				holder.iv_bg.setImageBitmap(BitmapFactory.decodeFile(
						path + item.getaiAreaBackground() + ".png", null));
			}
			holder.tv_name.setText(item.getaiAreaDesc());
			holder.tv_del.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					AreaManagerAdapter.this.remove(position);
					// The add flag uses the same threshold of 13 as the query, e.g. deleting from
					// 13 areas leaves 12 and sets it false.
					if (mAreaList.size() >= 13) {
						GlobalConfigure.isMyHomeAdd = true;
					} else {
						GlobalConfigure.isMyHomeAdd = false;
					}
					// 删除item侧滑布局
					oldView = (DragDelItem) GlobalConfigure.myhome_view;
					if (oldView != null) {
						oldView.smoothCloseMenu();
						GlobalConfigure.myhome_view = null;
					}
				}
			});
			return convertView;
		}

		/**
		 * Deletes by area number in the database first, then from the shared list, then refreshes
		 * so rows rebind with current positions.
		 */
		public void remove(int pos) {
			int areaNo = mAreaList.get(pos).getaiAreaNo();
			ManAreaInfo manArea = new ManAreaInfo(getActivity());
			manArea.delete(areaNo);
			mAreaList.remove(pos);
			notifyDataSetChanged();
		}

		class ViewHolder {
			ImageView iv_icon, iv_bg;
			TextView tv_name, tv_del;
			LinearLayout ll;

			public ViewHolder(View view) {
				ll = (LinearLayout) view.findViewById(R.id.myhome_item1_ll);
				iv_icon = (ImageView) view
						.findViewById(R.id.myhome_item1_iv_icon);
				iv_bg = (ImageView) view.findViewById(R.id.myhome_item1_iv_bg);
				tv_name = (TextView) view
						.findViewById(R.id.myhome_item1_tv_name);
				tv_del = (TextView) view
						.findViewById(R.id.myself_myhome_item2_tv_del);
				view.setTag(this);
			}
		}
	}

	private class queryAllThread implements Runnable {
		public void run() {
			flag = true;
			try {
				// The dialog stays open until the MSG_ALL handler closes it.
				PublicFuns.ShowProgressDialog(
						getActivity(),
						getActivity().getString(
								R.string.progress_getDeviceList), 2000);
				Message msg = new Message();

				msg.what = PublicMSG.MSG_ALL;
				ManAreaInfo manAreaInfo = new ManAreaInfo(getActivity());
				mAreaInfo = manAreaInfo
						.getUserAreaInfo(GlobalConfigure.reg_User);
				if (mAreaInfo.size() >= 13) {
					GlobalConfigure.isMyHomeAdd = true;
				} else {
					GlobalConfigure.isMyHomeAdd = false;
				}
				// Sent only after mAreaInfo and the add flag are set, so the handler sees the
				// loaded list.
				msg_handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// flag is cleared even when loading throws.
				flag = false;
			}
		}
	}

	private void showChildFragment(Fragment show) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
				R.anim.slide_in_left, R.anim.slide_out_right);
		// addToBackStack lets back navigation return to this list, and commitAllowingStateLoss
		// permits the commit after the activity's state was saved.
		ft.replace(R.id.activity_main_fl_container, show);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}

	/**
	 * 給圖片資源名稱添加前綴
	 * 
	 * @param imageName
	 */
	public String addPrefix(String imageName) {
		return String.format(AREA_FORMAT, imageName);
	}

	/**
	 * 获取资源id
	 * 
	 * @param imageName
	 *            文件名
	 */
	public int getResource(String imageName) {
		Class<R.drawable> cls = R.drawable.class;
		Field field;
		int value = 0;
		try {
			// The lookup is by exact field name in R.drawable; the field is static, so it is read
			// with a null instance.
			field = cls.getDeclaredField(imageName);
			value = field.getInt(null);
		} catch (Exception e) {
			// 如果找不到,返回0
			e.printStackTrace();
		}
		return value;
	}
}
