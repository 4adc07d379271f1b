/*
 * Stand-in for the FFmpegAndroid library's exception (com.writingminds:FFmpegAndroid's ffmpeg
 * programs are built for Android and can't run here): thrown by FFmpeg.execute while a command is
 * still running.
 */
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {
    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
