/*
 * Drives the TrimAudio screen under Robolectric against a real 4-second tone file. Each test opens
 * the activity with the file's path, moves the range bar's two thumbs, and checks what Play and
 * Trim produce. setUp records every MediaPlayer the shadow creates, in creation order, so index 0
 * is the player opened on the song and index 1 is the one started on a trimmed file. The
 * media-info provider gives each player its length by probing whichever cache file matches its
 * data source. Play has to run before Trim will hand back a result, so the tests click them in
 * that order.
 */
package com.evnonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnonex.videoeditor.AddAudioNew;
import com.videoeditor.android.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import testsupport.Media;

@RunWith(RobolectricTestRunner.class)
public class TrimAudioTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Filled by the create listener in creation order; tests check its size to see whether Play
     * has reached its second player.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private File song;

    @Before
    public void setUp() {
        song = Media.tone(tmp.getRoot(), "song.mp3", 4);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The players learn each file's length from ffprobe, the trims' too (their names come with Play).
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // Cache files are searched first, so a trim written there after Play gets its real
            // probed length, converted to milliseconds.
            for (File f : cacheDir().listFiles()) {
                if (f.isFile() && source.equals(DataSource.toDataSource(f.getPath()))) {
                    return new ShadowMediaPlayer.MediaInfo((int) (Media.duration(f) * 1000), 0);
                }
            }
            // Only the song itself gets a fixed 4000 ms here; any other source gets no info from
            // this provider.
            return source.equals(DataSource.toDataSource(song.getPath())) ? new ShadowMediaPlayer.MediaInfo(4000, 0) : null;
        });
    }

    private static File cacheDir() {
        return RuntimeEnvironment.getApplication().getCacheDir();
    }

    private ActivityController<TrimAudio> start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrimAudio.class);
        intent.putExtra("audioPath", song.getPath());
        ActivityController<TrimAudio> controller = Robolectric.buildActivity(TrimAudio.class, intent).setup();
        // Runs 100 ms of queued main-looper work so the song player's preparation and first UI
        // updates finish before a test touches the screen.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return controller;
    }

    private TrimAudio open() {
        return start().get();
    }

    /** Selects 1 s to 3 s of the 4 s song. */
    private static void selectOneToThree(Activity activity) {
        // The range view's first child is the bar the drags act on; 0.25 × 4 s gives 1 s for thumb
        // 0, and 0.75 × 4 s gives 3 s for thumb 1.
        View bar = ((ViewGroup) activity.findViewById(R.id.rangeView)).getChildAt(0);
        Media.drag(bar, 0, 0.25);
        Media.drag(bar, 1, 0.75);
    }

    @Test
    public void playTrimsTheRangeAndPlaysItThenTrimReturnsIt() {
        TrimAudio activity = open();
        selectOneToThree(activity);
        // 3 s − 1 s gives the 2 s the label shows.
        assertEquals("2 sec", ((TextView) activity.findViewById(R.id.DurAftrTrim)).getText().toString());

        activity.findViewById(R.id.play).performClick();
        // Play trims in the background and then starts a second player on the result, so up to 30
        // s is allowed for both to happen.
        Media.waitFor(() -> players.size() == 2 && players.get(1).isPlaying(), 30000);
        // The trimmed file is found by its name prefix in the cache directory, and its probed
        // length must be within 0.15 s of 2 s.
        File trimmed = cacheDir().listFiles((dir, name) -> name.startsWith("audioedit"))[0];
        assertEquals(2.0, Media.duration(trimmed), 0.15);

        // Trim is clicked only after the trimmed file's length, in milliseconds, is registered
        // with Media.
        Media.register(trimmed.getPath(), 0, 0, (long) (Media.duration(trimmed) * 1000));
        activity.findViewById(R.id.trim).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(trimmed.getPath(), result.getStringExtra("Result"));
        assertEquals(AddAudioNew.class.getName(), result.getComponent().getClassName());
    }

    @Test
    public void anM4aTrimIsReencodedToAnMp3BesideItWhichTrimReturns() {
        // Replaces setUp's mp3 before open(), so start() passes the .m4a path; the provider lambda
        // reads the field when called, so it follows the change.
        song = Media.tone(tmp.getRoot(), "song.m4a", 4);
        TrimAudio activity = open();
        selectOneToThree(activity);

        activity.findViewById(R.id.play).performClick();
        // Captured right after the click while it shows, so the wait below can see it close once
        // both passes are done.
        Dialog progress = ShadowDialog.getLatestDialog();
        // The trim, then the second pass that re-encodes the trimmed .m4a to MP3.
        Media.waitFor(() -> players.size() == 2 && !progress.isShowing(), 30000);
        File trimmed = cacheDir().listFiles((dir, name) -> name.startsWith("audioedit") && name.endsWith(".m4a"))[0];
        // The MP3 sits beside the .m4a trim, with the same name and only the extension changed.
        File mp3 = new File(trimmed.getPath().replace(".m4a", ".mp3"));
        assertEquals("mp3", Media.probe(mp3, "format=format_name"));
        assertEquals(2.0, Media.duration(mp3), 0.15);

        Media.register(mp3.getPath(), 0, 0, (long) (Media.duration(mp3) * 1000));
        activity.findViewById(R.id.trim).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(mp3.getPath(), shadowOf(activity).getResultIntent().getStringExtra("Result"));
    }

    @Test
    public void playBeforeTheSongIsPreparedDoesNothing() {
        // The player prepares 1 s after opening.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 1000));
        TrimAudio activity = open();

        activity.findViewById(R.id.play).performClick();

        // Trim stays disabled, which shows the early click produced no trim.
        assertFalse(activity.findViewById(R.id.trim).isEnabled());
    }

    @Test
    public void closingTheScreenReleasesThePlayerAndEndsThePoller() {
        ActivityController<TrimAudio> controller = start();
        TrimAudio activity = controller.get();

        controller.pause().stop().destroy();

        // END is the state a released MediaPlayer enters.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        // uiHandler is read from the class, so this checks the shared handler no longer holds this
        // instance's poller.
        assertFalse(TrimAudio.uiHandler.hasCallbacks(activity.uiActionPoller));
    }

    @Test
    public void originalReturnsTheUntrimmedPath() {
        TrimAudio activity = open();
        // Skips trimming entirely; the result is the path given in the launch intent.
        activity.findViewById(R.id.original_path_btn).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(song.getPath(), shadowOf(activity).getResultIntent().getStringExtra("Result"));
    }

    @Test
    public void trimAfterMovingTheRangeAsksForPlayFirst() {
        TrimAudio activity = open();
        // Trim is disabled until Play has run once.
        assertFalse(activity.findViewById(R.id.trim).isEnabled());
        activity.findViewById(R.id.play).performClick();
        // A second player means Play has finished a trim of the unmoved range.
        Media.waitFor(() -> players.size() == 2, 30000);

        // Moving the thumbs after Play makes that trim stale, so Trim shows the toast and the
        // activity stays open.
        selectOneToThree(activity);
        activity.findViewById(R.id.trim).performClick();

        assertEquals("Please confirm after clicking on play button...", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
