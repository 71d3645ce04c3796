// Stands in for mobile-ffmpeg's StatisticsCallback; the work is handed to Debian's ffmpeg.
package com.arthenica.mobileffmpeg;

/** Gets each progress report of a running ffmpeg, on the main looper. */
public interface StatisticsCallback {
    void apply(Statistics statistics);
}
