/*
 * Opens the recorder's event or system log for one day through channel select, and checks the
 * listed rows, their order, and that tapping an event plays it. openLog sets the default zone to
 * GMT, and the zone saved at construction is restored after each test. The list fills on a
 * background thread, so openLog waits for the adapter and then joins that thread before any row is
 * counted.
 */
package com.tordetec.mobileums.integrate.liveviewer;

import static com.tordetec.mobileums.integrate.liveviewer.LiveViewTest.await;
import static com.tordetec.mobileums.integrate.liveviewer.LiveViewTest.centre;
import static com.tordetec.mobileums.integrate.liveviewer.LiveViewTest.channelSelect;
import static com.tordetec.mobileums.integrate.liveviewer.LiveViewTest.follow;
import static com.tordetec.mobileums.integrate.liveviewer.LiveViewTest.pressOk;
import static com.tordetec.mobileums.integrate.liveviewer.LiveViewTest.surface;
import static com.tordetec.mobileums.integrate.liveviewer.LiveViewTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tordetec.mobileums.integrate.R;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInRecorder;

/** Remote log: channel select, log search, the day of the recorder's log. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemoteLogTest {

	/**
	 * Captured when JUnit builds the test instance, before openLog changes the default.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	private static String row(ListView list, int position) {
		// A fresh row view comes from the adapter, so rows need not be laid out; the three fields
		// are joined with single spaces, so an empty field shows as a double space.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.textView1)).getText() + " "
				+ ((TextView) row.findViewById(R.id.textView2)).getText() + " "
				+ ((TextView) row.findViewById(R.id.textView3)).getText();
	}

	/** Channel select, log search, the 15th of December, OK: the log list. */
	private static LiveView openLog(boolean system) throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("GMT")); // the recorder keeps its log in GMT
		ChannelSelect select = channelSelect("127.0.0.1:5445", "admin:1234");
		((Spinner) select.findViewById(R.id.SP_PLAYTYPE)).setSelection(2);
		// Spinner index 2 is log search; idling runs the posted selection listener before OK is
		// pressed.
		shadowOf(Looper.getMainLooper()).idle();
		pressOk(select);
		Dialog options = ShadowDialog.getLatestDialog();
		// Without the radio click the dialog's default, the event log, is fetched.
		if (system) {
			options.findViewById(R.id.log_system_radio).performClick();
		}
		((DatePicker) options.findViewById(R.id.datePicker)).updateDate(2026, 11, 15);
		// OK starts LiveView in log mode, and the list is read from LiveView itself.
		options.findViewById(R.id.logOkButton).performClick();

		LiveView live = follow(select, LiveView.class);
		ListView list = live.findViewById(R.id.event_log_list);
		// The adapter can be set before the fetch ends, so mRemoteLogThread is joined for up to 3
		// s and must have ended, which makes the counts final.
		await(() -> list.getAdapter() != null);
		Thread fetch = ReflectionHelpers.getField(live, "mRemoteLogThread");
		fetch.join(3000);
		assertFalse(fetch.isAlive());
		return live;
	}

	@Test
	public void listsTheDaysEventsNewestFirstAndATappedEventPlays() throws Exception {
		LiveView live = openLog(false);
		ListView list = live.findViewById(R.id.event_log_list);
		// Five events, newest first: row 0 is the latest and row 3 an earlier one.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("CH6 Motion 2026-12-15 17:40:10", row(list, 0));
		assertEquals("CH2 Motion 2026-12-15 09:30:20", row(list, 3));

		// Tapping the newest event, on CH6, plays from its time in full screen; CH6 shows
		// colourOf(5) since channel names count from 1.
		list.performItemClick(null, 0, 0);
		await(() -> text(live, R.id.timeLable_port).startsWith("12/15 17:40:"));
		assertEquals(StandInRecorder.colourOf(5), centre(surface(live, R.id.fullscreenlinear)));

		// Back during playback returns to the log list rather than leaving the screen.
		live.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(list.getVisibility() == View.VISIBLE);
	}

	@Test
	public void listsTheDaysSystemRecords() throws Exception {
		ListView list = openLog(true).findViewById(R.id.event_log_list);
		// Three system records, newest first; the double spaces come from row()'s joins, so the
		// field texts must match exactly, spaces included.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Setup : Enter  2026-12-15 14:20:00", row(list, 0));
		assertEquals("Network : ADMIN Connect \nfrom 192.168.0.20  2026-12-15 09:45:00", row(list, 1));
		assertEquals("System Start  2026-12-15 00:00:05", row(list, 2));
	}
}
