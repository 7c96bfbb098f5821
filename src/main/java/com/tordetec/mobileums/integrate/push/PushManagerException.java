/*
 * Unchecked exception that PushManager throws for a missing activity, missing Play Services or a
 * failed package lookup.
 */
package com.tordetec.mobileums.integrate.push;

public class PushManagerException extends RuntimeException {
    public PushManagerException(String message) {
        super(message);
    }
	
    public PushManagerException(Throwable t) {
        super(t);
    }

	private static final long serialVersionUID = 9222656774300104617L;

}
