/*
 * Drives the app under Robolectric through its area screens and its device dialogs, and checks
 * what the screens show against the rows that ManAreaInfo, ManAreaDictionary and ManInfoDevice
 * hold. Each test starts from AppHost.freshProcess with the default locale forced to US and three
 * GlobalConfigure statics reset, then usually logs in through the launcher with loggedIn. Screen
 * helpers (openMyHome, pickBackground, swipe, scroll) move the user through the UI. Lookup helpers
 * (current, row, rowText, position) read views and adapters, and database helpers (addArea, areas,
 * orderRow, order) seed and inspect stored rows. Waiting uses AppHost.waitFor or the local
 * waitFor, which also advances the main looper, because some app work runs on its own threads.
 */
package com.smarthome.ipcsheep;

import static com.smarthome.ipcsheep.AppHost.click;
import static com.smarthome.ipcsheep.AppHost.setText;
import static com.smarthome.ipcsheep.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsatra.MobileClientLib.IMobUser;
import com.melsatra.MobileClientLib.InfoPush;
import com.smarthome.ipcsheep.app.GlobalConfigure;
import com.smarthome.ipcsheep.db.ManAreaDictionary;
import com.smarthome.ipcsheep.db.ManAreaInfo;
import com.smarthome.ipcsheep.db.ManInfoDevice;
import com.smarthome.ipcsheep.entity.AreaDictionary;
import com.smarthome.ipcsheep.entity.AreaInfo;
import com.smarthome.ipcsheep.entity.InfoDevice;
import com.smarthome.ipcsheep.main.AbnormalLandingDialogActivity;
import com.smarthome.ipcsheep.main.MainActivity;
import com.smarthome.ipcsheep.main.area.MyHomeAddFragment;
import com.smarthome.ipcsheep.main.area.MyHomeFragment;
import com.smarthome.ipcsheep.main.area.MyHomeSetFragment;
import com.smarthome.ipcsheep.main.device.DeviceCurtainDialogActivity;
import com.smarthome.ipcsheep.main.device.DeviceLightDialogActivity;
import com.smarthome.ipcsheep.main.device.DeviceSecurityDialogActivity;
import com.smarthome.ipcsheep.main.device.DeviceSetVersionsDialogActivity;
import com.smarthome.ipcsheep.pubs.PubFileOperate;
import com.smarthome.ipcsheep.widget.DragDelItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;

import mobclientsdk.Platform;


