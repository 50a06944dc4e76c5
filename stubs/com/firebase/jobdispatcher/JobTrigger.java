/*
 * Stand-in for Firebase JobDispatcher's triggers (see FirebaseJobDispatcher in this folder).
 */
package com.firebase.jobdispatcher;

public class JobTrigger {

    public static class ExecutionWindowTrigger extends JobTrigger {

        private final int windowStart;

        ExecutionWindowTrigger(int windowStart) {
            this.windowStart = windowStart;
        }

        public int getWindowStart() {
            return windowStart;
        }
    }
}
