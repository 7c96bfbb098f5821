/*
 * Replaces UMSCControl's native methods under Robolectric with one in-memory session against
 * StandInRecorder's settings. connect parses the semicolon-separated key=value description, then
 * schedules the reachability and login checks on a daemon thread of its own. Their results reach
 * the real object's fireEvent by reflection about 100 ms later, not through connect's return code.
 * disconnect shuts that thread down, dropping events not yet fired. Playback position is the last
 * set position plus elapsed milliseconds times the speed's rate. A page asked for by
 * fetchEventCalendar is handed over by getEventLog only after 50 ms.
 */
package standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.tordetec.libumsc.UMSCConstants;
import com.tordetec.libumsc.UMSCControl;
import com.tordetec.libumsc.UMSCLogList;
import com.tordetec.libumsc.UMSCSize;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the native client library (umsclient) behind UMSCControl's native methods: one
 * session with the plain recorder of StandInRecorder. Events come afterwards from the stand-in's
 * own thread through UMSCControl.fireEvent, never inside the call that causes them.
 */
@Implements(value = UMSCControl.class, isInAndroidSdk = false)
public class ShadowUMSCControl implements UMSCConstants {

	private static final AtomicInteger sHandles = new AtomicInteger(1);

	@RealObject private UMSCControl real;

	private ScheduledExecutorService mEvents;
	private int mHandle;
	private boolean mRaw;
	private int mMode = MODE_LIVE;
	private String mId = "", mPassword = "", mToken = "", mHost = "";
	private volatile boolean mConnected;
	private volatile long mEstablished;
	private long mEnabledMask;
	private int mSplitCount = 1, mSplitIndex;
	private long mPosition, mStartedAt;
	private int mSpeed = STREAM_STOP;
	private int mAudioChannel = -1;
	private boolean mAudioOpen;
	private long mAudioAt;
	private List<StandInRecorder.Record> mPage;
	private int mPageTotal, mPageNext;
	private volatile boolean mPageReady;

	@Resetter
	public static void reset() {
		StandInRecorder.reset();
	}

	@Implementation
	protected boolean openControl(String path) {
		mHandle = sHandles.getAndIncrement();
		ReflectionHelpers.setField(real, "mHandle", (long) mHandle);
		return true;
	}

	@Implementation
	protected void closeControl() {
		disconnect();
	}

