/*
 * Stand-in for Google Mobile Ads (an ad service, not rebuilt here): a request carries nothing the
 * stand-in ads need, so the builder takes the test devices and keeps none.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
