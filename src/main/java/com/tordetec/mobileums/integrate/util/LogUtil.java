/*
 * Turns numeric system-log records from a recorder device into display text and holds small byte
 * and string helpers. getSystemLogStr picks its text from a main log type and a sub-mode. The
 * sub-mode values are numbered per type, so a sub-mode means something only together with its main
 * type. Some types also read a device number, a model type or client bytes. byte2int turns raw
 * bytes into unsigned ints, and getSystemLogStr uses it to format client IPv4 addresses.
 * adjustString wraps text into two lines for display.
 */
package com.tordetec.mobileums.integrate.util;

public class LogUtil {
	public static final int RECORD_CONTINUE = 1;
	public static final int RECORD_MOTION = 2;
	public static final int RECORD_SENSOR = 3;
	public static final int RECORD_MANUAL = 5;

	// ========= System log types =========
	public static final int SYSLOG_TYPE_SYSTEM = 0;
	/**
	 * The SYSLOG_PARAM_* values below overlap across types: 0 means power on, setup enter, manual
	 * record on, video loss or network connect, depending on the main type.
	 */
	public static final int SYSLOG_TYPE_SETUP = 1;
	public static final int SYSLOG_TYPE_SEARCH = 2;
	public static final int SYSLOG_TYPE_OPERATION = 3;
	public static final int SYSLOG_TYPE_EVENT = 4;
	public static final int SYSLOG_TYPE_CAMERA = 5;
	public static final int SYSLOG_TYPE_PTZ = 6;
	public static final int SYSLOG_TYPE_BACKUP = 7;
	public static final int SYSLOG_TYPE_RECYCLE = 8;
	public static final int SYSLOG_TYPE_NTP = 9;
	public static final int SYSLOG_TYPE_NETWORK = 10;

	// SYSTEM param types
	public static final int SYSLOG_PARAM_POWER_ON = 0;
	public static final int SYSLOG_PARAM_POWER_OFF = 1;
	public static final int SYSLOG_PARAM_UNSTABLE_VIDEO = 2;

	// SETUP param types
	public static final int SYSLOG_PARAM_SETUP_ENTER = 0;
	public static final int SYSLOG_PARAM_SETUP_EXIT = 1;
	public static final int SYSLOG_PARAM_DISPLAY_CHANGED = 2;
	public static final int SYSLOG_PARAM_RECORD_CHANGED = 3;
	public static final int SYSLOG_PARAM_DEVICE_CHANGED = 4;
	public static final int SYSLOG_PARAM_SYSTEM_CHANGED = 5;
	public static final int SYSLOG_PARAM_STORAGE_CHANGED = 6;
	public static final int SYSLOG_PARAM_DEVICE_PARTIAL_ZONE = 20;
	public static final int SYSLOG_PARAM_DEVICE_FULL_ZONE = 21;
	public static final int SYSLOG_PARAM_WEBSETUP_APPLY = 22;

	// RECORD param types
	public static final int SYSLOG_PARAM_RECORD_RESOLUTION_QUATER = 7;
	public static final int SYSLOG_PARAM_RECORD_RESOLUTION_HALF = 8;
	public static final int SYSLOG_PARAM_RECORD_RESOLUTION_FULL = 9;
	public static final int SYSLOG_PARAM_RECORD_FRAMERATE = 10;
	public static final int SYSLOG_PARAM_RECORD_QUALITY_ECONOMY = 11;
	public static final int SYSLOG_PARAM_RECORD_QUALITY_STANDARD = 12;
	public static final int SYSLOG_PARAM_RECORD_QUALITY_HIGH = 13;
	public static final int SYSLOG_PARAM_RECORD_QUALITY_SUPER = 14;
	public static final int SYSLOG_PARAM_RECORD_DISABLE = 15;
	public static final int SYSLOG_PARAM_RECORD_CONTINUOUS = 16;
	public static final int SYSLOG_PARAM_RECORD_MOTION = 17;
	public static final int SYSLOG_PARAM_RECORD_SENSOR = 18;
	public static final int SYSLOG_PARAM_RECORD_SCHEDULE = 19;
	
	// OPERATION param types
	public static final int SYSLOG_PARAM_MANUAL_REC_ON = 0;
	public static final int SYSLOG_PARAM_MANUAL_REC_OFF = 1;

