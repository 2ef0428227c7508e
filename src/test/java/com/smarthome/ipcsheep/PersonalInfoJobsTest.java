/*
 * Drives the personal-info screens of the logged-in app under Robolectric and checks what each
 * action leaves in storage, in the user database and on screen. Each test logs in with loggedIn,
 * opens the info page with openPersonalInfo, then answers every activity the app starts for a
 * result by handing a result back through shadowOf(main).receiveResult, playing the camera,
 * gallery and crop apps. The avatar file, GlobalConfigure.user_Sex and MediaScan.scanned outlive a
 * single test, so freshProcess resets all three before each one.
 */
package com.smarthome.ipcsheep;

import static com.smarthome.ipcsheep.AppHost.click;
import static com.smarthome.ipcsheep.AppHost.setText;
import static com.smarthome.ipcsheep.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.smarthome.ipcsheep.app.GlobalConfigure;
import com.smarthome.ipcsheep.db.ManUsers;
import com.smarthome.ipcsheep.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;


/**
 * The personal info jobs (J43 avatar, J44 nickname, J45 gender), run from the launcher against the
 * platform of stubs/world.json (account 13800000001 / 123456). The phone's camera, gallery and crop
 * apps are played by the test: it answers the requests the app starts for a result with what those
 * apps return.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoJobsTest {

	private static final String USER = "13800000001";
	private static final String PASSWORD = "123456";
	/**
	 * Timeout handed to waitForScreen and waitFor; every wait in login uses it.
	 */
	private static final long WAIT = 10000;
	/**
	 * Action the crop request must carry; both avatar paths compare the started intent's action
	 * with it.
	 */
	private static final String CROP = "com.android.camera.action.CROP";

	private Context app;

	@Before
	public void freshProcess() {
		// The host is made fresh first, so the application context read next belongs to the new
		// process.
		AppHost.freshProcess();
		app = RuntimeEnvironment.getApplication();
		// user_Sex is static and the gender test sets it to 1; resetting it keeps that value from
		// leaking into later tests.
		GlobalConfigure.user_Sex = 0;
		// Clearing the static map restarts MediaScan's size-based ids at 1 and lets the camera
		// test find only the uri it issued.
		MediaScan.scanned.clear();
		// A fresh install has no avatar yet.
		new File(GlobalConfigure.user_HeadPortraits + USER + ".png").delete();
		// Registers MediaScan under the media store authority, so the "scan_file" call made before
		// the camera starts reaches it.
		Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
	}

	// ---- J43 avatar ----

	@Test
	public void avatarFromTheAlbumIsCroppedSavedAndShownOnTheMyselfTab() {
		AppHost host = loggedIn();
		MainActivity main = openPersonalInfo(host);
		// Item 1 of the source dialog is the album.
		chooseAvatarSource(host, main, 1);

		ShadowActivity.IntentForResult pick = nextForResult(main);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri chosen = Uri.parse("content://media/external/images/media/7");
		// The gallery's answer is an intent whose data is the chosen content uri; the crop request
		// must carry that same uri, as checked two lines down.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(chosen));
		ShadowActivity.IntentForResult crop = nextForResult(main);
		assertEquals(CROP, crop.intent.getAction());
		assertEquals(chosen, crop.intent.getData());
		// The crop result is filled blue, so the pixel checks below can tell it from any earlier
		// image.
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, cropped(Color.BLUE));
		// settle lets the app write the file and refresh its views before anything is asserted.
		host.settle();

		File saved = new File(GlobalConfigure.user_HeadPortraits + USER + ".png");
		// Requiring a non-zero length also fails the test when an empty file was created.
		assertTrue(saved.isFile() && saved.length() > 0);
		assertEquals(Color.BLUE, headPixel(main, R.id.fragment_personal_info_iv_photo));
		// Leaving the page and switching to the device tab and back makes the myself tab draw its
		// header again, and it must show the blue avatar too.
		main.onBackPressed();
		host.settle();
		click(host, main, R.id.activity_main_rb_device);
		click(host, main, R.id.activity_main_rb_myself);
		assertEquals(Color.BLUE, headPixel(main, R.id.fragment_myself_iv_photo));
	}

	@Test
	public void avatarFromTheCameraCropsThePhotoItTook() throws IOException {
		AppHost host = loggedIn();
		MainActivity main = openPersonalInfo(host);
		// Item 0 of the source dialog is the camera.
		chooseAvatarSource(host, main, 0);

		ShadowActivity.IntentForResult capture = nextForResult(main);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		File photo = new File(Environment.getExternalStorageDirectory(), USER + ".png");
		// Android hands the camera app the media store's uri of the file the app named.
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// MediaScan stored the path under the uri it issued, so equality proves EXTRA_OUTPUT came
		// from a scan of exactly this file.
		assertEquals(photo.getPath(), MediaScan.scanned.get(output));
		// The camera app writes its photo there.
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A 64 x 48 image, not 56 square, so the photo can never be mistaken for the crop
			// result.
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The camera returns no data intent; the app has to go back to the file it named.
		shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = nextForResult(main);
		assertEquals(CROP, crop.intent.getAction());
		// The crop starts from the file uri of the photo, not from the content uri given to the
		// camera.
		assertEquals(Uri.fromFile(photo), crop.intent.getData());
		// outputX 56 asks for the width that headPixel later checks on the shown bitmap.
		assertEquals(56, crop.intent.getIntExtra("outputX", 0));
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, cropped(Color.GREEN));
		host.settle();

		assertTrue(new File(GlobalConfigure.user_HeadPortraits + USER + ".png").isFile());
		assertEquals(Color.GREEN, headPixel(main, R.id.fragment_personal_info_iv_photo));
	}

	@Test
	public void cancelledCameraOrCropSavesNoAvatar() {
		AppHost host = loggedIn();
		MainActivity main = openPersonalInfo(host);
		chooseAvatarSource(host, main, 0);
		ShadowActivity.IntentForResult capture = nextForResult(main);
		// After a cancelled capture, no crop request may follow, so nextForResult finds nothing.
		shadowOf(main).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
		assertEquals(null, nextForResult(main));

		// The album path runs on the same page, so both cancel paths are covered in one test.
		chooseAvatarSource(host, main, 1);
		ShadowActivity.IntentForResult pick = nextForResult(main);
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		ShadowActivity.IntentForResult crop = nextForResult(main);
		// The crop app hands back an empty intent when the user cancels.
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_CANCELED, new Intent());
		host.settle();

		// freshProcess deleted the avatar, so any file here would have come from one of the
		// cancelled flows.
		assertFalse(new File(GlobalConfigure.user_HeadPortraits + USER + ".png").exists());
		// The cast below fails the test if the view holds anything but a bitmap drawable; only the
		// width is compared, since a crop result would be 56 wide.
		ImageView head = main.findViewById(R.id.fragment_personal_info_iv_photo);
		// Not a 56 x 56 crop.
		assertTrue(((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() != 56);
	}

	// ---- J44 nickname ----

	@Test
	public void nicknameIsStoredAndShownOnTheMyselfTab() {
		AppHost host = loggedIn();
		MainActivity main = openPersonalInfo(host);
		click(host, main, R.id.fragment_personal_info_rl_name);
		// A non-ASCII name checks that the database and both text views keep the characters
		// intact.
		setText(main, R.id.fragment_personal_info_name_et_name, "小明");
		// Saved at once, before the keyboard comes up half a second after the screen opens.
		click(host, main, R.id.fragment_personal_info_name_btn_save);

		// Read straight from the database through ManUsers, so storage is checked separately from
		// the label.
		assertEquals("小明", new ManUsers(app).queryOneUserinfo(USER).getUserName());
		assertEquals("小明", text(main, R.id.fragment_personal_info_tv_name));
		main.onBackPressed();
		host.settle();
		// Back on the myself tab, the username view must show the new nickname.
		assertEquals("小明", text(main, R.id.fragment_myself_tv_username));
	}

	@Test
	public void emptyNicknameIsRefused() {
		AppHost host = loggedIn();
		MainActivity main = openPersonalInfo(host);
		click(host, main, R.id.fragment_personal_info_rl_name);
		setText(main, R.id.fragment_personal_info_name_et_name, "");
		click(host, main, R.id.fragment_personal_info_name_btn_save);

		// The refusal is reported as a toast with the personal_info_notnickname text.
		assertEquals(app.getString(R.string.personal_info_notnickname), ShadowToast.getTextOfLatestToast());
		// The name field can still be found, so the name screen stayed open.
		assertNotNull(main.findViewById(R.id.fragment_personal_info_name_et_name));
		// The stored name is still USER, the value this account holds before any edit.
		assertEquals(USER, new ManUsers(app).queryOneUserinfo(USER).getUserName());
	}

	// ---- J45 gender ----

	@Test
	public void genderChosenFromTheDialogIsStored() {
		AppHost host = loggedIn();
		MainActivity main = openPersonalInfo(host);
		// With user_Sex reset to 0, the page starts with the man label.
		assertEquals(app.getString(R.string.personal_info_man), text(main, R.id.fragment_personal_info_tv_gender));
		click(host, main, R.id.fragment_personal_info_rl_gender);
		AlertDialog dialog = itemDialog();
		String[] genders = app.getResources().getStringArray(R.array.gender);
		// The dialog lists one item for each entry of R.array.gender.
		assertEquals(genders.length, shadowOf(dialog).getItems().length);
		// woman ends as the last index whose label differs from the man string; for a two-entry
		// array whose first entry is the man label it becomes 1.
		int woman = -1;
		for (int i = 0; i < genders.length; i++) {
			if (!genders[i].equals(app.getString(R.string.personal_info_man))) {
				woman = i;
			}
		}
		shadowOf(dialog).clickOnItem(woman);
		host.settle();

		// The database, the label and the static GlobalConfigure.user_Sex must all reflect the
		// chosen item.
		assertEquals(1, new ManUsers(app).queryOneUserinfo(USER).getUserSex());
		assertEquals(genders[woman], text(main, R.id.fragment_personal_info_tv_gender));
		assertEquals(1, GlobalConfigure.user_Sex);
	}

	// ---- helpers ----

	/**
	 * Stands in for the phone's media provider, which Android asks (call "scan_file") for the
	 * content uri of a file:// camera output before the camera app is started.
	 */
	public static class MediaScan extends ContentProvider {
		/**
		 * Maps each uri handed out to the file path it was issued for; it is static so the test
		 * can read it, and freshProcess clears it.
		 */
		static final Map<Uri, String> scanned = new HashMap<>();

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			if ("scan_file".equals(method)) {
				// The id is size + 1, so the first scan gets id 1 and the second id 2, keeping
				// uris distinct within a test.
				Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, scanned.size() + 1);
				scanned.put(uri, arg);
				// The uri goes back under EXTRA_STREAM; any other method gets an empty bundle.
				out.putParcelable(Intent.EXTRA_STREAM, uri);
			}
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			// Every uri is reported as a png image.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	private AppHost loggedIn() {
		AppHost host = AppHost.launch();
		LoginActivity login = host.waitForScreen(LoginActivity.class, WAIT);
		setText(login, R.id.activity_login_et_username, USER);
		setText(login, R.id.activity_login_et_password, PASSWORD);
		click(host, login, R.id.activity_login_btn_login);
		host.waitForScreen(MainActivity.class, WAIT);
		// Waiting until reg_User equals USER makes sure login has stored the account globally
		// before the tests read it.
		assertTrue(host.waitFor(() -> USER.equals(GlobalConfigure.reg_User), WAIT));
		return host;
	}

	/** Myself tab, then the info row. */
	private MainActivity openPersonalInfo(AppHost host) {
		MainActivity main = (MainActivity) host.top();
		click(host, main, R.id.activity_main_rb_myself);
		click(host, main, R.id.fragment_myself_ly_info);
		// The avatar row being present proves the info page is showing.
		assertNotNull(main.findViewById(R.id.fragment_personal_info_rl_photoinfo));
		return main;
	}

	/** The next request the app started for a result (plain starts are passed over), or null. */
	private static ShadowActivity.IntentForResult nextForResult(Activity a) {
		ShadowActivity.IntentForResult next;
		// The condition itself drops entries with a negative requestCode, plain starts, and stops
		// at the first real request or at null.
		while ((next = shadowOf(a).getNextStartedActivityForResult()) != null && next.requestCode < 0) {
			// a plain startActivity
		}
		return next;
	}

	/** Taps the avatar row and picks item which (0 camera, 1 album) of its dialog. */
	private void chooseAvatarSource(AppHost host, MainActivity main, int which) {
		click(host, main, R.id.fragment_personal_info_rl_photoinfo);
		AlertDialog dialog = itemDialog();
		assertTrue(dialog.isShowing());
		shadowOf(dialog).clickOnItem(which);
		host.settle();
	}

	/**
	 * The latest shown dialog with a list of items. The start's firmware offer for camera 2002 may
	 * come up at any time, and has none.
	 */
	private static AlertDialog itemDialog() {
		// Later matches replace earlier ones, so the last shown item dialog wins, and dialogs
		// without a list view are passed over.
		AlertDialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && d.isShowing() && ((AlertDialog) d).getListView() != null) {
				found = (AlertDialog) d;
			}
		}
		assertNotNull("no dialog with items", found);
		return found;
	}

	/** What the crop app returns: a 56 x 56 bitmap in "data". */
	private static Intent cropped(int color) {
		// eraseColor fills every pixel, so any pixel read back shows the chosen colour.
		Bitmap head = Bitmap.createBitmap(56, 56, Bitmap.Config.ARGB_8888);
		head.eraseColor(color);
		return new Intent().putExtra("data", head);
	}

	private static int headPixel(Activity a, int id) {
		ImageView iv = a.findViewById(id);
		assertTrue(iv.getDrawable() instanceof BitmapDrawable);
		Bitmap shown = ((BitmapDrawable) iv.getDrawable()).getBitmap();
		// Width 56 shows the crop result, not the camera photo, reached the view.
		assertEquals(56, shown.getWidth());
		// (28, 28) is the centre of the 56 x 56 bitmap.
		return shown.getPixel(28, 28);
	}

}
