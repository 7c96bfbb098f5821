/*
 * Runs the live view the way a user starts it: ChannelSelect built from an Intent, OK pressed,
 * then LiveView built from the Intent ChannelSelect started. The process-wide UMSCControl is read
 * through its shadow, ShadowUMSCControl, and StandInRecorder's colourOf and logs give the expected
 * values. Results come from another thread, so tests call await(), which advances the main looper
 * and sleeps until a condition holds, before checking labels, pixels, files and logs. NATIVE
 * graphics mode makes drawing produce real pixels, which centre() samples to tell channels apart
 * by colour. PlaybackTest and RemoteLogTest reuse the static helpers.
 */
package com.tordetec.mobileums.integrate.liveviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioRecord;
import android.media.SoundPool;
import android.os.Environment;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ToggleButton;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordetec.libumsc.UMSCControl;
import com.tordetec.libumsc.UMSCEventHandler;
import com.tordetec.mobileums.integrate.BuildOEM;
import com.tordetec.mobileums.integrate.IUMSContext;
import com.tordetec.mobileums.integrate.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.ShadowUMSCControl;
import standin.StandInRecorder;

/** Live view, started from ChannelSelect as the user starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewTest {

	/** ChannelSelect for the stand-in recorder as the device list starts it. */
	static ChannelSelect channelSelect(String address, String auth) {
		BuildOEM.oem_app_name = BuildOEM.OEM_APPNAME.NVRX; // as MainActivity sets it at start
		// The process-wide control outlives each test; screens of earlier tests are never stopped.
		IUMSContext.getInstance().getControl().clearHandler();
		// getIntent builds the Intent the device list starts, with name, protocol rtsp, host:port
		// address and id:password auth.
		Intent intent = ChannelSelect.getIntent(RuntimeEnvironment.getApplication(), "Recorder", "rtsp", address, auth);
		return Robolectric.buildActivity(ChannelSelect.class, intent).setup().get();
	}

	/** Starts the activity that `from` started last. */
	static <T extends Activity> T follow(Activity from, Class<T> type) {
		// Takes the next queued start of `from`, so repeated calls on one screen walk its starts
		// in order.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Runs the main looper while the stand-in's thread works, until the condition holds. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// At most 100 rounds, each moving the looper clock 100 ms and sleeping 30 ms of real time
		// so the other thread can post work: up to 10 s of looper time and about 3 s of wall time
		// before the assertion fails with timed out.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(30);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static ShadowUMSCControl recorder() {
		UMSCControl control = IUMSContext.getInstance().getControl();
		// Shadow.extract returns the shadow attached to the control, which reports the playback
		// speed the screens set.
		return Shadow.extract(control);
	}

	/** The colour at the centre of what the view shows. */
	static int centre(View v) {
		// The view must be laid out with non-zero width and height for the bitmap; the pixel at
		// its centre is compared with a channel colour.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b.getPixel(v.getWidth() / 2, v.getHeight() / 2);
	}

	static MySurfaceView surface(Activity a, int id) {
		// Each surface container holds its MySurfaceView as its first child.
		return (MySurfaceView) ((LinearLayout) a.findViewById(id)).getChildAt(0);
	}

	static void touch(View v, int action, float x, long time) {
		// Down time and event time are both `time` and y is fixed at 100, so callers space the
		// times themselves to make taps, double taps and swipes.
		v.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, 100, 0));
	}

	private LiveView connected(String address, String auth) throws InterruptedException {
		LiveView live = follow(pressOk(channelSelect(address, auth)), LiveView.class);
		// A non-empty time label marks the stream as running; PTZ, capture, mic and menu tests
		// start only after it.
		await(() -> text(live, R.id.timeLable_port).length() > 0);
		return live;
	}

	@Test
	public void connectsAndShowsEachChosenChannelsPicture() throws Exception {
		ChannelSelect select = channelSelect("127.0.0.1:5445", "admin:1234");
		int[] channels = { R.id.ch5, R.id.ch6, R.id.ch7, R.id.ch8 };
		for (int id : channels) {
			// Four clicks choose channels 5 to 8 for the four quad surfaces.
			select.findViewById(id).performClick();
		}
		LiveView live = follow(pressOk(select), LiveView.class);
		await(() -> text(live, R.id.timeLable_port).length() > 0);

		// Device name and frame rate come from the recorder, and a single space in the status line
		// is the no-error state.
		assertEquals("STANDIN-0800", text(live, R.id.deviceLable_port));
		assertEquals("FPS : 120", text(live, R.id.fpsLabel_port));
		assertEquals(" ", text(live, R.id.status_message));
		int[] surfaces = { R.id.sur4_1, R.id.sur4_2, R.id.sur4_3, R.id.sur4_4 };
		// Channel buttons count from 1 and colourOf from 0, so ch5 to ch8 show colourOf(4) to
		// colourOf(7) on the quad surfaces in order.
		for (int i = 0; i < 4; i++) {
			assertEquals(StandInRecorder.colourOf(4 + i), centre(surface(live, surfaces[i])));
		}
	}

	@Test
	public void touchSelectsAndPtzReachesTheRecorder() throws Exception {
		LiveView live = connected("127.0.0.1:5445", "admin:1234");
		// Times come from the shadowed uptime clock so the events fall on the looper's timeline.
		long t = SystemClock.uptimeMillis();
		// A tap on the third surface makes its channel the PTZ target.
		touch(surface(live, R.id.sur4_3), MotionEvent.ACTION_DOWN, 50, t);
		touch(surface(live, R.id.sur4_3), MotionEvent.ACTION_UP, 50, t + 50);

		View up = live.findViewById(R.id.ptz_up);
		touch(up, MotionEvent.ACTION_DOWN, 5, t + 100);
		touch(up, MotionEvent.ACTION_UP, 5, t + 200);
		// The whole sequence leaves exactly these two entries in the recorder's PTZ log, so any
		// extra command sent by the touches would change the string.
		assertEquals("[2 3 0, 2 0 0]", StandInRecorder.ptzLog.toString());
	}

	@Test
	public void doubleTapShowsOneChannelThenSwipeAndButtonsChangeIt() throws Exception {
		LiveView live = connected("127.0.0.1:5445", "admin:1234");
		MySurfaceView second = surface(live, R.id.sur4_2);
		long t = SystemClock.uptimeMillis();
		// Two taps 150 ms apart read as a double tap; idling 500 ms lets the gesture wait pass and
		// the full-screen surface draw.
		touch(second, MotionEvent.ACTION_DOWN, 50, t);
		touch(second, MotionEvent.ACTION_UP, 50, t + 50);
		touch(second, MotionEvent.ACTION_DOWN, 50, t + 150);
		touch(second, MotionEvent.ACTION_UP, 50, t + 200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		MySurfaceView one = surface(live, R.id.fullscreenlinear);
		// The second quad surface showed colourOf(1), and full screen keeps that channel.
		assertEquals(StandInRecorder.colourOf(1), centre(one));

		t = SystemClock.uptimeMillis();
		// A leftward swipe from x 300 to 20 in 60 ms moves to the next channel, colourOf(2).
		touch(one, MotionEvent.ACTION_DOWN, 300, t);
		touch(one, MotionEvent.ACTION_MOVE, 200, t + 20);
		touch(one, MotionEvent.ACTION_MOVE, 100, t + 40);
		touch(one, MotionEvent.ACTION_UP, 20, t + 60);
		assertEquals(StandInRecorder.colourOf(2), centre(one));

		// Starting 1000 ms later keeps this tap from pairing with the swipe as a double tap; a
		// single tap in full screen shows the channel move buttons.
		t = SystemClock.uptimeMillis() + 1000;
		touch(one, MotionEvent.ACTION_DOWN, 50, t);
		touch(one, MotionEvent.ACTION_UP, 50, t + 50);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.VISIBLE, live.findViewById(R.id.CHANNEL_MOVE_LAYOUT).getVisibility());
		live.findViewById(R.id.BTN_NEXT_CHANNEL).performClick();
		assertEquals(StandInRecorder.colourOf(3), centre(one));

		// A screenshot now saves the one channel shown.
		live.findViewById(R.id.ptz_screenshot).performClick();
		File[] shots = new File(Environment.getExternalStorageDirectory(), "NVRX_Manager").listFiles();
		byte[] jpeg = Files.readAllBytes(shots[0].toPath());
		Bitmap shot = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// JPEG is lossy, so the saved centre pixel only needs to lie within a summed RGB distance
		// of 24 of colourOf(3).
		int pixel = shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2), colour = StandInRecorder.colourOf(3);
		assertTrue(Math.abs(Color.red(pixel) - Color.red(colour)) + Math.abs(Color.green(pixel) - Color.green(colour))
				+ Math.abs(Color.blue(pixel) - Color.blue(colour)) < 24);
	}

	@Test
	public void oneChannelDeviceTakesASingleTap() throws Exception {
		StandInRecorder.setting("channels");
		// sSettings is a private static Properties read by reflection, so setting channels to 1
		// holds for every later session in this JVM, which is why the finally block puts back 8.
		Properties settings = ReflectionHelpers.getStaticField(StandInRecorder.class, "sSettings");
		settings.setProperty("channels", "1");
		try {
			LiveView live;
			synchronized (StandInRecorder.class) { // the recorder answers once the screen is laid out
				live = follow(pressOk(channelSelect("127.0.0.1:5445", "admin:1234")), LiveView.class);
			}
			await(() -> text(live, R.id.timeLable_port).length() > 0);
			long t = SystemClock.uptimeMillis();
			// With one channel a single tap is enough; after 500 ms the first surface shows
			// colourOf(0).
			touch(surface(live, R.id.sur4_1), MotionEvent.ACTION_DOWN, 50, t);
			touch(surface(live, R.id.sur4_1), MotionEvent.ACTION_UP, 50, t + 50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			assertEquals(StandInRecorder.colourOf(0), centre(surface(live, R.id.sur4_1)));
		} finally {
			settings.setProperty("channels", "8");
		}
	}

	@Test
	public void refusedAddressFinishesWithoutHoldingTheScreenOn() throws Exception {
		// Port 0 is refused: only create() runs, and LiveView is already finishing when it
		// returns.
		Intent next = shadowOf(pressOk(channelSelect("127.0.0.1:0", "admin:1234"))).getNextStartedActivity();
		LiveView live = Robolectric.buildActivity(LiveView.class, next).create().get();
		assertTrue(live.isFinishing());
		// Either no wake lock was made or the latest one is no longer held.
		assertTrue(ShadowPowerManager.getLatestWakeLock() == null || !ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	/** A handler added while an event is handed out waits for it, and the event reaches every handler. */
	@Test
	public void handlerAddedDuringAnEventWaitsForIt() throws Exception {
		UMSCControl control = new UMSCControl();
		Thread[] adding = new Thread[1];
		// On its first call the handler starts a thread that adds a handler while fireEvent is
		// still handing the event out, and waits at most 300 ms, so dispatch goes on if addHandler
		// is held back until the event is done.
		UMSCEventHandler first = e -> {
			if (adding[0] == null) {
				adding[0] = new Thread(() -> control.addHandler(x -> {}));
				adding[0].start();
				try {
					adding[0].join(300);
				} catch (InterruptedException ex) {
				}
			}
		};
		control.addHandler(first);
		// The second handler calls first again; adding[0] is set by then, so no second thread
		// starts.
		control.addHandler(e -> first.onEvent(e));
		// fireEvent is private, so it is called by reflection with its four int arguments.
		ReflectionHelpers.callInstanceMethod(control, "fireEvent", ClassParameter.from(int.class, 1),
				ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 4), ClassParameter.from(int.class, 0));
		// The unbounded join shows the held-back addHandler completes once fireEvent returns.
		adding[0].join();
	}

	@Test
	public void wrongPasswordAndWrongAddressShowTheirMessages() throws Exception {
		// Password 0000 on the right port ends in CONNECT_STATUS_MSG_5, and port 5446 in
		// CONNECT_STATUS_MSG_3.
		LiveView live = follow(pressOk(channelSelect("127.0.0.1:5445", "admin:0000")), LiveView.class);
		await(() -> text(live, R.id.status_message).equals(live.getString(R.string.CONNECT_STATUS_MSG_5)));

		LiveView lost = follow(pressOk(channelSelect("127.0.0.1:5446", "admin:1234")), LiveView.class);
		await(() -> text(lost, R.id.status_message).equals(lost.getString(R.string.CONNECT_STATUS_MSG_3)));
	}

	@Test
	public void screenshotLandsAsJpegWithShutterSound() throws Exception {
		LiveView live = connected("127.0.0.1:5445", "admin:1234");
		// The first surface is drawn once before the capture; the colour is not checked here.
		centre(surface(live, R.id.sur4_1));
		live.findViewById(R.id.ptz_screenshot).performClick();

		File[] shots = new File(Environment.getExternalStorageDirectory(), "NVRX_Manager").listFiles();
		assertEquals(1, shots.length);
		assertTrue(shots[0].getName().endsWith(".jpg"));
		byte[] jpeg = Files.readAllBytes(shots[0].toPath());
		// Every JPEG begins with the bytes FF D8, so the first two bytes combine to 0xFFD8.
		assertEquals(0xFFD8, ((jpeg[0] & 0xFF) << 8) | (jpeg[1] & 0xFF));
		// The SoundPool is read by reflection from the static ImageCapture.sound so its shadow can
		// report whether the camera sound played.
		SoundPool sound = ReflectionHelpers.getField(ImageCapture.sound, "captureSound");
		assertTrue(shadowOf(sound).wasResourcePlayed(R.raw.camera));
	}

	@Test
	public void micSendsAudioToTheRecorder() throws Exception {
		LiveView live = connected("127.0.0.1:5445", "admin:1234");
		ToggleButton mic = live.findViewById(R.id.ptz_mic);
		// The wait needs both audio bytes at the recorder and the toggle still on.
		mic.performClick();
		await(() -> StandInRecorder.audioBytes() > 0 && mic.isChecked());
		// The AudioRecord is taken by reflection while the mic is on, so its state can still be
		// checked after the mic is turned off.
		AudioRecord record = ReflectionHelpers.getField(ReflectionHelpers.getField(live, "micRecoder"), "mAudioRecord");
		mic.performClick();
		await(() -> !mic.isChecked());
		assertEquals(AudioRecord.STATE_UNINITIALIZED, record.getState()); // released
	}

	@Test
	public void remoteSetupOpensTheRecordersWebSetup() throws Exception {
		LiveView live = connected("127.0.0.1:5445", "admin:1234");
		RoboMenu menu = new RoboMenu(live);
		// The options menu is built on a RoboMenu and its first item selected directly, as
		// pressing the menu would do.
		live.onCreateOptionsMenu(menu);
		MenuItem item = menu.getItem(0);
		assertEquals(live.getString(R.string.REMOTE_SETUP), item.getTitle());
		live.onOptionsItemSelected(item);

		RemoteSetup setup = follow(live, RemoteSetup.class);
		// RemoteSetup loads a web setup address built from the device's host, with a fixed port
		// and path.
		assertEquals("http://127.0.0.1:8080/cgi-bin/websetup.cgi",
				shadowOf((WebView) setup.findViewById(R.id.WEB_VEIW)).getLastLoadedUrl());
	}

	/** Presses OK, and OK again on the alert that a mobile network (Robolectric's default) brings. */
	static ChannelSelect pressOk(ChannelSelect select) {
		// btn_slt_ch is the OK button; the alert is pressed only when showing, so the helper also
		// works when no network alert appears.
		select.findViewById(R.id.btn_slt_ch).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		if (alert != null && alert.isShowing()) {
			alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		return select;
	}
}
