/*
 * Checks the convert screen: the format dialog opened by its extract button, the conversion that
 * OK starts, and the handling of a missing format, a failed run and an unreadable input. ToolRun
 * starts the screen on a source file and later waits for the file the run produces, while Media
 * makes clips and reads their format back. Each test reads the dialogs and toasts the screen
 * leaves behind instead of the screen's fields, except the last, which checks that its handler
 * holds no pending poller after destroy.
 */
package com.evnonex.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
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
public class ConvertVideoTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ConvertVideo start(File source) {
        ConvertVideo activity = ToolRun.start(ConvertVideo.class, source, 320, 240,
                new Intent().putExtra("videoPath", source.getPath()));
        // This click opens the format dialog, which each test then takes as the latest dialog.
        activity.findViewById(R.id.extract_btn).performClick();
        return activity;
    }

    @Test
    public void aviPickGivesAnAviFile() {
        ConvertVideo activity = start(Media.clip(tmp.getRoot(), "in.mp4", 2, 320, 240));
        Dialog formats = ShadowDialog.getLatestDialog();
        // rb3 is the choice that yields AVI, as the name and container checked below show.
        formats.findViewById(R.id.rb3).performClick();
        formats.findViewById(R.id.dlg_ok_btn).performClick();

        File out = ToolRun.awaitResult(activity);
        assertTrue(out.getName().endsWith(".avi"));
        assertEquals("avi", Media.probe(out, "format=format_name"));
    }

    @Test
    public void okWithoutFormatToastsAndAFailedConversionShowsProgressThenClosesIt() throws Exception {
        File source = Media.clip(tmp.getRoot(), "in.mp4", 2, 320, 240);
        ConvertVideo activity = start(source);
        Dialog formats = ShadowDialog.getLatestDialog();
        // OK with no radio button checked only toasts and leaves the dialog open.
        formats.findViewById(R.id.dlg_ok_btn).performClick();
        assertEquals("please select format to convert video", ShadowToast.getTextOfLatestToast());
        assertTrue(formats.isShowing());

        // The source goes away before OK, so ffmpeg fails.
        assertTrue(source.delete());
        // Any format serves here, because the source is gone and the run must fail whichever is
        // picked.
        formats.findViewById(R.id.rb4).performClick();
        formats.findViewById(R.id.dlg_ok_btn).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // mobile-ffmpeg reports progress on its own thread.
        ShadowLooper.idleMainLooper();
        // Idle, then the statistics call, which is expected to return null, then idle again: only
        // after this sequence does the dialog text read 50%.
        assertNull(WorkerThreadEvents.statistics(1000));
        ShadowLooper.idleMainLooper();
        assertEquals("Converting video : 50%", ((TextView) progress.findViewById(R.id.progressDialogText)).getText().toString());
        // The failure toast comes once the run ends off the main thread, so the test polls up to
        // 30 s; the progress dialog must be closed by then.
        Media.waitFor(() -> "Problem while processing".equals(ShadowToast.getTextOfLatestToast()), 30000);
        assertFalse(progress.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anUnreadableVideoClosesTheScreenAndItsLoopStops() throws Exception {
        // An empty file cannot be read as a video, so setup() already shows the error and
        // finishes.
        File bad = tmp.newFile("bad.mp4");
        ActivityController<ConvertVideo> controller = Robolectric.buildActivity(ConvertVideo.class,
                new Intent().putExtra("videoPath", bad.getPath())).setup();
        ConvertVideo activity = controller.get();
        // The expected text ends in two spaces and must match exactly.
        assertEquals("Error Unsupported file...  ", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // The screen's loop is uiPoller posted on uiHandler; after destroy no post of it may
        // remain.
        assertFalse(activity.uiHandler.hasCallbacks(activity.uiPoller));
    }
}
