/*
 * Keeps one FFmpeg runner in a public static field that the whole process shares, so every reader
 * sees the instance that init created.
 */
package ra.bgchanger.video.editor.videobackgroundchanger;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

/**
 * Holds the app's one ffmpeg runner.
 */
public class FFmpegHolder {
    public static FFmpeg ffmpeg;

    /**
     * Makes the runner the first time; later calls keep it.
     */
    public static void init(Context context) {
        if (ffmpeg == null) {
            ffmpeg = new FFmpeg();
        }
    }
}
