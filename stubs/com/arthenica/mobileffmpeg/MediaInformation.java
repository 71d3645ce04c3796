// Stands in for mobile-ffmpeg's MediaInformation; the values come from Debian's ffprobe.
package com.arthenica.mobileffmpeg;

/** What ffprobe reported about a file's container. */
public class MediaInformation {
    /**
     * Only duration and bit rate are kept; mobile-ffmpeg's MediaInformation also gives format,
     * size, tags and streams.
     */
    private final String duration;
    private final String bitrate;

    MediaInformation(String duration, String bitrate) {
        this.duration = duration;
        this.bitrate = bitrate;
    }

    /** The duration in seconds as text, e.g. "2.000000"; null if ffprobe gave none. */
    public String getDuration() {
        return duration;
    }

    /** The overall bit rate in bit/s as text, e.g. "395847"; null if ffprobe gave none. */
    public String getBitrate() {
        return bitrate;
    }
}
