/*
 * Stand-in for Firebase JobDispatcher's trigger factory (see FirebaseJobDispatcher in this folder).
 */
package com.firebase.jobdispatcher;

public class Trigger {

    /** A window in seconds from now; the job runs at its start. */
    public static JobTrigger.ExecutionWindowTrigger executionWindow(int windowStart, int windowEnd) {
        return new JobTrigger.ExecutionWindowTrigger(windowStart);
    }
}
