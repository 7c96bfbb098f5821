/*
 * Integer codes grouped by prefix: channel flags, result codes, stream and PTZ commands, event
 * ids, modes, device types and capabilities, log categories and items, media and channel ids,
 * decoder property keys, clear masks, pixel and audio formats, and push-event types. Any class
 * that implements the interface can use these names unqualified. Each value is a compile-time
 * constant inlined where it is used, so changing a number means rebuilding every user. Bit-flag
 * groups are combined with OR and tested with AND; the other groups are plain values compared with
 * ==.
 */
package com.tordetec.libumsc;

/**
 * Fields of an interface are implicitly public, static and final, so the explicit modifiers change
 * nothing.
 */
public interface UMSCConstants
{
	// Channel & Decoder
	public static final int CHFLAGS_ENABLE			= 0x0001;
	/**
	 * Each CHFLAGS value, counting ENABLE above, is a single bit: ENABLE|START|MAIN is 0x0007, and
	 * (flags & CHFLAGS_MAIN) != 0 tests one bit. Bits 0 to 6 are used, then AUDIO jumps to bit 16
	 * (0x10000), so bits 7 to 15 are free in this list.
	 */
	public static final int CHFLAGS_START			= 0x0002;
	public static final int CHFLAGS_MAIN			= 0x0004;
	public static final int CHFLAGS_IFRAMEONLY		= 0x0008;
	public static final int CHFLAGS_NO_AUTH			= 0x0010;
	public static final int CHFLAGS_COVERT			= 0x0020;
	public static final int CHFLAGS_NO_VIDEO		= 0x0040;
	public static final int CHFLAGS_AUDIO			= 0x10000;
	
	// Code
	public static final int ERRNO_OK				= 0;
	/**
	 * Result codes: 0 is OK, and the rest fall in three bands, 300 to 318 here, 500 to 510 for the
	 * NO_ group and 600 to 605 for the INV_ group. The 600s are declared before the 500s, so any
	 * range test must go by the numbers, not by order in this file.
	 */
	public static final int ERRNO_UNKNOWN			= 300;
	public static final int ERRNO_CONNECTING		= 301;
	public static final int ERRNO_UNSTABLE			= 302;
	public static final int ERRNO_TIMEDOUT			= 303;
	public static final int ERRNO_AUTH				= 304;
	public static final int ERRNO_USERNAME			= 305;
	public static final int ERRNO_PASSWORD			= 306;
	public static final int ERRNO_MAX_CLIENT		= 307;
	public static final int ERRNO_LOCAL_PB			= 308;
	public static final int ERRNO_REMOTE_PB			= 309;
	public static final int ERRNO_BLOCKED			= 310;
	public static final int ERRNO_FORCE				= 311;
	public static final int ERRNO_ALREADY			= 312;
	public static final int ERRNO_RUNNING			= 313;
	public static final int ERRNO_DISCONNECT		= 314;
	public static final int ERRNO_SHUTDOWN			= 315;
	public static final int ERRNO_RTSP_RESPONSE		= 316;
	public static final int ERRNO_OVERFLOW			= 317;
	public static final int ERRNO_LOCKED			= 318;
	public static final int ERRNO_INV_ADDR			= 600;
	public static final int ERRNO_INV_TYPE			= 601;
	public static final int ERRNO_INV_ATTR			= 602;
	public static final int ERRNO_INV_PROTOCOL		= 603;
	public static final int ERRNO_INV_PARAM			= 604;
	public static final int ERRNO_INV_CHANNEL		= 605;
	
	public static final int ERRNO_NO_CONTROL		= 500;
	public static final int ERRNO_NO_DECODER		= 501;
	public static final int ERRNO_NO_QUEUE			= 502;
	public static final int ERRNO_NO_MEMORY			= 503;
	public static final int ERRNO_NO_THREAD			= 504;
	public static final int ERRNO_NO_CODEC			= 505;
	public static final int ERRNO_NO_DATA			= 506;
	public static final int ERRNO_NO_SOCKET			= 507;
	public static final int ERRNO_NO_CONTEXT		= 508;
	public static final int ERRNO_NO_CHANNEL		= 509;
	public static final int ERRNO_NO_TRANSPORT		= 510;

