// Stands in for mobile-ffmpeg's FFmpeg; the work is handed to Debian's ffmpeg.
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Runs `ffmpeg -nostdin` + the given arguments as a separate process. */
public class FFmpeg {
    private static final AtomicLong NEXT_ID = new AtomicLong(1);
    private static final Pattern TIME = Pattern.compile("time=\\s*(\\d+):(\\d{1,2}):(\\d{1,2}(?:\\.\\d+)?)");

    private FFmpeg() {
    }

    /**
     * Starts ffmpeg on a worker thread and returns its id at once. Each stderr line goes to the
     * LogCallback and each "time=" progress to the StatisticsCallback that Config holds when the
     * event is delivered; then callback gets the exit code. All of them run on the main looper.
     */
    public static long executeAsync(final String[] arguments, final ExecuteCallback callback) {
        final long id = NEXT_ID.getAndIncrement();
        final Handler handler = new Handler(Looper.getMainLooper());
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                final int returnCode = runProcess(arguments, handler);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.apply(id, returnCode);
                        }
                    }
                });
            }
        }, "ffmpeg-" + id);
        worker.setDaemon(true);
        worker.start();
        return id;
    }

    private static int runProcess(String[] arguments, Handler handler) {
        List<String> command = new ArrayList<>();
        // Unlike mobile-ffmpeg, which runs its bundled native ffmpeg inside the app process, this
        // stub starts whatever program named ffmpeg the PATH resolves to, so codecs, messages and
        // exit codes are that program's.
        command.add("ffmpeg");
        command.add("-nostdin");
        if (arguments != null) {
            for (String argument : arguments) {
                command.add(argument);
            }
        }
        Process process;
        try {
            process = new ProcessBuilder(command)
                    .redirectOutput(ProcessBuilder.Redirect.to(new File("/dev/null")))
                    .start();
        } catch (IOException e) {
            postLine(handler, "Cannot run ffmpeg: " + e.getMessage());
            return 1;
        }
        try (Reader reader = new InputStreamReader(process.getErrorStream(), StandardCharsets.UTF_8)) {
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = reader.read()) != -1) {
                if (c == '\n' || c == '\r') {
                    postLine(handler, line.toString());
                    line.setLength(0);
                } else {
                    line.append((char) c);
                }
            }
            postLine(handler, line.toString());
        } catch (IOException e) {
            postLine(handler, "Cannot read ffmpeg output: " + e.getMessage());
        }
        while (true) {
            try {
                return process.waitFor();
            } catch (InterruptedException e) {
                process.destroy();
            }
        }
    }

    /** Posts one non-empty stderr line, and its progress time if it has one. */
    private static void postLine(Handler handler, final String text) {
        if (text.isEmpty()) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                LogCallback log = Config.getLogCallback();
                if (log != null) {
                    log.apply(new LogMessage(text));
                }
            }
        });
        // Progress comes only from parsing stderr here, so a run given -nostats yields no
        // Statistics; mobile-ffmpeg gets them from its native statistics hook instead.
        final int time = parseTime(text);
        if (time >= 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    StatisticsCallback statistics = Config.getStatisticsCallback();
                    if (statistics != null) {
                        statistics.apply(new Statistics(time));
                    }
                }
            });
        }
    }

    /** The "time=HH:MM:SS.xx" of a progress line in milliseconds, or -1 if it has none. */
    static int parseTime(String line) {
        Matcher m = TIME.matcher(line);
        if (!m.find()) {
            return -1;
        }
        double seconds = Integer.parseInt(m.group(1)) * 3600.0
                + Integer.parseInt(m.group(2)) * 60.0
                + Double.parseDouble(m.group(3));
        return (int) Math.round(seconds * 1000);
    }
}
