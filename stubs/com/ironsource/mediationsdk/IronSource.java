/*
 * Stand-in for IronSource's SDK entry point (not served here). Ad services are not rebuilt: init()
 * initialises nothing, loadInterstitial() always reports that the load failed, showInterstitial()
 * always reports that the show failed, and onPause()/onResume() do nothing.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

public class IronSource {
    public enum AD_UNIT {
        INTERSTITIAL
    }

    private static InterstitialListener listener;

    public static void init(Activity activity, String appKey, AD_UNIT adUnit) {
    }

    public static void setInterstitialListener(InterstitialListener interstitialListener) {
        listener = interstitialListener;
    }

    public static void loadInterstitial() {
        if (listener != null) {
            // The failure reaches the listener at once, inside loadInterstitial, whereas
            // IronSource's SDK reports a load's outcome after the call has returned.
            listener.onInterstitialAdLoadFailed(new IronSourceError("Load failed: no ad is served"));
        }
    }

    public static void showInterstitial(String placement) {
        if (listener != null) {
            listener.onInterstitialAdShowFailed(new IronSourceError("Show failed: no ad is loaded"));
        }
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }
}
