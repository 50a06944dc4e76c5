/*
 * Stand-in for Google Mobile Ads' listener (see AdRequest in this folder).
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
