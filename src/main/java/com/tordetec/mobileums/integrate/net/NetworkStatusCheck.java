/*
 * Polls the connectivity service every five seconds on its own thread and records whether the
 * mobile and Wi-Fi networks are connected. start() creates the thread and raises startFlag, and
 * run() loops on checkNetwork() until stop() lowers the flag. The flag is volatile so the loop
 * sees that change from another thread. get3GConnected() returns the mobile state from the last
 * poll.
 */
package com.tordetec.mobileums.integrate.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkStatusCheck implements Runnable{
	private Context context;

	private Thread statusThread;

	private boolean is3GConn;
	/**
	 * Starts true, so the first poll logs only if mobile data is down.
	 */
	private boolean is3GConnOld = true;
	
	private boolean isWifiConn;

	private volatile boolean startFlag = false;
	
	private ConnectivityManager cm;

	public NetworkStatusCheck(Context context) {
		this.context = context;
		cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		Log.i("wificheck", "construct 3gconn: "+is3GConnOld);
	}

	public void checkNetwork() {
		NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (ni != null) {
			is3GConn = ni.isConnected();
			if(is3GConnOld != is3GConn) { 
				is3GConnOld = is3GConn; 
				Log.i("wificheck", "is3GConn : "+is3GConn);
			}
			ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if(ni != null) {
				isWifiConn = ni.isConnected();
			}
		}
    }

	public boolean get3GConnected() {
		return is3GConn;
	}
	
	public void start() {
		if(statusThread == null) {
			statusThread = new Thread(this);
		}
		startFlag = true;
		statusThread.start();
	}
	
	public void stop() {
		if(statusThread != null) {
			startFlag = false;
		}
	}
	
	public void run(){
		while(startFlag) {
			checkNetwork();
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}		
	}
}
