/*
 * Flow: onCreateView loads the area into the views. The camera button opens chooseBackground,
 * whose camera or album result comes back through onActivityResult into cropPhoto. The crop result
 * is held in newBackground until save() writes it as a PNG and stores the area. The icon pick
 * lives in the adapter until save() reads it.
 */
package com.smarthome.ipcsheep.main.area;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.smarthome.ipcsheep.R;
import com.smarthome.ipcsheep.app.GlobalConfigure;
import com.smarthome.ipcsheep.db.ManAreaDictionary;
import com.smarthome.ipcsheep.db.ManAreaInfo;
import com.smarthome.ipcsheep.entity.AreaDictionary;
import com.smarthome.ipcsheep.entity.AreaInfo;
import com.smarthome.ipcsheep.pubs.PubFileOperate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Edits the area picked in MyHomeFragment (GlobalConfigure.areaInfo): its name, its icon (from
 * the area dictionary grid) and its background picture (camera or album, then cropped). Save
 * writes the area through ManAreaInfo.update and goes back; MyHomeFragment re-reads the list.
 */
public class MyHomeSetFragment extends Fragment implements View.OnClickListener {
	private final String TAG = "MyHomeSetFragment";
	/** background name meaning the bundled default picture */
	private static final String DEFAULT_BG = "area_bg";
	/**
	 * These codes tell the three activity results apart; the camera and album results both lead to
	 * a crop request.
	 */
	private static final int REQUEST_ALBUM = 1;
	private static final int REQUEST_CAMERA = 2;
	private static final int REQUEST_CROP = 3;

