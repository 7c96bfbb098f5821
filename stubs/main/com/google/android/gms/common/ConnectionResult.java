/*
 * Stand-in for Google Play services' ConnectionResult (no registry serves it): only the result
 * code that PushManager compares with.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
