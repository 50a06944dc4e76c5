/*
 * Stand-in for Firebase Cloud Messaging's service base class (messages come from Google's servers,
 * and the served library needs Firebase Instance ID, which is a stand-in here too). The system
 * starts the subclass; whatever delivers a message calls onMessageReceived, a new token onNewToken.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