	// EVENT param types
	public static final int SYSLOG_PARAM_VIDEO_LOSS = 0;
	public static final int SYSLOG_PARAM_VIDEO_IN = 1;

	// NETWORK param types
	public static final int SYSLOG_PARAM_NETWORK_CONNECT = 0;
	public static final int SYSLOG_PARAM_NETWORK_DISCONNECT = 1;
	public static final int SYSLOG_PARAM_NETWORK_MAX_NUM = 2;

	// NTP param types
	public static final int SYSLOG_PARAM_NTP_ACCESS_FAIL = 2;
	public static final int SYSLOG_PARAM_NTP_ADJUST_FAIL = 3;
	public static final int SYSLOG_PARAM_NTP_NEED_NOT_ADJUST = 4;
	public static final int SYSLOG_PARAM_NTP_NEED_TO_CHECK = 5;
	public static final int SYSLOG_PARAM_NTP_ADJUSTED = 6;
	public static final int SYSLOG_PARAM_NTP_REBOOT = 7;

	/**
	 * Only the SYSTEM, SETUP, OPERATION, EVENT and NETWORK main types produce text. Any other main
	 * type, and any unmatched sub-mode, returns str_temp at its initial value. mClientInfo is
	 * indexed only in the NETWORK branch.
	 */
	public static String getSystemLogStr(int mCurMainMode, int mCurSubMode, int mDevNo, byte[] mClientInfo,
			int modelType) {
		String str_temp = "";

		switch (mCurMainMode) {

		case SYSLOG_TYPE_SYSTEM: {
			switch (mCurSubMode) {
			case SYSLOG_PARAM_POWER_ON:
				str_temp = "System Start";
				break;
			case SYSLOG_PARAM_POWER_OFF:
				str_temp = "System Shutdown";
				break;
			// The NTP sub-modes are matched under the SYSTEM type, not SYSLOG_TYPE_NTP. Because
			// SYSLOG_PARAM_UNSTABLE_VIDEO and SYSLOG_PARAM_NTP_ACCESS_FAIL are both 2, a SYSTEM
			// record with sub-mode 2 gets the NTP connect-failure text.
			case SYSLOG_PARAM_NTP_ACCESS_FAIL:
				str_temp = "NTP : Fail to connect to NTP server";
				break;
			case SYSLOG_PARAM_NTP_ADJUST_FAIL:
				str_temp = "NTP : Fail To Update";
				break;
			case SYSLOG_PARAM_NTP_NEED_NOT_ADJUST:
				str_temp = "NTP : System time matches NTP server time";
				break;
			case SYSLOG_PARAM_NTP_NEED_TO_CHECK:
				str_temp = "NTP : Keep(earlier than system time)";
				break;
			case SYSLOG_PARAM_NTP_ADJUSTED:
				str_temp = "NTP : Update Success";
				break;
			case SYSLOG_PARAM_NTP_REBOOT:
				str_temp = "NTP : System restart to synchronize the time";
				break;
			}
		}
			break;

		case SYSLOG_TYPE_SETUP: {
			switch (mCurSubMode) {
			case SYSLOG_PARAM_SETUP_ENTER:
				str_temp = "Setup : Enter";
				break;
			case SYSLOG_PARAM_SETUP_EXIT:
				str_temp = "Setup : Exit";
				break;

			case SYSLOG_PARAM_DISPLAY_CHANGED:
				str_temp = "Setup Display : changed";
				break;

			case SYSLOG_PARAM_RECORD_CHANGED:
				str_temp = "Setup Record : changed";
				break;

			case SYSLOG_PARAM_DEVICE_CHANGED:
				str_temp = "Setup Device : changed";
				break;

			case SYSLOG_PARAM_SYSTEM_CHANGED:
				str_temp = "Setup System : changed";
				break;

			case SYSLOG_PARAM_STORAGE_CHANGED:
				str_temp = "Setup Storage : changed";
				break;

			// Sub-modes 20 and 21 (partial and full zone) have no case here, so they produce no
			// text.
			case SYSLOG_PARAM_WEBSETUP_APPLY:
				str_temp = "Web Setup : Apply";
				break;
			}

		}
			break;

		case SYSLOG_TYPE_OPERATION: {
			switch (mCurSubMode) {
			case SYSLOG_PARAM_MANUAL_REC_ON: {
				str_temp = "Manual Record Start";
			}
				break;

			case SYSLOG_PARAM_MANUAL_REC_OFF: {
				str_temp = "Manual Record Stop";
			}
				break;
			}
		}
			break;

		case SYSLOG_TYPE_EVENT: {
			switch (mCurSubMode) {
			case SYSLOG_PARAM_VIDEO_LOSS: {
				// models that report camera connection instead of video signal
				if (modelType == 42 ||
					modelType == 28 ||
					modelType == 27 ||
					modelType == 29 ||
					modelType == 40 ||
					modelType == 41){
					// mDevNo is appended as given, so modelType 28 with mDevNo 3 gives "Camera No
					// Connection: Ch3".
					str_temp = "Camera No Connection: Ch" + mDevNo;
				} else {
					str_temp = "Video Loss - Ch" + mDevNo;
				}
			}
			break;

			case SYSLOG_PARAM_VIDEO_IN: {
				if (modelType == 42 ||
					modelType == 28 ||
					modelType == 27 ||
					modelType == 29 ||
					modelType == 40 ||
					modelType == 41){
					str_temp = "Camera Connection: Ch" + mDevNo;
				} else {
					str_temp = "Video In - Ch" + mDevNo;
				}
			}
			break;
			}
		}
			break;

		case SYSLOG_TYPE_NETWORK: {
			String strUser = "";
			// In NETWORK records mDevNo selects the account name, not a channel. Values 0 to 3 map
			// to ADMIN and USER1 to USER3. Any other value leaves strUser at its initial value.
			switch (mDevNo) {
			case 0:
				strUser = "ADMIN";
				break;
			case 1:
				strUser = "USER1";
				break;
			case 2:
				strUser = "USER2";
				break;
			case 3:
				strUser = "USER3";
				break;
			}
			
			// Bytes 3 to 6 of mClientInfo form a dotted IPv4 address, so the array needs at least
			// 7 bytes. Each byte is read unsigned, so a stored -64 prints as 192.
			String strIP = byte2int(mClientInfo[3]) + "." + byte2int(mClientInfo[4]) + "." + byte2int(mClientInfo[5])
					+ "." + byte2int(mClientInfo[6]);

			switch (mCurSubMode) {
			case SYSLOG_PARAM_NETWORK_CONNECT:
				str_temp = "Network : " + strUser + " Connect from " + strIP;
				break;
			case SYSLOG_PARAM_NETWORK_DISCONNECT:
				str_temp = "Network : " + strUser + " Disconnect from " + strIP;
				break;
			}
		}
			break;
		}

		return str_temp;
	}

