/*
 * Stand-in for Firebase JobDispatcher's parameters of a running job (see JobService in this folder).
 */
package com.firebase.jobdispatcher;

public interface JobParameters {
    String getTag();
}
