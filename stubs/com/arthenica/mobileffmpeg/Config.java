// Stands in for mobile-ffmpeg's Config; the work is handed to Debian's ffmpeg.
package com.arthenica.mobileffmpeg;

/**
 * Holds the one log callback and the one statistics callback. FFmpeg reads them when each
 * event is delivered, so a callback registered just after executeAsync still gets every event.
 */
public class Config {
    public static final int RETURN_CODE_SUCCESS = 0;

    private static volatile LogCallback logCallback;
    private static volatile StatisticsCallback statisticsCallback;

    private Config() {
    }

    /** Sets the log callback; null turns it off. */
    public static void enableLogCallback(LogCallback callback) {
        logCallback = callback;
    }

    /** Sets the statistics callback; null turns it off. */
    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    static LogCallback getLogCallback() {
        return logCallback;
    }

    static StatisticsCallback getStatisticsCallback() {
        return statisticsCallback;
    }
}
