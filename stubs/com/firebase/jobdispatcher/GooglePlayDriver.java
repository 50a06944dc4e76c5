/*
 * Stand-in for Firebase JobDispatcher's driver (see FirebaseJobDispatcher in this folder): sets an
 * alarm for the start of the job's window that starts the job's service with ACTION_EXECUTE and
 * the tag; a job with the same tag replaces the one before.
 */
package com.firebase.jobdispatcher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class GooglePlayDriver implements Driver {

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    @Override
    public int schedule(Job job) {
        Intent intent = new Intent(JobService.ACTION_EXECUTE)
                .setClass(context, job.getService())
                .putExtra(JobService.EXTRA_TAG, job.getTag());
        PendingIntent operation = PendingIntent.getService(context, job.getTag().hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + job.getTrigger().getWindowStart() * 1000L, operation);
        return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
    }
}
