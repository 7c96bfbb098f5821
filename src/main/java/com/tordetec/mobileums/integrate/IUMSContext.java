/*
 * Process-wide holder, created lazily on the first getInstance with a second check under the class
 * lock, so one instance and its single UMSCControl are shared.
 */
package com.tordetec.mobileums.integrate;

import com.tordetec.libumsc.UMSCControl;

public class IUMSContext {

	private static IUMSContext sContext = null;
	public static IUMSContext getInstance() {

		
		if (sContext == null) {
			synchronized (IUMSContext.class) {
				if (sContext == null) {
					sContext = new IUMSContext();
				}
			}
		}

		return sContext;
	}

	private UMSCControl mControl = null;
	
	private IUMSContext() {
		mControl = new UMSCControl();
	}
	
	public UMSCControl getControl() {
		return mControl;
	}

}
