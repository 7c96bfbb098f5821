package com.tordetec.mobileums.integrate.push;

/**
 * Told by PushManager when a registration ends: an empty message means success, else the error
 * text.
 */
public interface PushListener {
	public void onRegisterComplete(String message);
}
