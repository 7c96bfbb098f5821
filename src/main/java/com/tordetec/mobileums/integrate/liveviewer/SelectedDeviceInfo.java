package com.tordetec.mobileums.integrate.liveviewer;

/**
 * Static fields shared by the whole process; every reader sees the last write.
 */
public class SelectedDeviceInfo {
	final public static int GELAXY_TAB_WIDTH = 600;
	final public static int OPTIMUS_ONE_WIDTH = 320;
	
	public static String device = "";		// CMS or RVDR
	public static String ip = ""; 			// IP address
	public static String id = "";			// user id
	public static String pass = "";		// user password
	public static int port = 0;				// port number
	
	/**
	 * Sixteen flags, all false until set.
	 */
	public static boolean [] ch = new boolean[16];

	public static boolean fullscreenMode = false;
}
