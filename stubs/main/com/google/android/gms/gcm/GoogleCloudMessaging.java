/*
 * Stand-in for Google Cloud Messaging's client (no registry serves play-services-gcm, and no GCM
 * server can be reached). register() issues a registration id made from the sender id and the
 * app; getMessageType() reads the type that a GCM message intent carries.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0 || senderIds[0].length() == 0) {
            throw new IOException("INVALID_SENDER");
        }
        String source = senderIds[0] + ":" + mContext.getPackageName();
        return "APA91" + UUID.nameUUIDFromBytes(source.getBytes("UTF-8")).toString().replace("-", "");
    }

    /** A GCM intent names its type in "message_type"; a plain message names none. */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return (type == null) ? MESSAGE_TYPE_MESSAGE : type;
    }
}
