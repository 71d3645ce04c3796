// Stands in for mobile-ffmpeg's LogCallback; the work is handed to Debian's ffmpeg.
package com.arthenica.mobileffmpeg;

/** Gets each stderr line of a running ffmpeg, on the main looper. */
public interface LogCallback {
    void apply(LogMessage message);
}
