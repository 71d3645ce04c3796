package com.evnonex.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.videoeditor.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import testsupport.Media;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoSquareTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private VideoSquare start() {
        File source = Media.clip(tmp.getRoot(), "in.mp4", 2, 320, 240);
        return ToolRun.start(VideoSquare.class, source, 320, 240, new Intent().putExtra("videoPath", source.getPath()));
    }

    @Test
    public void pickedColourBordersASquareOfTheShorterSide() throws Exception {
        VideoSquare activity = start();
        activity.findViewById(R.id.fab_paint).performClick();
        // AmbilWarna opens on opaque green; OK takes it.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.btn_save).performClick();

        File out = ToolRun.awaitResult(activity);
        assertEquals("240\n240", Media.probe(out, "stream=width,height"));
        // The 320x240 video fills the middle; the bars above and below are the border colour.
        int[] bar = ToolRun.pixel(ToolRun.firstFrame(out), 240, 120, 5);
        assertTrue(bar[0] + "," + bar[1] + "," + bar[2], bar[0] < 40 && bar[1] > 215 && bar[2] < 40);
    }

    @Test
    public void saveBeforeAColourAsksForOne() {
        VideoSquare activity = start();
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals("Please select color for border", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
