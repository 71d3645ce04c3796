package com.evnonex.videoeditor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Gallery;

import com.videoeditor.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import testsupport.Media;

@RunWith(RobolectricTestRunner.class)
public class EffectsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void blackAndWhiteIconTakesTheColourOut() throws Exception {
        File source = Media.clip(tmp.getRoot(), "in.mp4", 2, 320, 240);
        Effects activity = ToolRun.start(Effects.class, source, 320, 240, new Intent().putExtra("videoPath", source.getPath()));

        // The second icon is "blacknwhite".
        Gallery gallery = activity.findViewById(R.id.effectsGallery);
        int position = 1;
        View icon = gallery.getChildAt(position - gallery.getFirstVisiblePosition());
        assertNotNull(icon);
        gallery.performItemClick(icon, position, position);

        File out = ToolRun.awaitResult(activity);
        byte[] before = ToolRun.firstFrame(source);
        byte[] after = ToolRun.firstFrame(out);
        // The magenta and green bars of the test pattern come out grey.
        for (int x : new int[]{80, 200}) {
            assertTrue(spread(ToolRun.pixel(before, 320, x, 60)) > 200);
            assertTrue(spread(ToolRun.pixel(after, 320, x, 60)) < 20);
        }
    }

    private static int spread(int[] rgb) {
        return Math.max(rgb[0], Math.max(rgb[1], rgb[2])) - Math.min(rgb[0], Math.min(rgb[1], rgb[2]));
    }
}
