package com.tordetec.mobileums.integrate;

public class BuildOEM {
	
	public static class OEM_APPNAME{
		public static final String IUMS		= "iums";
		public static final String NVRX		= "nvrx";
		public static final String MDVIEWER	= "mdviewer";
	}

	public static class OEM_CODE{
		/**
		 * Codes are hex values written as strings, so compare them as strings, not numbers.
		 */
		public static final String BASIC	= "0x0000";
		public static final String GENIE 	= "0x0029";
		public static final String MD		= "0x000c";
	}
	
	/**
	 * Mutable. MainActivity sets it at start; a process started from a push notification, which
	 * opens IUMS_android_Activity, keeps this build's value.
	 */
	public static String oem_app_name = OEM_APPNAME.NVRX;
	

}