	/**
	 * Reads four bytes starting at st as a little-endian int: b[st] is the low byte and b[st+3] is
	 * shifted left by 24. For example, {1,0,0,0} gives 1 and {0,1,0,0} gives 256. A high byte of
	 * 0x80 or more makes the result negative. Requires st+3 < b.length.
	 */
	public static int byte2int(byte[] b, int st) {
        int intNum = 0;
        for (int ii = 0; ii < 4; ii++) {
            intNum += (b[st + 3 - ii] & 0x000000FF) << (8 * (3 - ii));
        }
        return intNum;
    }
	
	/**
	 * Masks off sign extension, so the result is always 0 to 255.
	 */
	public static int byte2int(byte b) {
        return b & 0x000000FF;
    }
	
	// Split a space-separated string into two lines
	public static String adjustString(String str){
		StringBuilder sb = new StringBuilder();
		// Splits on single spaces, so consecutive spaces produce empty tokens that count toward
		// the four before the break.
		String[] arrString = str.split(" ");
		
		for(int i=0; i<arrString.length; i++){
			sb.append(arrString[i] + " ");
			
			// line break after the fourth token
			if(i==3)
				sb.append("\n");
		}
		
		// trim removes the trailing space. With exactly four tokens it also removes the trailing
		// newline, so "a b c d" comes back on one line. "a b c d e" becomes "a b c d \ne", keeping
		// the space before the break.
		return sb.toString().trim();
	}
}
