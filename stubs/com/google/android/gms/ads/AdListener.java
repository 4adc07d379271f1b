/*
 * Stand-in for AdMob's AdListener (com.google.android.gms:play-services-ads, not served here).
 * Ad services are not rebuilt: no ad ever loads, so only onAdFailedToLoad is ever called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