	// Stream
	public static final int STREAM_STOP				= 0;
	/**
	 * Stream commands after STOP 0 and PLAY 1 are not grouped by direction: REW_2 to REW_8 are 8
	 * to 10, FF_2 to FF_8 are 11 to 13, the 16x pair is 14 and 15, and the 32x pair is 17 and 18.
	 */
	public static final int STREAM_PLAY				= 1;
	public static final int STREAM_REW				= 2;
	public static final int STREAM_FF				= 3;
	public static final int STREAM_FRAME_F			= 4;
	public static final int STREAM_FRAME_B			= 5;
	public static final int STREAM_JUMP_F			= 6;
	public static final int STREAM_JUMP_B			= 7;
	public static final int STREAM_REW_2			= 8;
	public static final int STREAM_REW_4			= 9;
	public static final int STREAM_REW_8			= 10;
	public static final int STREAM_FF_2				= 11;
	public static final int STREAM_FF_4				= 12;
	public static final int STREAM_FF_8				= 13;
	public static final int STREAM_REW_16			= 14;
	public static final int STREAM_FF_16			= 15;
	public static final int STREAM_PAUSE			= 16;
	/**
	 * PAUSE and SAVE share 16, so the value alone cannot tell them apart, and a switch may use
	 * only one of them as a case label.
	 */
	public static final int STREAM_SAVE				= 16;
	public static final int STREAM_REW_32			= 17;
	public static final int STREAM_FF_32			= 18;
	/**
	 * RESTORE (-1) and SEEK (100) lie outside the 0 to 18 run of the other stream commands.
	 */
	public static final int STREAM_RESTORE			= -1;
	public static final int STREAM_SEEK				= 100;

	// Event
	public static final int EVENT_COMMAND			= 1;
	/**
	 * Built-in event ids run from 1 to 22 with no gaps.
	 */
	public static final int EVENT_CONNECTED			= 2;
	public static final int EVENT_CONNECT_FAILED	= 3;
	public static final int EVENT_ESTABLISHED		= 4;
	public static final int EVENT_DISCONNECTED		= 5;
	public static final int EVENT_LOGIN_FAILURE		= 6;
	public static final int EVENT_KEEPALIVE			= 7;
	public static final int EVENT_LIVESTREAM		= 8;
	public static final int EVENT_AUDIOSTREAM		= 9;
	public static final int EVENT_SEARCHSTREAM		= 10;
	public static final int EVENT_SEARCHCALENDAR	= 11;
	public static final int EVENT_SEARCHTIMELINE	= 12;
	public static final int EVENT_EVENTCALENDAR		= 13;
	public static final int EVENT_EVENTLOG			= 14;
	public static final int EVENT_MACADDRESS		= 15;
	public static final int EVENT_CHANNELNAME		= 16;
	public static final int EVENT_DEVICENAME		= 17;
	public static final int EVENT_ALARMOUT			= 18;
	public static final int EVENT_PTZCOMMAND		= 19;
	public static final int EVENT_FETCHKEYFRAME		= 20;
	public static final int EVENT_CURRENTTIME		= 21;
	public static final int EVENT_PUSHEVENT			= 22;
	/**
	 * MIN and MAX bound event ids at 0 to 0xFFFF (65535); USER, 0xA000 (40960), lies inside that
	 * span and far above the built-in 22, so ids from USER upward cannot collide with them.
	 */
	public static final int EVENT_MIN				= 0;
	public static final int EVENT_MAX				= 0xFFFF;
	public static final int EVENT_USER				= 0xA000;

