package com.tordetec.libumsc;

/**
 * Receives the events of a UMSCControl that it was added to.
 */
public interface UMSCEventHandler
{
	public void onEvent(UMSCEvent e);
}