	/** Custom backgrounds are read back by MyHomeFragment as path + name + ".png". */
	private String path = PubFileOperate.sdPath + PubFileOperate.dirPicName;
	/**
	 * This is the GlobalConfigure object itself, so save() changes it in place before the database
	 * update.
	 */
	private AreaInfo areaInfo;
	private AreaDictionaryAdapter adapter;
	private ImageButton ib_back, ib_camera;
	private EditText et_name;
	private GridView gv_icon;
	private ImageView iv_bg;
	private Button btn_save;
	/** cropped picture waiting for Save; null keeps the current background */
	private Bitmap newBackground;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_myself_myhome_set, container, false);
		ib_back = (ImageButton) view.findViewById(R.id.fragment_myself_myhome_set_ib_back);
		et_name = (EditText) view.findViewById(R.id.myhome_set_et_name);
		gv_icon = (GridView) view.findViewById(R.id.myhome_set_gv);
		iv_bg = (ImageView) view.findViewById(R.id.myself_myhome_set_iv_bg);
		ib_camera = (ImageButton) view.findViewById(R.id.myhome_set_ib_camera);
		btn_save = (Button) view.findViewById(R.id.myhome_set_btn_save);
		ib_back.setOnClickListener(this);
		ib_camera.setOnClickListener(this);
		btn_save.setOnClickListener(this);

		// The same instance is reused for every area, so all state is reset here.
		areaInfo = GlobalConfigure.areaInfo;
		newBackground = null;
		et_name.setText(areaInfo.getaiAreaDesc());

		ManAreaDictionary manAreaDictionary = new ManAreaDictionary(getActivity());
		List<AreaDictionary> icons;
		// Same language rule as MyHomeAddFragment.
		if (Locale.getDefault().getLanguage().equals("zh")) {
			icons = manAreaDictionary.getCNAreaInfo();
		} else {
			icons = manAreaDictionary.getENAreaInfo();
		}
		adapter = new AreaDictionaryAdapter(getActivity(), icons);
		// Must be set before the grid draws: the adapter compares it with every item.
		String image = areaInfo.getaiAreaImage();
		adapter.setCheckedAreaImage(image == null ? "" : image);
		gv_icon.setAdapter(adapter);
		gv_icon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// save() applies an icon only when getCheckedIndex() is non-negative, so leaving
				// the grid untouched keeps the current image.
				adapter.setCheckedIndex(position);
			}
		});

		showBackground();
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_myself_myhome_set_ib_back:
			closeKeyboard();
			// Unsaved edits are simply dropped; newBackground is reset the next time onCreateView
			// runs.
			getActivity().onBackPressed();
			break;
		case R.id.myhome_set_ib_camera:
			chooseBackground();
			break;
		case R.id.myhome_set_btn_save:
			save();
			break;
		default:
			break;
		}
	}

	/**
	 * A null name, the default name, or a file that does not decode all fall back to the bundled
	 * drawable. For example, "myhome_bg_3" is read from path + "myhome_bg_3.png".
	 */
	private void showBackground() {
		String bg = areaInfo.getaiAreaBackground();
		Bitmap bmp = null;
		if (bg != null && !bg.equals(DEFAULT_BG)) {
			bmp = BitmapFactory.decodeFile(path + bg + ".png");
		}
		if (bmp != null) {
			iv_bg.setImageBitmap(bmp);
		} else {
			iv_bg.setImageResource(R.drawable.area_bg_default);
		}
	}

	/** Camera or album, as for the avatar in PersonalInfoFragment. */
	private void chooseBackground() {
		new AlertDialog.Builder(getActivity()).setItems(R.array.MyHomeSetAlertDialog,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 is the camera and item 1 is the album, in the order of
						// R.array.MyHomeSetAlertDialog.
						switch (which) {
						case 0:
							Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera writes into a fixed file, so the REQUEST_CAMERA branch
							// crops that file instead of reading the result intent.
							camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getCameraFile()));
							startActivityForResult(camera, REQUEST_CAMERA);
							break;
						case 1:
							Intent album = new Intent(Intent.ACTION_PICK, null);
							album.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							startActivityForResult(album, REQUEST_ALBUM);
							break;
						default:
							break;
						}
					}
				}).show();
	}

	/** Where the camera writes its picture before it is cropped. */
	private File getCameraFile() {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Each capture overwrites the previous one.
		return new File(dir, "myhome_camera.jpg");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_ALBUM:
			if (resultCode == Activity.RESULT_OK && data != null) {
				cropPhoto(data.getData());
			}
			break;
		case REQUEST_CAMERA:
			if (resultCode == Activity.RESULT_OK) {
				cropPhoto(Uri.fromFile(getCameraFile()));
			}
			break;
		case REQUEST_CROP:
			if (data != null && data.getExtras() != null) {
				// The bitmap arrives in the "data" extra because cropPhoto asks for return-data.
				// Only a non-null bitmap replaces newBackground, so a cancelled crop keeps the
				// earlier choice.
				Bitmap bmp = data.getExtras().getParcelable("data");
				if (bmp != null) {
					newBackground = bmp;
					iv_bg.setImageBitmap(bmp);
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** Crops to a 2:1 banner, returned as a 400 x 200 bitmap. */
	private void cropPhoto(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CROP);
	}

	private void save() {
		// An empty name keeps the old one.
		String name = et_name.getText().toString().trim();
		if (name.length() > 0) {
			areaInfo.setaiAreaDesc(name);
		}
		if (adapter.getCheckedIndex() >= 0) {
			areaInfo.setaiAreaImage(adapter.getCheckedItem().getadAreaImage());
		}
		if (newBackground != null) {
			// One file per area, overwritten on each change.
			String bg = "myhome_bg_" + areaInfo.getaiAreaNo();
			// The name is recorded only when the write succeeded, so a failed write keeps the old
			// background.
			if (saveBackground(bg, newBackground)) {
				areaInfo.setaiAreaBackground(bg);
			}
			// Cleared so that a later save() does not write the same picture again.
			newBackground = null;
		}
		ManAreaInfo manAreaInfo = new ManAreaInfo(getActivity());
		manAreaInfo.update(areaInfo);
		closeKeyboard();
		// Going back returns to MyHomeFragment, which re-reads the area list.
		getActivity().onBackPressed();
	}

	/**
	 * Returns the result of compress, or false when the file cannot be opened. For PNG the quality
	 * argument has no effect because the format is lossless. The stream is closed in every case.
	 */
	private boolean saveBackground(String name, Bitmap bitmap) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(new File(dir, name + ".png"));
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Called before each exit so the soft keyboard opened by et_name does not stay on screen.
	 */
	private void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_name.getWindowToken(), 0);
	}
}