	// PTZ
	public static final int PTZ_STOP				= 0;
	/**
	 * PTZ commands form one unbroken run, from STOP at 0 to CHECK_DEVICE at 39.
	 */
	public static final int PTZ_LEFT				= 1;
	public static final int PTZ_RIGHT				= 2;
	public static final int PTZ_UP					= 3;
	public static final int PTZ_DOWN				= 4;
	public static final int PTZ_ZOOM_IN				= 5;
	public static final int PTZ_ZOOM_OUT			= 6;
	public static final int PTZ_FOCUS_IN			= 7;
	public static final int PTZ_FOCUS_OUT			= 8;
	public static final int PTZ_CENTER				= 9;
	public static final int PTZ_POWER				= 10;
	public static final int PTZ_LIGHT_ON			= 11;
	public static final int PTZ_LIGHT_OFF			= 12;
	public static final int PTZ_PRESET_MEM			= 13;
	public static final int PTZ_PRESET_GO			= 14;
	public static final int PTZ_CURSOR_MENU			= 15;
	public static final int PTZ_CURSOR_ENTER		= 16;
	public static final int PTZ_CURSOR_UP			= 17;
	public static final int PTZ_CURSOR_DOWN			= 18;
	public static final int PTZ_CURSOR_LEFT			= 19;
	public static final int PTZ_CURSOR_RIGHT		= 20;
	public static final int PTZ_TOUR_ON				= 21;
	public static final int PTZ_TOUR_OFF			= 22;
	public static final int PTZ_SEQUENCE_ON			= 23;
	public static final int PTZ_SEQUENCE_OFF		= 24;
	public static final int PTZ_IRIS_CLOSE			= 25;
	public static final int PTZ_IRIS_OPEN			= 26;
	public static final int PTZ_AUTO_PAN			= 27;
	public static final int PTZ_AUTO_FOCUS			= 28;
	public static final int PTZ_LEFT_UP				= 29;
	public static final int PTZ_LEFT_DOWN			= 30;
	public static final int PTZ_RIGHT_UP			= 31;
	public static final int PTZ_RIGHT_DOWN			= 32;
	public static final int PTZ_AUX_1_ON			= 33;
	public static final int PTZ_AUX_1_OFF			= 34;
	public static final int PTZ_AUX_2_ON			= 35;
	public static final int PTZ_LENS_OFF			= 36;
	public static final int PTZ_CURSOR_ESC			= 37;
	public static final int PTZ_AUTO_PAN_OFF		= 38;
	public static final int PTZ_CHECK_DEVICE		= 39;
	
	// Modes
	public static final int MODE_PLAYBACK			= 0;
	/**
	 * PLAYBACK is 0, so a mode field that is never assigned reads as playback.
	 */
	public static final int MODE_LIVE				= 1;
	public static final int MODE_BACKUP				= 2;

	// Device
	public static final int DEVTYPE_IPCAM			= 0;
	/**
	 * Device types 0 to 3 are plain values compared with ==, unlike the DEVCAP bits below.
	 */
	public static final int DEVTYPE_DVR				= 1;
	public static final int DEVTYPE_NVR				= 2;
	public static final int DEVTYPE_HYBRID			= 3;
	
	/**
	 * DEVCAP values are single bits (1, 2, 4) that combine into one capability word; 0x0006 has
	 * both DLS bits set.
	 */
	public static final int DEVCAP_IPSUPPORT		= 0x0001;
	public static final int DEVCAP_DLS_APPLIED		= 0x0002;
	public static final int DEVCAP_DLS_END			= 0x0004;
	
	// Logcat
	public static final int LOGCAT_SYSTEM			= 0;
	public static final int LOGCAT_SETUP			= 1;
	public static final int LOGCAT_SEARCH			= 2;
	public static final int LOGCAT_OPERATION		= 3;
	public static final int LOGCAT_EVENT			= 4;
	public static final int LOGCAT_CAMERA			= 5;
	public static final int LOGCAT_PTZ				= 6;
	public static final int LOGCAT_BACKUP			= 7;
	public static final int LOGCAT_RECYCLE			= 8;
	public static final int LOGCAT_NTP				= 9;
	public static final int LOGCAT_NETWORK			= 10;
	
