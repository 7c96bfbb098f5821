/*
 * Drives the device list, add, modify and delete screens and the QR scan result through
 * Robolectric, with the tests and the screens sharing the database reached through DBHandler. Each
 * test seeds rows with deviceInsert, builds a screen, and acts through views, popups, dialogs or
 * list callbacks. It then checks toasts, the Intent the screen started, and the rows left in the
 * database. Screens hand off by Intent: started() takes the Intent one screen started, and the
 * next screen is built from it. Meanwhile the list is paused and stopped, and afterwards it is
 * resumed so it reads its rows again.
 */
package com.tordetec.mobileums.integrate.liveviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tordetec.libumsc.UMSCUtils;
import com.tordetec.mobileums.integrate.BuildOEM;
import com.tordetec.mobileums.integrate.DBHandler;
import com.tordetec.mobileums.integrate.R;
import com.tordetec.mobileums.integrate.util.EncryptionUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Device list, add, modify and delete screens, and the QR result. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {

    /**
     * Handle on the database the screens read and write: rows inserted through it appear in the
     * lists, and rows the screens store are read back through it.
     */
    private DBHandler db;

    @Before
    public void setUp() {
        BuildOEM.oem_app_name = BuildOEM.OEM_APPNAME.NVRX; // as MainActivity sets it at start
        // Opened on the application context, the one the activities under test run in.
        db = DBHandler.open(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Each test opens its own handle in setUp, so closing it here keeps handles from piling up
        // across tests.
        db.close();
    }

    private static ListView shownList(Activity a) {
        ListView lv = (ListView) a.findViewById(R.id.list);
        // populateItems makes the shadow lay out the adapter's rows as child views; without it the
        // list has no children for getChildAt to return.
        shadowOf(lv).populateItems();
        return lv;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static View popup() {
        // The application shadow keeps the latest PopupWindow shown by any activity, so a newly
        // shown popup replaces the one returned before, which the menu-key check relies on.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static Intent started(Activity a, Class<?> c) {
        // getNextStartedActivity takes the Intent off the shadow's queue, so each call checks the
        // next start in order and an already checked start is not seen again.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    private static AlertDialog dialog() {
        // The latest AlertDialog is process-wide shadow state, so tests read it right after the
        // action that should have shown it.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Clicks a button of the latest dialog; its listener runs from the main looper. */
    private static void press(int which) {
        dialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void emptyListShowsMessage() {
        // setup() runs create, start and resume, so the list has already loaded from the empty
        // database when the message is read.
        DeviceActivity a = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        TextView msg = (TextView) a.findViewById(R.id.device_exist_txt);
        assertEquals(View.VISIBLE, msg.getVisibility());
        assertEquals(a.getString(R.string.DEVICE_NOT_EXIST), msg.getText().toString());
    }

    @Test
    public void rowsShowAndTapOpensChannelSelectWithProtocolByAddress() {
        // One row with a dotted address and port 5445, one with a twelve-hex-digit address and
        // port 0; the last argument is stored as given.
        db.deviceInsert("office", "127.0.0.1", 5445, "admin", "pw", 16);
        db.deviceInsert("home", "0011aabbccdd", 0, "user", "secret", 0);
        DeviceActivity a = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        ListView lv = shownList(a);
        assertEquals(View.GONE, a.findViewById(R.id.device_exist_txt).getVisibility());
        assertEquals("office", text(lv.getChildAt(0), R.id.textrow));
        assertEquals("127.0.0.1", text(lv.getChildAt(0), R.id.ipview));
        assertEquals("home", text(lv.getChildAt(1), R.id.textrow));
        // no push registration: the toggle stays hidden
        assertEquals(View.GONE, lv.getChildAt(0).findViewById(R.id.PUSH_TOGGLE).getVisibility());

        // The tap builds the ChannelSelect Intent from the row: address joins address and port
        // with a colon, 5445 here, authinfo joins id and password, and the dotted address gives
        // rtsp.
        shadowOf(lv).performItemClick(0);
        Intent i = started(a, ChannelSelect.class);
        assertEquals("office", i.getStringExtra("device"));
        assertEquals("rtsp", i.getStringExtra("protocol"));
        assertEquals("127.0.0.1:5445", i.getStringExtra("address"));
        assertEquals("admin:pw", i.getStringExtra("authinfo"));

        // The second row's address form gives P2P instead, and its port 0 is still appended after
        // the colon.
        shadowOf(lv).performItemClick(1);
        i = started(a, ChannelSelect.class);
        assertEquals("P2P", i.getStringExtra("protocol"));
        assertEquals("0011aabbccdd:0", i.getStringExtra("address"));
        assertEquals("user:secret", i.getStringExtra("authinfo"));
    }

    @Test
    public void popupAndMenuKeyOfferAddEditDeleteWithoutQrEntry() {
        db.deviceInsert("office", "127.0.0.1", 5445, "admin", "pw", 16);
        DeviceActivity a = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        ListView lv = shownList(a);

        // The title bar's option button shows the popup, in which the P2P add entry stays hidden.
        a.findViewById(R.id.titlebar_option_btn).performClick();
        assertEquals(View.GONE, popup().findViewById(R.id.device_p2p_add).getVisibility());
        popup().findViewById(R.id.device_delete).performClick();
        started(a, DeviceDelete.class);

        // the menu key opens the same popup
        View before = popup();
        // The key-down goes to the decor view as a hardware key would; a different popup object
        // afterwards shows the key opened a new popup.
        a.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(popup() != before);
        // Edit only arms edit mode and says so in a toast; nothing opens until a row is tapped.
        popup().findViewById(R.id.device_edit).performClick();
        assertEquals(a.getString(R.string.EDIT_MSG), ShadowToast.getTextOfLatestToast());

        // edit mode lasts one tap: it opens the modify screen, the next tap opens ChannelSelect
        shadowOf(lv).performItemClick(0);
        // device_name carries the tapped row's name to the modify screen.
        assertEquals("office", started(a, DeviceModify_Activity.class).getStringExtra("device_name"));
        shadowOf(lv).performItemClick(0);
        started(a, ChannelSelect.class);
    }

    @Test
    public void addFromPopupChecksNameThenStoresDeviceAndListsIt() {
        // Kept as a controller so the list can be stopped while the add screen is in front and
        // resumed afterwards.
        ActivityController<DeviceActivity> list = Robolectric.buildActivity(DeviceActivity.class).setup();
        list.get().findViewById(R.id.titlebar_option_btn).performClick();
        popup().findViewById(R.id.device_ip_add).performClick();
        Intent i = started(list.get(), DeviceAdd_Activity.class);
        list.pause().stop();

        DeviceAdd_Activity add = Robolectric.buildActivity(DeviceAdd_Activity.class, i).setup().get();
        // The add form starts with port 5445 and id admin filled in, so the test types only
        // address and password.
        assertEquals("5445", text(add.getWindow().getDecorView(), R.id.et_port));
        assertEquals("admin", text(add.getWindow().getDecorView(), R.id.et_site_id));
        type(add, R.id.et_ip_addr, "127.0.0.1");
        type(add, R.id.et_site_passwd, "pw");
        // With the name still empty the press gives the first error toast and the screen stays
        // open.
        add.findViewById(R.id.titlebar_btn_add).performClick();
        assertEquals(add.getString(R.string.DEVICE_ADD_ERR_1), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        type(add, R.id.et_dev_name, "office");
        add.findViewById(R.id.titlebar_btn_add).performClick();
        assertEquals(add.getString(R.string.DEVICE_ADD_SUCCESS), ShadowToast.getTextOfLatestToast());
        // Success finishes the screen; the stored row keeps the default port 5445 in column 1, and
        // column 4 holds 16 though no field for it was typed.
        assertTrue(add.isFinishing());
        // The cursor is read without moving it first, so getDeviceInfo must hand it back already
        // on the row; the test closes it.
        Cursor c = db.getDeviceInfo("office");
        assertEquals(5445, c.getInt(1));
        assertEquals(16, c.getInt(4));
        c.close();

        // Restarting and resuming the list makes it read the database again, so the new device is
        // its first row.
        list.restart().start().resume();
        assertEquals("office", text(shownList(list.get()).getChildAt(0), R.id.textrow));
    }

    @Test
    public void addChecksRunInCodeOrderAndStoreNothing() {
        // The seeded row gives the existing-name check something to find.
        db.deviceInsert("office", "127.0.0.1", 5445, "admin", "pw", 16);
        DeviceAdd_Activity a = Robolectric.buildActivity(DeviceAdd_Activity.class).setup().get();
        // name, address, port, id, password, message
        Object[][] cases = {
            {"", "", "x", "", "", R.string.DEVICE_ADD_ERR_6},
            {"", "", "1", "", "", R.string.DEVICE_ADD_ERR_1},
            {"office", "", "1", "", "", R.string.DEVICE_ADD_ERR_2},
            {"office", "h", "-1", "", "", R.string.DEVICE_ADD_ERR_7},
            {"new", "h", "-1", "", "", R.string.DEVICE_ADD_ERR_3},
            {"new", "h", "1", "", "", R.string.DEVICE_ADD_ERR_4},
            {"new", "h", "1", "id", "", R.string.DEVICE_ADD_ERR_5},
        };
        // fields lines up with the first five columns of each case; column 5 is the string id of
        // the expected toast.
        int[] fields = {R.id.et_dev_name, R.id.et_ip_addr, R.id.et_port, R.id.et_site_id, R.id.et_site_passwd};
        // Each case's expected toast is the first check it fails, so reordering the add screen's
        // checks changes the messages: the first case fails on its port x before its empty name is
        // looked at, and the second, with port 1, then fails on the name.
        for (Object[] k : cases) {
            for (int f = 0; f < fields.length; f++)
                type(a, fields[f], (String) k[f]);
            a.findViewById(R.id.titlebar_btn_add).performClick();
            assertEquals(a.getString((Integer) k[5]), ShadowToast.getTextOfLatestToast());
        }
        // No failing press finishes the screen.
        assertFalse(a.isFinishing());
        // Only the seeded row remains, so no failing case stored anything.
        assertEquals(1, db.getRowCount());
    }

    @Test
    public void longPressEditModifiesRowAndListShowsNewValues() {
        db.deviceInsert("office", "127.0.0.1", 5445, "admin", "pw", 16);
        ActivityController<DeviceActivity> list = Robolectric.buildActivity(DeviceActivity.class).setup();
        ListView lv = shownList(list.get());
        // The long-click listener is called directly with the first row's view and position, and
        // shows a dialog asking for a choice.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
        assertEquals(list.get().getString(R.string.CHOICE), shadowOf(dialog()).getMessage().toString());
        // Neutral is the edit choice and opens the modify screen; negative deletes, as the delete
        // test shows.
        press(DialogInterface.BUTTON_NEUTRAL);
        Intent i = started(list.get(), DeviceModify_Activity.class);
        list.pause().stop();

        DeviceModify_Activity m = Robolectric.buildActivity(DeviceModify_Activity.class, i).setup().get();
        View form = m.getWindow().getDecorView();
        assertEquals("office", text(form, R.id.et_dev_name));
        assertEquals("127.0.0.1", text(form, R.id.et_ip_addr));
        assertEquals("5445", text(form, R.id.et_port));
        assertEquals("admin", text(form, R.id.et_site_id));
        assertEquals("pw", text(form, R.id.et_site_passwd));
        // An empty port gives ERR_6, the same toast the add screen shows for a port that is not a
        // number, and the screen stays open.
        type(m, R.id.et_port, "");
        m.findViewById(R.id.titlebar_btn_modify).performClick();
        assertEquals(m.getString(R.string.DEVICE_ADD_ERR_6), ShadowToast.getTextOfLatestToast());
        assertFalse(m.isFinishing());

        // Name, address and port change; id and password keep the values loaded from the row.
        type(m, R.id.et_dev_name, "shop");
        type(m, R.id.et_ip_addr, "127.0.0.2");
        type(m, R.id.et_port, "554");
        m.findViewById(R.id.titlebar_btn_modify).performClick();
        assertEquals(m.getString(R.string.EDIT_COMPLETE), ShadowToast.getTextOfLatestToast());
        assertTrue(m.isFinishing());

        // Resuming reloads the list, and its single row shows the changed name and address.
        list.restart().start().resume();
        View row = shownList(list.get()).getChildAt(0);
        assertEquals("shop", text(row, R.id.textrow));
        assertEquals("127.0.0.2", text(row, R.id.ipview));
    }

    @Test
    public void longPressDeleteRemovesRowAndLastOneLeavesMessage() {
        db.deviceInsert("office", "127.0.0.1", 5445, "admin", "pw", 16);
        db.deviceInsert("home", "127.0.0.2", 5445, "admin", "pw", 16);
        DeviceActivity a = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        ListView lv = shownList(a);
        // Long-pressing the second row and choosing negative deletes it at once and leaves an
        // adapter with one row.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(1), 1, 1);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, lv.getAdapter().getCount());
        assertFalse(db.isExistDevice("home"));

        // The rebuilt list is populated again so row 0 exists as a child view to long-press.
        lv = shownList(a);
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.device_exist_txt).getVisibility());
        // Deleting the last row leaves no adapter at all rather than an empty one, and shows the
        // empty message again.
        assertNull(lv.getAdapter());
    }

    @Test
    public void deleteKeepsPushOnDeviceAndClosesWhenNoneLeft() {
        // Three rows, and b gets push set to 1, which the delete screen treats as a reason to keep
        // it.
        db.deviceInsert("a", "127.0.0.1", 1, "id", "pw", 16);
        db.deviceInsert("b", "127.0.0.2", 1, "id", "pw", 16);
        db.deviceInsert("c", "127.0.0.3", 1, "id", "pw", 16);
        db.updatePush("b", 1);
        DeviceDelete d = Robolectric.buildActivity(DeviceDelete.class).setup().get();
        ListView lv = (ListView) d.findViewById(R.id.listdelete);
        assertEquals(ListView.CHOICE_MODE_MULTIPLE, lv.getChoiceMode());
        // Positions 0 and 1 are a and b; the delete button asks first, and neutral confirms.
        lv.setItemChecked(0, true);
        lv.setItemChecked(1, true);
        d.findViewById(R.id.titlebar_btn_delete).performClick();
        assertEquals(d.getString(R.string.DELETE_QUESTION), shadowOf(dialog()).getMessage().toString());
        press(DialogInterface.BUTTON_NEUTRAL);
        // The fail title appears because b had push on: a is gone, while b and c remain and are
        // now positions 0 and 1.
        assertEquals(d.getString(R.string.DELETE_FAIL), shadowOf(dialog()).getTitle().toString());
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("b", lv.getItemAtPosition(0));
        assertEquals("c", lv.getItemAtPosition(1));

        // With push cleared, checking 0 and 1 now picks b and c, and deleting them empties the
        // table and closes the screen.
        db.updatePush("b", 0);
        lv.setItemChecked(0, true);
        lv.setItemChecked(1, true);
        d.findViewById(R.id.titlebar_btn_delete).performClick();
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(0, db.getRowCount());
        assertTrue(d.isFinishing());
    }

    @Test
    public void qrResultStoresDeviceAndStartsLiveViewOverP2P() throws Exception {
        // The code is the JSON encrypted with the key from UMSCUtils and then Base64-encoded, the
        // layers the result handler has to undo.
        String json = "{\"MAC\":\"0011aabbccdd\",\"ID\":\"admin\",\"Pass\":\"pw\",\"region\":1}";
        String code = Base64.encodeToString(
                EncryptionUtil.encryptAES(UMSCUtils.getSecKey(), json).getBytes(), Base64.DEFAULT);
        DeviceActivity a = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        // The scan result goes straight to onActivityResult; a scanned device opens LiveView
        // directly rather than ChannelSelect, with the MAC and port 0 as address, and id:pw under
        // the key authentication instead of authinfo.
        a.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        Intent i = started(a, LiveView.class);
        assertEquals("P2P", i.getStringExtra("protocol"));
        assertEquals("0011aabbccdd:0", i.getStringExtra("address"));
        assertEquals("admin:pw", i.getStringExtra("authentication"));
        // The device is stored with its MAC as the name.
        assertTrue(db.isExistDevice("0011aabbccdd"));

        // the same code again asks for another name
        a.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        assertEquals(a.getString(R.string.DEVICE_EXIST_MSG), shadowOf(dialog()).getMessage().toString());
        ((EditText) shadowOf(dialog()).getView()).setText("gate");
        // The dialog's view is the name field; a new name and the positive button store the device
        // under that name and open LiveView.
        press(DialogInterface.BUTTON_POSITIVE);
        started(a, LiveView.class);
        assertTrue(db.isExistDevice("gate"));

        // A string that is not a valid code gets the failure toast, starts nothing and stores
        // nothing, leaving the two rows from the earlier scans.
        a.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "bm90IGEgY29kZQ=="));
        assertEquals("QR Code 인식 실패", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(2, db.getRowCount());
    }
}