	@Implementation
	protected synchronized int connect(String description) {
		disconnect();
		Map<String, String> d = new HashMap<String, String>();
		for (String pair : description.split(";")) {
			String[] kv = pair.split("=", 2);
			d.put(kv[0].trim(), kv.length > 1 ? kv[1] : "");
		}
		int port = 0;
		if (d.containsKey("address")) {
			String[] hp = d.get("address").split(":");
			mHost = hp[0];
			port = hp.length > 1 ? Integer.parseInt(hp[hp.length - 1]) : 0;
			String[] auth = d.getOrDefault("auth", "").split(":", 2);
			mId = auth[0];
			mPassword = auth.length > 1 ? auth[1] : "";
		} else if (d.containsKey("ip")) {
			mHost = d.get("ip");
			port = Integer.parseInt(d.getOrDefault("port", "0"));
			mId = d.getOrDefault("id", "");
			mPassword = d.getOrDefault("password", "");
		} else {
			return ERRNO_INV_ADDR;
		}
		mRaw = "true".equals(d.get("raw"));
		mToken = d.getOrDefault("udevtoken", "");
		mMode = Integer.parseInt(d.getOrDefault("mode", String.valueOf(MODE_LIVE)));
		final boolean p2p = "P2P".equals(d.get("protocol"));
		if (port == 0 && !p2p) {
			return ERRNO_INV_ADDR; // only P2P goes without a port
		}
		final int thePort = port;

		mEvents = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "standin-recorder-" + mHandle);
			t.setDaemon(true);
			return t;
		});
		later(100, () -> {
			if (!StandInRecorder.answers(mHost, thePort, p2p)) {
				fire(0, EVENT_CONNECT_FAILED, ERRNO_TIMEDOUT);
			} else if (!mRaw && !mId.equals(StandInRecorder.setting("user"))) {
				fire(0, EVENT_LOGIN_FAILURE, ERRNO_USERNAME);
			} else if (!mRaw && !mPassword.equals(StandInRecorder.setting("password"))) {
				fire(0, EVENT_LOGIN_FAILURE, ERRNO_PASSWORD);
			} else {
				mConnected = true;
				fire(0, EVENT_CONNECTED, ERRNO_OK);
				if (!mRaw) {
					long shown = getSplitMask(0, 0);
					for (int ch = 0; ch < 64; ch++) {
						if ((shown & (1L << ch)) != 0 && mConnected) {
							mEstablished |= 1L << ch;
							fire(ch, EVENT_ESTABLISHED, ERRNO_OK);
						}
					}
				}
			}
		});
		return ERRNO_OK;
	}

	@Implementation
	protected synchronized void disconnect() {
		if (mEvents != null) {
			mEvents.shutdownNow();
			mEvents = null;
		}
		mConnected = false;
		mEstablished = 0;
		mAudioOpen = false;
		mSpeed = STREAM_STOP;
		mPageReady = false;
	}

	private synchronized void later(long ms, Runnable r) {
		if (mEvents != null) {
			mEvents.schedule(r, ms, TimeUnit.MILLISECONDS);
		}
	}

	private void fire(int channel, int event, int code) {
		ReflectionHelpers.callInstanceMethod(real, "fireEvent", ClassParameter.from(int.class, mHandle),
				ClassParameter.from(int.class, channel), ClassParameter.from(int.class, event),
				ClassParameter.from(int.class, code));
	}

	@Implementation
	protected int isConnected(int channel) {
		if (!mConnected) {
			return CHCONN_NONE;
		}
		return (channel >= 0 && channel < 64 && (mEstablished & (1L << channel)) != 0)
				? CHCONN_ESTABLISHED : CHCONN_CONNECTED;
	}

	@Implementation
	protected long getConnectedMask(int mediaType) {
		return mEstablished;
	}

	@Implementation
	protected int getMode() {
		return mMode;
	}

	@Implementation
	protected String getDeviceModelName() {
		return mConnected ? StandInRecorder.setting("model") : null;
	}

	@Implementation
	protected int getDeviceType() {
		return mConnected ? StandInRecorder.intSetting("devtype") : 0;
	}

	@Implementation
	protected String getWebAddress() {
		return mConnected ? mHost : null;
	}

	@Implementation
	protected int getWebPort() {
		return mConnected ? StandInRecorder.intSetting("webport") : 0;
	}

	@Implementation
	protected int getChannelCount() {
		return mConnected ? StandInRecorder.channelCount() : 0;
	}

	@Implementation
	protected void setEnabledChannelMask(long mask) {
		mEnabledMask = mask;
	}

	/** The channels asked for (all when none is), of those the recorder has. */
	@Implementation
	protected long getSplitMask(int stage, int splitType) {
		long all = (1L << StandInRecorder.channelCount()) - 1;
		return mEnabledMask == 0 ? all : (mEnabledMask & all);
	}

	@Implementation
	protected int getMasterChannel() {
		return Long.numberOfTrailingZeros(getSplitMask(0, 0));
	}

	@Implementation
	protected synchronized int setSplit(int count, int index, int decodeType) {
		mSplitCount = count;
		mSplitIndex = index;
		return ERRNO_OK;
	}

	/** Decoder d of split page p with n splits shows the (n * p + d)-th channel of the split mask. */
	@Implementation
	protected synchronized int getChannelOfDecoder(int decoder) {
		if (decoder < 0 || decoder >= mSplitCount) {
			return -1;
		}
		long left = getSplitMask(0, 0);
		for (int n = mSplitCount * mSplitIndex + decoder; n > 0 && left != 0; n--) {
			left &= left - 1; // drops the lowest channel
		}
		return left == 0 ? -1 : Long.numberOfTrailingZeros(left);
	}

	@Implementation
	protected synchronized int liveStream(int channel, int control, boolean force) {
		if ((control & (1 << 16)) != 0 && force) {
			mAudioChannel = channel;
		} else if (mAudioChannel == channel) {
			mAudioChannel = -1;
		}
		return mConnected ? ERRNO_OK : ERRNO_DISCONNECT;
	}

	@Implementation
	protected synchronized int searchStream(long begin, long end, int decoder, int control, long value) {
		mPosition = position();
		mStartedAt = System.currentTimeMillis();
		mSpeed = control;
		return mConnected ? ERRNO_OK : ERRNO_DISCONNECT;
	}

	@Implementation
	protected synchronized int controlStreams(int decoder, int control, long begin, long end, int speed) {
		if (!mConnected) {
			return ERRNO_DISCONNECT;
		}
		mPosition = begin != 0 ? begin : position();
		mStartedAt = System.currentTimeMillis();
		mSpeed = speed;
		return ERRNO_OK;
	}

	/** Playback speed of a stream control, negative backwards. */
	private static int rate(int speed) {
		switch (speed) {
		case STREAM_PLAY: return 1;
		case STREAM_REW: return -1;
		case STREAM_FF: return 2;
		case STREAM_REW_2: return -2;
		case STREAM_REW_4: return -4;
		case STREAM_REW_8: return -8;
		case STREAM_FF_2: return 2;
		case STREAM_FF_4: return 4;
		case STREAM_FF_8: return 8;
		case STREAM_REW_16: return -16;
		case STREAM_FF_16: return 16;
		case STREAM_REW_32: return -32;
		case STREAM_FF_32: return 32;
		default: return 0;
		}
	}

	private synchronized long position() {
		return mPosition + (System.currentTimeMillis() - mStartedAt) * rate(mSpeed);
	}

	/** The last stream control that reached the recorder. */
	public synchronized int speed() {
		return mSpeed;
	}

	@Implementation
	protected long getCurrentTime(int channel) {
		return mMode == MODE_PLAYBACK ? position() : StandInRecorder.clock();
	}

	@Implementation
	protected synchronized int getFrameRate(int decoder) {
		int ch = getChannelOfDecoder(decoder);
		boolean up = ch >= 0 && (mEstablished & (1L << ch)) != 0;
		return up && rate(mSpeed) != 0 ? StandInRecorder.intSetting("fps") : 0;
	}

	@Implementation
	protected int ptzCommand(int channel, int direction, int speed) {
		StandInRecorder.ptzLog.add(channel + " " + direction + " " + speed);
		return mConnected ? ERRNO_OK : ERRNO_DISCONNECT;
	}

	@Implementation
	protected synchronized int connectAudio() {
		mAudioOpen = mConnected;
		return mAudioOpen ? ERRNO_OK : -1;
	}

	@Implementation
	protected synchronized int sendAudio(byte[] data, int length) {
		if (!mAudioOpen) {
			return -1;
		}
		StandInRecorder.addAudio(length);
		return length;
	}

	@Implementation
	protected synchronized void disconnectAudio() {
		mAudioOpen = false;
	}

	/** A quiet 400 Hz tone of the selected channel, 8000 samples a second while it plays. */
	@Implementation
	protected synchronized int fillAudioData(short[] buffer) {
		long now = System.currentTimeMillis();
		if (mAudioChannel < 0 || rate(mSpeed) == 0 || (mEstablished & (1L << mAudioChannel)) == 0) {
			mAudioAt = now;
			return 0;
		}
		int n = (int) Math.min(buffer.length, (now - mAudioAt) * 8);
		for (int i = 0; i < n; i++) {
			buffer[i] = (short) (800 * Math.sin(2 * Math.PI * 400 * i / 8000.0));
		}
		mAudioAt += n / 8;
		return n;
	}

	@Implementation
	protected synchronized void getImageDimension(int decoder, UMSCSize dest) {
		int ch = getChannelOfDecoder(decoder);
		boolean up = ch >= 0 && (mEstablished & (1L << ch)) != 0 && mSpeed != STREAM_STOP;
		String[] size = StandInRecorder.setting("image").split("x");
		dest.width = up ? Integer.parseInt(size[0]) : 0;
		dest.height = up ? Integer.parseInt(size[1]) : 0;
	}

	/** Draws the channel's picture at (x, y): its solid colour, its number and the time. */
	@Implementation
	protected int fillImage(int decoder, Bitmap bmp, int x, int y, int mode) {
		UMSCSize size = new UMSCSize();
		getImageDimension(decoder, size);
		if (size.isEmpty() || bmp == null) {
			return -1;
		}
		int ch = getChannelOfDecoder(decoder);
		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		Canvas c = new Canvas(bmp);
		Paint p = new Paint();
		p.setColor(StandInRecorder.colourOf(ch));
		c.drawRect(x, y, x + size.width, y + size.height, p);
		p.setColor(Color.WHITE);
		p.setTextSize(size.height / 4f);
		c.drawText("CH" + (ch + 1), x + 10, y + size.height / 3f, p);
		p.setTextSize(size.height / 10f);
		c.drawText(f.format(new Date(getCurrentTime(ch))), x + 10, y + size.height - 10, p);
		return ERRNO_OK;
	}

	/** Registers (PUSHEVENT_REGISTER) or removes (PUSHEVENT_ONOFF off) this session's token. */
	@Implementation
	protected int pushEvent(final int type, final int on) {
		if (!mConnected) {
			return -1;
		}
		later(50, () -> {
			int error;
			if (!mId.equals(StandInRecorder.setting("user"))) {
				error = -1;
			} else if (!mPassword.equals(StandInRecorder.setting("password"))) {
				error = -2;
			} else if (type == PUSHEVENT_ONOFF && on == 0) {
				error = StandInRecorder.sTokens.remove(mToken) ? 0 : -4;
			} else {
				StandInRecorder.sTokens.add(mToken);
				error = 0;
			}
			fire(0, EVENT_PUSHEVENT, (type << 8) | (error & 0xFF));
		});
		return ERRNO_OK;
	}

	@Implementation
	protected int getMACAddress(byte[] buffer) {
		if (!mConnected) {
			return -1;
		}
		byte[] mac = StandInRecorder.mac();
		int n = Math.min(mac.length, buffer.length);
		System.arraycopy(mac, 0, buffer, 0, n);
		return n;
	}

	/** Asks for the page of `count` records from `offset` of the log of one kind and day. */
	@Implementation
	protected synchronized int fetchEventCalendar(int day, int option, long value, int offset, int count) {
		if (!mConnected) {
			return -1;
		}
		List<StandInRecorder.Record> log = StandInRecorder.log(option == LOGTYPE_EVENT, value);
		int from = Math.min(Math.max(offset, 0), log.size());
		int to = Math.min(from + count, log.size());
		mPageReady = false;
		mPage = log.subList(from, to);
		mPageTotal = log.size();
		mPageNext = to < log.size() ? to : 0;
		later(50, () -> mPageReady = true);
		return ERRNO_OK;
	}

	/** Hands over the asked page once it is ready (below 0 until then). */
	@Implementation
	protected synchronized int getEventLog(UMSCLogList dest) {
		if (!mPageReady) {
			return -1;
		}
		mPageReady = false;
		for (StandInRecorder.Record r : mPage) {
			dest.addItem(r.time, (byte) r.category, (byte) r.type, (byte) r.filter1, (byte) 0, r.data);
		}
		dest.setTotal(mPageTotal);
		dest.setCount(mPage.size());
		dest.setOffset(mPageNext);
		return mPage.size();
	}
}
