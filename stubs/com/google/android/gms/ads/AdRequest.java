/*
 * Stand-in for AdMob's AdRequest (com.google.android.gms:play-services-ads, not served here).
 * It carries nothing: no ad is ever requested from a server.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    /** AdMob's code for a request that got no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
