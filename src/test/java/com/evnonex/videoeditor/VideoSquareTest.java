/*
 * Robolectric tests of VideoSquare, whose output for a 320x240 clip is 240x240 and whose border
 * view takes the picked colour. start goes through ToolRun.start with a 2 s clip. open builds the
 * screen itself from a clip of any length, registered with its length rounded to ms, and returns
 * the controller so a case can destroy it. pickColourAndSave keeps the order the screen needs:
 * pick a colour, then save; saving without a colour gives only a toast.
 */
package com.evnonex.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.arthenica.mobileffmpeg.WorkerThreadEvents;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import testsupport.Media;

@RunWith(RobolectricTestRunner.class)
public class VideoSquareTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private VideoSquare start() {
        File source = Media.clip(tmp.getRoot(), "in.mp4", 2, 320, 240);
        return ToolRun.start(VideoSquare.class, source, 320, 240, new Intent().putExtra("videoPath", source.getPath()));
    }

    /** A clip registered with the length the device reports, on a screen that can be destroyed. */
    private ActivityController<VideoSquare> open(double seconds) {
        File source = Media.clip(tmp.getRoot(), "in.mp4", seconds, 320, 240);
        // For 0.5 s, Math.round(500.0) registers 500 ms.
        Media.register(source.getPath(), 320, 240, Math.round(seconds * 1000));
        return Robolectric.buildActivity(VideoSquare.class, new Intent().putExtra("videoPath", source.getPath())).setup();
    }

    private static void pickColourAndSave(VideoSquare activity) {
        activity.findViewById(R.id.fab_paint).performClick();
        // AmbilWarna opens on opaque green; OK takes it.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the picker's OK handling on the main looper before save is pressed.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.btn_save).performClick();
    }

    @Test
    public void pickedColourBordersASquareOfTheShorterSide() throws Exception {
        VideoSquare activity = start();
        pickColourAndSave(activity);

        // The border takes the colour; drawing it into the overlay image is the device's part.
        assertEquals(0xff00ff00, ((ColorDrawable) activity.findViewById(R.id.frameLayout).getBackground()).getColor());
        File out = ToolRun.awaitResult(activity);
        // probe returns each field on its own line; 240 is the shorter side of 320x240.
        assertEquals("240\n240", Media.probe(out, "stream=width,height"));
    }

    @Test
    public void saveBeforeAColourAsksForOne() {
        VideoSquare activity = start();
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals("Please select color for border", ShadowToast.getTextOfLatestToast());
        // The toast is the only outcome: no result screen starts.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aClipUnderASecondIsSquaredWholeWithProgressFromFfmpegsThread() throws Exception {
        VideoSquare activity = open(0.5).get();
        // Runs what setup posted before the colour is picked.
        ShadowLooper.idleMainLooper();
        pickColourAndSave(activity);
        // Waits until ffmpeg's result sits in uiQueue, so the statistics event below arrives while
        // the dialog is still up.
        ToolRun.awaitQueued(activity.uiQueue);
        assertNull(WorkerThreadEvents.statistics(400));
        // This idle runs the poll that turns the event into the dialog text.
        ShadowLooper.idleMainLooper();
        // 400 ms of a clip that counts as 1 s.
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.progressDialogText);
        assertEquals("Encoding video : 40%", text.getText().toString());
        // The whole 0.5 s is kept, within 0.1.
        assertEquals(0.5, Media.duration(ToolRun.awaitResult(activity)), 0.1);
    }

    @Test
    public void leavingStopsTheUiPoller() {
        ActivityController<VideoSquare> screen = open(2);
        // The full pause, stop, destroy sequence, not only destroy.
        screen.pause().stop().destroy();
        assertFalse(screen.get().uiHandler.hasCallbacks(screen.get().uiPoller));
    }
}
