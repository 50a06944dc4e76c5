/*
 * Stand-in for Firebase JobDispatcher's driver (see FirebaseJobDispatcher in this folder).
 */
package com.firebase.jobdispatcher;

public interface Driver {
    int schedule(Job job);
}
