/*
 * Shows a swipeable full-screen viewer over the photo list in GlobalConfigure.JPG, opening at the
 * entry whose url equals GlobalConfigure.msg_photo_largephoto, and lets a long press save the
 * current photo into DCIM/Camera on external storage and into the media store. onCreateView builds
 * the pager, the adapter and a main-looper handler. The adapter inflates a page per position, tags
 * its image with that position and asks SyncImageLoader to fetch it. Saving runs on
 * SavePhotoThread, which puts the fetched image in the shared drawable field and posts a message
 * so the file is written on the UI thread. mPosition, kept current by onPageSelected, picks both
 * the title text and the photo that is saved.
 */
package com.smarthome.ipcsheep.main.msg;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.MobileClientLib.InfoDownloadUrl;
import com.smarthome.ipcsheep.R;
import com.smarthome.ipcsheep.app.GlobalConfigure;
import com.smarthome.ipcsheep.pubs.PublicFuns;
import com.smarthome.ipcsheep.pubs.PublicMSG;
import com.smarthome.ipcsheep.widget.FileOperationUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class LargePhotoFragment extends Fragment implements OnPageChangeListener {

	/**
	 * Static, so every instance shares one handler, and each onCreateView replaces it;
	 * SavePhotoThread posts its result through whichever handler was created last.
	 */
	private static Handler msg_handler; //向外传递Handler
	private Dialog dialog;
	private ViewPager viewPager; // android-support-v4中的滑动组件
	private TextView tv_title;
	private ImageButton ib_back;
	public static final String photopath = "DCIM/Camera"; // 图片保存路径
	private ArrayList<View> views = new ArrayList<View>(); // 将要分页显示的View装入数组中
	private ArrayList<InfoDownloadUrl> info = new ArrayList<InfoDownloadUrl>();
	private MyAdapter myAdapter;
	/**
	 * Set on the UI thread before a save thread starts and cleared in that thread's finally block,
	 * so repeated taps on the save button start at most one fetch at a time.
	 */
	private boolean isSaving = false;
	/**
	 * Written by SavePhotoThread and read by the handler on the UI thread; null there means the
	 * fetch produced no image.
	 */
	private Drawable drawable;
	private SyncImageLoader syncImageLoader;

	private int mPosition = 0; // 当前滑动到第几个
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_msg_photo_largephoto,
				container, false);
		ib_back = (ImageButton) view.findViewById(R.id.fragment_msg_photo_largephoto_ib_back);
		viewPager = (ViewPager) view.findViewById(R.id.fragment_msg_photo_largephoto_vp);
		tv_title = (TextView) view.findViewById(R.id.fragment_msg_photo_largephoto_tv_title);
		
		view.setOnClickListener(null);
		ib_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		views.clear();

		// Holds the same list object as GlobalConfigure.JPG, not a copy, so the adapter, the title
		// and the save thread all read whatever that shared list holds.
		info = GlobalConfigure.JPG;
		myAdapter = new MyAdapter(info);
		// Adds one inflated view per photo; the pager shows the views instantiateItem makes.
		for (int i = 1; i <= info.size(); i++) {
			View mview = inflater.inflate(R.layout.item_largephoto, null);
			views.add(mview);
		}
		
		// Bound to the main looper so the save result is handled on the UI thread, even though
		// SavePhotoThread sends it from a worker thread.
		msg_handler = new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Must match the what value set in SavePhotoThread.
				case PublicMSG.MSG_GET_LARGE_PHOTO: // 图片下载完成，保存到图库
					if (drawable != null) {
						saveImageToGallery(getActivity());
						PublicFuns.showToast(getActivity(), "保存成功");
					} else {
						PublicFuns.showToast(getActivity(), "保存失败");
					}
					break;

				default:
					break;
				}
			};
			
		};
		// ViewPager raises any limit below 1 to 1, so the pages on each side of the current one
		// are still built and loaded.
		viewPager.setOffscreenPageLimit(0); // 预加载个数
		viewPager.setPageMargin(10); // 设置图片之间的间距
		viewPager.setAdapter(myAdapter); // 设置Adapter
		myAdapter.notifyDataSetChanged(); // 更新界面

		// Posting delays the search until after onCreateView returns, so the log just below still
		// prints the old mPosition. If the target url is at index 3, the log shows 0 and the pager
		// then jumps to page 3. With no match, mPosition keeps its previous value.
		new Handler().post(new Runnable() { // 定位到第几个页面
			public void run() {
				for (int i = 0; i < info.size(); i++) {
					if (GlobalConfigure.msg_photo_largephoto.equals(info.get(i).url)) {
						mPosition = i;
						break;
					}
				}
				viewPager.setCurrentItem(mPosition);
			}
		});
		Log.e("====setCurrentItem", "mPosition=" + mPosition);
		viewPager.setOnPageChangeListener(this);

		// Touches that land on the container outside the pager are handed to the pager, so a swipe
		// started there still turns pages.
		container.setOnTouchListener(new OnTouchListener() {// 监听事件分发，将触摸屏幕事件传递至viewPager
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// 从activity的Touch事件分发至ViewPager
						return viewPager.dispatchTouchEvent(event);
					}
				});
		return view;
	}


	@Override
	public void onResume() {
		// Shows the page as one-based, for example "1/5" when mPosition is 0 and there are five
		// photos; onPageSelected rewrites it whenever the page changes.
		tv_title.setText(String.valueOf(mPosition + 1) + "/"
				+ String.valueOf(info.size()));
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Sizes the image to the full screen width and two thirds of it in height, so a
	 * 1080-pixel-wide screen gives 1080 by 720. The ImageView's parent must be a LinearLayout, or
	 * the cast fails.
	 */
	private void setview(ImageView iv) {
		if (iv != null) {
			WindowManager wm = (WindowManager) iv.getContext()
					.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) iv
					.getLayoutParams();
			linearParams.width = width;
			linearParams.height = width * 2 / 3;
			iv.setLayoutParams(linearParams);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (viewPager != null) {
			viewPager.invalidate();
		}
	}

	@Override
	public void onPageSelected(int position) {
		Log.e("====onPageSelected", "onPageSelected");
		// Runs on every page change, before the new position is stored.
		FileOperationUtil.removeExtraCache(); //清除多余的缓存文件
		mPosition = position;
		tv_title.setText(String.valueOf(position + 1) + "/"
				+ String.valueOf(info.size()));
	}

	/**
	 * Builds a new view for each page on demand, and drops it again in destroyItem when the pager
	 * lets it go.
	 */
	public class MyAdapter extends PagerAdapter {

		private ArrayList<InfoDownloadUrl> mInfo = new ArrayList<InfoDownloadUrl>();

		//异步加载图片回调函数
		SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {

			@Override
			public void onImageLoad(Integer tag, Drawable drawable) {
				// The tag is the page position that instantiateItem set on the ImageView. If that
				// page has been destroyed before the load finishes, no view is found and the
				// result is dropped.
				View view = viewPager.findViewWithTag(tag);
				if (view != null) {
					ImageView iv = (ImageView) view
							.findViewById(R.id.item_largephoto_iv);
					setview(iv);
					if (drawable == null) {
						if (iv != null) {
							iv.setBackgroundResource(R.drawable.no_photo);
						}
					} else {
						if (iv != null) {
							// The image is set as the background rather than the source, so it
							// stretches to the fixed size that setview gave the view.
							iv.setBackgroundDrawable(drawable);
						} else {
							Log.e("====setCurrentItem", "iv== null");
						}
					}
				}
			}

			@Override
			public void onError(Integer tag) {
				View view = viewPager.findViewWithTag(tag);
				if (view != null) {
					ImageView iv = (ImageView) view
							.findViewById(R.id.item_largephoto_iv);
					iv.setBackgroundResource(R.drawable.no_photo);
				}

			}
		};

		
		OnScrollListener onScrollListener = new OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					loadImage();
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					syncImageLoader.lock();
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					syncImageLoader.lock();
					break;
				default:
					break;
				}

			}

		};

		/**
		 * Assigns the fragment's loader as well as the list. Every page load in instantiateItem
		 * goes through that loader instance.
		 */
		public MyAdapter(ArrayList<InfoDownloadUrl> infoDownloadUrl) {
			// Assigns the fragment's loader, which only this adapter uses; SavePhotoThread goes
			// through the static loadImageFromUrl.
			syncImageLoader = new SyncImageLoader();
			mInfo = infoDownloadUrl;
		}

		@Override
		public int getCount() {
			return mInfo.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			final View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.item_largephoto, null);
			ImageView img = (ImageView) view.findViewById(R.id.item_largephoto_iv);
			setview(img);
			// Boxed to an Integer; findViewWithTag compares tags with equals, so the Integer the
			// loader passes back finds this view.
			img.setTag(position);
			img.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					showAlertDialog();//长按提示保存图片
					// Returning false leaves the long press unconsumed, so other click handling on
					// the image can still run.
					return false;
				}
			});
			// The second argument is the timestamp with spaces, colons, '|' and '-' removed, so
			// "12-34 56:78" becomes "12345678". SavePhotoThread builds the same string for the
			// same photo.
			syncImageLoader.loadImage(position, mInfo.get(position).url,
					mInfo.get(position).timeStamp.replaceAll("[ :|-]", ""), imageLoadListener);
			// Inserted at index 0; page order comes from the adapter positions, not from child
			// order.
			container.addView(view, 0);
			return view;
		}

		// 加载图片
		public void loadImage() {
			// 开始位置
			int start = mPosition;
			// 结束位置
			int end = mPosition;

			// Start and end are both the current position, so the limit covers only the page being
			// shown.
			syncImageLoader.setLoadLimit(start, end);
			syncImageLoader.unlock();
		}
	}

	/**
	 * 提示 保存图片
	 */
	private void showAlertDialog() {
		// 自定义布局
		LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).
				inflate(R.layout.alertdialog_save_photo, null);
		// The custom layout is set after show(), because AlertDialog installs its own content when
		// first shown and would replace a view set before that.
		dialog = new AlertDialog.Builder(getActivity(), R.style.dialogActivity).
				create();
		dialog.show();
		dialog.getWindow().setContentView(layout);
		// 保存图片
		Button btnYes = (Button) layout.findViewById(R.id.alertdialog_save_photo_btn_yes);
		btnYes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A second tap while a save is still running only closes the dialog.
				if (!isSaving) {
					isSaving = true;
					new SavePhotoThread().start();
				}
				dialog.dismiss();
			}
		});
		// 取消
		Button btnNo = (Button) layout.findViewById(R.id.alertdialog_save_photo_btn_no);
		btnNo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * 获得当前滑动的图片，开启线程保存
	 */
	private class SavePhotoThread extends Thread {

		@Override
		public void run() {
			try {
				GlobalConfigure.savephoto = true;
				Message msg = new Message();
				msg.what = PublicMSG.MSG_GET_LARGE_PHOTO;
				// Blocks this worker thread while the image is fetched. mPosition is read at this
				// point, so a swipe made after the tap saves the new page. If the fetch throws, no
				// message is sent and the user sees no toast.
				drawable = SyncImageLoader.loadImageFromUrl(info.get(mPosition).url,
						info.get(mPosition).timeStamp.replaceAll("[ :|-]", ""));
				// Arrives on the main looper, where the handler writes the file and shows the
				// toast.
				msg_handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs even when the fetch throws, so a failure does not block later saves.
				isSaving = false;
			}

		}

	}
	/** 保存drawable为bitmap，显示缓存的文件 */
	private void saveImageToGallery(Context context) {
		// The drawable must be a BitmapDrawable, or this cast throws on the UI thread.
		Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();

		// 首先保存图片
		File appDir = new File(Environment.getExternalStorageDirectory(),
				photopath);
		if (!appDir.exists()) {
			appDir.mkdirs();
		}
		// Named after the current time in milliseconds, so two saves in separate milliseconds
		// never overwrite each other.
		String fileName = System.currentTimeMillis() + ".jpg";
		File file = new File(appDir, fileName);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// Quality 100 keeps as much detail as JPEG compression allows.
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// 把文件插入到系统图库
		try {
			// Also adds the picture to the media store under the same file name, separate from the
			// file written above.
			MediaStore.Images.Media.insertImage(context.getContentResolver(),
					file.getAbsolutePath(), fileName, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// 通知更新Gallery
		context.sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
						.parse("file://" + file.getAbsolutePath())));
	}
}
