/*
 * The tests drive the trim, cut and extract screens the way a user would. Each opens a screen with
 * the path under its own key, "videoPath" or "videopath" for CutActivity. It fires the VideoView's
 * prepared listener so the screen adds its RangeSeekBar, then drags the thumbs and presses save.
 * Finally it waits for the started activity or a toast. useClip sets the shared fields clip and
 * clipMs, which prepare and the assertions read, so calling it again mid-case moves every later
 * step onto the new clip. The last case calls VideoCommands' argument builders directly.
 */
package com.evnonex.videoeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.evnonex.ShareActivity;
import com.arthenica.mobileffmpeg.WorkerThreadEvents;
import com.evnonex.VideoCommands;
import com.videoeditor.android.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import testsupport.Media;
import util.RangeSeekBar;

/** The trim, cut and frame tools, started as EditScreen starts them, on a 6 s clip. */
@RunWith(RobolectricTestRunner.class)
public class ToolScreensTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File clip;
    /**
     * The measured length, truncated to whole ms, not the requested one; the player, the
     * registration and the cut's expected length all use it.
     */
    private int clipMs;

    @Before
    public void makeClip() {
        useClip(6);
    }

    /** Makes and registers a clip of the given length, which the cases then use. */
    private void useClip(double seconds) {
        // A key frame every second and no B-frames, as phone cameras write: the cut copies streams,
        // so it splits on key frames.
        clip = new File(tmp.getRoot(), "input" + seconds + ".mp4");
        // The file name carries the length, e.g. "input6.0.mp4", so a second useClip in the same
        // case writes a separate file.
        Media.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=15:duration=" + seconds, "-f", "lavfi",
                "-i", "sine=duration=" + seconds, "-c:v", "libx264", "-g", "15", "-bf", "0", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", clip.getPath());
        clipMs = (int) (Media.duration(clip) * 1000);
        // Registered at 160x120 with the measured length, so the screen sees the clip's real
        // duration.
        Media.register(clip.getPath(), 160, 120, clipMs);
    }

    /**
     * The caller passes the extra key, since CutActivity is started with "videopath" and the
     * others with "videoPath".
     */
    private <T extends Activity> T open(Class<T> tool, String key, File video) {
        return Robolectric.buildActivity(tool, new Intent().putExtra(key, video.getPath())).setup().get();
    }

    /** The player reports the clip ready, as a device would; the screen then adds its range bar. */
    private RangeSeekBar<?> prepare(Activity screen, int videoId, int rangeId) {
        VideoView video = screen.findViewById(videoId);
        // The duration is set before the listener fires, so anything the screen reads from the
        // view in its listener sees clipMs.
        shadowOf(video).setDuration(clipMs);
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        // Idling 100 ms runs what the listener posted, including adding the bar as the first child
        // of the range container.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return (RangeSeekBar<?>) ((ViewGroup) screen.findViewById(rangeId)).getChildAt(0);
    }

    /** Waits for ffmpeg and the screen's poller until the screen starts its next activity. */
    private static Intent awaitStarted(Activity screen) {
        // Polls for up to 60 s without removing the intent; the next line then takes it.
        Media.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null, 60_000);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void trimKeepsTheSelectedRange() {
        TrimVideo trim = open(TrimVideo.class, "videoPath", clip);
        RangeSeekBar<?> bar = prepare(trim, R.id.videoView1, R.id.rangeView);
        // Read as fractions of the bar on the 6 s clip, moving the end to 0.1 leaves 0 to 0.6 s, a
        // range the screen refuses with a toast.
        Media.drag(bar, 1, 0.1);
        trim.findViewById(R.id.btn_save).performClick();
        // The toast is matched exactly, trailing spaces included.
        assertEquals("please select some length video...  ", ShadowToast.getTextOfLatestToast());

        Media.drag(bar, 0.1, 0.75);
        Media.drag(bar, 0, 0.25);
        // The start at 0.25 of 6 s is 1.5 s, shown in whole seconds as 00:00:01; with the end at
        // 0.75, 4.5 s, the output is 4.5 - 1.5 = 3.0 s within 0.15.
        assertEquals("00:00:01", ((TextView) trim.findViewById(R.id.editText1)).getText().toString());
        trim.findViewById(R.id.btn_save).performClick();
        assertEquals(3.0, Media.duration(ToolRun.awaitResult(trim)), 0.15);
    }

    @Test
    public void cutRemovesTheSelectedRange() {
        CutActivity cut = open(CutActivity.class, "videopath", clip);
        RangeSeekBar<?> bar = prepare(cut, R.id.videoView1, R.id.rangeView);
        // Start 1.5 s, end 1.8 s: a 0.3 s range, refused with a toast.
        Media.drag(bar, 0, 0.25);
        Media.drag(bar, 1, 0.3);
        cut.findViewById(R.id.btn_save).performClick();
        assertEquals("please select some lenghth video...  ", ShadowToast.getTextOfLatestToast());

        Media.drag(bar, 0.3, 0.75);
        Media.drag(bar, 0.25, 0.4);
        cut.findViewById(R.id.btn_save).performClick();
        // The range is now 2.4 s to 4.5 s. The expected length means 2 s is removed, the whole
        // seconds 2 to 4.
        assertEquals(clipMs / 1000.0 - 2, Media.duration(ToolRun.awaitResult(cut)), 0.15);
    }

    @Test
    public void framesOfTheRangeOpenInAGridAndATapOpensTheImage() {
        ExtractImages extract = open(ExtractImages.class, "videoPath", clip);
        RangeSeekBar<?> bar = prepare(extract, R.id.framevideoView, R.id.frameRangeView);
        // The end at 0.55 is 3.3 s and the start at 0.25 is 1.5 s, taken as 1 s to 3 s.
        Media.drag(bar, 1, 0.55);
        Media.drag(bar, 0, 0.25);
        extract.findViewById(R.id.btn_save).performClick();
        Intent preview = awaitStarted(extract);
        assertEquals(PreviewImages.class.getName(), preview.getComponent().getClassName());
        File folder = new File(preview.getStringExtra("folderpath"));
        File[] frames = folder.listFiles();
        assertEquals(30, frames.length, 1);  // 1 s..3 s at 15 per second
        // Frames keep the video's 160 px width.
        assertEquals("160", Media.probe(frames[0], "stream=width"));

        // The preview intent is reused unchanged, so the grid gets exactly the extras the extract
        // screen sent.
        PreviewImages grid = Robolectric.buildActivity(PreviewImages.class, preview).setup().get();
        RecyclerView list = grid.findViewById(R.id.recyclerview);
        assertEquals(frames.length, list.getAdapter().getItemCount());
        // Lets the RecyclerView bind its rows so position 0 has a view holder.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rowimageview).performClick();
        Intent image = shadowOf(grid).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), image.getComponent().getClassName());
        // The opened image must be one of the extracted files, not a copy elsewhere.
        assertTrue(Arrays.asList(frames).contains(new File(image.getStringExtra("imagepath"))));
    }

    @Test
    public void savingWithoutMovingTheBarTakesTheWholeClip() {
        useClip(16);  // longer than the 15 s the range used to start with
        TrimVideo trim = open(TrimVideo.class, "videoPath", clip);
        prepare(trim, R.id.videoView1, R.id.rangeView);
        // Saving straight after prepare, with the bar untouched, must cover all 16 s.
        trim.findViewById(R.id.btn_save).performClick();
        assertEquals(16, Media.duration(ToolRun.awaitResult(trim)), 0.15);

        ExtractImages extract = open(ExtractImages.class, "videoPath", clip);
        prepare(extract, R.id.framevideoView, R.id.frameRangeView);
        extract.findViewById(R.id.btn_save).performClick();
        // 16 s at 15 frames per second is 240 files, give or take one.
        assertEquals(240, new File(awaitStarted(extract).getStringExtra("folderpath")).listFiles().length, 1);

        // The cut keeps its first second and removes the rest.
        CutActivity cut = open(CutActivity.class, "videopath", clip);
        prepare(cut, R.id.videoView1, R.id.rangeView);
        cut.findViewById(R.id.btn_save).performClick();
        assertEquals(1, Media.duration(ToolRun.awaitResult(cut)), 0.15);
    }

    @Test
    public void progressFromFfmpegsWorkerThreadShowsOnEachTool() throws InterruptedException {
        TrimVideo trim = open(TrimVideo.class, "videoPath", clip);
        prepare(trim, R.id.videoView1, R.id.rangeView);
        trim.findViewById(R.id.btn_save).performClick();
        assertWorkerProgressShows("Processing Video : ");
        awaitStarted(trim);

        useClip(0.6);  // its whole seconds are 0
        ExtractImages extract = open(ExtractImages.class, "videoPath", clip);
        prepare(extract, R.id.framevideoView, R.id.frameRangeView);
        extract.findViewById(R.id.btn_save).performClick();
        assertWorkerProgressShows("Extracting Images : ");
        awaitStarted(extract);

        CutActivity cut = open(CutActivity.class, "videopath", clip);
        Media.drag(prepare(cut, R.id.videoView1, R.id.rangeView), 1, 0.5);  // an end of 0 s, so the cut runs
        // Clears toasts from the earlier screens so the wait below sees only the cut's own.
        ShadowToast.reset();
        cut.findViewById(R.id.btn_save).performClick();
        assertWorkerProgressShows("Cutting video : ");
        // The first pass shows "SUCCESS" as it starts the second, the join.
        Media.waitFor(() -> "SUCCESS".equals(ShadowToast.getTextOfLatestToast()), 60_000);
        // The join pass, run after the first pass's toast, must show progress too.
        assertWorkerProgressShows("Cutting video : ");
        awaitStarted(cut);
    }

    /** Statistics sent from a worker thread, as mobile-ffmpeg sends them, reach the showing dialog. */
    private static void assertWorkerProgressShows(String label) throws InterruptedException {
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Runs what the save posted before the worker-thread event is sent.
        ShadowLooper.idleMainLooper();
        assertNull(WorkerThreadEvents.statistics(300));
        // Advances the main looper's clock 250 ms, running anything posted with a delay up to
        // that.
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        String text = ((TextView) progress.findViewById(R.id.progressDialogText)).getText().toString();
        assertTrue(text, text.matches(label + "\\d+%"));
    }

    @Test
    public void closingEachToolStopsItsPoller() {
        // Both key spellings on one intent let all three screens find the path.
        Intent intent = new Intent().putExtra("videoPath", clip.getPath()).putExtra("videopath", clip.getPath());
        TrimVideo trim = Robolectric.buildActivity(TrimVideo.class, intent).setup().destroy().get();
        // Each screen keeps its poller in a field of its own name: uiActionRunner, uiPollRunnable,
        // uiPoller.
        assertFalse(trim.uiHandler.hasCallbacks(trim.uiActionRunner));
        CutActivity cut = Robolectric.buildActivity(CutActivity.class, intent).setup().destroy().get();
        assertFalse(cut.uiHandler.hasCallbacks(cut.uiPollRunnable));
        ExtractImages extract = Robolectric.buildActivity(ExtractImages.class, intent).setup().destroy().get();
        assertFalse(extract.uiHandler.hasCallbacks(extract.uiPoller));
    }

    @Test
    public void aFileFfprobeCannotReadClosesEachTool() throws Exception {
        File bad = tmp.newFile("bad.mp4");
        Files.write(bad.toPath(), "not a video".getBytes());
        Object[][] tools = {{TrimVideo.class, "videoPath"}, {CutActivity.class, "videopath"}, {ExtractImages.class, "videoPath"}};
        for (Object[] tool : tools) {
            // Reset per tool, so the assertion reads this tool's toast and not the last one's.
            ShadowToast.reset();
            @SuppressWarnings("unchecked")
            ActivityController<? extends Activity> controller = Robolectric.buildActivity((Class<? extends Activity>) tool[0],
                    new Intent().putExtra((String) tool[1], bad.getPath())).create();
            assertEquals("Error Unsupported file...  ", ShadowToast.getTextOfLatestToast());
            assertTrue(controller.get().isFinishing());
            // Each controller is destroyed before the next tool is built.
            controller.destroy();
        }
    }

    @Test
    public void ffmpegProgressAndExitCodeReachTheScreen() {
        // The range bar starts on the whole clip, so progress reaches its 99 % cap.
        TrimVideo trim = open(TrimVideo.class, "videoPath", clip);
        prepare(trim, R.id.videoView1, R.id.rangeView);
        trim.findViewById(R.id.btn_save).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        awaitStarted(trim);
        // The dialog is dismissed by the time the result screen starts, but its last text can
        // still be read.
        assertFalse(progress.isShowing());
        assertEquals("Processing Video : 99%", ((TextView) progress.findViewById(R.id.progressDialogText)).getText().toString());

        // A failing run (its input is gone) reports its exit code: no result screen.
        assertTrue(clip.delete());
        trim.findViewById(R.id.btn_save).performClick();
        // Waits for the failure toast instead of a started activity.
        Media.waitFor(() -> "Problem while processing".equals(ShadowToast.getTextOfLatestToast()), 60_000);
        assertFalse(progress.isShowing());
        // Nothing started after the failure.
        assertNull(shadowOf(trim).getNextStartedActivity());
    }

    @Test
    public void clipAndFrameCommandsCarryTheRangeAsClockTimes() {
        // Start 65 becomes "65.00"; the span 190 - 65 = 125 s becomes "00:02:05.00".
        assertArrayEquals(new String[]{"-y", "-i", "in.mp4", "-ss", "65.00", "-t", "00:02:05.00", "-preset", "ultrafast", "out.mp4"},
                VideoCommands.buildClipArgs("in.mp4", 65, 190, "out.mp4"));
        // 3725 s is 1 h 2 min 5 s, "01:02:05" at index 4; the span 3731 - 3725 = 6 s is "00:00:06"
        // at index 6.
        String[] frames = VideoCommands.buildFrameExtractArgs("in.mp4", 3725, 3731, "f/%0d.png");
        assertEquals("01:02:05", frames[4]);
        assertEquals("00:00:06", frames[6]);
        // An end before the start gives an empty span, not a negative one.
        assertEquals("00:00:00", VideoCommands.buildFrameExtractArgs("in.mp4", 10, 5, "f/%0d.png")[6]);
    }
}