/**
 * The area jobs (J50 default area, J51 list and delete, J52 add, J53 edit) driven from the myself
 * tab, and the smart-home dialogs (J54 light / curtain / security, J55 versions) started by an
 * Intent, all as account 13800000001 of stubs/world.json, logged in from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class AreaJobsTest {

	/**
	 * Every test logs in as USER; OTHER only owns rows written straight to the database, so
	 * asserting OTHER's count shows the app's changes stay within USER's areas.
	 */
	private static final String USER = "13800000001";
	private static final String PASSWORD = "123456";
	private static final String OTHER = "13800000002";
	/**
	 * Timeout in milliseconds shared by every wait in this class.
	 */
	private static final long WAIT = 10000;

	private Context app;
	private Locale locale;

	/**
	 * The application is read only after AppHost.freshProcess, and the locale is saved before it
	 * is overridden so restoreLocale can put it back.
	 */
	@Before
	public void freshProcess() {
		AppHost.freshProcess();
		app = RuntimeEnvironment.getApplication();
		locale = Locale.getDefault();
		Locale.setDefault(Locale.US);
		// These static fields outlive a single test, so each is set back to a known value before
		// the app starts.
		GlobalConfigure.isnet = false;
		GlobalConfigure.isMyHomeAdd = false;
		GlobalConfigure.areaInfo = null;
	}

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	// ---- J50 default "My home" area ----

	@Test
	public void loginCreatesTheDefaultMyHomeAreaForTheUser() {
		// OTHER's area exists before login, so the default creation must look only at USER's rows;
		// OTHER still has exactly one afterwards.
		addArea(OTHER, "Garage", "cheku");
		loggedIn();

		// The default area appears some time after login, so the test polls for it instead of
		// asserting at once.
		assertTrue(waitFor(() -> areas(USER).size() == 1));
		AreaInfo home = areas(USER).get(0);
		assertEquals(app.getString(R.string.device_myhome), home.getaiAreaDesc());
		assertEquals("myhome", home.getaiAreaImage());
		assertEquals("area_bg", home.getaiAreaBackground());
		// The default row is stored with IsDelete 0, while addArea and the add screen store 1.
		assertEquals(0, home.getaiAreaIsDelete());
		assertEquals(1, areas(OTHER).size());
	}

	@Test
	public void userWithAreasGetsNoSecondDefault() {
		// USER already has one area before login, so the app finds a non-empty list.
		addArea(USER, "Kitchen", "chufang");
		AppHost host = loggedIn();
		// MainActivity looks at the areas half a second after it resumes, on its own thread.
		sleep(1500);
		// Lets the host run whatever the app's thread posted while the test slept, before the
		// count is read.
		host.settle();

		assertEquals(1, areas(USER).size());
		assertEquals("Kitchen", areas(USER).get(0).getaiAreaDesc());
	}

	// ---- J51 area list and delete ----

	@Test
	public void myHomeEntryListsTheUsersAreasAndDeleteRemovesOne() {
		AppHost host = loggedIn();
		// Waiting for the default area first makes Kitchen the second area, so it lands at list
		// position 1.
		assertTrue(waitFor(() -> areas(USER).size() == 1));
		addArea(USER, "Kitchen", "chufang");
		addArea(OTHER, "Garage", "cheku");
		MainActivity main = openMyHome(host);

		ListView list = main.findViewById(R.id.myself_myhome_listView);
		assertTrue(host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, WAIT));
		assertEquals("Kitchen", rowText(list, 1, R.id.myhome_item1_tv_name));
		// row builds a fresh view from the adapter rather than taking the on-screen child, and the
		// test expects its delete button to remove the area all the same.
		row(list, 1).findViewById(R.id.myself_myhome_item2_tv_del).performClick();
		host.settle();

		// Only the default row remains, and OTHER's Garage is untouched.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, areas(USER).size());
		assertEquals(app.getString(R.string.device_myhome), areas(USER).get(0).getaiAreaDesc());
		assertEquals(1, areas(OTHER).size());
	}

	@Test
	public void myHomeRowThatCannotBeDeletedDoesNotSwipeOpen() {
		GlobalConfigure.myhome_view = null;
		AppHost host = loggedIn();
		assertTrue(waitFor(() -> areas(USER).size() == 1));
		// Six rows plus the default make seven, and the wait below requires fewer than seven
		// children, so the list cannot show them all and must recycle row views when scrolled.
		for (int i = 0; i < 6; i++) {
			addArea(USER, "Room " + i, "chufang");
		}
		ListView list = openMyHome(host).findViewById(R.id.myself_myhome_listView);
		assertTrue(host.waitFor(() -> list.getChildCount() > 0 && list.getChildCount() < 7, WAIT));
		// Row 0 is the default area, which cannot be deleted.
		DragDelItem home = (DragDelItem) list.getChildAt(0);
		// A finger scrolls the home row away; its view comes back for the row below, which is swiped open.
		scroll(list, 10);
		// After 16 × 10 = 160 px of scrolling, the same DragDelItem object sits at the bottom.
		// This proves it was reused for a lower, deletable row, which is then swiped open.
		assertSame(home, list.getChildAt(list.getChildCount() - 1));
		swipe(list, home);
		// Scrolling back by 160 px brings that view back to position 0, bound to the default area
		// again.
		scroll(list, -10);
		assertSame(home, list.getChildAt(0));
		// The same view, now showing the default row, is swiped. It must end closed even though it
		// was swiped open while it held a deletable row.
		swipe(list, home);
		host.settle();

		assertEquals(DragDelItem.STATE_CLOSE, home.state);
	}

	@Test
	public void backFromMyHomeReturnsToTheMyselfTab() {
		AppHost host = loggedIn();
		MainActivity main = openMyHome(host);
		click(host, main, R.id.fragment_myself_myhome_ib_back);

		// The myself tab's "My home" entry is back and the area list is gone.
		assertNotNull(main.findViewById(R.id.fragment_myself_ly_myhome));
		assertTrue(main.findViewById(R.id.myself_myhome_listView) == null);
	}

	// ---- J52 add an area ----

	@Test
	public void addPicksFromTheDictionaryAndListsTheNewArea() {
		AppHost host = loggedIn();
		// The default area must exist first so the area added below is index 1 in areas(USER).
		assertTrue(waitFor(() -> areas(USER).size() == 1));
		MainActivity main = openMyHome(host);
		click(host, main, R.id.myself_myhome_btn_add);
		assertTrue(current(main) instanceof MyHomeAddFragment);

		ListView dict = main.findViewById(R.id.myself_myhome_add_lv);
		// With the US locale the first dictionary entry is "Living Room".
		assertEquals("Living Room", rowText(dict, 0, R.id.myhome_add_item_tv));
		// The entry is found by its description rather than a fixed index, and its position
		// doubles as the item id in performItemClick.
		int kitchen = position(dict, "Kitchen");
		dict.performItemClick(row(dict, kitchen), kitchen, kitchen);
		host.settle();

		assertTrue(current(main) instanceof MyHomeFragment);
		ListView list = main.findViewById(R.id.myself_myhome_listView);
		assertTrue(host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, WAIT));
		AreaInfo added = areas(USER).get(1);
		assertEquals("Kitchen", added.getaiAreaDesc());
		assertEquals("chufang", added.getaiAreaImage());
		assertEquals("area_bg", added.getaiAreaBackground());
		// An area added through the screen is deletable, unlike the default.
		assertEquals(1, added.getaiAreaIsDelete());
	}

	@Test
	public void addOnAChinesePhoneShowsTheChineseDictionary() {
		// Overrides the US locale set in freshProcess; restoreLocale still restores the locale
		// saved before that override.
		Locale.setDefault(Locale.CHINA);
		AppHost host = loggedIn();
		MainActivity main = openMyHome(host);
		click(host, main, R.id.myself_myhome_btn_add);

		ListView dict = main.findViewById(R.id.myself_myhome_add_lv);
		assertEquals("客厅", rowText(dict, 0, R.id.myhome_add_item_tv));
		// -1 from position shows that no English entry is in the Chinese list.
		assertEquals(-1, position(dict, "Kitchen"));
	}

	@Test
	public void addIsRefusedAtThirteenAreasUntilOneIsDeleted() {
		AppHost host = loggedIn();
		assertTrue(waitFor(() -> areas(USER).size() == 1));
		// i runs from 2 to 13, adding 12 rows, so with the default there are 13 areas, the count
		// at which add is refused.
		for (int i = 2; i <= 13; i++) {
			addArea(USER, "Room " + i, "other");
		}
		MainActivity main = openMyHome(host);
		ListView list = main.findViewById(R.id.myself_myhome_listView);
		assertTrue(host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 13, WAIT));
		click(host, main, R.id.myself_myhome_btn_add);

		assertEquals(app.getString(R.string.MyHome_Add_limit_hint), ShadowToast.getTextOfLatestToast());
		assertTrue(current(main) instanceof MyHomeFragment);

		// Position 12 is the last of the 13 rows. Deleting it leaves 12, and add opens again;
		// nothing is picked there, so the count stays 12.
		row(list, 12).findViewById(R.id.myself_myhome_item2_tv_del).performClick();
		click(host, main, R.id.myself_myhome_btn_add);
		assertTrue(current(main) instanceof MyHomeAddFragment);
		assertEquals(12, areas(USER).size());
	}

	// ---- J53 edit an area ----

	@Test
	public void editChangesNameIconAndBackground() {
		AppHost host = loggedIn();
		assertTrue(waitFor(() -> areas(USER).size() == 1));
		addArea(USER, "Kitchen", "chufang");
		MainActivity main = openMyHome(host);
		ListView list = main.findViewById(R.id.myself_myhome_listView);
		assertTrue(host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, WAIT));
		// Position 0 is the default area; tapping it opens the edit screen for it.
		list.performItemClick(row(list, 0), 0, 0);
		host.settle();
		assertTrue(current(main) instanceof MyHomeSetFragment);

		EditText name = main.findViewById(R.id.myhome_set_et_name);
		// The name field starts with the area's current description.
		assertEquals(app.getString(R.string.device_myhome), name.getText().toString());
		name.setText("Upstairs");
		GridView icons = main.findViewById(R.id.myhome_set_gv);
		int study = position(icons, "Study");
		// The grid's own adapter builds the item view, and the icon is found by its dictionary
		// description.
		icons.performItemClick(icons.getAdapter().getView(study, null, icons), study, study);
		// The background is picked before saving, so the save writes a new background name.
		pickBackground(host, main);
		click(host, main, R.id.myhome_set_btn_save);

		assertTrue(current(main) instanceof MyHomeFragment);
		AreaInfo edited = areas(USER).get(0);
		assertEquals("Upstairs", edited.getaiAreaDesc());
		assertEquals("shufang", edited.getaiAreaImage());
		// The background name is built from the area number; for example, area 5 would be stored
		// as "myhome_bg_5" and written as myhome_bg_5.png under sdPath plus dirPicName.
		assertEquals("myhome_bg_" + edited.getaiAreaNo(), edited.getaiAreaBackground());
		File bg = new File(PubFileOperate.sdPath + PubFileOperate.dirPicName + edited.getaiAreaBackground() + ".png");
		// File.length is 0 for a missing file, so this checks that the picture exists and is not
		// empty.
		assertTrue(bg.length() > 0);
		ListView again = main.findViewById(R.id.myself_myhome_listView);
		assertTrue(host.waitFor(() -> again.getAdapter() != null && again.getAdapter().getCount() == 2, WAIT));
		assertEquals("Upstairs", rowText(again, 0, R.id.myhome_item1_tv_name));
		// Deleting it brings Kitchen, with the default background, into its row.
		again.getChildAt(0).findViewById(R.id.myself_myhome_item2_tv_del).performClick();
		host.settle();
		assertEquals("Kitchen", ((TextView) again.getChildAt(0).findViewById(R.id.myhome_item1_tv_name)).getText().toString());
		// A null drawable shows that the reused image view no longer holds the deleted area's
		// picture.
		assertEquals(null, ((ImageView) again.getChildAt(0).findViewById(R.id.myhome_item1_iv_bg)).getDrawable());
	}

	@Test
	public void editWithAnEmptyNameKeepsTheOldName() {
		AppHost host = loggedIn();
		assertTrue(waitFor(() -> areas(USER).size() == 1));
		MainActivity main = openMyHome(host);
		ListView list = main.findViewById(R.id.myself_myhome_listView);
		assertTrue(host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, WAIT));
		list.performItemClick(row(list, 0), 0, 0);
		host.settle();
		((EditText) main.findViewById(R.id.myhome_set_et_name)).setText("  ");
		click(host, main, R.id.myhome_set_btn_save);

		AreaInfo kept = areas(USER).get(0);
		assertEquals(app.getString(R.string.device_myhome), kept.getaiAreaDesc());
		assertEquals("myhome", kept.getaiAreaImage());
		assertEquals("area_bg", kept.getaiAreaBackground());
	}

	@Test
	public void editRewritesTheAreaByItsKey() {
		// Exercises ManAreaInfo.edit directly, without any screen, on a row written by addArea.
		addArea(USER, "Kitchen", "chufang");
		AreaInfo area = areas(USER).get(0);
		area.setaiAreaDesc("Pantry");
		new ManAreaInfo(app).edit(area);

		AreaInfo edited = areas(USER).get(0);
		assertEquals("Pantry", edited.getaiAreaDesc());
		// The rewritten row keeps the same area number, which is the key edit goes by.
		assertEquals(area.getaiAreaNo(), edited.getaiAreaNo());
	}

	@Test
	public void editRewritesTheDictionaryEntryByItsKey() {
		ManAreaDictionary dictionary = new ManAreaDictionary(app);
		// Entry 9 of the English list is edited. Reading back index 9 also shows the edit keeps
		// the list order.
		AreaDictionary entry = dictionary.getENAreaInfo().get(9);
		entry.setadAreaDesc("Loft");
		dictionary.edit(entry);

		assertEquals("Loft", dictionary.getENAreaInfo().get(9).getadAreaDesc());
	}

	// ---- J54 light, curtain and security-mode dialogs ----

	@Test
	public void lightDialogShowsTheOrderAndStoresTheSwitchAndBrightness() {
		AppHost host = loggedIn();
		// Order 130 is passed for device 2001; the title joins area and name, and the dialog shows
		// the switch on with brightness 30.
		host.start(deviceIntent(DeviceLightDialogActivity.class, "Lamp", "Kitchen", 130, 2001));
		DeviceLightDialogActivity light = host.waitForScreen(DeviceLightDialogActivity.class, WAIT);

		assertEquals("KitchenLamp", text(light, R.id.activity_device_light_dialog_tv_name));
		CheckBox on = light.findViewById(R.id.activity_device_light_dialog_cb_switch);
		SeekBar bar = light.findViewById(R.id.activity_device_light_dialog_seekbar);
		assertTrue(on.isChecked());
		assertEquals(30, bar.getProgress());
		on.performClick();
		// After switching off, the stored order is 30, and closing the dialog leaves it at 30.
		assertEquals(30, order(2001));
		click(host, light, R.id.activity_device_light_dialog_ib_finish);

		assertTrue(light.isFinishing());
		assertEquals(30, order(2001));
		// Closing the dialog reveals MainActivity beneath it.
		assertTrue(host.top() instanceof MainActivity);
	}

	@Test
	public void lightDialogSwitchedOnFromOffGoesToFullBrightness() {
		AppHost host = loggedIn();
		// A null area adds no "area" extra, so the title is just the name; order 0 shows the
		// switch off.
		host.start(deviceIntent(DeviceLightDialogActivity.class, "Lamp", null, 0, 2001));
		DeviceLightDialogActivity light = host.waitForScreen(DeviceLightDialogActivity.class, WAIT);

		assertEquals("Lamp", text(light, R.id.activity_device_light_dialog_tv_name));
		CheckBox on = light.findViewById(R.id.activity_device_light_dialog_cb_switch);
		assertFalse(on.isChecked());
		on.performClick();
		click(host, light, R.id.activity_device_light_dialog_ib_finish);

		// Switching on from off sets the bar to 100 and stores 200.
		assertEquals(100, ((SeekBar) light.findViewById(R.id.activity_device_light_dialog_seekbar)).getProgress());
		assertEquals(200, order(2001));
	}

	@Test
	public void curtainDialogStoresTheChosenAction() {
		AppHost host = loggedIn();
		host.start(deviceIntent(DeviceCurtainDialogActivity.class, "Curtain", "Bedroom", 0, 2002));
		DeviceCurtainDialogActivity curtain = host.waitForScreen(DeviceCurtainDialogActivity.class, WAIT);

		assertEquals("BedroomCurtain", text(curtain, R.id.activity_device_curtain_dialog_tv_name));
		click(host, curtain, R.id.activity_device_curtain_dialog_rb_close);

		assertTrue(curtain.isFinishing());
		// The close choice stores 401 for 2002 only; device 2001's row stays at 0, so the write
		// goes by clickId.
		assertEquals(401, order(2002));
		assertEquals(0, order(2001));
	}

	@Test
	public void securityDialogShowsTheModeAndStoresTheNewOne() {
		AppHost host = loggedIn();
		// Order 801 preselects the "out" mode; choosing "home" stores 802 and closes the dialog.
		host.start(deviceIntent(DeviceSecurityDialogActivity.class, "Alarm", null, 801, 2001));
		DeviceSecurityDialogActivity security = host.waitForScreen(DeviceSecurityDialogActivity.class, WAIT);

		assertTrue(((RadioButton) security.findViewById(R.id.activity_device_security_dialog_rb_out)).isChecked());
		click(host, security, R.id.activity_device_security_dialog_rb_home);

		assertTrue(security.isFinishing());
		assertEquals(802, order(2001));
	}

	@Test
	public void securityDialogWithoutAnOrderPreselectsNight() {
		AppHost host = loggedIn();
		// The intent carries no DeviceOrder, and closing with the finish button stores nothing, so
		// 2001 stays at 0.
		host.start(new Intent(app, DeviceSecurityDialogActivity.class).putExtra("clickId", 2001));
		DeviceSecurityDialogActivity security = host.waitForScreen(DeviceSecurityDialogActivity.class, WAIT);

		assertTrue(((RadioButton) security.findViewById(R.id.activity_device_security_dialog_rb_night)).isChecked());
		click(host, security, R.id.activity_device_security_dialog_ib_finish);
		assertTrue(security.isFinishing());
		assertEquals(0, order(2001));
	}

	// ---- J55 versions dialog ----

	@Test
	public void versionsDialogUpgradesTheCameraOnYesOnly() {
		AppHost host = loggedIn();
		// The camera 2002 (on 1.20) as the device list's set row hands it to the settings screens.
		GlobalConfigure.device_info = orderRow(2002);
		host.start(new Intent(app, DeviceSetVersionsDialogActivity.class));
		DeviceSetVersionsDialogActivity versions = host.waitForScreen(DeviceSetVersionsDialogActivity.class, WAIT);
		// Answering "no" must leave the camera on its current version.
		click(host, versions, R.id.activity_device_set_versions_dialog_btn_no);

		assertTrue(versions.isFinishing());
		assertTrue(host.top() instanceof MainActivity);
		// The camera is read only after Platform.drain, so a version still at 1.20 shows no
		// upgrade reached it.
		Platform.drain();
		assertEquals("1.20", Platform.camera(2002).version);

		host.start(new Intent(app, DeviceSetVersionsDialogActivity.class));
		DeviceSetVersionsDialogActivity again = host.waitForScreen(DeviceSetVersionsDialogActivity.class, WAIT);
		click(host, again, R.id.activity_device_set_versions_dialog_btn_yes);

		assertTrue(again.isFinishing());
		// The camera fetches update1.21.sh from the URL of the app's HttpServer that cmd 8 carried.
		assertTrue(waitFor(() -> "1.21".equals(Platform.camera(2002).version)));
	}

	@Test
	public void versionsDialogHearsALoginElsewhere() {
		AppHost host = loggedIn();
		host.start(new Intent(app, DeviceSetVersionsDialogActivity.class));
		host.waitForScreen(DeviceSetVersionsDialogActivity.class, WAIT);
		// A second login to USER's account, with a different push identity, while the versions
		// dialog is on top.
		new IMobUser(null).Login("", 0, USER, PASSWORD, 2, new InfoPush(0, InfoPush.OSType_android, 0, "other-phone"));

		AbnormalLandingDialogActivity notice = host.waitForScreen(AbnormalLandingDialogActivity.class, WAIT);
		// endsWith, since the notice has text before the standard message.
		assertTrue(text(notice, R.id.activity_abnormal_landing_dialog_tv_content)
				.endsWith(app.getString(R.string.main_onloginotherplace)));
	}

	// ---- helpers ----

	private AppHost loggedIn() {
		// Logs in through the launcher screen as USER.
		AppHost host = AppHost.launch();
		LoginActivity login = host.waitForScreen(LoginActivity.class, WAIT);
		setText(login, R.id.activity_login_et_username, USER);
		setText(login, R.id.activity_login_et_password, PASSWORD);
		click(host, login, R.id.activity_login_btn_login);
		host.waitForScreen(MainActivity.class, WAIT);
		// The dialog tests read order(2001), so the login is done only once device 2001 has a
		// stored row.
		assertTrue(host.waitFor(() -> orderRow(2001) != null, WAIT));
		return host;
	}

	/** Myself tab, then its "My home" entry. */
	private MainActivity openMyHome(AppHost host) {
		MainActivity main = host.waitForScreen(MainActivity.class, WAIT);
		click(host, main, R.id.activity_main_rb_myself);
		// Checks that the entry's second child carries the "My home" label before clicking, so the
		// click hits the right entry.
		assertEquals(app.getString(R.string.fragment_myself_btn_myhome),
				((TextView) ((android.view.ViewGroup) main.findViewById(R.id.fragment_myself_ly_myhome)).getChildAt(1))
						.getText().toString());
		click(host, main, R.id.fragment_myself_ly_myhome);
		assertTrue(current(main) instanceof MyHomeFragment);
		return main;
	}

	/** The background a user picks: camera button, "album", a picture, then the crop. */
	private void pickBackground(AppHost host, MainActivity main) {
		// Item 1 of the chooser dialog is the album.
		click(host, main, R.id.myhome_set_ib_camera);
		AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(choose).clickOnItem(1);
		host.settle();
		ShadowActivity shadow = shadowOf(main);
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Answers the pick request with a media URI; the app is then expected to start a crop
		// request.
		shadow.receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		host.settle();
		ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop returns a 400x200 solid bitmap in the "data" extra, which the app saves as the
		// area background.
		Bitmap cropped = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(0xFF3366CC);
		shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		host.settle();
	}

	/** A finger drawn from right to left across the row. */
	private static void swipe(ListView list, View row) {
		// y is the middle of the row's visible part (its bottom clamped to the list height), and x
		// runs from 60% to 10% of the list width.
		float y = (row.getTop() + Math.min(row.getBottom(), list.getHeight())) / 2f, from = list.getWidth() * 0.6f, to = list.getWidth() * 0.1f;
		long down = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			// The four events share one down time. With a width of 480, x steps from 288 through
			// 208 and 128 to 48.
			MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), actions[i], from + (to - from) * i / 3, y, 0);
			list.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** Sixteen steps of the list scrolled by step pixels. */
	private static void scroll(ListView list, int step) {
		// With step 10, the list moves 160 px in all; a negative step scrolls back up.
		for (int i = 0; i < 16; i++) {
			list.scrollListBy(step);
		}
	}

	private Intent deviceIntent(Class<? extends Activity> cls, String name, String area, int order, int clickId) {
		Intent i = new Intent(app, cls);
		i.putExtra("name", name);
		// The extra is left out entirely when area is null, so the dialog sees no area at all.
		if (area != null) {
			i.putExtra("area", area);
		}
		i.putExtra("DeviceOrder", order);
		i.putExtra("clickId", clickId);
		return i;
	}

	private static Fragment current(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.activity_main_fl_container);
	}

	private static View row(ListView list, int position) {
		// With no convert view, getView builds a new view that is not the one the list shows.
		return list.getAdapter().getView(position, null, list);
	}

	private static String rowText(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	/** Position of the dictionary entry named desc in the list or grid, or -1. */
	private static int position(android.widget.AdapterView<? extends ListAdapter> view, String desc) {
		ListAdapter a = view.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			// Assumes every adapter item is an AreaDictionary; any other item type throws
			// ClassCastException.
			if (desc.equals(((AreaDictionary) a.getItem(i)).getadAreaDesc())) {
				return i;
			}
		}
		return -1;
	}

	private void addArea(String user, String desc, String image) {
		AreaInfo a = new AreaInfo();
		a.setaiAreaDesc(desc);
		a.setaiAreaImage(image);
		a.setaiAreaBackground("area_bg");
		// Rows added here are deletable (1), unlike the app's default area (0).
		a.setaiAreaIsDelete(1);
		a.setaiAreaUser(user);
		new ManAreaInfo(app).add(a);
	}

	private ArrayList<AreaInfo> areas(String user) {
		return new ManAreaInfo(app).getUserAreaInfo(user);
	}

	private InfoDevice orderRow(int deviceId) {
		// query("1=1") returns every stored device; null when no row has the id.
		for (InfoDevice d : new ManInfoDevice(app).query("1=1")) {
			if (d.getDeviceID() == deviceId) {
				return d;
			}
		}
		return null;
	}

	private int order(int deviceId) {
		// The row must exist; loggedIn waits only for device 2001's row.
		return orderRow(deviceId).getDeviceOrder();
	}

	private static boolean waitFor(java.util.function.BooleanSupplier cond) {
		// The deadline is in real time, not in the looper's clock.
		long end = System.currentTimeMillis() + WAIT;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			// Each round moves the main looper's clock 100 ms so delayed posts run, then sleeps 10
			// ms of real time so the app's own threads can progress.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interruption ends the wait as a failure.
				return false;
			}
		}
		return true;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the caller can still see it.
			Thread.currentThread().interrupt();
		}
	}

}
