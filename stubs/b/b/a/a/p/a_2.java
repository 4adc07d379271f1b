/*
 * Stand-in for the FFmpegAndroid library's exception (com.writingminds:FFmpegAndroid's ffmpeg
 * programs are built for Android and can't run here), under the short name the app catches:
 * thrown by FFmpeg.c while a command is still running.
 */
package b.b.a.a.p;

public class a_2 extends Exception {
    public a_2(String message) {
        super(message);
    }
}
