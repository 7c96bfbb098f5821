/*
 * Tests the per-device push toggle of the device list against StandInRecorder, which reports which
 * tokens it holds. Setup registers through AccountSetting so a registration id exists, stores
 * three devices and opens the list. The devices are one with the password StandInRecorder accepts,
 * one with a wrong password and one with a non-IP address and port 0. Each toggle click runs work
 * behind a progress dialog, and clickAndWait idles until that dialog closes. Results are checked
 * on the toggle, on DEVICE columns read straight from UserAccount.db, and on StandInRecorder.
 */
package com.tordetec.mobileums.integrate.liveviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.tordetec.mobileums.integrate.DBHandler;
import com.tordetec.mobileums.integrate.R;
import com.tordetec.mobileums.integrate.accountsetting.AccountSetting;
import com.tordetec.mobileums.integrate.accountsetting.AccountSettingTest;
import com.tordetec.mobileums.integrate.push.PushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInRecorder;

/** Push on and off per recorder from the device list, against the recorder stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DevicePushTest {

	private DBHandler db;
	private DeviceActivity list;

	@Before
	public void registerAndStoreDevices() throws Exception {
		// Clears listeners left by earlier tests so that only this test's screens react.
		PushManager.getInstance().removeAllListeners();
		AccountSetting setting = Robolectric.buildActivity(AccountSetting.class).setup().get();
		setting.findViewById(R.id.REG_BUTTON).performClick();
		AccountSettingTest.awaitResultDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

		db = DBHandler.open(RuntimeEnvironment.getApplication());
		// StandInRecorder.setting supplies the password it expects, so this row can log in; the
		// next row's cannot.
		db.deviceInsert("Shop", "127.0.0.1", 5445, "admin", StandInRecorder.setting("password"), 16);
		db.deviceInsert("Wrong", "127.0.0.1", 5445, "admin", "not-the-password", 16);
		db.deviceInsert("Cloud", "0011aabbccdd", 0, "admin", "x", 16);
		list = Robolectric.buildActivity(DeviceActivity.class).setup().get();
	}

	@After
	public void close() {
		db.close();
	}

	private ToggleButton toggle(int row) {
		ListView lv = list.findViewById(R.id.list);
		// Relies on rows laid out in insert order: 0 Shop, 1 Wrong, 2 Cloud.
		return lv.getChildAt(row).findViewById(R.id.PUSH_TOGGLE);
	}

	/** Clicks the toggle and waits until the push task has reported to the screen. */
	private void clickAndWait(View toggle) throws InterruptedException {
		toggle.performClick();
		// Taken right after the click, so this is the progress dialog of this toggle's work.
		android.app.Dialog progress = ShadowDialog.getLatestDialog();
		// Up to 300 rounds of 50 ms, 15 s in all; on timeout it returns quietly and the assertions
		// that follow fail.
		for (int i = 0; i < 300 && progress.isShowing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private String column(String device, String column) {
		// Reads the database file directly, so the check does not go through DBHandler's own
		// queries.
		Cursor c = RuntimeEnvironment.getApplication().openOrCreateDatabase("UserAccount.db", 0, null)
				.rawQuery("SELECT " + column + " FROM DEVICE WHERE device_name = ?", new String[] { device });
		// An unknown device leaves the cursor empty and getString throws.
		c.moveToFirst();
		String value = c.getString(0);
		c.close();
		return value;
	}

	@Test
	public void turningPushOnStoresMacAndFlagAndOffClearsIt() throws Exception {
		String token = PushManager.getInstance().getRegistrationId();
		ToggleButton shop = toggle(0);
		assertEquals(View.VISIBLE, shop.getVisibility());
		assertFalse(shop.isChecked());
		// Row 2, the device with port 0, must show no toggle.
		assertEquals(View.GONE, toggle(2).getVisibility());

		clickAndWait(shop);
		assertTrue(shop.isChecked());
		assertEquals("1", column("Shop", "push"));
		// The push flag is stored as text "1" or "0", and mac holds the value StandInRecorder
		// reports.
		assertEquals("001c425a1008", column("Shop", "mac"));
		// The registration id from setup must now be held by StandInRecorder.
		assertTrue(StandInRecorder.holdsToken(token));

		clickAndWait(shop);
		assertFalse(shop.isChecked());
		assertEquals("0", column("Shop", "push"));
		assertFalse(StandInRecorder.holdsToken(token));
	}

	@Test
	public void wrongPasswordShowsItsMessageAndFlipsTheToggleBack() throws Exception {
		ToggleButton wrong = toggle(1);
		clickAndWait(wrong);

		assertFalse(wrong.isChecked());
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		// The message joins the error number with the connect-status text; the toggle reverts and
		// push stays "0".
		assertEquals("[Error:-102] : " + list.getString(R.string.CONNECT_STATUS_MSG_5), shadowOf(error).getMessage().toString());
		assertEquals("0", column("Wrong", "push"));
	}

	@Test
	public void deletingAPushOnDeviceFirstRemovesItsToken() throws Exception {
		String token = PushManager.getInstance().getRegistrationId();
		clickAndWait(toggle(0));
		assertTrue(StandInRecorder.holdsToken(token));

		ListView lv = list.findViewById(R.id.list);
		// Calls the long-click listener directly, as a long press on row 0 would.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// Negative is the delete choice in this dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Token removal finishes in the background, so this polls for up to 10 s before asserting.
		for (int i = 0; i < 200 && StandInRecorder.holdsToken(token); i++) {
			Thread.sleep(50);
		}
		assertFalse(StandInRecorder.holdsToken(token));
		// The DEVICE row must be gone as well.
		assertFalse(db.isExistDevice("Shop"));
	}
}
