package com.tordetec.libumsc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

public class UMSCUtils {

    /** Tag for logging */
    private static final String TAG = "UMSCUtils";
    
    /*
     * Constants for CPU detection
     */
    final static int ANDROID_CPU_FAMILY_UNKNOWN = 0;
    /**
     * Family codes are compared with the value from getCPUFamily. Only ARM and ARM64 take the NEON
     * path.
     */
    final static int ANDROID_CPU_FAMILY_ARM = 1;
    final static int ANDROID_CPU_FAMILY_X86 = 2;
    final static int ANDROID_CPU_FAMILY_MIPS = 3;
    final static int ANDROID_CPU_FAMILY_ARM64 = 4;
    final static int ANDROID_CPU_FAMILY_X86_64 = 5;
    final static int ANDROID_CPU_FAMILY_MIPS64 = 6;

    /**
     * Each feature is a single bit of the mask from getCPUFeatures, so test it with a bitwise AND.
     * For example, mask 0x0005 has ARMv7 and NEON.
     */
    final static long ANDROID_CPU_ARM_FEATURE_ARMv7     = 0x0001L;
    final static long ANDROID_CPU_ARM_FEATURE_VFPv3     = 0x0002L;
    final static long ANDROID_CPU_ARM_FEATURE_NEON      = 0x0004L;
    final static long ANDROID_CPU_ARM_FEATURE_LDREX_STREX   = 0x0008L;
    final static long ANDROID_CPU_ARM_FEATURE_VFPv2     = 0x0010L;
    final static long ANDROID_CPU_ARM_FEATURE_VFP_D32   = 0x0020L;
    final static long ANDROID_CPU_ARM_FEATURE_VFP_FP16  = 0x0040L;
    final static long ANDROID_CPU_ARM_FEATURE_VFP_FMA   = 0x0080L;
    final static long ANDROID_CPU_ARM_FEATURE_NEON_FMA  = 0x0100L;
    final static long ANDROID_CPU_ARM_FEATURE_IDIV_ARM  = 0x0200L;
    final static long ANDROID_CPU_ARM_FEATURE_IDIV_THUMB2   = 0x0400L;
    final static long ANDROID_CPU_ARM_FEATURE_iWMMXt    = 0x0800L;

    /*
     * Require libraries name
     */
    final static String BARE            = "_bare";
    /**
     * Suffixes are appended to the base names, so "umsclient" + "_bare" + "_neon" gives
     * "umsclient_bare_neon".
     */
    final static String NEON            = "_neon";
    final static String CPU_LIBRARY     = "cpufeatures";
    final static String WRAPPER_LIBRARY = "umsclient";
    final static String DECODER_LIBRARY = "ffmpeg";

    /** Library default version */
    private static int sControlVersion = -1;
    /**
     * A negative control version means the native libraries are not loaded yet. prepareLibrary
     * sets both values after a load succeeds.
     */
    private static int sDecoderVersion = -1;

    /** Android API Level, detected on first use */
    private static int sAPILevel = 0;

    /** Decoder pointer */
    private static long sDecoderPointer = 0x0L;

    /**
     * Initialize and load the library. This function should be called from
     * application from very beginning, at least before or in
     * {@link android.app.Activity#onCreate()}
     * @throws UnsatisfiedLinkError
     */
    public static void prepareLibrary() throws UnsatisfiedLinkError {

        /*
         * Only if the library has not been loaded before
         */
        Log.i(TAG, "Preparing library ...");
        // Once sControlVersion holds the native version, this call only logs.
        if (sControlVersion < 0) {
            
            /*
             * Boolean variable to detect the library load state
             */
            boolean libraryLoaded = false;

            /*
             * Load the CPU feature library
             */
            System.loadLibrary(CPU_LIBRARY);

            /*
             * Detect the CPU family and its features
             */
            int CPUFamily = getCPUFamily();
            // Both detection calls are native, so the cpufeatures library must be loaded above
            // first or they throw UnsatisfiedLinkError.
            long CPUFeatures = getCPUFeatures();

            /*
             * Need to check if CPU is built on ARM (or ARM64)
             * and contains NEON architecture
             */
            if (CPUFamily == ANDROID_CPU_FAMILY_ARM ||
                    CPUFamily == ANDROID_CPU_FAMILY_ARM64) {

                /*
                 * Check if CPU has NEON
                 */
                if ((CPUFeatures & ANDROID_CPU_ARM_FEATURE_NEON) != 0) {
                    // If every NEON variant fails, the outer catch leaves libraryLoaded false, so
                    // the plain libraries are tried next.
                    try {
                        Log.i(TAG, "Loading NEON libraries (...)");
                        try {
                            System.loadLibrary(DECODER_LIBRARY + NEON);
                            System.loadLibrary(WRAPPER_LIBRARY + NEON);
                        }
                        catch (Throwable t) {
                            // This fallback wrapper is built without the decoder. If it also
                            // fails, control goes to the outer catch.
                            Log.w(TAG, "Cannot load decoder library. Skipping ...");
                            System.loadLibrary(
                                    (WRAPPER_LIBRARY +
                                            BARE + NEON));
                        }
                        libraryLoaded = true;
                        Log.i(TAG, "Loading NEON libraries (OK).");
                    }
                    catch (Throwable t) {
                        Log.e(TAG, "Fail to load NEON library.");
                    }
                }

            }

            /*
             * For CPU doesn't support NEON, load the normal version
             * of the library
             */
            if (!libraryLoaded) {
                Log.i(TAG, "Loading normal libraries (...)");
                // This is the same fallback as the NEON path, but here a failure of the bare
                // wrapper is not caught and propagates to the caller.
                try {
                    System.loadLibrary(DECODER_LIBRARY);
                    System.loadLibrary(WRAPPER_LIBRARY);
                }
                catch (Throwable t) {
                    Log.w(TAG, "Cannot load decoder library. Skipping ...");
                    System.loadLibrary(
                            (WRAPPER_LIBRARY + BARE));
                }
                Log.i(TAG, "Loading normal libraries (OK).");
            }
            // These are native calls, so they must come after a wrapper library has loaded.
            // Setting sControlVersion also marks the load as done.
            sControlVersion = getLibraryVersion();
            sDecoderVersion = getDecoderVersion();
        }
        // Runs on every call and prints the cached versions in hex.
        Log.i(TAG,
                "Library has been loaded: ctrl v" +
                        Integer.toHexString(sControlVersion) +
                        " dec v" + Integer.toHexString(sDecoderVersion));
    }
    
