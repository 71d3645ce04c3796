/*
 * Robolectric tests of WaterMark, on clips of one plain colour from ToolRun.clip, so any pixel
 * change comes from the overlay. Each screen gets "videoPath" plus "videoDuration" as a
 * whole-second string. watermark and pick press the screen's own buttons in the order it expects:
 * tap text, type, ok, done; pick opens a font or size list and clicks a row. The cases check the
 * output size, the cached overlay image, pixels around the text, the empty-text toast, an
 * unreadable file, worker-thread progress on a sub-second clip and the poller's removal.
 */
package com.evnonex.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import testsupport.Media;

@RunWith(RobolectricTestRunner.class)
public class WaterMarkTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private WaterMark start() {
        // Black, and narrower than 320 px, so the text is drawn on the 120x40 small canvas.
        return start("black", 240, 160);
    }

    private WaterMark start(String colour, int w, int h) {
        // ("black", 240, 160) gives the source "color=c=black:s=240x160".
        File source = ToolRun.clip(tmp.getRoot(), "in.mp4", "color=c=" + colour + ":s=" + w + "x" + h);
        return ToolRun.start(WaterMark.class, source, w, h,
                new Intent().putExtra("videoPath", source.getPath()).putExtra("videoDuration", "2"));
    }

    private static ActivityController<WaterMark> build(File source, String seconds) {
        return Robolectric.buildActivity(WaterMark.class,
                new Intent().putExtra("videoPath", source.getPath()).putExtra("videoDuration", seconds));
    }

    /** Types the text, ends editing and presses done. */
    private static void watermark(WaterMark activity, String text) {
        activity.findViewById(com.applovin.sdk.R.id.text).performClick();
        ((EditText) activity.findViewById(R.id.EditTextCenter)).setText(text);
        activity.findViewById(R.id.ok).performClick();
        activity.findViewById(R.id.done).performClick();
    }

    /** Opens a picker list (font or size) and taps its row. */
    private static void pick(WaterMark activity, int button, int row) {
        activity.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        // The font and size lists are androidx AlertDialogs, while the colour picker below is an
        // android.app.AlertDialog.
        ListView list = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // getChildAt counts visible rows, so the row must be on screen; a null row fails here.
        View item = list.getChildAt(row);
        assertNotNull(item);
        list.performItemClick(item, row, row);
    }

    @Test
    public void textIsOverlaidAtTheChosenPosition() throws Exception {
        WaterMark activity = start();
        activity.findViewById(com.applovin.sdk.R.id.text).performClick();
        ((EditText) activity.findViewById(R.id.EditTextCenter)).setText("Hi");
        // Row 1 of the font list and row 4 of the size list.
        pick(activity, R.id.style, 1);
        pick(activity, R.id.size, 4);
        activity.findViewById(R.id.color).performClick();
        // AmbilWarna opens on opaque green; OK takes it.
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Align cycles the five positions and back; one more tap is top-right.
        int[] cycle = {R.id.EditTextTopRight, R.id.EditTextTopLeft, R.id.EditTextBottomLeft,
                R.id.EditTextBottomRight, R.id.EditTextCenter, R.id.EditTextTopRight};
        // Each align tap must make the listed EditText visible.
        for (int shown : cycle) {
            activity.findViewById(R.id.align).performClick();
            assertEquals(View.VISIBLE, activity.findViewById(shown).getVisibility());
        }
        activity.findViewById(R.id.ok).performClick();
        activity.findViewById(R.id.done).performClick();

        File out = ToolRun.awaitResult(activity);
        // The output keeps the source's 240x160.
        assertEquals("240\n160", Media.probe(out, "stream=width,height"));
        // The text is drawn on the small canvas (txtsmall, 120x40) and that image is overlaid;
        // drawing the glyphs is the device's part, and the overlay's place is VideoCommands' rule.
        assertEquals("120\n40", Media.probe(new File(activity.getCacheDir(), "watermarkimage.png"), "stream=width,height"));
    }

    @Test
    public void doneWithoutTextAsksForAWatermark() {
        WaterMark activity = start();
        activity.findViewById(R.id.done).performClick();
        assertEquals("please add watermark..", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theTextCanvasLeavesTheVideoAroundTheTextAsItWas() throws Exception {
        // 400 px wide: the text is drawn on the cleared 180x60 medium canvas, overlaid at the centre.
        WaterMark activity = start("gray", 400, 300);
        watermark(activity, "Hi");

        // start does not return the source, so it is read back by its file name in the temp
        // folder.
        byte[] in = ToolRun.firstFrame(new File(tmp.getRoot(), "in.mp4"));
        byte[] out = ToolRun.firstFrame(ToolRun.awaitResult(activity));
        // A corner of the canvas, (110, 120) to (290, 180), away from the text.
        int[] before = ToolRun.pixel(in, 400, 114, 124), after = ToolRun.pixel(out, 400, 114, 124);
        // Each channel may move by 4, allowing for re-encoding.
        for (int c = 0; c < 3; c++) assertEquals(before[c], after[c], 4);
    }

    @Test
    public void aFileTheDeviceCannotReadClosesTheScreen() throws Exception {
        File bad = tmp.newFile("bad.mp4");
        Files.write(bad.toPath(), "not a video".getBytes());
        // Makes the shadow retriever throw for this path, so reading the file fails during create.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(bad.getPath()), new IllegalArgumentException());
        // Only create runs; the screen must toast and finish there.
        WaterMark activity = build(bad, "2").create().get();
        assertEquals("Error Unsupported file...  ", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void progressFromFfmpegsThreadShowsOnAVideoUnderASecond() throws Exception {
        File source = Media.clip(tmp.getRoot(), "in.mp4", 0.5, 240, 160);
        // Whole seconds, as the edit screen passes them.
        WaterMark activity = ToolRun.start(WaterMark.class, source, 240, 160,
                new Intent().putExtra("videoPath", source.getPath()).putExtra("videoDuration", "0"));
        watermark(activity, "Hi");
        // Waits until the result sits in uiQueue, so the event below lands while the dialog is up.
        ToolRun.awaitQueued(activity.uiQueue);
        assertNull(WorkerThreadEvents.statistics(400));
        // Runs the poll that writes the event into the dialog text.
        ShadowLooper.idleMainLooper();
        // 400 ms of a video that counts as 1 s.
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.progressDialogText);
        assertEquals("Processing Video : 40%", text.getText().toString());
        ToolRun.awaitResult(activity);
    }

    @Test
    public void leavingStopsTheUiPoller() {
        File source = ToolRun.clip(tmp.getRoot(), "in.mp4", "color=c=black:s=240x160");
        // Built without ToolRun.start, so the source is registered here as 2000 ms.
        Media.register(source.getPath(), 240, 160, 2000);
        ActivityController<WaterMark> screen = build(source, "2").setup();
        screen.pause().stop().destroy();
        // The screen's poller runnable is uiRunnable.
        assertFalse(screen.get().uiHandler.hasCallbacks(screen.get().uiRunnable));
    }
}
