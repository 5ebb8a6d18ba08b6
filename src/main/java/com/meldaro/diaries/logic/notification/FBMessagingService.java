/*
 * Turns a received Firebase message that carries a notification payload into a local notification.
 * The notification shows the message body under the app name, opens MainActivity when tapped and
 * then dismisses itself.
 */
package com.meldaro.diaries.logic.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.meldaro.diaries.R;
import com.meldaro.diaries.ui.activities.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class FBMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // When message.getNotification() returns null, nothing is shown.
        if (message != null && message.getNotification() != null) {
            Context context = (Context)this;
            Intent intent = new Intent(context, MainActivity.class);
            // The current time, cut to an int, serves as request code so each push gets its own
            // PendingIntent; FLAG_CANCEL_CURRENT replaces one only when a code repeats.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationManagerCompat manager = NotificationManagerCompat.from((Context)this);
            String channel = this.getString(R.string.channel_push);
            NotificationCompat.Builder titledBuilder = (new NotificationCompat.Builder(context, channel)).setContentTitle((CharSequence) this.getString(R.string.app_name));
            RemoteMessage.Notification notification = message.getNotification();
            if(notification == null) {
                // Cannot be reached, as the outer check already ruled out a null notification.
                Intrinsics.throwNpe();
            }

            // setDefaults(-1) is Notification.DEFAULT_ALL, which turns on the default sound,
            // vibration and lights.
            NotificationCompat.Builder builder = titledBuilder.setContentText((CharSequence)notification.getBody()).setDefaults(-1).setSmallIcon(R.drawable.notification_icon).setColor(ContextCompat.getColor((Context)this, R.color.colorPrimary));
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            RemoteMessage.Notification bigTextNotification = message.getNotification();
            if(bigTextNotification == null) {
                Intrinsics.throwNpe();
            }

            Notification built = builder.setStyle((NotificationCompat.Style)bigTextStyle.bigText((CharSequence)bigTextNotification.getBody())).setContentIntent(pendingIntent).setAutoCancel(true).build();
            // A fixed notification id, so each new push replaces the one still shown instead of
            // stacking.
            manager.notify(2147483646, built);
        }

    }
}