    /**
     * Check for Android API Level
     * @return API number in integer
     */
    @SuppressLint("InlinedApi")
    public static int APILevel() {

        /*
         * If the API level has not been detected yet,
         * read it from the build information; fall back
         * to 1 if that fails
         */
        if (sAPILevel < 1) {
            // Checked again under the lock so that only one thread reads the build info.
            synchronized (UMSCUtils.class) {
                if (sAPILevel < 1) {
                    try {
                        sAPILevel = android.os.Build.VERSION.SDK_INT;
                    }
                    catch (Throwable t) {
                        // The fallback of 1 keeps the value at or above 1, so detection is not
                        // retried after a failure.
                        sAPILevel = 1;
                    }
                }
            }
        }
        return sAPILevel;
    }
    
    /**
     * Return the preference map
     * @return secured preference map
     */
    public static Map<String, String> getSharedPreferences(Context ctx, String name, int mode, String secure) {
        // crispySalt is native, so the libraries must be loaded first. Repeat calls only log.
        prepareLibrary();
        return new SecurePreferences(ctx, name, mode, crispySalt(secure), true);
    }

    /**
     * Get time zone offset in milli second from GMT
     *
     * @param timeZone {@link TimeZone}
     * @param timeStamp The system time stamp
     * @return value in milli second
     */
    public static long getLocalTimeOffsetInMillis(TimeZone timeZone, long timeStamp) {

        Date currentTime = new Date(timeStamp);
        /*
         * If daylight saving is in use, add the advanced time
         */
        long offsetInMillis = timeZone.getRawOffset();
        // A time stamp of 0 never gets DST savings, so passing 0 yields the raw offset alone.
        if (timeZone.inDaylightTime(currentTime)) {
            if (timeStamp != 0) {
                offsetInMillis = offsetInMillis + timeZone.getDSTSavings();
            }
        }
        return offsetInMillis;
    }

    /**
     * Get UTC time stamp from local time
     *
     * @param timeZone {@link TimeZone}
     * @param localTimeMillis The local time stamp
     * @return The UTC time
     */
    public static long getLocalToUTCInMillis(TimeZone timeZone, long localTimeMillis) {
        /*
         * Simply retrieve the local time stamp then take it for
         * a local time, calculate the local to GMT offset
         * finally add it to the local time
         *
         * The offset is taken at the shifted time stamp so that
         * daylight saving time is applied when it is in effect.
         * Same for 'getUTCToLocalInMillis' function
         */
        long tempTimeStamp = localTimeMillis + getLocalTimeOffsetInMillis(timeZone, 0);
        // The second lookup uses the shifted stamp, so DST is added when it is in effect there.
        // With a +9 h raw offset (32,400,000) and no DST, 1,000,000 gives 33,400,000.
        return (localTimeMillis + getLocalTimeOffsetInMillis(timeZone, tempTimeStamp));
    }

    /**
     * Get local time stamp from UTC time stamp
     *
     * @param timeZone {@link TimeZone}
     * @param utcTimeMillis UTC time stamp
     * @return The local time
     */
    public static long getUTCToLocalInMillis(TimeZone timeZone, long utcTimeMillis) {
        long tempTimeStamp = utcTimeMillis - getLocalTimeOffsetInMillis(timeZone, 0);
        // This mirrors getLocalToUTCInMillis but subtracts the offset. With +9 h and no DST,
        // 33,400,000 gives 1,000,000.
        return (utcTimeMillis - getLocalTimeOffsetInMillis(timeZone, tempTimeStamp));
    }

    /////////////////////////////////////////
    /*
     * System wide methods
     */
    static native int getCPUCount();
    static native int getCPUFamily();
    static native long getCPUFeatures();

    /**
     * Get library version
     *
     * @return Version in integer
     */
    public static native int getLibraryVersion();

    public static native int getDecoderVersion();

    public static native void registerInterface(long ctx, String path);

    public static native String getSecKey();

    private static native String crispySalt(String secret);
    //
    /////////////////////////////////////////

    /**
     * Private constructor to prevent instantiation
     */
    private UMSCUtils() {}
}
