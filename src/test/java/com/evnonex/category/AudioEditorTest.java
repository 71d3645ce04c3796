/*
 * Exercises the AudioEditor screen under Robolectric: opening it with a tone file's path, toggling
 * playback of the audio and its background video, trimming a chosen range through ffmpeg, and
 * setting the file as the ringtone. setUp registers the GalleryProvider fake, so writes to the
 * shared media store land in its rows and files maps. It also records every MediaPlayer created
 * and registers the 4 s song with Media before any test opens the editor. A trim writes into the
 * cache directory and copies the result into the provider. Setting the ringtone depends on the
 * WRITE_SETTINGS app-op, which allowWriteSettings switches.
 */
package com.evnonex.category;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.arthenica.mobileffmpeg.WorkerThreadEvents;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import testsupport.GalleryProvider;
import testsupport.Media;

@RunWith(RobolectricTestRunner.class)
public class AudioEditorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private GalleryProvider provider;
    /**
     * Index 0 is the audio player the editor creates on open; prepareVideo's own player is created
     * after it.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private File song;

    @Before
    public void setUp() {
        provider = GalleryProvider.register();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        song = Media.tone(tmp.getRoot(), "song.mp3", 4);
        // The song must be known to the media shadow before open(), because the editor's player
        // prepares on it during setup.
        Media.register(song.getPath(), 0, 0, 4000);
    }

    private ActivityController<AudioEditor> open(String audioPath) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioEditor.class);
        intent.putExtra("audioPath", audioPath);
        return Robolectric.buildActivity(AudioEditor.class, intent).setup();
    }

    /** The background video's player prepares (ShadowVideoView never does it itself). */
    private void prepareVideo(AudioEditor activity) throws Exception {
        // A separate MediaPlayer is prepared on this registered cache path and handed to the
        // VideoView's prepared listener, so the editor runs its on-prepared code.
        String video = new File(activity.getCacheDir(), "jay.mp4").getPath();
        Media.register(video, 96, 96, 1000);
        MediaPlayer videoPlayer = new MediaPlayer();
        videoPlayer.setDataSource(video);
        videoPlayer.prepare();
        VideoView videoView = activity.findViewById(R.id.videoView);
        shadowOf(videoView).getOnPreparedListener().onPrepared(videoPlayer);
        // Lets the main looper run whatever the prepared listener posted.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private static void touch(View view) {
        // Only a down event is dispatched; the play control is driven by touch here rather than by
        // performClick.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    private void allowWriteSettings(boolean allowed) {
        AppOpsManager appOps = RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class);
        // Sets the WRITE_SETTINGS app-op for this app's uid and package; denied makes the ringtone
        // button send the user to system settings.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                RuntimeEnvironment.getApplication().getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private static Uri ringtone() {
        // Reads back the stored default ringtone URI; it is null while none has been set.
        return RingtoneManager.getActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(), RingtoneManager.TYPE_RINGTONE);
    }

    @Test
    public void trimWritesTheRangeAndACopyInMusic() throws Exception {
        AudioEditor activity = open(song.getPath()).get();
        prepareVideo(activity);
        MediaPlayer audio = players.get(0);
        VideoView videoView = activity.findViewById(R.id.videoView);
        View play = activity.findViewById(R.id.btnPlay);

        // Play/pause toggles both players.
        assertTrue(audio.isPlaying());
        touch(play);
        assertFalse(audio.isPlaying());
        assertEquals(ShadowVideoView.PAUSE, shadowOf(videoView).getCurrentVideoState());
        // The play icon shows while paused and is hidden while playing.
        assertEquals(View.VISIBLE, play.getVisibility());
        touch(play);
        assertTrue(audio.isPlaying());
        assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());
        assertEquals(View.GONE, play.getVisibility());

        View bar = ((ViewGroup) activity.findViewById(R.id.rangeView)).getChildAt(0);
        Media.drag(bar, 0, 0.25);
        Media.drag(bar, 1, 0.75);
        // The quarter and three-quarter positions of the 4 s song give 1 s and 3 s, shown as
        // hh:mm:ss.
        assertEquals("00:00:01", ((TextView) activity.findViewById(R.id.editText1)).getText().toString());
        assertEquals("00:00:03", ((TextView) activity.findViewById(R.id.editText2)).getText().toString());

        activity.findViewById(R.id.trimButton).performClick();
        // The test waits for this toast as the sign that both the trim and the media-store copy
        // have finished.
        Media.waitFor(() -> "Audio saved in Music/InstaVideoEditor".equals(ShadowToast.getTextOfLatestToast()), 30000);

        // Exactly one file is in the cache output folder, and it lasts about 3 − 1 = 2 s, within
        // 0.15 s.
        File[] outputs = new File(activity.getCacheDir(), "InstaVideoEditor/AudioEditor").listFiles();
        assertEquals(1, outputs.length);
        assertEquals(2.0, Media.duration(outputs[0]), 0.15);
        // The provider's first row is the public copy: it must be published (IS_PENDING 0) under
        // the Music relative path and hold the same bytes as the cache file.
        Map.Entry<Uri, ContentValues> copy = provider.rows.entrySet().iterator().next();
        assertEquals("Music/InstaVideoEditor", copy.getValue().getAsString(MediaStore.Audio.Media.RELATIVE_PATH));
        assertEquals(0, (int) copy.getValue().getAsInteger(MediaStore.Audio.Media.IS_PENDING));
        assertArrayEquals(Files.readAllBytes(outputs[0].toPath()), Files.readAllBytes(provider.files.get(copy.getKey()).toPath()));
    }

    @Test
    public void anAacTrimIsWrittenAsMp3() throws Exception {
        // A fresh .aac tone, registered the same way as the song and opened with its own path.
        File aac = Media.tone(tmp.getRoot(), "song.aac", 4);
        Media.register(aac.getPath(), 0, 0, 4000);
        AudioEditor activity = open(aac.getPath()).get();

        // Trimmed with the thumbs unmoved; only the output container is checked.
        activity.findViewById(R.id.trimButton).performClick();
        Media.waitFor(() -> ShadowToast.shownToastCount() > 0, 30000);

        assertEquals("Audio saved in Music/InstaVideoEditor", ShadowToast.getTextOfLatestToast());
        File[] outputs = new File(activity.getCacheDir(), "InstaVideoEditor/AudioEditor").listFiles();
        // The output probes as mp3 even though the input was AAC.
        assertEquals("mp3", Media.probe(outputs[0], "format=format_name"));
    }

    @Test
    public void trimProgressFromFfmpegsThreadShowsInTheDialog() throws Exception {
        AudioEditor activity = open(song.getPath()).get();
        activity.findViewById(R.id.trimButton).performClick();
        // Lets the click's posted work run so the progress dialog is up before any statistics
        // arrive.
        ShadowLooper.idleMainLooper();

        // Fires a statistics event the way ffmpeg's thread does; the call itself must return null.
        assertNull(WorkerThreadEvents.statistics(1500));
        // The update reaches the dialog only after the main looper runs, so it is idled again.
        ShadowLooper.idleMainLooper();

        TextView text = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.progressDialogText);
        // The regex accepts any whole percentage after the label.
        assertTrue(text.getText().toString().matches("Trimming audio : \\d+%"));
    }

    @Test
    public void leavingTheEditorEndsItsPump() {
        ActivityController<AudioEditor> controller = open(song.getPath());
        AudioEditor activity = controller.get();

        controller.pause().stop().destroy();

        // Unlike TrimAudio's, this handler is read from the instance; after destroy, uiPump must
        // no longer be queued on it.
        assertFalse(activity.uiHandler.hasCallbacks(activity.uiPump));
    }

    @Test
    public void withoutAudioPathTheEditorSaysSoAndCloses() {
        // A null path makes the editor show the toast and finish during setup.
        AudioEditor activity = open(null).get();
        assertEquals("Error while loading audio 1...", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ringtoneButtonWithWriteSettingsSetsTheAudioAsRingtone() throws Exception {
        allowWriteSettings(true);
        AudioEditor activity = open(song.getPath()).get();

        activity.findViewById(R.id.ringtonebutton).performClick();

        assertEquals("Ringtone set...", ShadowToast.getTextOfLatestToast());
        // The provider's only row must be the ringtone URI, stored under the editor's relative
        // path with the song's exact bytes.
        Map.Entry<Uri, ContentValues> row = provider.rows.entrySet().iterator().next();
        assertEquals(row.getKey(), ringtone());
        assertTrue(row.getValue().getAsString(MediaStore.Audio.Media.RELATIVE_PATH).contains("InstaVideoEditor/AudioEditor"));
        assertArrayEquals(Files.readAllBytes(song.toPath()), Files.readAllBytes(provider.files.get(row.getKey()).toPath()));
    }

    @Test
    public void ringtoneButtonWithoutWriteSettingsAsksForThemAndSetsOnReturn() {
        allowWriteSettings(false);
        ActivityController<AudioEditor> controller = open(song.getPath());
        AudioEditor activity = controller.get();

        activity.findViewById(R.id.ringtonebutton).performClick();

        // Without the op, the click opens the system write-settings screen for this package and
        // sets nothing yet.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.videoeditor.android"), settings.getData());
        assertNull(ringtone());

        allowWriteSettings(true);
        // Returning from settings runs restart, start and resume; with the op now allowed, the
        // editor completes the ringtone it could not set before.
        controller.pause().stop().restart().start().resume();

        assertEquals("Ringtone set...", ShadowToast.getTextOfLatestToast());
        assertEquals(provider.rows.keySet().iterator().next(), ringtone());
    }

    @Test
    public void theRingtoneIsSetOnceAndATapWithinASecondIsIgnored() throws Exception {
        allowWriteSettings(true);
        View button = open(song.getPath()).get().findViewById(R.id.ringtonebutton);

        // Two immediate taps give one toast, because the second falls within the one-second
        // lockout.
        button.performClick();
        button.performClick();
        assertEquals(1, ShadowToast.shownToastCount());
        // Once the second has passed (a real Timer), a tap is taken again.
        long end = System.currentTimeMillis() + 10000;
        // Taps every 100 ms, for up to 10 s, until a second toast appears.
        while (ShadowToast.shownToastCount() == 1 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            button.performClick();
        }

        // The later tap is answered as already set and adds no second row.
        assertEquals("Ringtone already set...", ShadowToast.getTextOfLatestToast());
        assertEquals(1, provider.rows.size());
    }

    @Test
    public void aTrimThatFfmpegCannotDoSaysSoAndSavesNothing() throws Exception {
        // newFile creates an empty file; registered with a 4 s length, the editor opens it, but
        // ffmpeg has nothing to decode.
        File broken = tmp.newFile("broken.mp3");
        Media.register(broken.getPath(), 0, 0, 4000);
        AudioEditor activity = open(broken.getPath()).get();

        activity.findViewById(R.id.trimButton).performClick();

        Media.waitFor(() -> "Problem while processing".equals(ShadowToast.getTextOfLatestToast()), 30000);
        // On failure the progress dialog is closed and no copy reaches the provider.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(provider.rows.isEmpty());
    }
}
