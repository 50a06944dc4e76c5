/*
 * Builds and shows the app's notifications and schedules the delayed energy job. Both notify
 * methods share the same channel, content intent, large icon and notification id, so a new
 * notification replaces whichever one is showing. scheduleNotification registers
 * NotificationFireBaseJobService, which calls remindUserAboutEnergy when the job fires.
 */
package com.alvarex.game.flipcard.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.firebase.jobdispatcher.Driver;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.Trigger;
import com.google.firebase.messaging.RemoteMessage;
import com.alvarex.game.flipcard.Home;
import com.alvarex.game.flipcard.R;

public class NotificationUtils {


    /**
     * Serves as the notification channel id and also as the dispatcher job tag, so scheduling
     * again replaces the pending job.
     */
    private static final String FLIPCARD_NOTIFY_TAG = "flipcard-notify";

    /**
     * Request code for the PendingIntent that opens Home; both notification types share it.
     */
    private static final int ENERGY_RESTORE_NOTIFICATION_PENDING_INTENT_ID = 1097;

    /**
     * Notify the user that energy has been restored
     */

    public static void remindUserAboutEnergy(Context context){
        Log.i("Flipcard_Notify", "In Remind user about energy");
        // The channel id passed here must match the channel created below, or the notification is
        // not shown on Android O and later.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context,
                FLIPCARD_NOTIFY_TAG)
                .setColor(ContextCompat.getColor(context,R.color.colorPrimary))
                .setSmallIcon(R.drawable.ic_hourglass_empty_black_24px)
                .setLargeIcon(largeIcon(context))
                .setContentTitle("Energy is Back!!")
                .setContentText("Try your luck!")
                .setContentIntent(contentIntent(context))
                .setStyle(new NotificationCompat.BigTextStyle().bigText("Check your luck with new energy!!"))
                .setDefaults(Notification. DEFAULT_VIBRATE)
                .setAutoCancel(true);
        // Priority controls prominence before Android O; from O on, the channel importance takes
        // that role.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
        }
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists keeps its first importance and only refreshes the
        // name, so repeating this on every call does not reset user settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(FLIPCARD_NOTIFY_TAG,
                    "Flipcard", NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(mChannel);
        }
        // Id 1008 is shared with notifyUserAboutMessage, so this replaces any message notification
        // still showing.
        mNotificationManager.notify(1008, notificationBuilder.build());
    }

    /**
     * Notify the user about a received message
     */

    public static void notifyUserAboutMessage(Context context,  RemoteMessage remoteMessage){

        // Title and body come from the message's notification payload; getNotification returns
        // null for data-only messages, which would throw here.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context,
                FLIPCARD_NOTIFY_TAG)
                .setColor(ContextCompat.getColor(context,R.color.colorPrimary))
                .setSmallIcon(R.drawable.app_logo)
                .setLargeIcon(largeIcon(context))
                .setContentTitle(remoteMessage.getNotification().getTitle())
                .setContentText(remoteMessage.getNotification().getBody())
                .setContentIntent(contentIntent(context))
                .setStyle(new NotificationCompat.BigTextStyle().bigText("New Unread Messages!"))
                .setDefaults(Notification. DEFAULT_VIBRATE)
                .setAutoCancel(true);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
        }
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(FLIPCARD_NOTIFY_TAG,
                    "Flipcard", NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(mChannel);
        }
        // Same id as the energy reminder, so only the latest of the two is shown.
        mNotificationManager.notify(1008, notificationBuilder.build());
    }



    private static PendingIntent contentIntent(Context context){
        Intent homeIntent = new Intent(context, Home.class);
        // FLAG_UPDATE_CURRENT reuses the PendingIntent matching this request code and intent and
        // updates its extras, so repeated notifications do not pile up new intents; tapping opens
        // Home and setAutoCancel dismisses the notification.
        return PendingIntent.getActivity(
                context,
                ENERGY_RESTORE_NOTIFICATION_PENDING_INTENT_ID,
                homeIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
    }

    private static Bitmap largeIcon(Context context){
        // Decoded from resources on every call; the same logo serves both notifications.
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.app_logo);
    }


    /**
     * Schedule energy update notification using Firebase job dispatcher
     */

    public static void scheduleNotification(Context context, long delay){
        Log.i("Notification_Flipcard", "Inside scheduler notification");
        // Builds a new dispatcher backed by Google Play services on each call.
        Driver driver = new GooglePlayDriver(context);
        FirebaseJobDispatcher firebaseJobDispatcher = new FirebaseJobDispatcher(driver);
        // Converts milliseconds to whole seconds: 90000 ms gives 90, so the job may run between 90
        // and 92 seconds from now; delays under 1000 ms give 0 and run almost at once.
        int delaySeconds = (int) delay / 1000;
        // One-shot job with a FOREVER lifetime, so it survives a device reboot; setReplaceCurrent
        // with the fixed tag cancels any still-pending job from an earlier call.
        Job restoreEnergyJob = firebaseJobDispatcher.newJobBuilder()
                .setService(NotificationFireBaseJobService.class)
                .setTag(FLIPCARD_NOTIFY_TAG)
                .setLifetime(Lifetime.FOREVER)
                .setRecurring(false)
                .setTrigger(Trigger.executionWindow( delaySeconds, (delaySeconds + 2)))
                .setReplaceCurrent(true)
                .build();

        firebaseJobDispatcher.schedule(restoreEnergyJob);
    }
}
