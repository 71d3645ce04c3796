/*
 * Static helpers for the tool screen tests. clip builds a source through ffmpeg, start registers
 * it and opens a screen, and awaitResult or awaitQueued wait on the background run. firstFrame and
 * pixel read colours back out of a video. The usual order is clip, start, an action on the screen,
 * then awaitResult. Frames are compared as flat rgb24 byte arrays, where pixel turns (x, y) into a
 * byte offset.
 */
package com.evnonex.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.android.VideoWithNativeAd;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Queue;

import testsupport.Media;

/** Test helpers shared by the tool screens' tests: clips of a chosen source, frames, the result. */
public final class ToolRun {
    private ToolRun() {
    }

    /** A 2 s mp4 with a tone from a lavfi video source, e.g. "color=c=black:s=240x160". */
    public static File clip(File dir, String name, String source, String... videoArgs) {
        File out = new File(dir, name);
        // The source gets ":r=15:d=2" appended, so it must be a lavfi spec that accepts options
        // after a colon; a 440 Hz sine of the same 2 s is the second input.
        String[] head = {"ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", source + ":r=15:d=2",
                "-f", "lavfi", "-i", "sine=frequency=440:duration=2", "-c:v", "libx264"};
        String[] tail = {"-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", out.getPath()};
        // videoArgs go after the video codec and before the pixel format; with none, the command
        // is head followed by tail, and "-shortest" ends the file with the shorter stream.
        String[] cmd = new String[head.length + videoArgs.length + tail.length];
        System.arraycopy(head, 0, cmd, 0, head.length);
        System.arraycopy(videoArgs, 0, cmd, head.length, videoArgs.length);
        System.arraycopy(tail, 0, cmd, head.length + videoArgs.length, tail.length);
        Media.run(cmd);
        return out;
    }

    /** Registers the 2 s source, starts the screen with the caller's extras and lays it out. */
    public static <T extends Activity> T start(Class<T> screen, File source, int w, int h, Intent extras) {
        Media.register(source.getPath(), w, h, 2000);
        // The caller's intent is changed in place to point at the screen.
        extras.setClass(RuntimeEnvironment.getApplication(), screen);
        T activity = Robolectric.buildActivity(screen, extras).setup().get();
        // Runs the posts made during setup before the test acts on the screen.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Waits while ffmpeg runs for the result screen, and returns the file it was given. */
    public static File awaitResult(Activity activity) {
        // Peek leaves the started intent queued, so the next line can take it.
        Media.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 60000);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoWithNativeAd.class.getName(), started.getComponent().getClassName());
        return new File(started.getStringExtra("filepath"));
    }

    /** Waits while ffmpeg runs, with the progress dialog up: its result waits in the screen's queue for the next poll. */
    public static void awaitQueued(Queue<?> uiQueue) throws InterruptedException {
        // At most 1200 rounds of 50 ms, about 60 s. Each round idles the main looper so the screen
        // can move work along. When time runs out it returns without failing, with the queue still
        // empty.
        for (int i = 0; i < 1200 && uiQueue.isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The first frame of a video as RGB bytes, row by row. */
    public static byte[] firstFrame(File video) throws IOException {
        // rgb24 gives 3 bytes per pixel, rows in order; the temp file is removed once read.
        File raw = File.createTempFile("frame", ".rgb");
        Media.run("ffmpeg", "-v", "error", "-y", "-i", video.getPath(), "-frames:v", "1",
                "-f", "rawvideo", "-pix_fmt", "rgb24", raw.getPath());
        byte[] bytes = Files.readAllBytes(raw.toPath());
        raw.delete();
        return bytes;
    }

    /** {r, g, b} of pixel (x, y) in a frame w pixels wide. */
    public static int[] pixel(byte[] rgb, int w, int x, int y) {
        // For w=320, x=80, y=60: (60*320+80)*3 = 57840; masking with 0xff turns Java's signed
        // bytes into 0..255.
        int i = (y * w + x) * 3;
        return new int[]{rgb[i] & 0xff, rgb[i + 1] & 0xff, rgb[i + 2] & 0xff};
    }
}
