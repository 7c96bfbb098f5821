/*
 * Tests of the channel picker, built through LiveViewTest's helpers. The screen splits the given
 * address and login into fields, turns the toggled channels into a bit mask for LiveView, and asks
 * for confirmation on a mobile network. Channel n sets bit n-1 of channelMask.
 */
package com.tordetec.mobileums.integrate.liveviewer;

import static com.tordetec.mobileums.integrate.liveviewer.LiveViewTest.channelSelect;
import static com.tordetec.mobileums.integrate.liveviewer.LiveViewTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.tordetec.mobileums.integrate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Channel select, as the device list opens it for a recorder. */
@RunWith(RobolectricTestRunner.class)
public class ChannelSelectTest {

	@Test
	public void showsTheRecorderAndStartsLiveViewOnTheChosenChannels() {
		// "host:port" and "id:password" are shown split into separate fields.
		ChannelSelect select = channelSelect("127.0.0.1:5445", "admin:1234");
		assertEquals("Recorder", text(select, R.id.tv_device));
		assertEquals("127.0.0.1", text(select, R.id.tv_ip));
		assertEquals("5445", text(select, R.id.tv_port));
		assertEquals("admin", text(select, R.id.tv_id));
		assertEquals("1234", text(select, R.id.tv_pass));
		Spinner type = select.findViewById(R.id.SP_PLAYTYPE);
		// Three play types, with LOG_MODE at position 2.
		assertEquals(3, type.getCount());
		assertEquals(select.getString(R.string.LOG_MODE), type.getItemAtPosition(2));

		int[] channels = { R.id.ch2, R.id.ch3, R.id.ch5, R.id.ch8 };
		for (int id : channels) {
			select.findViewById(id).performClick();
		}
		// Once four channels are picked, ch1 can no longer be picked.
		assertFalse(select.findViewById(R.id.ch1).isEnabled());
		select.findViewById(R.id.btn_slt_ch).performClick();

		// On a mobile network (Robolectric's default) the user confirms first; Cancel stays.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(select.getString(R.string.ALERT_3G_MSG), shadowOf(alert).getMessage());
		// Cancelling must start no activity.
		alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(select).getNextStartedActivity());

		select.findViewById(R.id.btn_slt_ch).performClick();
		// Neutral is the confirming choice in this dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent live = shadowOf(select).getNextStartedActivity();
		assertEquals(LiveView.class.getName(), live.getComponent().getClassName());
		// Channels 2, 3, 5 and 8 set bits 1, 2, 4 and 7: 2 + 4 + 16 + 128 = 150 = 0x96.
		assertEquals(0x96L, live.getLongExtra("channelMask", 0));
		// Mode 0 with the play-type spinner left untouched.
		assertEquals(0, live.getIntExtra("mode", -1));
		assertEquals("127.0.0.1:5445", live.getStringExtra("address"));
	}

	@Test
	public void noChannelPicksOneToFourAndTheTenMinuteOptionAppliesAndIsKept() {
		ChannelSelect select = channelSelect("127.0.0.1:5445", "admin:1234");
		// checker is the ten-minute box; it is ticked before OK, so the choice must reach
		// LiveView.
		select.findViewById(R.id.checker).performClick();
		LiveViewTest.pressOk(select);
		// With no channel picked, OK picks channels 1 to 4 itself, so ch4 is now on.
		assertTrue(((ToggleButton) select.findViewById(R.id.ch4)).isChecked());
		Intent live = shadowOf(select).getNextStartedActivity();
		// Bits 0 to 3 are set: 1 + 2 + 4 + 8 = 15 = 0xF.
		assertEquals(0xFL, live.getLongExtra("channelMask", 0));
		assertTrue(live.getBooleanExtra("tenMinuteCheck", false)); // ticked just before OK
		// Pausing lets the screen keep the check box, which the next screen must show ticked.
		select.onPause();

		ChannelSelect again = channelSelect("127.0.0.1:5445", "admin:1234");
		assertTrue(((CheckBox) again.findViewById(R.id.checker)).isChecked());
		LiveViewTest.pressOk(again);
		assertTrue(shadowOf(again).getNextStartedActivity().getBooleanExtra("tenMinuteCheck", false));
	}
}
