package com.tordetec.mobileums.integrate.liveviewer;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.tordetec.mobileums.integrate.R;

// support sound effect ( screenshot, playback)..
public class SoundEffect {
	private Context context;
	private int captureSoundCurrent;
	private SoundPool captureSound;

	public SoundEffect(Context context) {
		this.context = context;
		// Up to 5 sounds can play at once on the music stream.
		captureSound = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		// Loading runs in the background, so a play request made before it completes may stay
		// silent.
		captureSoundCurrent = captureSound.load(context, R.raw.camera, 1);
	}
	
	// called when take a screenshot
	public void soundPlay_Screenshot() {
		// Full volume on both sides, priority 0, no loop, normal rate.
		captureSound.play(captureSoundCurrent, 1f, 1f, 0, 0, 1); 
	}

	// called when a new SoundEffect replaces this one
	public void release() {
		captureSound.release();
	}
}
