/*
 * Stand-in for IronSource's SDK entry point (not served here), under the short name the app calls.
 * Ad services are not rebuilt: b() initialises nothing, d() (load an interstitial) always reports
 * that the load failed, h() (show one) always reports that the show failed, and e()/f() (pause and
 * resume) do nothing.
 */
package b.e.e;

import android.app.Activity;

import b.e.e.o1.c_2;
import b.e.e.r1.l;

public class g0 {
    public enum a_2 {
        INTERSTITIAL
    }

    private static l listener;

    public static void b(Activity activity, String appKey, a_2 adUnit) {
    }

    public static void g(l interstitialListener) {
        listener = interstitialListener;
    }

    public static void d() {
        if (listener != null) {
            listener.a(new c_2("Load failed: no ad is served"));
        }
    }

    public static void h(String placement) {
        if (listener != null) {
            listener.f(new c_2("Show failed: no ad is loaded"));
        }
    }

    public static void e(Activity activity) {
    }

    public static void f(Activity activity) {
    }
}
