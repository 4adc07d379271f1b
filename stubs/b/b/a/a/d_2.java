/*
 * Stand-in for the FFmpegAndroid library's execute handler, under the short name the app
 * implements. FFmpeg.c calls onStart(), then c(line) for each line ffmpeg prints, then
 * onSuccess(output) or onFailure(output) by ffmpeg's exit code, then a() once it has finished;
 * all on the main thread.
 */
package b.b.a.a;

public interface d_2 {
    void onStart();

    void c(String message);

    void onSuccess(String message);

    void onFailure(String message);

    void a();
}
