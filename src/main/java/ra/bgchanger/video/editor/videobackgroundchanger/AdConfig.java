/*
 * Gives the interstitial ad unit id from a string resource, read through the application context
 * this object keeps.
 */
package ra.bgchanger.video.editor.videobackgroundchanger;

import android.content.Context;

/**
 * The app's ad settings, read from string resources.
 */
public class AdConfig {
    public Context context;

    public AdConfig(Context context) {
        // The application context is kept instead of the one passed in, so this object holds no
        // activity.
        this.context = context.getApplicationContext();
    }

    /**
     * The AdMob interstitial unit id.
     */
    public String getAdMobInter() {
        return context.getString(R.string.admob_inter);
    }
}
