/*
 * Plays audio pulled from UMSCControl.fillAudioData through a streaming AudioTrack at 8 kHz, mono,
 * 16-bit. The background thread creates, feeds and releases the track itself. play restarts that
 * thread. stop sets mStop, interrupts and joins it. setMute, clear and trackPause act on the same
 * track from the caller's thread.
 */
package com.tordetec.mobileums.integrate.util;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.tordetec.libumsc.UMSCControl;

import java.util.Arrays;

public class StreamAudio implements Runnable {
	static final boolean TEST_MODE = false;
	private final static int SAMPLING_RATE = 8000;

	private Thread mThread = null;
	private volatile boolean mStop = true;
	AudioTrack track = null;
	private UMSCControl mControl = null;
	private boolean mMuted = false;

	public void setControl(UMSCControl c) {
		mControl = c;
	}

	public void play() {
		if (mThread != null) {
			stop();
		}

		mThread = new Thread(this);
		mStop = false;
		mThread.start();
	}

	public void stop() {
		if (mThread != null) {
			mStop = true;
			mThread.interrupt();

			try {
				mThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			mThread = null;
		}
	}

	public void clear() {
		if (track != null) {
			try {
				track.pause();
				track.flush();
			} catch (IllegalStateException e) {
			}
		}
	}

	/**
	 * Acts only when the state changes. track must already exist, which means run has started.
	 */
	public void setMute(boolean mute) {
		if (mMuted != mute) {
			float value = 0;
			if (mute)
				value = AudioTrack.getMinVolume();
			else
				value = AudioTrack.getMaxVolume();

			track.setStereoVolume(value, value);
			mMuted = mute;
		}
	}

	private AudioTrack initAudioTrack(int channelBufferSize) {
		return new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLING_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, channelBufferSize, AudioTrack.MODE_STREAM);
	}

	@Override
	public void run() {
		int written = 0;
		track = null;

		int channelBufferSize = AudioTrack.getMinBufferSize(SAMPLING_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT);

		// The buffer's short count equals the minimum buffer size that the platform returns.
		short[] buffer = new short[channelBufferSize];

		Arrays.fill(buffer, (short) 127);

		track = initAudioTrack(buffer.length);
		// A new track plays at full volume.
		mMuted = false;

		while (!mStop) {
			int read;

			if (mControl != null) {
				read = mControl.fillAudioData(buffer);
			} else {
				read = 0;
			}

			if (read > 0) {

				// total amount written since the thread started
				written += track.write(buffer, 0, read);

				// The first data starts playback. While the total written is still at most
				// channelBufferSize, each further write pauses playback and the next write
				// restarts it. Once the total passes that size, playback stays on.
				if (track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
					track.play();
					Log.i("audioDebug", "track play!");
				} else if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
					if (written <= channelBufferSize) {
						track.pause();
						Log.i("audioDebug", "track Pause");
					}
				}

			} else {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
		}

		// Only a playing track is stopped and flushed. release always runs.
		if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
			track.stop();
			Log.i("audioDebug", "track stop!");
			track.flush();
			Log.i("audioDebug", "track flush!");
		}

		track.release();
		Log.i("audioDebug", "track release!");
	}

	public void trackPause() {
		if (track != null) {
			if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
				track.pause();
				Log.i("audioDebug", "track pause ");
			}
		}
	}
}
