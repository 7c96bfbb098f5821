package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

/**
 * Stand-in for the DVR/NVR recorder that the native client library talks to: one plain recorder
 * on this machine. Its settings and its log sit in stubs/test/recorder.properties; what reaches it
 * (PTZ commands, talk-back audio, push tokens) is kept here for the session that ShadowUMSCControl
 * plays.
 */
public final class StandInRecorder {

	/** One record of the recorder's log; time in seconds, recorder clock (GMT). */
	public static final class Record {
		public final boolean event;
		public final long time;
		public final int category, type, filter1;
		public final byte[] data;

		Record(boolean event, long time, int category, int type, int filter1, byte[] data) {
			this.event = event;
			this.time = time;
			this.category = category;
			this.type = type;
			this.filter1 = filter1;
			this.data = data;
		}
	}

	private static Properties sSettings;
	private static List<Record> sLog;

	/** What has reached the recorder: "channel direction speed" of each PTZ command. */
	public static final List<String> ptzLog = Collections.synchronizedList(new ArrayList<String>());
	static final Set<String> sTokens = Collections.synchronizedSet(new HashSet<String>());
	static long sAudioBytes = 0;

	private StandInRecorder() {}

	/** Forgets what reached the recorder (called between tests). */
	public static synchronized void reset() {
		ptzLog.clear();
		sTokens.clear();
		sAudioBytes = 0;
	}

	public static synchronized long audioBytes() {
		return sAudioBytes;
	}

	static synchronized void addAudio(int bytes) {
		sAudioBytes += bytes;
	}

	/** Push tokens that the recorder holds. */
	public static boolean holdsToken(String token) {
		return sTokens.contains(token);
	}

	public static synchronized String setting(String name) {
		if (sSettings == null) {
			Properties p = new Properties();
			File f = new File(System.getProperty("basedir", "."), "stubs/test/recorder.properties");
			try (InputStream in = new FileInputStream(f)) {
				p.load(in);
			} catch (IOException e) {
				throw new IllegalStateException("Cannot read " + f, e);
			}
			sSettings = p;
		}
		return sSettings.getProperty(name, "").trim();
	}

	public static int intSetting(String name) {
		return Integer.decode(setting(name));
	}

	public static int channelCount() {
		return intSetting("channels");
	}

	/** Six bytes of the MAC address in the settings. */
	public static byte[] mac() {
		String[] parts = setting("mac").split("[:-]");
		byte[] mac = new byte[6];
		for (int i = 0; i < 6 && i < parts.length; i++) {
			mac[i] = (byte) Integer.parseInt(parts[i], 16);
		}
		return mac;
	}

	/** True when host:port is this recorder; over P2P the host is its MAC address. */
	public static boolean answers(String host, int port, boolean p2p) {
		if (p2p) {
			return host.replaceAll("[:-]", "").equalsIgnoreCase(setting("mac").replaceAll("[:-]", ""));
		}
		return host.equals(setting("address")) && port == intSetting("port");
	}

	/** A solid colour for each channel, told apart from its neighbours. */
	public static int colourOf(int channel) {
		int[] palette = { 0xFFC62828, 0xFF2E7D32, 0xFF1565C0, 0xFFF9A825, 0xFF6A1B9A, 0xFF00838F,
				0xFFEF6C00, 0xFF4E342E };
		return palette[channel % palette.length];
	}

	/** The log records of one kind whose time falls on the GMT day holding dayMillis, oldest first. */
	public static synchronized List<Record> log(boolean event, long dayMillis) {
		if (sLog == null) {
			sLog = new ArrayList<Record>();
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			f.setTimeZone(TimeZone.getTimeZone("GMT"));
			for (int i = 1; setting("log." + i).length() > 0; i++) {
				String[] v = setting("log." + i).split("\\s+");
				byte[] data = new byte[7];
				if (v.length > 6) {
					String[] ip = v[6].split("\\.");
					for (int j = 0; j < 4; j++) {
						data[3 + j] = (byte) Integer.parseInt(ip[j]);
					}
				}
				try {
					sLog.add(new Record(v[0].equals("event"), f.parse(v[1] + " " + v[2]).getTime() / 1000,
							Integer.parseInt(v[3]), Integer.parseInt(v[4]),
							v.length > 5 ? Integer.parseInt(v[5]) : 0, data));
				} catch (ParseException e) {
					throw new IllegalStateException("Bad log." + i, e);
				}
			}
		}
		long day = Math.floorDiv(dayMillis, 86400000L) * 86400L;
		List<Record> result = new ArrayList<Record>();
		for (Record r : sLog) {
			if (r.event == event && r.time >= day && r.time < day + 86400L) {
				result.add(r);
			}
		}
		result.sort((a, b) -> Long.compare(a.time, b.time));
		return result;
	}

	/** The recorder's clock: this machine's local wall time, kept as GMT milliseconds. */
	public static long clock() {
		long now = System.currentTimeMillis();
		return now + TimeZone.getDefault().getOffset(now);
	}
}
