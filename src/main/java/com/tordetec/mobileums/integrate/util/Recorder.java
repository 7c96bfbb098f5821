/*
 * Captures microphone audio at 8 kHz, mono, 16-bit on a background thread and converts each sample
 * to one u-law byte. It sends the bytes through the UMSCControl audio channel taken from the UI
 * controller. startRecording stops any earlier thread, stores the controller, raises the flag and
 * starts the thread. run connects audio, records, and loops until the flag drops or a send fails.
 * It then restores the mic and mute state in the UI and releases the recorder.
 */
package com.tordetec.mobileums.integrate.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.tordetec.libumsc.UMSCControl;
import com.tordetec.mobileums.integrate.IUMSUIController;

public class Recorder implements Runnable {

	private static final String TAG = "Recorder";

	/**
	 * The write buffer matches the read buffer's length because each 16-bit sample becomes one
	 * byte.
	 */
	private static final int RECORDER_BUFFER_SIZE = 3840;
	private static final int RECORDER_SAMPLERATE = 8000;
	private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
	private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

	private AudioRecord mAudioRecord;
	private final int BUFFER_SIZE;

	private short[] mReadBuffer;
	private byte[] mWriteBuffer;

	private IUMSUIController mUICtrl = null;
	private UMSCControl mControl = null;

	private Thread recorderThread;

	/**
	 * Static, so every Recorder instance shares this one flag.
	 */
	public static volatile boolean mIsRecording;

	public Recorder() {
		mReadBuffer = new short[RECORDER_BUFFER_SIZE];
		mWriteBuffer = new byte[RECORDER_BUFFER_SIZE];

		BUFFER_SIZE = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE, RECORDER_CHANNELS,
				RECORDER_AUDIO_ENCODING);

		Log.i(TAG, "Buffer size: " + BUFFER_SIZE);

		mIsRecording = false;
	}

	@Override
	public void run() {

		Log.i(TAG, "Start audio recording ...");

		// If there is no control or the connect fails, the thread returns before changing any UI
		// state.
		if (mControl == null || mControl.connectAudio() < 0) {
			Log.e(TAG, "Cannot connect MIC audio channel!");
			return;
		}

		mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, RECORDER_SAMPLERATE,
				RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING, BUFFER_SIZE);

		try {

			mAudioRecord.startRecording();

		} catch (IllegalStateException e) {
			Log.e(TAG, "Cannot start audio recording: " + e.getMessage());
			mAudioRecord.release();
			mControl.disconnectAudio();
			return;
		}

		// mUICtrl is set only by startRecording, so run must be started through that method.
		mUICtrl.setMicButtonState(true);
		mUICtrl.setAudioMute(true);

		while (mIsRecording) {

			int read = mAudioRecord.read(mReadBuffer, 0, mReadBuffer.length);

			if (read > 0) {

				// encode PCM samples to u-law before sending
				for (int i = 0; i < read; i++) {
					mWriteBuffer[i] = ULAW.linear2ulaw(mReadBuffer[i]);
				}

				// A failed send leaves the loop while mIsRecording stays true. The cleanup below
				// still runs.
				int ret = mControl.sendAudio(mWriteBuffer, read);
				if (ret < 0) {
					Log.e(TAG, "Send audio data failed!");
					break;
				}
			} else {
				try {
					Thread.sleep(100);
				} catch (Throwable e) {
				}
			}
		}

		mUICtrl.setAudioMute(false);
		mUICtrl.setMicButtonState(false);

		try {
			mAudioRecord.stop();
		} catch (IllegalStateException e) {
			Log.e(TAG, "Record stop error: " + e.getMessage());
		}
		mAudioRecord.release();

		mControl.disconnectAudio();

	}

	public void stopRecording() {
		if (recorderThread != null) {
			mIsRecording = false;

			Log.i("record", "stop record thread..");

			recorderThread.interrupt();
			try {
				// Waiting here ensures run has released the AudioRecord and disconnected audio
				// before a new thread starts.
				recorderThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			recorderThread = null;
			mAudioRecord = null;
		}

	}

	public void startRecording(IUMSUIController ctrl) {
		stopRecording();

		Log.i(TAG, "Start recording ...");

		mUICtrl = ctrl;
		mControl = mUICtrl.getControl();
		mIsRecording = true;

		recorderThread = new Thread(this);
		recorderThread.start();
	}
}
