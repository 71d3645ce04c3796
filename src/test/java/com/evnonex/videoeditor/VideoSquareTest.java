package com.evnonex.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;

import com.videoeditor.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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

    @Test
    public void pickedColourBordersASquareOfTheShorterSide() throws Exception {
        VideoSquare activity = start();
        activity.findViewById(R.id.fab_paint).performClick();
        // AmbilWarna opens on opaque green; OK takes it.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.btn_save).performClick();

        // The border takes the colour; drawing it into the overlay image is the device's part.
        assertEquals(0xff00ff00, ((ColorDrawable) activity.findViewById(R.id.frameLayout).getBackground()).getColor());
        File out = ToolRun.awaitResult(activity);
        assertEquals("240\n240", Media.probe(out, "stream=width,height"));
    }

    @Test
    public void saveBeforeAColourAsksForOne() {
        VideoSquare activity = start();
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals("Please select color for border", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
