/*
 * Starts playback from a chosen day and time, then checks that the speed buttons reach the
 * recorder and swap their drawables, reusing LiveViewTest's helpers.
 */
package com.tordetec.mobileums.integrate.liveviewer;

import static com.tordetec.mobileums.integrate.liveviewer.LiveViewTest.await;
import static com.tordetec.mobileums.integrate.liveviewer.LiveViewTest.channelSelect;
import static com.tordetec.mobileums.integrate.liveviewer.LiveViewTest.follow;
import static com.tordetec.mobileums.integrate.liveviewer.LiveViewTest.pressOk;
import static com.tordetec.mobileums.integrate.liveviewer.LiveViewTest.recorder;
import static com.tordetec.mobileums.integrate.liveviewer.LiveViewTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.tordetec.libumsc.UMSCConstants;
import com.tordetec.mobileums.integrate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Playback: channel select, playback, a date and a time. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	@Test
	public void playsFromTheChosenTimeAndSpeedButtonsReachTheRecorder() throws Exception {
		ChannelSelect select = channelSelect("127.0.0.1:5445", "admin:1234");
		((Spinner) select.findViewById(R.id.SP_PLAYTYPE)).setSelection(1);
		// Selection index 1 is playback; idling runs the spinner's posted selection listener
		// before OK is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		pressOk(select);

		Dialog date = ShadowDialog.getLatestDialog();
		((DatePicker) date.findViewById(R.id.datePicker)).updateDate(2026, 11, 15);
		// DatePicker months count from 0, so month 11 shows as 12 in the time label.
		date.findViewById(R.id.okbutton).performClick();
		Dialog time = ShadowDialog.getLatestDialog();
		TimePicker picker = time.findViewById(R.id.timePicker);
		picker.setHour(9);
		picker.setMinute(30);
		// OK on the time dialog starts LiveView, whose label then begins at the chosen 09:30.
		time.findViewById(R.id.okbutton).performClick();

		LiveView live = follow(select, LiveView.class);
		await(() -> text(live, R.id.timeLable_port).startsWith("12/15 09:30:"));
		// Playback begins at normal speed, read from the control's shadow.
		assertEquals(UMSCConstants.STREAM_PLAY, recorder().speed());

		live.findViewById(R.id.ff8).performClick();
		assertEquals(UMSCConstants.STREAM_FF_8, recorder().speed());
		// The pressed speed button switches to its highlighted drawable and play goes back to its
		// plain one.
		assertEquals(R.drawable.pb_ff8x_over,
				shadowOf(live.findViewById(R.id.ff8).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.pb_play, shadowOf(live.findViewById(R.id.play).getBackground()).getCreatedFromResId());
		live.findViewById(R.id.ff32).performClick();
		assertEquals(UMSCConstants.STREAM_FF_32, recorder().speed());
	}
}
