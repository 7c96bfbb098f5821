/*
 * Manages the app's registration with Google Cloud Messaging through a process-wide singleton.
 * setActivity() must be called first: it stores the activity and application context, opens the
 * preferences map keyed by device ID and loads any saved registration ID. register() then checks
 * for Play Services. When no ID is held, it starts an AsyncTask that obtains an ID, saves it with
 * the app version and reports the outcome to each PushListener on the main thread. The background
 * task and callers share the held ID, the preferences and the listener set.
 */
package com.tordetec.mobileums.integrate.push;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.tordetec.libumsc.UMSCUtils;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PushManager {

	private final static String TAG = "PushManager";

    private static final String PROPERTY_APP_VERSION = "app_version";
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_SENDER_ID = "sender_id";
    
    public final static String EXTRA_MESSAGE = "message";
    
    private final static String TEST_SENDER_ID = "YOUR_GCM_SENDER_ID";

    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile PushManager sSingleton = null;
    
    private GoogleCloudMessaging mGCMService = null;
    
    private Activity mActivity = null;
    private Context mAppContext = null;
    private String mRegisterId = "";
    /**
     * Filled by setActivity(). Until then storeRegistrationId does nothing and loadRegistrationId
     * returns an empty string.
     */
    private Map<String, String> mPreferences = null;
    
    private Set<PushListener> mListeners = null;
    
    private PushManager() {
    	mListeners = new HashSet<PushListener>();
    }
    
    public static PushManager getInstance() {
    	if (null == sSingleton) {
    		synchronized(PushManager.class) {
	    		if (null == sSingleton) {
	    			sSingleton = new PushManager();
	    		}	
    		}
    	}
    	return sSingleton;
    }
    
    public String getPhoneNumber() {
    	String phoneNumber = null;
    	if (null != mActivity) {
	        TelephonyManager tMgr =(TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);
	        phoneNumber = tMgr.getLine1Number();
    	}
        return phoneNumber;
    }

    public String getDeviceID() {
    	String imei = null;
    	if (null != mActivity) {
	        TelephonyManager tMgr =(TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);
	        imei = tMgr.getDeviceId();
    	}
    	// When the telephony service gives no ID, or no activity is set, a 15-character substitute
    	// is built: "35" followed by one digit per Build field, each digit being that field's
    	// length mod 10. Because the left operand is a String, each digit is appended rather than
    	// summed. For example, a MODEL of 12 characters adds the digit 2.
    	if (null == imei) {
    	    imei = 
    	    		"35" +
    	    		Build.BOARD.length()%10 + 
    	    		Build.BRAND.length()%10 +
    	    		Build.CPU_ABI.length()%10 +
    	    		Build.DEVICE.length()%10 +
    	    		Build.DISPLAY.length()%10 +
    	    		Build.HOST.length()%10 +
    	    		Build.ID.length()%10 +
    	    		Build.MANUFACTURER.length()%10 +
    	    		Build.MODEL.length()%10 +
    	    		Build.PRODUCT.length()%10 +
    	    		Build.TAGS.length()%10 +
    	    		Build.TYPE.length()%10 +
    	    		Build.USER.length()%10;    		
    	}
    	
        return imei;
    }

    /**
     * Reloads from preferences whenever the cached ID is empty, so a failed load is retried on the
     * next call.
     */
    public String getRegistrationId()  {
    	if (0 == mRegisterId.length()) {
    		mRegisterId = loadRegistrationId();
    	}
    	return mRegisterId;
    }
    
    public Map<String,String> getPreferences() {
    	return mPreferences;
    }
    
    public void addListener(PushListener listener) {
    	synchronized(mListeners) {
    		mListeners.add(listener);
    	}
    }
    
    public void removeListener(PushListener listener) {
    	synchronized(mListeners) {
    		mListeners.remove(listener);
    	}
    }
    
    public void removeAllListeners() {
    	mListeners.clear();
    }

    /**
     * Must be called before register(). The preferences are scoped by this class's simple name and
     * by getDeviceID(), which can already use the new activity because mActivity is assigned
     * first.
     */
    public void setActivity(Activity activity) {
    	mActivity = activity;
    	mAppContext = mActivity.getApplicationContext();
    	mPreferences = UMSCUtils.getSharedPreferences(
    			mAppContext, 
    			PushManager.class.getSimpleName(), 
    			Activity.MODE_PRIVATE, 
    			getDeviceID());
    	mRegisterId = loadRegistrationId();
    }
    
    /**
     * Returns true when a background registration was started and false when an ID is already
     * held. Throws if setActivity() was never called or if Play Services are unavailable.
     */
    public boolean register() 
    		throws PushManagerException {
    	if (null == mActivity) {
    		throw new PushManagerException("No activity is set!");
    	}
    	
    	// Check device for Play Services APK. If check succeeds, proceed with
        //  GCM registration.
    	boolean retVal = true;
    	if (0 == mRegisterId.length()) {
    		synchronized(this) {
    			if (0 == mRegisterId.length()) {
		            if (checkPlayServices()) {
		                registerInBackground();
		            } else {
		            	throw new PushManagerException("No valid Google Play Services APK found!");
		            }
    			}
        	}
    	} else {
    		retVal = false;
    	}
    	return retVal;
    }
    
    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it does not, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
        boolean retVal = true;
        // Any result other than SUCCESS returns false. A resolution dialog is shown only when the
        // library reports that the user can recover from the error.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, mActivity,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            retVal = false;
        }
        return retVal;
    }
    
    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param regId registration ID
     */
    private void storeRegistrationId(String regId) {
    	if (null != mAppContext && null != mPreferences) {
        // The version code is stored as text so that loadRegistrationId can compare it with the
        // current code by string equality.
        final String appVersion = "" + getAppVersion(mAppContext);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        
        mPreferences.put(PROPERTY_REG_ID, regId);
        mPreferences.put(PROPERTY_APP_VERSION, appVersion);
    	}
    }
    
    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the registration has failed.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
     private String loadRegistrationId() {
         if (null != mAppContext && null != mPreferences) {
	    	String registrationId = mPreferences.get(PROPERTY_REG_ID);

	         if (registrationId.length() == 0) {
	             Log.i(TAG, "Registration not found.");
	             registrationId = "";
	         }
	         // Check if app was updated; if so, it must clear the registration ID
	         // since the existing regID is not guaranteed to work with the new
	         // app version.
	    	 else {
	        	String registeredVersion = mPreferences.get(PROPERTY_APP_VERSION);
		         int currentVersion = getAppVersion(mAppContext);
		         // An ID saved under another version code is discarded. For example, a stored "3"
		         // against a current versionCode of 4 yields an empty string, which forces a new
		         // registration.
		         if (!registeredVersion.equals("" + currentVersion)) {
		             Log.i(TAG, "App version changed.");
		             registrationId = "";
		         }
	         }
	         return registrationId;
         } else
        	 return "";
     }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                // msg stays empty on success and carries the error text otherwise; listeners
                // receive it either way.
                if (null == mAppContext) {
                	msg = "No application context!";
                } else if (0 == mRegisterId.length()) {
	               // Takes the same lock as register() and rechecks the ID, so a task that runs
	               // after another has already registered does nothing.
	               synchronized(PushManager.this) {
		                if (0 == mRegisterId.length()) {
			                try {
			                    if (null == mGCMService) {
			                        mGCMService = GoogleCloudMessaging.getInstance(mAppContext);
			                    }
			                    
			                    // An empty stored sender ID falls back to TEST_SENDER_ID.
			                    String senderId = mPreferences.get(PROPERTY_SENDER_ID);
			                    if (senderId.length() == 0) {
			                    	senderId = TEST_SENDER_ID;
			                    }
			                    // This is a blocking network call, which is why it runs in
			                    // doInBackground. An IOException leaves mRegisterId unchanged and
			                    // stores nothing.
			                    mRegisterId = mGCMService.register(senderId);

			                    // Persist the regID - no need to register again.
			                    storeRegistrationId(mRegisterId);
			                } catch (IOException ex) {
			                    msg = ex.getMessage();
			                }
		                }
	               }
	            }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            	// Runs on the main thread. The listener set is locked so that concurrent add or
            	// remove calls cannot break the iteration.
            	Log.i(TAG, "Registration completed: " + msg);
            	synchronized(mListeners) {
            		for (PushListener l : mListeners) {
            			l.onRegisterComplete(msg);
            		}
            	}
            }
        }.execute(null, null, null);
    }

    /**
     * @return Application's version code.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Wraps the checked lookup failure in the unchecked PushManagerException, which then
            // propagates out of its callers.
            throw new PushManagerException("Could not get package name: " + e);
        }
    }
}
