/*
 * Shows the signed-in user's profile (avatar, nickname and gender, read from GlobalConfigure) and
 * lets the user change the avatar or gender, or log out. An avatar change passes through request
 * codes: 1 (gallery pick) or 2 (camera capture) leads to cropPhoto, which asks for code 3. The
 * code-3 bitmap is written to path + reg_User + ".png", the same file onCreateView reads the next
 * time the view is built. A gender choice is written through ManUsers and
 * GlobalConfigure.user_Sex, and a tap on the name row is passed to the host activity. Of the
 * DongAccountCallback methods, only OnLoginOtherPlace does anything.
 */
package com.smarthome.ipcsheep.main.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatra.DongSDK.DeviceInfo;
import com.melsatra.DongSDK.DongCallback;
import com.melsatra.DongSDK.DongdongAccount;
import com.melsatra.MobileClientLib.InfoDownloadUrl;
import com.melsatra.MobileClientLib.InfoUser;
import com.smarthome.ipcsheep.LoginActivity;
import com.smarthome.ipcsheep.R;
import com.smarthome.ipcsheep.app.GlobalConfigure;
import com.smarthome.ipcsheep.db.ManInfoDevice;
import com.smarthome.ipcsheep.db.ManLoginMessage;
import com.smarthome.ipcsheep.db.ManMessages;
import com.smarthome.ipcsheep.db.ManUsers;
import com.smarthome.ipcsheep.main.AbnormalLandingDialogActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

