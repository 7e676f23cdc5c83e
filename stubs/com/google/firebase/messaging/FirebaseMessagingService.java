/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService, a Service. Android starts it
 * with the message's intent (action com.google.android.c2dm.intent.RECEIVE, the message as
 * extras), which becomes onMessageReceived, or with a new token (action
 * com.google.firebase.messaging.NEW_TOKEN, extra "token"), which becomes the token that
 * FirebaseMessaging.getToken gives and then onNewToken. It handles each intent on the thread
 * that starts it, where the real one uses a background thread, and then stops itself.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if ("com.google.android.c2dm.intent.RECEIVE".equals(action))
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        else if ("com.google.firebase.messaging.NEW_TOKEN".equals(action)) {
            FirebaseMessaging.getInstance().token = intent.getStringExtra("token");
            onNewToken(intent.getStringExtra("token"));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
