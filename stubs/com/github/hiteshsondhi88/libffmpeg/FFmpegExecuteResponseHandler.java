/*
 * Stand-in for the FFmpegAndroid library's execute handler. FFmpeg.execute calls onStart(), then
 * onProgress(line) for each line ffmpeg prints, then onSuccess(output) or onFailure(output) by
 * ffmpeg's exit code, then onFinish() once it has finished; all on the main thread.
 */
package com.github.hiteshsondhi88.libffmpeg;

public interface FFmpegExecuteResponseHandler {
    void onStart();

    void onProgress(String message);

    void onSuccess(String message);

    void onFailure(String message);

    void onFinish();
}
