package d.a.a.a.a;

import android.content.Context;

import b.b.a.a.FFmpeg;

/**
 * Holds the app's one ffmpeg runner.
 */
public class a_2 {
    public static FFmpeg b_4;

    /**
     * Makes the runner the first time; later calls keep it.
     */
    public static void a(Context context) {
        if (b_4 == null) {
            b_4 = new FFmpeg();
        }
    }
}
