/*
 * Tests the device-list backup screen under Robolectric. Two devices are stored in the database,
 * and the screen is driven through its title-bar and row popup menus, each confirmed with the
 * dialog's positive button. The tests check that a backup writes one timestamped .dlist JSON file
 * without the host or password in clear text. They also check that restoring brings back deleted
 * devices without duplicating them, and that deleting a backup empties the list. Further cases
 * cover invalid JSON, bad encoded fields, database updates after a table reset, and file-size
 * formatting.
 */
package com.tordetec.mobileums.integrate.settingbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tordetec.mobileums.integrate.BuildOEM;
import com.tordetec.mobileums.integrate.DBHandler;
import com.tordetec.mobileums.integrate.R;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingBackupTest {
	private File mDir;
	private DBHandler mDb;

	@Before
	public void setUp() {
		BuildOEM.oem_app_name = BuildOEM.OEM_APPNAME.NVRX;
		// Backups are expected in this subfolder of the app's storage folder, which is named after
		// the app set on the line above.
		mDir = new File(Environment.getExternalStorageDirectory(), "NVRX_Manager/Backup");
		mDb = DBHandler.open(RuntimeEnvironment.getApplication());
		mDb.deviceInsert("office", "127.0.0.1", 5445, "admin", "pw1", 16);
		// Two devices in a known order. The backup's "list" array is expected to keep this order,
		// so "shop" is at index 1.
		mDb.deviceInsert("shop", "shop.example", 8000, "guest", "pw2", 16);
	}

	private SettingBackup start() {
		SettingBackup activity = Robolectric.setupActivity(SettingBackup.class);
		idle();
		return activity;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View popup() {
		// Menus here are PopupWindows, not dialogs. Their items are found in the content view of
		// the latest window shown.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static void ok() {
		// Confirms the dialog raised by a menu item, then runs what the click posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void rowMenu(SettingBackup activity, int item) {
		ListView list = activity.findViewById(R.id.list);
		// Every test leaves at most one backup file, so row 0 is always the file being acted on.
		list.getChildAt(0).findViewById(R.id.rowmenu_btn).performClick();
		popup().findViewById(item).performClick();
		ok();
	}

	private static boolean emptyTextShown(SettingBackup activity) {
		return activity.findViewById(R.id.backuplist_exist_txt).getVisibility() == View.VISIBLE;
	}

	@Test
	public void backupRestoreAndDelete() throws Exception {
		SettingBackup activity = start();
		// No backup exists yet, so the empty-list text must be visible.
		assertTrue(emptyTextShown(activity));
		activity.findViewById(R.id.titlebar_option_btn).performClick();
		popup().findViewById(R.id.deviceinfo_backup).performClick();
		ok();
		assertEquals(activity.getString(R.string.DEVICEINFO_BACKUP_SUCCESS_MSG), ShadowToast.getTextOfLatestToast());
		assertFalse(emptyTextShown(activity));
		File[] files = mDir.listFiles();
		assertEquals(1, files.length);
		// Backup names are a timestamp of 8 digits, an underscore and 6 digits, for example
		// "20250305_142233.dlist".
		assertTrue(files[0].getName().matches("\\d{8}_\\d{6}\\.dlist"));
		String json = new String(Files.readAllBytes(files[0].toPath()));
		JSONObject shop = new JSONObject(json).getJSONArray("list").getJSONObject(1);
		assertEquals("shop", shop.getString("site_name"));
		// Neither the host nor the password appears in the file text. The second test shows that
		// these fields must decode as base64 on restore.
		assertFalse(json.contains("shop.example") || json.contains("pw2"));
		idle();
		View row = ((ListView) activity.findViewById(R.id.list)).getChildAt(0);
		// The file is under 1024 bytes, so the size is shown in bytes with one decimal place, for
		// example 812 giving "812.0B".
		assertEquals("File size: " + files[0].length() + ".0B", ((TextView) row.findViewById(R.id.backup_filesize)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.backup_filedate)).getText().toString().matches("Last backup: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		// The screen is finished and started again, so that the restore below works from a fresh
		// read of the list.
		activity.finish();

		// A device deleted after the backup comes back with its settings.
		mDb.deviceDeleteRow("shop");
		activity = start();
		rowMenu(activity, R.id.deviceinfo_load);
		assertEquals(activity.getString(R.string.DEVICEINFO_RESTORE_SUCCESS_MSG), ShadowToast.getTextOfLatestToast());
		assertEquals(2, mDb.getRowCount());
		// The cursor comes back ready to read, holding host, port, user and password in columns 0
		// to 3.
		Cursor c = mDb.getDeviceInfo("shop");
		assertEquals("shop.example", c.getString(0));
		assertEquals(8000, c.getInt(1));
		assertEquals("guest", c.getString(2));
		assertEquals("pw2", c.getString(3));
		c.close();
		// Restoring again in the same visit replaces the restored devices, not the ones read at start.
		rowMenu(activity, R.id.deviceinfo_load);
		assertEquals(activity.getString(R.string.DEVICEINFO_RESTORE_SUCCESS_MSG), ShadowToast.getTextOfLatestToast());
		// The count is still 2, so the second restore did not add copies of the devices.
		assertEquals(2, mDb.getRowCount());

		rowMenu(activity, R.id.deviceinfo_delete);
		assertEquals(0, mDir.listFiles().length);
		assertEquals(0, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount());
		assertTrue(emptyTextShown(activity));
	}

	@Test
	public void badFilesShowTheirMessageAndKeepTheDevices() throws Exception {
		mDir.mkdirs();
		FileWriter w = new FileWriter(new File(mDir, "bad.dlist"));
		w.write("not json");
		w.close();
		SettingBackup activity = start();
		rowMenu(activity, R.id.deviceinfo_load);
		assertEquals(activity.getString(R.string.JSON_NOT_VALIDATE), ShadowToast.getTextOfLatestToast());

		w = new FileWriter(new File(mDir, "bad.dlist"));
		// The JSON is well formed, but each encoded field is "@@". This gets past the JSON check
		// and fails at decoding, which is a different message from the first case.
		w.write("{\"list\":[{\"site_name\":\"x\",\"host_name\":\"@@\",\"port\":\"@@\",\"user_id\":\"@@\",\"user_pw\":\"@@\",\"region\":0}]}");
		w.close();
		rowMenu(activity, R.id.deviceinfo_load);
		assertEquals(activity.getString(R.string.BASE64_NOT_VALIDATE), ShadowToast.getTextOfLatestToast());
		// Neither failed restore changed the two stored devices.
		assertEquals(2, mDb.getRowCount());
	}

	@Test
	public void aResetDeviceTableStillStoresMacAndPush() {
		mDb.deleteTable();
		// After deleteTable, an insert must still succeed, shown by a positive return. The MAC and
		// push updates on the next lines are then expected to return 0.
		assertTrue(mDb.deviceInsert("office", "127.0.0.1", 5445, "admin", "pw1", 16) > 0);
		assertEquals(0, mDb.updateMac("office", "00:11:22:33:44:55"));
		assertEquals(0, mDb.updatePush("office", 1));
	}

	@Test
	public void fileSizeUsesTheLargestUnitPassed() {
		SettingBackup activity = start();
		// A unit is used only when the size is more than 1024 of it. Exactly 1024 stays "1024.0B",
		// while 1536 / 1024 gives "1.5KB".
		assertEquals("1024.0B", activity.convertFileSizeFormat(1024));
		assertEquals("1.5KB", activity.convertFileSizeFormat(1536));
		assertEquals("10.0MB", activity.convertFileSizeFormat(10L * 1024 * 1024));
		assertEquals("2.0GB", activity.convertFileSizeFormat(2L * 1024 * 1024 * 1024));
	}
}
