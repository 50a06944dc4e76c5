/*
 * Stand-in for Firebase JobDispatcher's lifetimes (see Job in this folder).
 */
package com.firebase.jobdispatcher;

public final class Lifetime {
    public static final int FOREVER = 2;
}
