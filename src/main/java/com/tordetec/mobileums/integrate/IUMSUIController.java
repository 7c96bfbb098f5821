package com.tordetec.mobileums.integrate;

import com.tordetec.libumsc.UMSCControl;

/**
 * What the live view screen offers to the parts that work for it, such as the microphone
 * Recorder.
 */
public interface IUMSUIController {

	public UMSCControl getControl();

	/** Shows whether the microphone is sending; may be called from any thread. */
	public void setMicButtonState(boolean connected);

	public void setAudioMute(boolean mute);
}
