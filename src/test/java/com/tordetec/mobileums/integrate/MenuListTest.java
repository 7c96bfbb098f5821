/*
 * Robolectric checks of the first two screens. The splash must hand off to MenuList after its
 * delay and finish. Each menu row must start its own screen. Back must ask before leaving. Tests
 * that build MenuList first set the static BuildOEM.oem_app_name, which the expected labels
 * assume, and that value carries over to later tests in the same process.
 */
package com.tordetec.mobileums.integrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.mitazo.nvrxmanager.MainActivity;
import com.tordetec.mobileums.integrate.about.About_Activity;
import com.tordetec.mobileums.integrate.liveviewer.DeviceActivity;
import com.tordetec.mobileums.integrate.review.ReView;
import com.tordetec.mobileums.integrate.settingbackup.SettingBackup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuListTest {

	@Test
	public void splashOpensTheMenuAfterOneAndAHalfSeconds() {
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Just under the delay: nothing may have started yet, which bounds the delay from below.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		assertEquals(null, shadowOf(splash).getNextStartedActivity());

		// Another 100 ms makes 1500 ms in all, by which time MenuList must have been started and
		// the splash finished.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(MenuList.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void rowsOpenTheirScreens() {
		BuildOEM.oem_app_name = BuildOEM.OEM_APPNAME.NVRX;
		MenuList menu = Robolectric.buildActivity(MenuList.class).setup().get();
		ListView list = menu.findViewById(android.R.id.list);
		// Index i of screens and labels pairs with row i of the list.
		Class<?>[] screens = { DeviceActivity.class, ReView.class, SettingBackup.class, About_Activity.class };
		String[] labels = { "Live View", "Review", "Setting Backup", "NVRX Manager" };

		assertEquals(4, list.getChildCount());
		for (int i = 0; i < 4; i++) {
			assertEquals(labels[i], ((TextView) list.getChildAt(i).findViewById(R.id.textrow1)).getText().toString());
			// getNextStartedActivity consumes the intent, so each loop turn sees only the start
			// caused by its own row.
			shadowOf(list).performItemClick(i);
			assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void backAsksBeforeLeavingAndCancelStays() {
		BuildOEM.oem_app_name = BuildOEM.OEM_APPNAME.NVRX;
		MenuList menu = Robolectric.buildActivity(MenuList.class).setup().get();

		// Called directly instead of through key dispatch, so this relies on MenuList handling
		// Back in onKeyDown.
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Exit", shadowOf(dialog).getTitle().toString());
		assertEquals("Do you want to exit the application?", shadowOf(dialog).getMessage().toString());

		// Negative is the cancel choice; after idling, the dialog must be gone while the activity
		// keeps running.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(menu.isFinishing());
	}
}
