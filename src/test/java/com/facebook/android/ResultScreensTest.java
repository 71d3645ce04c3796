/*
 * Each screen is started with the output path in the "filepath" extra, and every test gets a fresh
 * 2-second 160x120 clip from makeClip. Save and share in Videosharekit are locked behind a
 * rewarded ad, so unlockAndRun taps the button, accepts the unlock prompt and idles the main
 * looper until the action completes. Tests that write to MediaStore register GalleryProvider
 * before opening the screen, so the inserted rows, their values and the bytes written can be read
 * back afterwards. The rating tests build several activities in turn, showing that the opening
 * count survives between instances.
 */
package com.facebook.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import testsupport.GalleryProvider;
import testsupport.Media;

/** The result screens: VideoWithNativeAd shows and plays an output, Videosharekit saves and shares it. */
@RunWith(RobolectricTestRunner.class)
public class ResultScreensTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Recreated before every test by makeClip.
     */
    private File clip;

    @Before
    public void makeClip() {
        clip = Media.clip(tmp.getRoot(), "result.mp4", 2, 160, 120);
    }

    private Videosharekit openShareKit() {
        // setup() runs through resume, so buttons and the recycler are ready when this returns.
        return Robolectric.buildActivity(Videosharekit.class, new Intent().putExtra("filepath", clip.getPath())).setup().get();
    }

    /** Taps a locked button, accepts the unlock prompt and lets the rewarded ad run. */
    private void unlockAndRun(Videosharekit kit, int button) {
        kit.findViewById(button).performClick();
        // The latest dialog is the unlock prompt the locked button just opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
        // 500 ms of main-looper time is enough here for the ad to finish and the locked action to
        // run.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    @Test
    public void resultShowsItsFramePlaysAndOpensTheShareScreen() {
        // ThumbnailUtils asks a small video for its frame at half the duration (µs).
        Media.register(clip.getPath(), 160, 120, 2000);
        File png = new File(tmp.getRoot(), "poster.png");
        // ffmpeg writes the frame at 1 s as a PNG, so the poster holds real decoded pixels.
        Media.run("ffmpeg", "-v", "error", "-ss", "1", "-i", clip.getPath(), "-frames:v", "1", png.getPath());
        Bitmap poster = BitmapFactory.decodeFile(png.getPath());
        // The 2000 ms clip has its middle at 2,000,000 / 2 = 1,000,000 µs, the time the thumbnail
        // is requested at.
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 1_000_000, poster);

        VideoWithNativeAd screen = Robolectric.buildActivity(VideoWithNativeAd.class,
                new Intent().putExtra("filepath", clip.getPath())).setup().get();
        VideoView video = screen.findViewById(R.id.videoView);
        // sameAs compares pixels, so the background must be exactly the registered frame.
        assertTrue(poster.sameAs(((BitmapDrawable) video.getBackground()).getBitmap()));

        screen.findViewById(R.id.playButton).performClick();
        assertEquals(clip.getPath(), shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
        // Starting playback hides the play button.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.playButton).getVisibility());

        screen.findViewById(R.id.shareButton).performClick();
        ShadowActivity.IntentForResult share = shadowOf(screen).getNextStartedActivityForResult();
        // The share screen is started for result with request code 105, carrying the same path.
        assertEquals(105, share.requestCode);
        assertEquals(Videosharekit.class.getName(), share.intent.getComponent().getClassName());
        assertEquals(clip.getPath(), share.intent.getStringExtra("filepath"));
    }

    @Test
    public void shareScreenShowsThePromotionListTheLauncherCached() {
        // Two cached entries under "user"/"json_string" must come out as two adapter items.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().putString("json_string",
                "[{\"title\":\"A\",\"packageName\":\"com.example.a\",\"imageUrl\":\"http://127.0.0.1:9/a.png\"},"
                        + "{\"title\":\"B\",\"packageName\":\"com.example.b\",\"imageUrl\":\"http://127.0.0.1:9/b.png\"}]").apply();
        // Also sets lanvitec_share to "1" in the default preferences before the screen opens.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("lanvitec_share", "1").apply();
        RecyclerView apps = openShareKit().findViewById(R.id.recycler);
        assertEquals(2, apps.getAdapter().getItemCount());
    }

    @Test
    public void saveCopiesTheVideoIntoMoviesOnceAfterTheRewardedAd() throws Exception {
        // Registered before the screen opens so its MediaStore insert lands in this provider.
        GalleryProvider gallery = GalleryProvider.register();
        Videosharekit kit = openShareKit();

        unlockAndRun(kit, R.id.sharedialog_btndownload);
        assertEquals("Video saved to Movies/VideoEditor", ShadowToast.getTextOfLatestToast());
        // The save lock icon disappears once the ad has unlocked saving.
        assertEquals(View.GONE, kit.findViewById(R.id.lock_icon_save).getVisibility());
        // Exactly one insert: the saved copy.
        assertEquals(1, gallery.rows.size());
        Uri row = gallery.rows.keySet().iterator().next();
        ContentValues values = gallery.rows.get(row);
        assertEquals("Movies/VideoEditor", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // IS_PENDING ends at 0 through an update that GalleryProvider merges into the row after
        // the bytes are written.
        assertEquals(0, (int) values.getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        // The bytes written through openFile must equal the clip byte for byte.
        assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(gallery.file(row).toPath()));

        // Unlocked now: the next tap (after the 1 s double-tap guard) saves at once, but only once.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        kit.findViewById(R.id.sharedialog_btndownload).performClick();
        assertEquals("Video already saved to Movies/VideoEditor", ShadowToast.getTextOfLatestToast());
        // The repeat tap inserts no second row.
        assertEquals(1, gallery.rows.size());
    }

    @Test
    public void aVideoIsSavedUnderItsWholeExtensionAndType() throws Exception {
        GalleryProvider gallery = GalleryProvider.register();
        // The bytes are the mp4 clip's, so only the extension can lead to the webm name and type.
        File webm = new File(tmp.getRoot(), "result.webm");
        Files.copy(clip.toPath(), webm.toPath());
        unlockAndRun(Robolectric.buildActivity(Videosharekit.class, new Intent().putExtra("filepath", webm.getPath())).setup().get(),
                R.id.sharedialog_btndownload);
        // The single row is the saved copy.
        ContentValues values = gallery.rows.values().iterator().next();
        assertTrue(values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).endsWith(".webm"));
        assertEquals("video/webm", values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
    }

    @Test
    public void shareSendsTheVideoUriThroughTheChooser() throws Exception {
        GalleryProvider gallery = GalleryProvider.register();
        Videosharekit kit = openShareKit();

        unlockAndRun(kit, R.id.sharedialog_btnshare);
        Intent chooser = shadowOf(kit).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is a MediaStore row written through the provider, not the raw file
        // path.
        assertTrue(gallery.rows.containsKey(stream));
        // Equal durations within 0.01 s show that the copied bytes are the clip.
        assertEquals(Media.duration(clip), Media.duration(gallery.file(stream)), 0.01);
    }

    @Test
    public void backAsksForARatingEachCycleUntilFeedbackIsGiven() {
        // The default rateus_interval "3": openings count 1, 2, 3; back on the third prompts.
        for (int opening = 1; opening <= 2; opening++) {
            Videosharekit kit = openShareKit();
            kit.onBackPressed();
            // On the first two openings back just finishes the screen.
            assertTrue(kit.isFinishing());
        }
        Videosharekit kit = openShareKit();
        kit.onBackPressed();
        // On the third opening back is held and the rating prompt shows instead.
        assertFalse(kit.isFinishing());
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());

        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // After the positive button the feedback flag is set, so back finishes again with no
        // prompt.
        assertTrue(Videosharekit.isFeedbackGiven(kit));
        kit.onBackPressed();
        assertTrue(kit.isFinishing());
    }

    @Test
    public void closingTheAdWaitLeavesTheVideoUnsaved() {
        Videosharekit kit = openShareKit();
        kit.findViewById(R.id.sharedialog_btndownload).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
        // The waiting dialog is up until the ad loads; the user gives up before that.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_close).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(kit.getString(R.string.close_msg), ShadowToast.getTextOfLatestToast());
        // The save lock stays visible, so nothing was unlocked or saved.
        assertEquals(View.VISIBLE, kit.findViewById(R.id.lock_icon_save).getVisibility());
    }
}
