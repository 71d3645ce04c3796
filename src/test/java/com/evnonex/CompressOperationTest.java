/*
 * Robolectric tests of the CompressOperation screen. The first compresses a generated clip at two
 * qualities through the quality dialog and checks that the outputs shrink in that order. The
 * second deletes the source before the quality is picked so ffmpeg reports nothing, drives
 * progress from a worker thread through WorkerThreadEvents, then checks the progress text and that
 * destroying the activity removes its pending runner.
 */
package com.evnonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.arthenica.mobileffmpeg.WorkerThreadEvents;
import com.evnonex.videoeditor.ToolRun;
import com.videoeditor.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import testsupport.Media;

@RunWith(RobolectricTestRunner.class)
public class CompressOperationTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void eachQualityGivesASmallerFileAndLowerQualityASmallerOne() {
        // A lossless source, so its bitrate is the video's and every quality is below it.
        File source = ToolRun.clip(tmp.getRoot(), "in.mp4", "testsrc=size=320x240", "-qp", "0");
        // The intent carries the clip's path and a duration of 2.
        CompressOperation activity = ToolRun.start(CompressOperation.class, source, 320, 240,
                new Intent().putExtra("videopath", source.getPath()).putExtra("videoDuration", 2));
        activity.findViewById(R.id.play).performClick();

        // High runs first and very low second, each through its own pass of the quality dialog.
        File high = compress(activity, R.id.high);
        File veryLow = compress(activity, R.id.very_low);

        // The messages include both sizes so a failure shows them.
        assertTrue(high.length() + " < " + source.length(), high.length() < source.length());
        assertTrue(veryLow.length() + " < " + high.length(), veryLow.length() < high.length());
    }

    @Test
    public void progressFromFfmpegsOwnThreadShowsAndClosingStopsTheLoop() throws Exception {
        File source = ToolRun.clip(tmp.getRoot(), "in.mp4", "testsrc=size=320x240");
        // With 2000 registered here, the 1000 ms statistic below has to read as 50%.
        Media.register(source.getPath(), 320, 240, 2000);
        ActivityController<CompressOperation> controller = Robolectric.buildActivity(CompressOperation.class,
                new Intent().putExtra("videopath", source.getPath())).setup();
        CompressOperation activity = controller.get();
        activity.findViewById(R.id.compress).performClick();
        // Gone before the pick, so ffmpeg itself reports no progress.
        assertTrue(source.delete());
        // Picking medium starts the job, and its progress dialog becomes the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.medium).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Runs the work the pick posted before the worker thread calls the callback.
        ShadowLooper.idleMainLooper();
        // Null means the callback threw nothing when called off the main thread.
        assertNull(WorkerThreadEvents.statistics(1000));
        // The callback's update reaches the dialog text only once the main looper runs.
        ShadowLooper.idleMainLooper();
        assertEquals("Processing Video : 50%", ((TextView) progress.findViewById(R.id.progressDialogText)).getText().toString());

        // After destroy, uiHandler must hold no uiRunner; a runner still queued would keep running
        // after the screen is gone.
        controller.pause().stop().destroy();
        assertFalse(activity.uiHandler.hasCallbacks(activity.uiRunner));
    }

    /**
     * Opens the quality dialog, picks the given quality and waits for the output file.
     */
    private static File compress(CompressOperation activity, int quality) {
        activity.findViewById(R.id.compress).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(quality).performClick();
        return ToolRun.awaitResult(activity);
    }
}
