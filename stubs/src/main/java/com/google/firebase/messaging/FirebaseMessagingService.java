/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): the service that is
 * handed received push messages. Nothing delivers messages here, so onMessageReceived is only
 * called by whoever starts the service with one.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
