/*
 * Stand-in for IronSource's interstitial listener (IronSource's SDK is not served here). The
 * stand-in IronSource calls onInterstitialAdLoadFailed(error) when a load fails and
 * onInterstitialAdShowFailed(error) when a show fails; no ad ever loads, so the other callbacks,
 * whose single-letter names the app gives no clue to, are never called.
 */
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface InterstitialListener {
    void onInterstitialAdLoadFailed(IronSourceError error);

    void c();

    void onInterstitialAdShowFailed(IronSourceError error);

    void g();

    void h();

    void i();

    void k();
}