	/**
	 * LOGITEM values overlap across groups: 0 is SETUP_ENTER, POWER_ON, MANUAL_REC_ON, VIDEO_LOSS
	 * and NETWORK_CONNECT alike, and 2 is both DISPLAY_CHANGED and EVENT_MOTION. A value therefore
	 * cannot be mapped back to a single name on its own.
	 */
	public static final int LOGITEM_SYSTEM_CHANGED	= 5;
	public static final int LOGITEM_STORAGE_CHANGED	= 6;
	public static final int LOGITEM_DISPLAY_CHANGED	= 2;
	public static final int LOGITEM_DEVICE_CHANGED	= 4;
	public static final int LOGITEM_RECORD_CHANGED	= 3;
	public static final int LOGITEM_EVENT_CONTINUE	= 1;
	public static final int LOGITEM_EVENT_MOTION	= 2;
	public static final int LOGITEM_EVENT_SENSOR	= 3;
	public static final int LOGITEM_EVENT_MANUAL	= 5;
	public static final int LOGITEM_EVENT_SOFTWARE	= 6;
	public static final int LOGITEM_MANUAL_REC_ON	= 0;
	public static final int LOGITEM_MANUAL_REC_OFF	= 1;
	public static final int LOGITEM_WEBSETUP_APPLY	= 22;
	public static final int LOGITEM_POWER_ON		= 0;
	public static final int LOGITEM_POWER_OFF		= 1;
	/**
	 * Record items run 7 to 21 in order: resolution, framerate, quality, recording mode and zone.
	 */
	public static final int LOGITEM_RECORD_RESOLUTION_QUATER	= 7;
	public static final int LOGITEM_RECORD_RESOLUTION_HALF		= 8;
	public static final int LOGITEM_RECORD_RESOLUTION_FULL		= 9;
	public static final int LOGITEM_RECORD_FRAMERATE	= 10;
	public static final int LOGITEM_RECORD_QUALITY_ECONOMY	= 11;
	public static final int LOGITEM_RECORD_QUALITY_STANDARD	= 12;
	public static final int LOGITEM_RECORD_QUALITY_HIGH		= 13;
	public static final int LOGITEM_RECORD_QUALITY_SUPER	= 14;
	public static final int LOGITEM_RECORD_DISABLE			= 15;
	public static final int LOGITEM_RECORD_CONTINUOUS		= 16;
	public static final int LOGITEM_RECORD_MOTION			= 17;
	public static final int LOGITEM_RECORD_SENSOR			= 18;
	public static final int LOGITEM_RECORD_SCHEDULE			= 19;
	public static final int LOGITEM_DEVICE_PARTIAL_ZONE		= 20;
	public static final int LOGITEM_DEVICE_FULL_ZONE		= 21;
	public static final int LOGITEM_SETUP_ENTER				= 0;
	public static final int LOGITEM_SETUP_EXIT				= 1;
	public static final int LOGITEM_VIDEO_LOSS				= 0;
	public static final int LOGITEM_VIDEO_IN				= 1;
	public static final int LOGITEM_UNSTABLE_VIDEO			= 2;

	/**
	 * NTP items are declared out of numeric order; by value they run ACCESS_FAIL 2, ADJUST_FAIL 3,
	 * MATCHES 4, KEEP 5, ADJUSTED 6 and REBOOT 7.
	 */
	public static final int LOGITEM_NTP_KEEP				= 5;
	public static final int LOGITEM_NTP_ADJUSTED			= 6;
	public static final int LOGITEM_NTP_MATCHES				= 4;
	public static final int LOGITEM_NTP_ADJUST_FAIL			= 3;
	public static final int LOGITEM_NTP_ACCESS_FAIL			= 2;
	public static final int LOGITEM_NTP_REBOOT				= 7;
	
	public static final int LOGITEM_NETWORK_CONNECT			= 0;
	public static final int LOGITEM_NETWORK_DISCONNECT		= 1;
	/**
	 * MAX_NUM is 2, one past the two network items, so it equals their count.
	 */
	public static final int LOGITEM_NETWORK_MAX_NUM			= 2;
	
	public static final int LOGTYPE_SYSTEM					= 0;
	public static final int LOGTYPE_EVENT					= 1;
	
	public static final int CALENDAR_DAYMASK				= 0;
	public static final int CALENDAR_DATA					= 1;
	
	// Channel Media
	public static final int MEDIA_VIDEO						= 0;
	/**
	 * Media types alternate a stream with its control: VIDEO 0, VIDEO_CTRL 1, AUDIO 2, AUDIO_CTRL
	 * 3.
	 */
	public static final int MEDIA_VIDEO_CTRL				= 1;
	public static final int MEDIA_AUDIO						= 2;
	public static final int MEDIA_AUDIO_CTRL				= 3;

