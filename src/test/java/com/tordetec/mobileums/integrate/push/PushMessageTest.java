/*
 * Drives push messages end to end under Robolectric. A device with a known MAC is stored first,
 * and each message is broadcast as a GCM receive intent. The service that the receiver starts is
 * then run by hand, and the test reads back what the notification manager holds. The tests check
 * the notification text and what a tap on it opens. They also check that messages with an unknown
 * device, no event or no closing `*` post nothing, and that boot starts pushService only when the
 * preference turns it on.
 */
package com.tordetec.mobileums.integrate.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.tordetec.mobileums.integrate.BuildOEM;
import com.tordetec.mobileums.integrate.DBHandler;
import com.tordetec.mobileums.integrate.IUMS_android_Activity;
import com.tordetec.mobileums.integrate.MenuList;
import com.tordetec.mobileums.integrate.backgroundservice.pushService;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

	private Application app;

	@Before
	public void storeDeviceWithMac() {
		app = RuntimeEnvironment.getApplication();
		DBHandler db = new DBHandler(app);
		// Each test starts with this one device, named "Shop"; the name is what appears in
		// brackets in a notification's text.
		db.deviceInsert("Shop", "127.0.0.1", 5445, "admin", "1234", 16);
		// The messages' `D:` field must match this MAC, so that a message can be traced back to
		// "Shop". The `ffffffffffff` case relies on no such match existing.
		db.updateMac("Shop", "0012ab34cd56");
		db.close();
	}

	/** Delivers a GCM message the way the system does: the receiver, then the service it starts. */
	private List<Notification> deliver(String msg) {
		// The receiver handling this action is expected to start PushIntentService rather than
		// post anything itself. The broadcast is only queued here.
		app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", msg), null);
		// Runs the queued broadcast on the paused main looper. Without this step, no service would
		// have been started yet.
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric records started services without running them. The test therefore checks
		// which service was asked for and runs it on the next lines.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(PushIntentService.class.getName(), started.getComponent().getClassName());
		// Calls onHandleIntent directly on the calling thread, so the notification exists as soon
		// as this returns.
		Robolectric.buildIntentService(PushIntentService.class, started).create().get().onHandleIntent(started);
		// Returns every notification posted since the test began, not just this message's.
		// Repeated calls within one test therefore accumulate.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void motionMessageNamesTheDeviceAndOpensTheApp() {
		List<Notification> posted = deliver("P:1$D:0012ab34cd56$T:20261216123000$M:1*");

		assertEquals(1, posted.size());
		Notification n = posted.get(0);
		assertEquals("Event detected", shadowOf(n).getContentTitle().toString());
		assertEquals("[Shop]Motion is detected", shadowOf(n).getContentText().toString());

		// A process started from the notification opens the splash, then the menu.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		// Tapping the notification must open the splash activity, not the menu directly.
		assertEquals(IUMS_android_Activity.class.getName(), tap.getComponent().getClassName());
		IUMS_android_Activity splash = Robolectric.buildActivity(IUMS_android_Activity.class, tap).setup().get();
		// Advances the looper's clock by 1.5 s, so the splash's start of MenuList must happen
		// within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Intent menu = shadowOf(splash).getNextStartedActivity();
		assertEquals(MenuList.class.getName(), menu.getComponent().getClassName());
		// Building MenuList from the splash's intent checks that the menu comes up from a cold
		// start without throwing.
		Robolectric.buildActivity(MenuList.class, menu).setup();
	}

	@Test
	public void messagesWithoutAKnownDeviceOrAnEventPostNothing() {
		// The results accumulate, so each zero here also shows that the earlier messages posted
		// nothing. Cases: an unknown MAC, no event field, and no trailing `*`.
		assertEquals(0, deliver("P:1$D:ffffffffffff$T:20261216123000$M:1*").size());
		assertEquals(0, deliver("P:1$D:0012ab34cd56$T:20261216123000*").size());
		assertEquals(0, deliver("P:1$D:0012ab34cd56$T:20261216123000$M:1").size());
	}

	@Test
	public void sensorMessageNamesTheFirstEventOnly() {
		// The message carries two event fields, S and V. The text names only the first, so
		// "Sensor" rather than a value.
		List<Notification> posted = deliver("P:1$D:0012ab34cd56$T:20261216123000$S:2$V:3*");
		assertEquals("[Shop]Sensor is detected", shadowOf(posted.get(0)).getContentText().toString());
	}

	@Test
	public void bootStartsThePushServiceOnlyWhenTheAlarmIsOn() {
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		app.sendBroadcast(boot);
		shadowOf(Looper.getMainLooper()).idle();
		// With the "pushAlram" preference unset, boot starts no service.
		assertNull(shadowOf(app).getNextStartedService());

		// `commit` rather than `apply` makes the value readable before the next broadcast runs.
		app.getSharedPreferences("pre", Context.MODE_PRIVATE).edit().putInt("pushAlram", 1).commit();
		app.sendBroadcast(boot);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(pushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
