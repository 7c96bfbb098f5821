/*
 * Turns an incoming push message into a status bar notification. onHandleIntent checks the message
 * type and, for ordinary messages, hands the "msg" extra to sendNotification. sendNotification
 * parses it with PushMessageParser against the local database and drops it when the id, device
 * name or timestamp is invalid. Otherwise it builds text for the first flagged event kind and
 * posts it. Every return path of sendNotification closes the DBHandler, and the wake lock is
 * released whatever the message type.
 */
package com.tordetec.mobileums.integrate.push;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.tordetec.mobileums.integrate.DBHandler;
import com.tordetec.mobileums.integrate.IUMS_android_Activity;
import com.tordetec.mobileums.integrate.R;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code PushBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a partial wake lock for
 * this service while the service does its work. When the service is finished, it calls
 * {@code completeWakefulIntent()} to release the wake lock.
 */
public class PushIntentService extends IntentService {
    private static final int NOTIFICATION_ID = 1;
    private static final String TAG = "PushIntentService";
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;

    public PushIntentService() {
        super("PushIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);
        
        Log.i(TAG, "Message type: " + messageType + " msg: " + (extras != null ? extras.getString("msg") : "N/A"));

        // Only data messages that carry extras produce a notification; send-error and
        // deleted-message types go straight to the wake lock release.
        if (extras != null && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            sendNotification(extras.getString("msg"));
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        PushBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(String msg) {
        DBHandler dbHelper = new DBHandler(this);
        PushMessageParser parse = new PushMessageParser(msg, dbHelper);
        // A negative id, an empty device name or a zero timestamp each end handling after a log
        // line and closing the database.
        int id = parse.parse();
        String deviceName = parse.getDeviceName();
        long timestamp = parse.getTimestamp();
        boolean isEvent;
        
        if (id < 0) {
        	Log.w(TAG, "[" + deviceName + "] Wrong Event ID: " + id);
        	dbHelper.close();
        	return;
        }
        
        if (deviceName.length() == 0) {
        	Log.w(TAG, "[" + deviceName + "] No device for this message: " + id);
        	dbHelper.close();
        	return;
        }
        
        if (timestamp == 0) {
        	Log.w(TAG, "[" + deviceName + "] Invalid timestamp for this message: " + id);
        	dbHelper.close();
        	return;
        }

        StringBuilder message = new StringBuilder();
        message.append("[" + deviceName + "]");
        
        isEvent = true;
        // Scans the four event flags in the order motion, sensor, alarm, video loss and stops at
        // the first one set, so only one kind is named. For example, with flags 1 and 3 set, the
        // text is "[name]", then the sensor string, a space and the detected string. isEvent
        // becomes false only when the loop reaches index 3 without a match.
        for (int i = 0; i < 4; ++i) {
        	if (parse.isEvent(i)) {
        		switch(i) {
        		case 0:
        			message.append(this.getResources().getString(R.string.MOTION));
        			break;
        		case 1:
        			message.append(this.getResources().getString(R.string.SENSOR));
        			break;
        		case 2:
        			message.append(this.getResources().getString(R.string.ALARM));
        			break;
        		case 3:
        			message.append(this.getResources().getString(R.string.VIDEOLOSS));
        			break;
        		}
        		message.append(" " + this.getResources().getString(R.string.IS_DETECTED));
        		break;
        	}
        	if (i == 3) {
        		isEvent = false;
        	}
        }
        
        dbHelper.close();
        if (!isEvent) {
        	Log.w(TAG, "[" + deviceName + "] Empty message: " + id);
        	return;
        }
        
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Tapping the notification opens IUMS_android_Activity. FLAG_ACTIVITY_NEW_TASK is needed
        // because a service context starts the activity.
        Intent notifyIntent = new Intent(this, IUMS_android_Activity.class);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);

        NotificationCompat.Builder mBuilder =
        new NotificationCompat.Builder(this)
        .setSmallIcon(R.drawable.icon)		
        .setContentTitle(this.getResources().getString(R.string.EVENT_DETECT))
        .setStyle(new NotificationCompat.BigTextStyle()
        .bigText(message.toString()))
        .setContentText(message.toString())
        .setContentIntent(contentIntent);
        
        Notification notific = mBuilder.build();
        // Auto-cancel removes the notification once the user taps it.
        notific.flags |= Notification.FLAG_AUTO_CANCEL;
        
        // A fixed id means each new event replaces the previous notification instead of adding
        // another.
        mNotificationManager.notify(NOTIFICATION_ID, notific);
    }
}