@SuppressLint("SdCardPath")
public class PersonalInfoFragment extends Fragment implements View.OnClickListener, DongCallback.DongAccountCallback {
	private final String TAG = "PersonalInfoFragment";
	private ImageButton ib_back;
	private RelativeLayout rl_photoinfo, rl_name, rl_gender, rl_quit;
	private ImageView ivHead;
	private TextView tvName, tvGender;
	private Bitmap head;
	/**
	 * Static, so it is read from GlobalConfigure.user_HeadPortraits once, when the class is
	 * initialised, and later changes to that global do not reach it.
	 */
	private static String path = GlobalConfigure.user_HeadPortraits;
	/**
	 * The same object as GlobalConfigure.mUser, taken in onCreateView; the logout dialog uses it
	 * to turn off push info.
	 */
	private DongdongAccount account;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_personal_info, container, false);
		ib_back = (ImageButton) view.findViewById(R.id.fragment_personal_info_ib_back);// 返回
		rl_photoinfo = (RelativeLayout) view.findViewById(R.id.fragment_personal_info_rl_photoinfo);// 点击头像
		rl_gender = (RelativeLayout) view.findViewById(R.id.fragment_personal_info_rl_gender);
		rl_name = (RelativeLayout) view.findViewById(R.id.fragment_personal_info_rl_name);
		rl_quit = (RelativeLayout) view.findViewById(R.id.fragment_personal_info_rl_quit);
		ivHead = (ImageView) view.findViewById(R.id.fragment_personal_info_iv_photo);// 头像
		tvGender = (TextView) view.findViewById(R.id.fragment_personal_info_tv_gender);
		tvName = (TextView) view.findViewById(R.id.fragment_personal_info_tv_name);
		tvName.setText(GlobalConfigure.user_NickName);
		account = GlobalConfigure.mUser;
		// 加载头像
		Bitmap bt = BitmapFactory.decodeFile(path+GlobalConfigure.reg_User+".png");
		// decodeFile gives null when the file is missing or cannot be decoded, so a user with no
		// saved avatar gets the default drawable.
		if(bt  != null){
			Drawable d = new BitmapDrawable(getResources(), bt);
			ivHead.setImageDrawable(d);
		}else{
			ivHead.setImageResource(R.drawable.user);
		}
		// 0 shows the man string and 1 the woman string; any other value leaves whatever text the
		// layout holds.
		if(GlobalConfigure.user_Sex == 0){
			tvGender.setText(R.string.personal_info_man);
		}else if (GlobalConfigure.user_Sex == 1) {
			tvGender.setText(R.string.personal_info_wuman);
		}
		rl_quit.setOnClickListener(this);
		rl_gender.setOnClickListener(this);
		rl_photoinfo.setOnClickListener(this);
		ib_back.setOnClickListener(this);
		// Nickname editing is handled by the host activity; if it is not an OnClickListener, the
		// name row does nothing when tapped.
		if (getActivity() instanceof View.OnClickListener) {
			rl_name.setOnClickListener((View.OnClickListener) getActivity());
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_personal_info_ib_back: {
			// 点击返回按钮
			getActivity().onBackPressed();
			break;
		}
		// The item index follows the order of R.array.PersonalInfoAlertDialog: 0 opens the camera,
		// 1 the gallery.
		case R.id.fragment_personal_info_rl_photoinfo: {
			// 点击修改头像
			new AlertDialog.Builder(getActivity()).setItems(R.array.PersonalInfoAlertDialog, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						// 从相机中获取图像
						Intent i_camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes the full photo to reg_User + ".png" in the external
						// storage root, and onActivityResult code 2 reads that same file back for
						// cropping.
						i_camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri
								.fromFile(new File(Environment
										.getExternalStorageDirectory(),GlobalConfigure.reg_User
					       						+".png")));
						startActivityForResult(i_camera,
								2);// 从相机
						break;
					case 1:
						// 从相册中取图
						Intent i_picture = new Intent(Intent.ACTION_PICK,null);
						i_picture.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
						startActivityForResult(i_picture, 1);// 从相册
						break;
					default:
						break;
					}
				}
			}).show();
			break;
		}
		case R.id.fragment_personal_info_rl_gender:
			// 性别的修改
			new AlertDialog.Builder(getActivity()).setTitle(R.string.fragment_personal_info_tv_sex)
			.setItems(R.array.gender, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					// The chosen text is compared with the man string; anything else is stored as
					// 1. For example, with the array [man, woman], which = 1 gives the woman text,
					// so updateSex(1) is called and user_Sex becomes 1.
					String[] strings = getResources().getStringArray(
							R.array.gender);
					String string = strings[which];
					ManUsers manUsers = new ManUsers(getActivity());
					if (string.equals(getString(R.string.personal_info_man))) {
						 manUsers.updateSex(0);
						 GlobalConfigure.user_Sex = 0;
					} else {
						 manUsers.updateSex(1);
						 GlobalConfigure.user_Sex = 1;
					}
					// The label gets the exact text the user picked, so it matches the database
					// value that was just written.
					tvGender.setText(string);
				}
			}).show();
			break;
		case R.id.fragment_personal_info_rl_quit:
			// 注销
			dialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Asks for confirmation before logging out; "no" only closes the dialog.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getString(R.string.personal_info_dialog_msg));
		builder.setTitle(getString(R.string.personal_info_dialog_hint));
		builder.setPositiveButton(getString(R.string.yes),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 注销
						GlobalConfigure.mUser.loginOut();
						// 是否推送通知
						account.SetPushInfo(0);
						// 返回到登录界面
						Intent intent = new Intent(getActivity(),LoginActivity.class);
						// The login screen is started before the host activity is finished below,
						// so the user lands on it rather than leaving the app.
						startActivity(intent);
						// 更新登录信息表
						GlobalConfigure.reg_User ="";
						ManLoginMessage manLoginMessage = new ManLoginMessage(getActivity());
						manLoginMessage.updateMSG(1,null,null,0,null);
						// 删除信息表中信息
						ManInfoDevice manInfoDevice = new ManInfoDevice(getActivity());
						// All rows in the device info table are removed, so the next account does
						// not see this user's devices.
						manInfoDevice.deleteAll();
						// 更新消息表中消息
						ManMessages messages = new ManMessages(getActivity());
						messages.updateCount();
						// Finishing the host removes it from the back stack, so pressing back from
						// the login screen cannot return here.
						getActivity().finish();
					}
				});
		builder.setNegativeButton(getString(R.string.no),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The codes are the ones this fragment passes to startActivityForResult: 1 for the
		// gallery, 2 for the camera and 3 for the crop.
		switch (requestCode) {
		case 1: {
			// 从相册中选取图片
			if (resultCode == Activity.RESULT_OK) {
				// The gallery returns the picked image's URI in data, and that URI goes straight
				// to the cropper.
				cropPhoto(data.getData());
			}
		}
			break;
		case 2: {
			// 裁剪图片
			if (resultCode == Activity.RESULT_OK) {
				// This builds the same external-storage file the camera intent was told to write.
				File temp = new File(Environment.getExternalStorageDirectory() + "/"
						+ GlobalConfigure.reg_User + ".png");
				cropPhoto(Uri.fromFile(temp));
			}
		}
			break;
		case 3: {
			// 重设头像
			if (resultCode == Activity.RESULT_OK && data != null) {
				Bundle extras = data.getExtras();
				// The crop result holds the bitmap under "data" because cropPhoto sets return-data
				// to true.
				head = extras.getParcelable("data");
				if (head != null) {
					// 保存头像到本地
					SavePhotoToSD(head);
					ivHead.setImageBitmap(head);
				}
			}
		}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks the system crop activity for a square (1:1) crop scaled to 56 by 56 pixels and returned
	 * inline as a bitmap rather than as a file; the answer arrives as request code 3.
	 */
	public void cropPhoto(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");// 开启裁剪
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 56);
		intent.putExtra("outputY", 56);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	@Override
	public void onResume() {
		// 为了实现在Fragment中添加使Menu响应
		setUserVisibleHint(true);
		setMenuVisibility(true);
		super.onResume();
	}

	@Override
	public void onPause() {
		// 为了实现在Fragment中添加使Menu响应
		setUserVisibleHint(false);
		setMenuVisibility(false);
		super.onPause();
	}

	// 保存头像到本地
	@SuppressWarnings("resource")
	private void SavePhotoToSD(Bitmap bitmap) {
		// The avatar is saved only when external storage is mounted; otherwise it is shown in
		// ivHead but is gone the next time the view is built.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			FileOutputStream fos = null;
		    String url =	path + GlobalConfigure.reg_User + ".png";
			try {
				fos = new FileOutputStream(url);
				// PNG is lossless, so the quality value 100 has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				// fos stays null if the file could not be opened, so there is nothing to flush or
				// close.
				if (fos != null) {
					try {
						fos.flush();
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Each account callback below, apart from OnLoginOtherPlace, returns 0 and does nothing.
	 */
	@Override
	public int OnAddDevice(int tag, String name) {
		return 0;
	}

	@Override
	public int OnAddDeviceUser(int index, int userType) {
		return 0;
	}

	@Override
	public int OnAddDeviceUser2(int userType) {
		return 0;
	}

	@Override
	public int OnAuthenticate(InfoUser arg0) {
		return 0;
	}

	@Override
	public int OnCall(ArrayList<DeviceInfo> arg0) {
		return 0;
	}

	@Override
	public int OnConnect() {
		return 0;
	}

	@Override
	public int OnDelDevice(int arg0) {
		return 0;
	}

	@Override
	public int OnGetDeviceUserInfo(ArrayList<InfoUser> arg0) {
		return 0;
	}

	@Override
	public int OnGetDownloadUrls(int arg0, ArrayList<InfoDownloadUrl> arg1) {
		return 0;
	}

	@Override
	public int OnLoginOtherPlace(String user) {
		// The message is the user value followed by the localised text, and it is passed to the
		// dialog activity under the "str" extra.
		String str = user + getString(R.string.main_onloginotherplace);
		Intent intent = new Intent(getActivity(),
				AbnormalLandingDialogActivity.class);
		intent.putExtra("str", str);
		startActivity(intent);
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

	@Override
	public int OnSetDeviceName(int arg0) {
		return 0;
	}

	@Override
	public int OnStopAlarm(ArrayList<DeviceInfo> arg0) {
		return 0;
	}

	@Override
	public int OnUserError(int arg0) {
		return 0;
	}

}
