package com.evnonex;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.evnonex.videoeditor.ToolRun;
import com.videoeditor.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CompressOperationTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void eachQualityGivesASmallerFileAndLowerQualityASmallerOne() {
        // A lossless source, so its bitrate is the video's and every quality is below it.
        File source = ToolRun.clip(tmp.getRoot(), "in.mp4", "testsrc=size=320x240", "-qp", "0");
        CompressOperation activity = ToolRun.start(CompressOperation.class, source, 320, 240,
                new Intent().putExtra("videopath", source.getPath()).putExtra("videoDuration", 2));
        activity.findViewById(R.id.play).performClick();

        File high = compress(activity, R.id.high);
        File veryLow = compress(activity, R.id.very_low);

        assertTrue(high.length() + " < " + source.length(), high.length() < source.length());
        assertTrue(veryLow.length() + " < " + high.length(), veryLow.length() < high.length());
    }

    private static File compress(CompressOperation activity, int quality) {
        activity.findViewById(R.id.compress).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(quality).performClick();
        return ToolRun.awaitResult(activity);
    }
}
