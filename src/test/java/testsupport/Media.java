/*
 * run is the one path to the external tools: it blocks until the process exits and turns a
 * non-zero exit or an I/O failure into an AssertionError carrying the command and its output. clip
 * and tone build inputs, probe and duration read results back, and register feeds the shadows
 * under the exact path the app will open, since they match on it. waitFor and drag drive the UI
 * from the test thread, idling the main looper as real time passes.
 */
package testsupport;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Test media made with Debian's ffmpeg, checked with ffprobe, and fed to Robolectric's media
 * shadows (the device's part: Robolectric decodes no media).
 */
public final class Media {
    private Media() {
    }

    /** An mp4 test pattern with a tone, seconds long, w x h pixels. */
    public static File clip(File dir, String name, double seconds, int w, int h) {
        File out = new File(dir, name);
        // A 15 fps test pattern plus a 440 Hz sine; -shortest ends the file with the shorter
        // stream and -y overwrites an existing output.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=" + w + "x" + h + ":rate=15:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", out.getPath());
        return out;
    }

    /** An audio file (the container follows the name: .mp3, .m4a, ...), seconds long. */
    public static File tone(File dir, String name, double seconds) {
        File out = new File(dir, name);
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, out.getPath());
        return out;
    }

    /** One ffprobe value, e.g. probe(f, "format=duration") or probe(f, "stream=width"). */
    public static String probe(File file, String entries) {
        // nw=1:nk=1 drops section wrappers and keys, leaving bare values one per line; trim
        // removes the trailing newline.
        return run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "default=nw=1:nk=1", file.getPath()).trim();
    }

    public static double duration(File file) {
        return Double.parseDouble(probe(file, "format=duration"));
    }

    /** Registers a video or audio file with the metadata, frame and player shadows. */
    public static void register(String path, int w, int h, long durationMs) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(w));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(h));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        // Math.max keeps the bitmap at least 1x1 when audio is registered with a zero width or
        // height.
        Bitmap frame = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addFrame(path, 1, frame);
        ShadowMediaMetadataRetriever.addFrame(path, 1000, frame);
        // A zero preparation delay lets the player finish preparing without waiting.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
    }

    /** Idles the main looper in 250 ms steps while real time passes (ffmpeg runs in a process). */
    public static void waitFor(BooleanSupplier done, long timeoutMs) {
        // The deadline is on the real clock because ffmpeg runs outside the looper's simulated
        // time.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Drags a range bar's thumb from one fraction of its track to another (thumbs are 12 dp). */
    public static void drag(View bar, double fromFraction, double toFraction) {
        // The thumb centre can reach only from radius to width minus radius; at density 1 and
        // width 224, fraction 0 gives x = 12 and fraction 1 gives x = 212.
        float radius = 12 * bar.getResources().getDisplayMetrics().density;
        float from = (float) (radius + fromFraction * (bar.getWidth() - 2 * radius));
        float to = (float) (radius + toFraction * (bar.getWidth() - 2 * radius));
        float y = bar.getHeight() / 2f;
        // Down, move and up at event times 0, 10 and 20 ms, all on the bar's vertical middle.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, to, y, 0));
    }

    public static String run(String... command) {
        try {
            // stderr is merged into stdout, and all output is read before waitFor, so a full pipe
            // cannot stall the process and failure text reaches the error.
            Process p = new ProcessBuilder(new ArrayList<>(Arrays.asList(command))).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) throw new AssertionError(String.join(" ", command) + "\n" + out);
            return out;
        } catch (IOException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
