/*
 * Runs a background loop that logs a line every ten seconds until the service is destroyed.
 * onStartCommand starts a new PushThread per call and returns START_STICKY, so the system may
 * recreate the service after killing it. onDestroy sets the shared flag that each thread checks
 * before every pass.
 */
package com.tordetec.mobileums.integrate.backgroundservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class pushService extends Service {
		/**
		 * Volatile so the worker threads see the write that onDestroy makes on the main thread.
		 */
		volatile boolean mQuit;
		
		@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	    Log.i("push", "======StopPushService()");

	    mQuit = true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start command clears the flag and launches another PushThread. All threads read
		// this one flag, so onDestroy ends every loop.
		mQuit = false;
		PushThread pushThread = new PushThread(this);
		pushThread.start();
		return START_STICKY;
	}

	class PushThread extends Thread {
		pushService service;
		
		public PushThread(pushService service) {
			this.service = service;
		}
		@Override
		public void run() {
			while(!mQuit) {
				Log.i("push", "===================PUSH MESSAGE====================");
				try {
					// A thread sees mQuit only after its current sleep ends, so it can run up to
					// ten seconds past onDestroy; an interrupt is logged and the loop continues.
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
	   }
	}
}
