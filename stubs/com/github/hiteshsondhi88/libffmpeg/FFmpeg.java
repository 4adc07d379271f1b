/*
 * Stand-in for the FFmpegAndroid library's ffmpeg runner (com.writingminds:FFmpegAndroid, whose
 * own ffmpeg programs are built for Android and can't run here). It hands the command on to
 * Debian's ffmpeg program (package ffmpeg) on the PATH, runs it off the main thread and reports
 * to the handler on the main thread.
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

/**
 * Built with a plain constructor, whereas FFmpegAndroid hands out one shared instance through
 * FFmpeg.getInstance(context) and expects loadBinary before execute; here nothing is loaded first.
 */
public class FFmpeg {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Set and cleared on the main thread. */
    private boolean running = false;

    /**
     * An empty command runs bare ffmpeg here, whereas FFmpegAndroid's execute throws
     * IllegalArgumentException for an empty command.
     */
    public void execute(final String[] command, final FFmpegExecuteResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        if (running) {
            throw new FFmpegCommandAlreadyRunningException("ffmpeg is already running a command");
        }
        running = true;
        handler.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final StringBuilder output = new StringBuilder();
                int exitCode;
                try {
                    List<String> args = new ArrayList<>();
                    args.add("ffmpeg");
                    args.addAll(Arrays.asList(command));
                    Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
                    process.getOutputStream().close();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        final String message = line;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onProgress(message);
                            }
                        });
                    }
                    exitCode = process.waitFor();
                } catch (IOException | InterruptedException e) {
                    output.append(e).append('\n');
                    exitCode = -1;
                }
                final boolean succeeded = exitCode == 0;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        running = false;
                        if (succeeded) {
                            handler.onSuccess(output.toString());
                        } else {
                            handler.onFailure(output.toString());
                        }
                        handler.onFinish();
                    }
                });
            }
        }).start();
    }
}
