/*
 * Stand-in for AdMob's InterstitialAd (com.google.android.gms:play-services-ads, not served here).
 * Ad services are not rebuilt: a load always reports no-fill to the listener, isLoaded() is
 * always false and show() does nothing, so the app's flows go on without an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public boolean isLoaded() {
        return false;
    }

    public void loadAd(AdRequest request) {
        if (adListener != null) {
            // The failure reaches the listener at once, inside loadAd, whereas AdMob reports a
            // load's outcome only after loadAd has returned.
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    public void show() {
    }
}
