package standin;

import com.tordetec.libumsc.UMSCUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the native libraries (cpufeatures, umsclient) behind UMSCUtils' native methods:
 * this machine's CPU, the stand-in's versions, and its own key from stubs/test/recorder.properties.
 */
@Implements(value = UMSCUtils.class, isInAndroidSdk = false)
public class ShadowUMSCUtils {

	/** Family codes as UMSCUtils names them: 1 ARM, 2 x86, 4 ARM64, 5 x86-64, 0 unknown. */
	@Implementation
	protected static int getCPUFamily() {
		String arch = System.getProperty("os.arch", "");
		if (arch.equals("aarch64") || arch.equals("arm64")) return 4;
		if (arch.startsWith("arm")) return 1;
		if (arch.equals("amd64") || arch.equals("x86_64")) return 5;
		if (arch.matches("i[3-6]86|x86")) return 2;
		return 0;
	}

	/** ARM64 always has NEON (0x0004); nothing else reports ARM features. */
	@Implementation
	protected static long getCPUFeatures() {
		return getCPUFamily() == 4 ? 0x0004L : 0L;
	}

	@Implementation
	protected static int getLibraryVersion() {
		return StandInRecorder.intSetting("version");
	}

	@Implementation
	protected static int getDecoderVersion() {
		return StandInRecorder.intSetting("decoder");
	}

	@Implementation
	protected static String getSecKey() {
		return StandInRecorder.setting("key");
	}

	/** A salt derived from the secret: its SHA-256 in hex. */
	@Implementation
	protected static String crispySalt(String secret) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest(
					String.valueOf(secret).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
