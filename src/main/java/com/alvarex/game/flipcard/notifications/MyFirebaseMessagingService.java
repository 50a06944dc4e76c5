/*
 * Receives Firebase Cloud Messaging callbacks. A refreshed token clears the preference that
 * records the token as sent. An incoming message that has a senderId raises a local notification
 * unless that sender equals the id stored in ChatScreen.RECEIVER_ID_FOR_NOTIFICATION.
 */
package com.alvarex.game.flipcard.notifications;

import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.alvarex.game.flipcard.chat.ChatScreen;
import com.alvarex.game.flipcard.utils.NotificationUtils;
import com.alvarex.game.flipcard.utils.PreferenceUtils;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMessagingSe";

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
        // Only the flag is changed here; the new token itself is only logged.
        PreferenceUtils.setPushTokenSent(getApplicationContext(), false);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i(TAG,"Message from: "+remoteMessage.getFrom());
        // Data-only messages carry no notification payload
        if (remoteMessage.getNotification() != null) {
            Log.i(TAG,"Message Notification: "+remoteMessage.getNotification().getBody());
            Log.i(TAG,"Message Notification Title: "+remoteMessage.getNotification().getTitle());
        }
        // TextUtils.equals compares by content and handles null, so with senderId "u1" and the
        // stored id "u1" nothing is shown, while any other stored value, null included, lets the
        // notification through.
        if (remoteMessage.getData().get("senderId") != null &&
            !TextUtils.equals(ChatScreen.RECEIVER_ID_FOR_NOTIFICATION, remoteMessage.getData().get("senderId"))) {
            NotificationUtils.notifyUserAboutMessage(getApplicationContext(), remoteMessage);
        }
    }


}
