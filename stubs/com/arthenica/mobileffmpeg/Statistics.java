// Stands in for mobile-ffmpeg's Statistics; the work is handed to Debian's ffmpeg.
package com.arthenica.mobileffmpeg;

/** One progress report of a running ffmpeg. */
public class Statistics {
    /**
     * Only the time is kept, unlike mobile-ffmpeg's Statistics, which also reports frame number,
     * fps, size, bitrate and speed.
     */
    private final int time;

    Statistics(int time) {
        this.time = time;
    }

    /** The output position reached so far, in milliseconds (ffmpeg's "time="). */
    public int getTime() {
        return time;
    }
}
