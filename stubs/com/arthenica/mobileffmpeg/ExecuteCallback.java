// Stands in for mobile-ffmpeg's ExecuteCallback; the work is handed to Debian's ffmpeg.
package com.arthenica.mobileffmpeg;

/** Told on the main looper when an ffmpeg run started by FFmpeg.executeAsync ends. */
public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
