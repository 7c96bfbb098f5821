/*
 * All fields are static, so every caller shares one set of log option values.
 */
package com.tordetec.mobileums.integrate.liveviewer;

public class LogOptionSelected {

    public static boolean[] logCh = new boolean[16];
    public static int logType;
    public static long logDate;
    public static boolean chkAll, chkManual, chkSensor, chkMotion, chkContinue;


}
