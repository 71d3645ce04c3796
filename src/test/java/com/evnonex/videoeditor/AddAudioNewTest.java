/*
 * Exercises the add-audio screen on both of its entry routes: given only a video, it asks the
 * gallery for music, copies the pick and sends it to TrimAudio; given an audio path too, it goes
 * straight to TrimAudio. Trim results are handed back by hand, after which the screen mixes the
 * audio under the video off the main thread, and the test waits for the screen to finish before
 * reading the output with ffmpeg. GalleryProvider serves the picked file as a content URI, and
 * Media makes, probes and measures the files.
 */
package com.evnonex.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evnonex.TrimAudio;
import com.facebook.android.VideoWithNativeAd;
import com.videoeditor.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import testsupport.GalleryProvider;
import testsupport.Media;

@RunWith(RobolectricTestRunner.class)
public class AddAudioNewTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Extras come as key-value pairs, all strings; an odd count throws on the missing value.
     */
    private AddAudioNew open(String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddAudioNew.class);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(AddAudioNew.class, intent).setup().get();
    }

    /** The next start for a result; the plain list of starts holds it too. */
    private static ShadowActivity.IntentForResult nextForResult(ShadowActivity shadow) {
        // Robolectric records a start for a result in the plain list of starts as well, so that
        // entry is dropped first; otherwise a later getNextStartedActivity would return the same
        // start again.
        shadow.getNextStartedActivity();
        return shadow.getNextStartedActivityForResult();
    }

    /** TrimAudio's answer, built as TrimAudio builds it. */
    private static Intent trimResult(String path) {
        return new Intent(RuntimeEnvironment.getApplication(), AddAudioNew.class).putExtra("Result", path);
    }

    /** The mean volume in dB of the output's sound from start for length seconds. */
    private static double meanVolume(File video, double start, double length) {
        // volumedetect writes its summary to the log that Media.run returns; only the audio stream
        // is decoded, and its output is thrown away.
        String log = Media.run("ffmpeg", "-v", "info", "-ss", String.valueOf(start), "-t", String.valueOf(length),
                "-i", video.getPath(), "-map", "0:a", "-af", "volumedetect", "-f", "null", "-");
        // A line such as "mean_volume: -23.5 dB" gives -23.5; if no such line appears, the whole
        // log becomes the failure message.
        Matcher m = Pattern.compile("mean_volume: (-?[0-9.]+) dB").matcher(log);
        assertTrue(log, m.find());
        return Double.parseDouble(m.group(1));
    }

    @Test
    public void pickedAndTrimmedMusicGoesUnderTheVideo() {
        GalleryProvider provider = GalleryProvider.register();
        File video = Media.clip(tmp.getRoot(), "clip.mp4", 2.5, 160, 120);
        File music = Media.tone(tmp.getRoot(), "music.mp3", 1);
        AddAudioNew activity = open("videopath", video.getPath(), "videoDuration", "2");
        ShadowActivity shadow = shadowOf(activity);
        // The screen keeps the path in a static field; reading it back confirms the lower-case
        // "videopath" key was taken.
        assertEquals(video.getPath(), AddAudioNew.currentVideoPath);

        activity.findViewById(R.id.pickAudio).performClick();
        ShadowActivity.IntentForResult pick = nextForResult(shadow);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("audio/*", pick.intent.getType());
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(provider.serve(music)));

        ShadowActivity.IntentForResult trim = nextForResult(shadow);
        assertEquals(TrimAudio.class.getName(), trim.intent.getComponent().getClassName());
        String audio = trim.intent.getStringExtra("audioPath");
        // The picked file is copied into the app's files folder under its own name, and that copy
        // is what gets trimmed.
        assertEquals(new File(activity.getFilesDir(), "music.mp3").getPath(), audio);
        shadow.receiveResult(trim.intent, Activity.RESULT_OK, trimResult(audio));

        // The mix runs off the main thread, so up to 30 s is allowed for the screen to finish.
        Media.waitFor(activity::isFinishing, 30000);
        Intent shown = shadow.getNextStartedActivity();
        assertEquals(VideoWithNativeAd.class.getName(), shown.getComponent().getClassName());
        File output = new File(shown.getStringExtra("filepath"));
        // The screen both opens the result screen on the output and hands the same path back to
        // its caller.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(output.getPath(), shadow.getResultIntent().getStringExtra("videoPath"));

        // The whole video's picture, and the music (1 s, then silence) in place of the clip's own
        // sound (a tone all along).
        assertEquals("video\naudio", Media.probe(output, "stream=codec_type"));
        assertEquals(2.5, Media.duration(output), 0.15);
        // The window from 0 to 0.8 s lies inside the 1 s of music; the window from 1.3 s to 2.3 s
        // lies past it with a 0.3 s margin, so it should be near silence.
        assertTrue(meanVolume(output, 0, 0.8) > -40);
        assertTrue(meanVolume(output, 1.3, 1) < -80);
    }

    @Test
    public void pickerRouteTrimsTheGivenAudioAndACancelledTrimStays() {
        // With audioPath already given, the screen skips the gallery and starts the trim at once;
        // neither path needs to exist for this route.
        AddAudioNew activity = open("videoPath", "/videos/clip.mp4", "audioPath", "/music/song.mp3", "videoDuration", "2");
        ShadowActivity shadow = shadowOf(activity);
        assertEquals("/videos/clip.mp4", AddAudioNew.currentVideoPath);

        ShadowActivity.IntentForResult trim = nextForResult(shadow);
        assertEquals(TrimAudio.class.getName(), trim.intent.getComponent().getClassName());
        assertEquals("/music/song.mp3", trim.intent.getStringExtra("audioPath"));

        // A cancelled trim carries no data, hence the null intent.
        shadow.receiveResult(trim.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aFailedMuxSaysSoAndStays() throws Exception {
        File video = Media.clip(tmp.getRoot(), "clip.mp4", 1, 160, 120);
        // An empty file under an .mp3 name makes the mix fail.
        File notAudio = tmp.newFile("notes.mp3");
        AddAudioNew activity = open("videoPath", video.getPath(), "audioPath", notAudio.getPath(), "videoDuration", "1");
        ShadowActivity shadow = shadowOf(activity);

        shadow.receiveResult(nextForResult(shadow).intent, Activity.RESULT_OK, trimResult(notAudio.getPath()));

        // The failure is reported by a toast once the background run ends, so the test polls for
        // it.
        Media.waitFor(() -> "Problem while processing".equals(ShadowToast.getTextOfLatestToast()), 30000);
        assertFalse(activity.isFinishing());
        assertNull(shadow.getNextStartedActivity());
    }
}
