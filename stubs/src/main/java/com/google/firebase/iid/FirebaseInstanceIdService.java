/*
 * Stand-in for Firebase Instance ID (com.google.firebase.iid): the service told when the push
 * token changes. No token is issued here, so onTokenRefresh is never called by the stand-in.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
