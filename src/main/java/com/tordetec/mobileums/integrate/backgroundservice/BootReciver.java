/*
 * On boot completion, reads an integer flag from a private preference file and starts pushService
 * only when the stored value is exactly 1.
 */
package com.tordetec.mobileums.integrate.backgroundservice;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class BootReciver extends BroadcastReceiver {

	private final String SHARED_NAME		= "pre";
	private final String SHARED_KEY		= "pushAlram";
	
	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            //BOOT COMPLETE
            Log.i("push", "BOOT RECEIVER");
            if (getPushServiceFlag(context)) {
                startService(context);
            }
        }
	}
  public boolean getPushServiceFlag(Context context)
    {
    	SharedPreferences sPref = context.getSharedPreferences( SHARED_NAME, Context.MODE_PRIVATE );
		// A missing key yields -1, so the service stays off until something stores 1; any other
		// value also counts as off.
		int val = sPref.getInt(SHARED_KEY, -1);
		
		if(val == 1) 
		{
			return true;
		}
    	return false;
    }     
	
	public void startService(Context context) {
		// Builds an explicit component from this package's name and the service class, so the
		// start targets pushService directly.
		ComponentName cName = new ComponentName(context.getPackageName(), pushService.class.getName());
		context.startService(new Intent().setComponent(cName));
	}
}
