/*
 * Job run by the dispatcher after scheduleNotification's delay; it restores energy and posts the
 * reminder.
 */
package com.alvarex.game.flipcard.utils;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class NotificationFireBaseJobService extends JobService {


    @Override
    public boolean onStartJob(JobParameters job) {
        Log.i("Flipcard_Notify","In On start Jon for notification");
        // Adds 4 to the stored energy with no upper bound, e.g. 7 becomes 11; an unset value
        // starts from the default 10, giving 14.
        int remaining = PreferenceUtils.getRemainingEnergy(getApplicationContext()) + 4;
        PreferenceUtils.setRemainingEnergy(getApplicationContext(),remaining);
        NotificationUtils.remindUserAboutEnergy(getApplicationContext());
        jobFinished(job, false);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }


}
