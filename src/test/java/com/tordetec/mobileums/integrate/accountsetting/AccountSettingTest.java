/*
 * Robolectric tests of push registration from the account screen. A registration shows a result
 * dialog and updates the status text, and a later screen sees the stored registration at once. A
 * destroyed screen shows nothing for a later registration, and the app's notification-settings
 * intent resolves to this screen. The result arrives asynchronously, so awaitResultDialog polls by
 * idling the looper and sleeping.
 */
package com.tordetec.mobileums.integrate.accountsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.tordetec.mobileums.integrate.R;
import com.tordetec.mobileums.integrate.push.PushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingTest {

	/** PushManager lives for the process: screens of earlier tests must not hear this one. */
	@Before
	public void forgetEarlierScreens() {
		PushManager.getInstance().removeAllListeners();
	}

	/** Runs the main looper until the registration's result dialog shows. */
	public static AlertDialog awaitResultDialog() throws InterruptedException {
		// Up to 100 rounds of 50 ms, about five seconds, before giving up.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog d = ShadowDialog.getLatestDialog();
			// ProgressDialog is itself an AlertDialog, so it is excluded to skip any progress
			// dialog.
			if (d instanceof AlertDialog && d.isShowing() && !(d instanceof android.app.ProgressDialog)) {
				return (AlertDialog) d;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no result dialog");
	}

	@Test
	public void registerStoresTheIdAndShowsItOnTheNextVisit() throws Exception {
		AccountSetting screen = Robolectric.buildActivity(AccountSetting.class).setup().get();
		TextView status = screen.findViewById(R.id.REGIST_STATUS);
		assertEquals("Push notifications are not registered.", status.getText().toString());

		screen.findViewById(R.id.REG_BUTTON).performClick();
		AlertDialog result = awaitResultDialog();
		assertEquals("Registration completed.", shadowOf(result).getMessage().toString());
		// The status is read only after the result is closed and the looper has idled.
		result.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Push notifications are registered.", status.getText().toString());

		// Registered already: the screen says so at once and Register starts nothing more.
		AccountSetting again = Robolectric.buildActivity(AccountSetting.class).setup().get();
		assertEquals("Push notifications are registered.",
				((TextView) again.findViewById(R.id.REGIST_STATUS)).getText().toString());
		again.findViewById(R.id.REG_BUTTON).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The latest dialog is still the first result, so the second Register showed nothing new.
		assertSame(result, ShadowDialog.getLatestDialog());
	}

	@Test
	public void aClosedScreenHearsNoLaterRegistration() throws Exception {
		// If this destroyed screen still listened, it would show a second result dialog and the
		// count below would be 2.
		Robolectric.buildActivity(AccountSetting.class).setup().destroy();
		AccountSetting screen = Robolectric.buildActivity(AccountSetting.class).setup().get();
		screen.findViewById(R.id.REG_BUTTON).performClick();
		awaitResultDialog();
		// Counts every dialog shown in this test apart from progress dialogs; only the live
		// screen's result may be among them.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> !(d instanceof android.app.ProgressDialog)).count());
	}

	@Test
	public void theSystemOpensItAsTheAppsNotificationSettings() {
		// The intent system settings send for the app's notification preferences must land on
		// AccountSetting, which needs the matching manifest filter.
		Intent settings = new Intent(Intent.ACTION_MAIN).addCategory(android.app.Notification.INTENT_CATEGORY_NOTIFICATION_PREFERENCES)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(AccountSetting.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(settings, 0).activityInfo.name);
	}
}
