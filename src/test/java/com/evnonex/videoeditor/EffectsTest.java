/*
 * Robolectric tests run the Effects screen end to end on real clips from Media.clip, passing the
 * path under "videoPath". Two cases tap a gallery icon to start an effect. The first waits through
 * ToolRun for the result screen and compares first frames in RGB to see the colour removed. The
 * second sends a statistics event from WorkerThreadEvents and reads the progress dialog. A third
 * destroys the screen without tapping and checks that uiHandler holds no pending uiPoller.
 */
package com.evnonex.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import com.arthenica.mobileffmpeg.WorkerThreadEvents;
import com.videoeditor.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import testsupport.Media;

@RunWith(RobolectricTestRunner.class)
public class EffectsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void blackAndWhiteIconTakesTheColourOut() throws Exception {
        File source = Media.clip(tmp.getRoot(), "in.mp4", 2, 320, 240);
        // ToolRun.start is given the same 320x240 size the clip was made with, and it registers
        // the source as 2000 ms long.
        Effects activity = ToolRun.start(Effects.class, source, 320, 240, new Intent().putExtra("videoPath", source.getPath()));

        // The second icon is "blacknwhite".
        tap(activity, 1);

        // awaitResult polls for up to 60 s until the screen starts VideoWithNativeAd, fails on any
        // other screen, and returns that intent's "filepath" extra.
        File out = ToolRun.awaitResult(activity);
        byte[] before = ToolRun.firstFrame(source);
        byte[] after = ToolRun.firstFrame(out);
        // The magenta and green bars of the test pattern come out grey.
        for (int x : new int[]{80, 200}) {
            assertTrue(spread(ToolRun.pixel(before, 320, x, 60)) > 200);
            assertTrue(spread(ToolRun.pixel(after, 320, x, 60)) < 20);
        }
        // Save hands the caller the clip with the effect.
        activity.findViewById(R.id.btn_save).performClick();
        // The result must carry the very path awaitResult received, under the same "videoPath" key
        // the screen was started with.
        assertEquals(out.getPath(), shadowOf(activity).getResultIntent().getStringExtra("videoPath"));
    }

    @Test
    public void progressFromFfmpegsWorkerThreadShowsForAClipUnderASecond() throws Exception {
        // At 0.6 s the clip's length in whole seconds is 0, yet the dialog must still show a
        // number followed by %.
        File source = Media.clip(tmp.getRoot(), "short.mp4", 0.6, 320, 240);
        Effects activity = ToolRun.start(Effects.class, source, 320, 240, new Intent().putExtra("videoPath", source.getPath()));
        tap(activity, 1);
        // The tap shows the progress dialog, so the latest dialog is it, and it must be up before
        // any statistics arrive.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        ShadowLooper.idleMainLooper();
        // The statistics event is sent from another thread at 300 ms, and the call is expected to
        // return null.
        assertNull(WorkerThreadEvents.statistics(300));
        // This second idle runs what the event posted to the main looper, so the dialog text
        // reflects it.
        ShadowLooper.idleMainLooper();
        String text = ((TextView) progress.findViewById(R.id.progressDialogText)).getText().toString();
        // The text itself is the failure message, so a mismatch shows what the dialog said.
        assertTrue(text, text.matches("Applying effect : \\d+%"));
        ToolRun.awaitResult(activity);
    }

    @Test
    public void closingStopsThePoller() {
        File source = Media.clip(tmp.getRoot(), "in.mp4", 1, 160, 120);
        // This case does not go through ToolRun.start, so the source is registered here, with a
        // 1000 ms length.
        Media.register(source.getPath(), 160, 120, 1000);
        Effects activity = Robolectric.buildActivity(Effects.class, new Intent().putExtra("videoPath", source.getPath())).setup().destroy().get();
        // hasCallbacks is false only if no post of uiPoller is still pending on the handler after
        // destroy.
        assertFalse(activity.uiHandler.hasCallbacks(activity.uiPoller));
    }

    /** Taps the effect icon at the position, as a finger on the gallery would. */
    private static void tap(Effects activity, int position) {
        Gallery gallery = activity.findViewById(R.id.effectsGallery);
        // getChildAt counts visible children, so the adapter position is shifted by
        // getFirstVisiblePosition; a null child fails the assertion instead of clicking nothing.
        View icon = gallery.getChildAt(position - gallery.getFirstVisiblePosition());
        assertNotNull(icon);
        // Position serves as both position and id, and the gallery's item click listener fires
        // just as for a touch.
        gallery.performItemClick(icon, position, position);
    }

    /**
     * Largest minus smallest channel: {255, 0, 255} gives 255, {128, 128, 128} gives 0.
     */
    private static int spread(int[] rgb) {
        return Math.max(rgb[0], Math.max(rgb[1], rgb[2])) - Math.min(rgb[0], Math.min(rgb[1], rgb[2]));
    }
}
