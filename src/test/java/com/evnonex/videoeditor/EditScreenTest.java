/*
 * Tests the video editing screen, from the hub entry that picks a video and opens it, through each
 * toolbar tool, the ffmpeg-backed tools' outputs and failures, to saving, back and teardown.
 * Before each test a real 2 s clip is made and its path, size and duration are registered with
 * Media; open() then hands the screen a prepared MediaPlayer so it starts as if playback were
 * ready. Toolbar clicks go through tap(), which idles a second after each one, because the screen
 * ignores a tap that follows another within a second. Tools that run ffmpeg are awaited with
 * ToolRun.awaitResult or by polling for a toast, while tools that only open another screen are
 * checked through the intent they start.
 */
package com.evnonex.videoeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import com.arthenica.mobileffmpeg.WorkerThreadEvents;
import com.evnonex.CompressOperation;
import com.evnonex.category.EditCategory;
import com.evnonex.newscreen.LanviTecMainActivityRetrofit;
import com.facebook.android.VideoWithNativeAd;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import api.ApiClient;
import testsupport.GalleryProvider;
import testsupport.Media;
import util.Constants;

/** EditScreen, opened on a 2 s clip as EditCategory opens it, and the hub's entry that leads there. */
@RunWith(RobolectricTestRunner.class)
public class EditScreenTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Made afresh before each test in the temporary folder, so tests that delete it do not affect
     * the others.
     */
    private File clip;

    @Before
    public void makeClip() {
        clip = Media.clip(tmp.getRoot(), "clip.mp4", 2, 160, 120);
        register(clip);
    }

    private static void register(File video) {
        // Media.duration gives seconds, stored here as milliseconds: the 2 s clip registers as
        // 2000 and a 1.5 s clip as 1500, not rounded.
        Media.register(video.getPath(), 160, 120, (long) (Media.duration(video) * 1000));
    }

    /** EditScreen started with this intent; the player then reports the video ready, as a device would. */
    private static EditScreen open(Intent intent) throws IOException {
        // setup() is where the screen sets the VideoView's prepared listener, which is then read
        // from the shadow and called; the intent must carry videoPath for the player below.
        EditScreen screen = Robolectric.buildActivity(EditScreen.class, intent).setup().get();
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(intent.getStringExtra("videoPath"));
        player.prepare();
        shadowOf((VideoView) screen.findViewById(R.id.videoView)).getOnPreparedListener().onPrepared(player);
        return screen;
    }

    private static EditScreen open(File video) throws IOException {
        return open(new Intent().putExtra("videoPath", video.getPath()));
    }

    /** A tap, then the second that the toolbar ignores further taps for. */
    private static void tap(View view) {
        view.performClick();
        // Without this idle, the next tap would fall inside the one-second window and be dropped,
        // as the last test shows.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static File resultOf(Intent shown) {
        assertEquals(VideoWithNativeAd.class.getName(), shown.getComponent().getClassName());
        // Result screens receive the output file under "filepath".
        return new File(shown.getStringExtra("filepath"));
    }

    /** Opens the rotation dialog, picks the row (or none, for -1) and presses its OK. */
    private static void rotate(EditScreen screen, int row) {
        tap(screen.findViewById(R.id.actionRotate));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // performItemClick needs a row view, so one is built from the list's own adapter and the
        // row is reported as picked.
        if (row >= 0) list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // This dialog's OK sits on the negative button.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs whatever the OK posted before the caller looks for a toast, a dialog or the
        // next start.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void editAVideoEntryPicksAVideoAndOpensTheEditorWithItsPath() throws Exception {
        GalleryProvider provider = GalleryProvider.register();
        EditCategory hub = Robolectric.buildActivity(EditCategory.class).setup().get();
        ShadowActivity shadow = shadowOf(hub);

        // A cancelled pick stays on the hub.
        hub.findViewById(R.id.editVideo).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        shadow.getNextStartedActivity(); // the same start, in the plain list
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("video/*", pick.intent.getType());
        // A cancelled pick carries no data, hence null.
        shadow.receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());
        assertFalse(hub.isFinishing());

        hub.findViewById(R.id.editVideo).performClick();
        pick = shadow.getNextStartedActivityForResult();
        shadow.getNextStartedActivity();
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(provider.serve(clip)));
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(EditScreen.class.getName(), editor.getComponent().getClassName());
        File copy = new File(editor.getStringExtra("videoPath"));
        // The pick is copied byte for byte into the hub's files folder under its own name, and the
        // editor opens that copy rather than the gallery URI.
        assertEquals(new File(hub.getFilesDir(), "clip.mp4"), copy);
        assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void showsAndPlaysTheVideoAndEachToolOpensWithTheExtrasItReads() throws Exception {
        EditScreen screen = open(clip);
        VideoView video = screen.findViewById(R.id.videoView);
        assertEquals(clip.getPath(), shadowOf(video).getVideoPath());
        // After open() the video plays and the play button is hidden; each tool below must pause
        // it and show the button again.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.btnPlay).getVisibility());

        // Button, tool, the key of the path, and the duration as the tool reads it (text, a number, or not read).
        Object[][] tools = {
                {R.id.actionTrim, TrimVideo.class, "videoPath", null},
                {R.id.actionCompress, CompressOperation.class, "videopath", 2},
                {R.id.actionAudio, AddAudioNew.class, "videopath", "2"},
                {R.id.actionSquare, VideoSquare.class, "videoPath", "2"},
                {R.id.actionWatermark, WaterMark.class, "videoPath", "2"},
                {R.id.actionEffects, Effects.class, "videoPath", "2"},
                {R.id.actionCut, CutActivity.class, "videopath", null},
                {R.id.actionFrames, ExtractImages.class, "videoPath", null},
                {R.id.actionConvert, ConvertVideo.class, "videoPath", null},
        };
        // The extra's key differs in case between tools, and so does the duration's type: Compress
        // gets the Integer 2, the rest the String "2", and null marks tools whose duration is not
        // checked.
        for (Object[] tool : tools) {
            tap(screen.findViewById((Integer) tool[0]));
            Intent started = shadowOf(screen).getNextStartedActivity();
            assertEquals(((Class<?>) tool[1]).getName(), started.getComponent().getClassName());
            assertEquals(clip.getPath(), started.getStringExtra((String) tool[2]));
            if (tool[3] != null) assertEquals(tool[3], started.getExtras().get("videoDuration"));
            // Starting any tool pauses playback and brings the play button back.
            assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
            assertEquals(View.VISIBLE, screen.findViewById(R.id.btnPlay).getVisibility());
        }

        // Compress takes only mp4, avi and 3gp names.
        File mkv = new File(tmp.getRoot(), "clip.mkv");
        // The copy is the same video under an .mkv name, so only the name can cause the refusal.
        Files.copy(clip.toPath(), mkv.toPath());
        // The copy has its own path, so it is registered too before open() prepares it.
        register(mkv);
        EditScreen other = open(mkv);
        tap(other.findViewById(R.id.actionCompress));
        assertEquals("Compress supports mp4,3gp,avi formats only!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(other).getNextStartedActivity());

        // A part second counts as one, so a tool's -t (the watermark's here) keeps a 1.5 s clip whole.
        File part = Media.clip(tmp.getRoot(), "part.mp4", 1.5, 160, 120);
        register(part);
        EditScreen third = open(part);
        tap(third.findViewById(R.id.actionWatermark));
        // A 1.5 s clip gives "2", so the tool's cut covers the whole clip.
        assertEquals("2", shadowOf(third).getNextStartedActivity().getExtras().get("videoDuration"));
    }

    @Test
    public void extractAudioGivesAnAacFileAndItsCopyUnderMusic() throws Exception {
        GalleryProvider provider = GalleryProvider.register();
        EditScreen screen = open(clip);
        tap(screen.findViewById(R.id.actionExtractor));
        // The extract tool first asks in a dialog whose subtitle is the extractAudio string; Yes
        // must close it before the work starts.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.extractAudio), ((TextView) confirm.findViewById(R.id.sub_title_text)).getText().toString());
        confirm.findViewById(R.id.btnYes).performClick();
        assertFalse(confirm.isShowing());

        // The work ends by inserting a row into the gallery provider, so the first row is the
        // signal to go on, with up to 60 s allowed.
        Media.waitFor(() -> !provider.rows.isEmpty(), 60_000);
        // The latest toast holds the extracted file's path; the folder message came earlier, which
        // showedToast finds because it checks every toast, not just the latest.
        File audio = new File(ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.showedToast("Audio saved in Music/InstaAudioExtract"));
        assertEquals("aac", Media.probe(audio, "format=format_name"));
        assertEquals("audio", Media.probe(audio, "stream=codec_type"));
        // The audio must last as long as the clip, within 0.2 s.
        assertEquals(Media.duration(clip), Media.duration(audio), 0.2);

        Map.Entry<Uri, ContentValues> row = provider.rows.entrySet().iterator().next();
        assertEquals("Music/InstaAudioExtract", row.getValue().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // IS_PENDING back at 0 marks the gallery entry as completed, and the bytes the provider
        // received must equal the extracted file.
        assertEquals(0, (int) row.getValue().getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        assertArrayEquals(Files.readAllBytes(audio.toPath()), Files.readAllBytes(provider.files.get(row.getKey()).toPath()));
    }

    @Test
    public void speedNeedsTheSliderMovedThenRetimesTheVideo() throws Exception {
        EditScreen screen = open(clip);
        tap(screen.findViewById(R.id.actionSpeed));
        Dialog speed = ShadowDialog.getLatestDialog();
        // With the slider untouched, OK closes the dialog but only toasts, starting nothing.
        speed.findViewById(R.id.btn_yes).performClick();
        assertFalse(speed.isShowing());
        assertEquals("Please change video speed..", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The last step of the table: setpts=0.5*PTS with atempo=2.0, twice as fast.
        tap(screen.findViewById(R.id.actionSpeed));
        speed = ShadowDialog.getLatestDialog();
        ((SeekBar) speed.findViewById(R.id.slider)).setProgress(7);
        speed.findViewById(R.id.btn_yes).performClick();
        File output = ToolRun.awaitResult(screen);
        assertTrue(output.getName().endsWith(".mp4"));
        // The 2 s clip should come out at about 1 s, within 0.15 s.
        assertEquals(Media.duration(clip) / 2, Media.duration(output), 0.15);
    }

    @Test
    public void rotateTurnsTheVideoAndZeroOpensTheSource() throws Exception {
        EditScreen screen = open(clip);
        // -1 presses OK with no row checked.
        rotate(screen, -1);
        assertEquals("Please select required angle..", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Row 1 turns the 160x120 clip into 120x160; probe prints one line per stream, so only the
        // first line is read.
        rotate(screen, 1);
        Dialog progress = ShadowDialog.getLatestDialog();
        File output = ToolRun.awaitResult(screen);
        assertEquals("120", Media.probe(output, "stream=width").split("\n")[0]);
        assertEquals("160", Media.probe(output, "stream=height").split("\n")[0]);
        assertFalse(progress.isShowing());
        // The dialog is closed after the run, but its text keeps the last progress shown, 99%.
        assertEquals("Processing : 99%", ((TextView) progress.findViewById(R.id.progressDialogText)).getText().toString());

        // Row 0 needs no ffmpeg run: the source itself goes straight to the result screen.
        rotate(screen, 0);
        assertEquals(clip, resultOf(shadowOf(screen).getNextStartedActivity()));
    }

    @Test
    public void saveOpensTheResultScreenOnTheCurrentVideo() throws Exception {
        EditScreen screen = open(clip);
        tap(screen.findViewById(R.id.btn_save));
        // With no tool run yet, the current video is the clip itself.
        assertEquals(clip, resultOf(shadowOf(screen).getNextStartedActivity()));

        // A video gone from disk is not opened.
        assertTrue(clip.delete());
        tap(screen.findViewById(R.id.btn_save));
        // The file is checked on each tap, so a video deleted after open is refused.
        assertEquals("Unsupported video file...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void backClearsTheWorkingFoldersAndReturnsOk() throws Exception {
        String[] folders = {Constants.TEMP_DIR, Constants.CACHE_DIR, Constants.WORK_DIR, Constants.EDIT_DIR,
                Constants.SCRATCH_DIR, Constants.BUFFER_DIR};
        for (String folder : folders) {
            // mkdirs returns false for a folder that already exists, which isDirectory then
            // accepts.
            assertTrue(new File(folder).mkdirs() || new File(folder).isDirectory());
            assertTrue(new File(folder, "left.tmp").createNewFile());
        }
        EditScreen screen = open(clip);
        // Back must empty every working folder of the marker file, return OK and finish.
        screen.onBackPressed();
        for (String folder : folders) assertFalse(folder, new File(folder, "left.tmp").exists());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void fromTheLauncherPickAVideoTrimItAndSeeTheResult() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
        // These keys are read while the launcher is created, so they are written before it is
        // built, starting it past the terms dialog.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("termsncondonce", false).putBoolean("LANG_SHOWN", false).putBoolean("notification_req", true).apply();
        // The launcher's API client is pointed at a loopback address for this run.
        ApiClient.setBaseUrl("http://127.0.0.1:9/");
        GalleryProvider provider = GalleryProvider.register();

        LanviTecMainActivityRetrofit launcher = Robolectric.buildActivity(LanviTecMainActivityRetrofit.class).setup().get();
        // Two seconds of looper time pass before the start button is tapped.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The start button's id comes from a library's R class, not the app's.
        launcher.findViewById(com.applovin.sdk.R.id.start).performClick();
        Intent hubIntent = shadowOf(launcher).getNextStartedActivityForResult().intent;
        // The hub is started for a result, so its copy in the plain list of starts is drained
        // here.
        shadowOf(launcher).getNextStartedActivity();
        assertEquals(EditCategory.class.getName(), hubIntent.getComponent().getClassName());

        EditCategory hub = Robolectric.buildActivity(EditCategory.class, hubIntent).setup().get();
        hub.findViewById(R.id.editVideo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(hub).getNextStartedActivityForResult();
        shadowOf(hub).getNextStartedActivity();
        shadowOf(hub).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(provider.serve(clip)));
        Intent editIntent = shadowOf(hub).getNextStartedActivity();
        // The editor opens the hub's copy, a new path, which must be registered before open()
        // prepares it.
        register(new File(editIntent.getStringExtra("videoPath")));

        EditScreen screen = open(editIntent);
        tap(screen.findViewById(R.id.actionTrim));
        // TrimVideo is built from the exact intent the editor started, so the extras it reads are
        // the ones the editor sent.
        TrimVideo trim = Robolectric.buildActivity(TrimVideo.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // The default range covers the whole clip.
        trim.findViewById(R.id.btn_save).performClick();
        // Saved with the default range, the trim output lasts as long as the clip, within 0.15 s.
        assertEquals(Media.duration(clip), Media.duration(ToolRun.awaitResult(trim)), 0.15);
    }

    @Test
    public void aVideoThatCannotBeOpenedClosesTheScreen() throws Exception {
        // Only create() is run, since the screen finishes during create; with no videoPath at all
        // it refuses the intent.
        EditScreen none = Robolectric.buildActivity(EditScreen.class, new Intent()).create().get();
        assertTrue(ShadowToast.showedToast("Invalid media file.."));
        assertTrue(none.isFinishing());

        File bad = tmp.newFile("bad.mp4");
        Files.write(bad.toPath(), "not a video".getBytes());
        // Clearing earlier toasts makes the latest toast below come from the second screen.
        ShadowToast.reset();
        EditScreen unreadable = Robolectric.buildActivity(EditScreen.class, new Intent().putExtra("videoPath", bad.getPath())).create().get();
        assertEquals("Error Unsupported file...  ", ShadowToast.getTextOfLatestToast());
        assertTrue(unreadable.isFinishing());
    }

    @Test
    public void aFailedRunShowsProgressThenSaysSoAndOpensNoResult() throws Exception {
        EditScreen screen = open(clip);
        // Deleting the clip after open() lets the rotation start and then fail inside ffmpeg.
        assertTrue(clip.delete());
        // Row 3 is used because any row other than 0 starts an ffmpeg run.
        rotate(screen, 3);
        Dialog progress = ShadowDialog.getLatestDialog();
        // mobile-ffmpeg reports progress on its own thread.
        assertNull(WorkerThreadEvents.statistics(1000));
        ShadowLooper.idleMainLooper();
        assertEquals("Processing : 50%", ((TextView) progress.findViewById(R.id.progressDialogText)).getText().toString());
        // The failure toast comes once the run ends, so the test polls up to 60 s; the dialog must
        // be closed and no result opened.
        Media.waitFor(() -> "Problem while processing".equals(ShadowToast.getTextOfLatestToast()), 60_000);
        assertFalse(progress.isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void closingTheScreenStopsItsPoller() {
        // No prepared player is handed over here; the test checks only that destroy leaves no
        // uiPoller post on uiHandler.
        ActivityController<EditScreen> controller = Robolectric.buildActivity(EditScreen.class,
                new Intent().putExtra("videoPath", clip.getPath())).setup();
        EditScreen screen = controller.get();
        controller.pause().stop().destroy();
        assertFalse(screen.uiHandler.hasCallbacks(screen.uiPoller));
    }

    @Test
    public void aSecondTapWithinASecondIsIgnored() throws Exception {
        EditScreen screen = open(clip);
        // Trim follows Cut with no idle between, so it lands inside Cut's one-second window and is
        // dropped; only Cut starts.
        screen.findViewById(R.id.actionCut).performClick();
        screen.findViewById(R.id.actionTrim).performClick();
        assertEquals(CutActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Once a second has passed, taps are accepted again.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        screen.findViewById(R.id.actionTrim).performClick();
        assertEquals(TrimVideo.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
