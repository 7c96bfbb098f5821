package com.tordetec.libumsc;

/**
 * One event of a control, as UMSCControl.fireEvent hands it to each UMSCEventHandler.
 */
public class UMSCEvent
{
	/** Event code, one of UMSCConstants' EVENT_* values. */
	public final int what;
	/** Channel the event is about. */
	public final int channel;
	/** Event parameter, such as an error number or a status value. */
	public final int param;
	
	public UMSCEvent(int ctrl_id, int channel, int event, int code, Object payload)
	{
		this.what = event;
		this.channel = channel;
		this.param = code;
	}
}