	// Channel
	public static final int CHID_AV0						= 0;
	/**
	 * Audio-video channel ids equal their index from 0 to 15, so channel n is CHID_AV0 + n.
	 */
	public static final int CHID_AV1						= 1;
	public static final int CHID_AV2						= 2;
	public static final int CHID_AV3						= 3;
	public static final int CHID_AV4						= 4;
	public static final int CHID_AV5						= 5;
	public static final int CHID_AV6						= 6;
	public static final int CHID_AV7						= 7;
	public static final int CHID_AV8						= 8;
	public static final int CHID_AV9						= 9;
	public static final int CHID_AV10						= 10;
	public static final int CHID_AV11						= 11;
	public static final int CHID_AV12						= 12;
	public static final int CHID_AV13						= 13;
	public static final int CHID_AV14						= 14;
	public static final int CHID_AV15						= 15;
	/**
	 * EXTRA starts the ids above the AV channels and equals MIC0; microphone n is 0x1000 + n (MIC3
	 * is 0x1003), so the two ranges never overlap.
	 */
	public static final int CHID_EXTRA						= 0x1000;
	public static final int CHID_MIC0						= 0x1000;
	public static final int CHID_MIC1						= 0x1001;
	public static final int CHID_MIC2						= 0x1002;
	public static final int CHID_MIC3						= 0x1003;
	
	public static final int CHCONN_NONE						= 0;
	public static final int CHCONN_CONNECTED				= 1;
	public static final int CHCONN_ESTABLISHED				= 2;
	
	// Decoder
	public static final int DECODER_COUNT					= 0x1001;
	/**
	 * Decoder keys run 0x1001 to 0x1009 but are not declared in numeric order: BUFTIME (0x1005)
	 * comes before DIMENSION (0x1004), and CLEAR_ON_PUT (0x1007) before DROP_LEVEL (0x1006).
	 */
	public static final int DECODER_FRAMERATE				= 0x1002;
	public static final int DECODER_BITRATE					= 0x1003;
	public static final int DECODER_BUFTIME					= 0x1005;
	public static final int DECODER_DIMENSION				= 0x1004;
	public static final int DECODER_CLEAR_ON_PUT			= 0x1007;
	public static final int DECODER_DROP_LEVEL				= 0x1006;
	public static final int DECODER_IMAGE_INFO				= 0x1008;
	public static final int DECODER_PIXFMT					= 0x1009;
	
	// Decoder Command
	public static final int DECCLEAR_STATUS					= 0x0001;
	/**
	 * DECCLEAR values are bit masks that combine with OR: STATUS|QUEUE gives 0x0003, and all four
	 * video bits together give 0x000F.
	 */
	public static final int DECCLEAR_QUEUE					= 0x0002;
	public static final int DECCLEAR_IMAGE					= 0x0004;
	public static final int DECCLEAR_WAITIFRAME				= 0x0008;
	
	/**
	 * VIDEO_ALL covers the low 16 bits, which hold all four video bits; AUDIO_ALL covers bits 16
	 * to 19 and so includes AUDIO_QUEUE. ALL sets every bit, and as a Java int 0xFFFFFFFF equals
	 * -1.
	 */
	public static final int DECCLEAR_VIDEO_ALL				= 0x0000FFFF;
	public static final int DECCLEAR_AUDIO_QUEUE			= 0x00010000;
	public static final int DECCLEAR_AUDIO_ALL				= 0x000F0000;
	public static final int DECCLEAR_ALL					= 0xFFFFFFFF;
	
	// Image
	public static final int PIXFMT_UNKNOWN					= 0;
	/**
	 * Pixel formats run 0 to 8 with UNKNOWN at 0, so an unassigned int field reads as unknown.
	 */
	public static final int PIXFMT_ARGB						= 1;
	public static final int PIXFMT_ABGR						= 2;
	public static final int PIXFMT_RGBA						= 3;
	public static final int PIXFMT_BGRA						= 4;
	public static final int PIXFMT_RGB						= 5;
	public static final int PIXFMT_BGR						= 6;
	public static final int PIXFMT_RGB565					= 7;
	public static final int PIXFMT_BGR565					= 8;
	
	// Audio
	public static final int AUDIOFMT_UNKNOWN				= 0;
	/**
	 * Audio formats 0 to 2, again with UNKNOWN at 0.
	 */
	public static final int AUDIOFMT_ULAW					= 1;
	public static final int AUDIOFMT_PCM16					= 2;


	// Push event
	public static final int PUSHEVENT_REGISTER				= 0;
	public static final int PUSHEVENT_ONOFF					= 1;
}
