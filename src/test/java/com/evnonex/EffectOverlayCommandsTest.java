/*
 * Plain checks of the argument arrays that VideoCommands builds for ffmpeg. They cover the -vf
 * filter picked for each effect name along with the input, duration and output around it, and the
 * full array for each watermark overlay position.
 */
package com.evnonex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The effect filter per effect name, and the overlay placement per watermark position. */
@RunWith(RobolectricTestRunner.class)
public class EffectOverlayCommandsTest {

    /**
     * The first occurrence of option wins, and its value is the element that follows it.
     */
    private static String after(String[] args, String option) {
        List<String> list = Arrays.asList(args);
        return list.get(list.indexOf(option) + 1);
    }

    @Test
    public void eachEffectNameGetsItsFilter() {
        // Each pair holds an effect name and the exact -vf string expected for it.
        String[][] effects = {
                {"original", "hue=h=0:s=2.5"},
                {"blacknwhite", "hue=h=0:s=0"},
                {"colorswing", "hue=H=2*PI*t: s=sin(2*PI*t)+1"},
                {"blur", "boxblur=2:1:cr=0.5:ar=0.5"},
                {"negative", "lutyuv=y=negval"},
                {"noise", "noise=alls=20:allf=t+u"},
                {"unsharp", "unsharp=7:7:-2:7:7:-2"},
                {"sharp", "unsharp=luma_msize_x=7:luma_msize_y=7:luma_amount=2.5"},
                {"vignette", "vignette='PI/4+random(1)*PI/50':eval=frame"},
                {"oldfilm", "hue=h=0:s=-0.4"},
                {"sepia", "hue=h=0.35:s=0.25"},
                {"redboost", "hue=h=-0.05:s=0.20"},
                {"blue", "hue=h=2.15:s=0.25"},
                {"contrast", "colorlevels=rimin=0.039:gimin=0.039:bimin=0.039:rimax=0.96:gimax=0.96:bimax=0.96"},
                {"bright", "colorlevels=romin=0.5:gomin=0.5:bomin=0.5"},
                // Names match ignoring case; an unknown one gets the "original" filter.
                {"SEPIA", "hue=h=0.35:s=0.25"},
                {"nosuch", "hue=h=0:s=2.5"},
        };
        for (String[] effect : effects) {
            // The duration is in seconds, as the check below shows: 75 gives 00:01:15 for -t.
            String[] args = VideoCommands.buildEffectArgs("in.mp4", effect[0], 75, "", "out.mp4");
            assertEquals(effect[0], effect[1], after(args, "-vf"));
            assertEquals("in.mp4", after(args, "-i"));
            assertEquals("00:01:15", after(args, "-t"));
            // The output path is always the last argument.
            assertEquals("out.mp4", args[args.length - 1]);
        }
        // The colorlevels effects go back to yuv420p.
        assertEquals("yuv420p", after(VideoCommands.buildEffectArgs("in.mp4", "contrast", 1, "", "o.mp4"), "-pix_fmt"));
        // Filters given by the caller run first.
        assertEquals("scale=320:240,lutyuv=y=negval",
                after(VideoCommands.buildEffectArgs("in.mp4", "negative", 1, "scale=320:240", "o.mp4"), "-vf"));
    }

    @Test
    public void eachWatermarkPositionGetsItsPlacement() {
        // The offsets of 10 keep the mark 10 pixels in from the chosen edges, and center takes
        // half the overlay size from half the frame size on each axis.
        String[][] positions = {
                {"top-left", "overlay=10:10"},
                {"top-right", "overlay=main_w-overlay_w-10:10"},
                {"center", "overlay=main_w/2-overlay_w/2:main_h/2-overlay_h/2"},
                {"bottom-left", "overlay=10:main_h-overlay_h-10"},
                {"bottom-right", "overlay=main_w-overlay_w-10:main_h-overlay_h-10"},
        };
        for (String[] position : positions) {
            // A duration of 2 gives 00:00:02, and the "0" argument does not appear anywhere in the
            // expected array.
            String[] args = VideoCommands.buildOverlayArgs("in.mp4", "mark.png", "out.mp4", 2, "0", position[0]);
            // The whole array is compared, so order matters: -y first, then both inputs, -t, the
            // filter, copied audio, and the output last.
            assertEquals(Arrays.asList("-y", "-i", "in.mp4", "-i", "mark.png", "-t", "00:00:02",
                    "-filter_complex", position[1], "-c:a", "copy", "out.mp4"), Arrays.asList(args));
        }
    }
}
