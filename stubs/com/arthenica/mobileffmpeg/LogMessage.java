// Stands in for mobile-ffmpeg's LogMessage; the work is handed to Debian's ffmpeg.
package com.arthenica.mobileffmpeg;

/** One line that ffmpeg wrote to stderr. */
public class LogMessage {
    /**
     * Only the text is kept; mobile-ffmpeg's LogMessage also carries the execution id and the log
     * level.
     */
    private final String text;

    LogMessage(String text) {
        this.text = text == null ? "" : text;
    }

    /** The line without its line end; never null. */
    public String getText() {
        return text;
    }
}
