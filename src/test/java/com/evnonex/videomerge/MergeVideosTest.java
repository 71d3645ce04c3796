/*
 * Drives the merge flow under Robolectric: EditCategory's merge button starts ShowVideoInGrid1 for
 * result, the test closes its tips dialog, then feeds clips one at a time through the gallery
 * picker and checks the joined file with ffprobe. openFromEditCategory must run first, because
 * pick and gridCount use the controller and activity it sets. Each pick serves a renamed copy
 * through GalleryProvider, registers the app's copy with the media shadows and waits for the grid
 * to grow by one. Since ffmpeg runs as a real process, waits poll with a real-time deadline while
 * idling the main looper.
 */
package com.evnonex.videomerge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.TextView;

import com.arthenica.mobileffmpeg.WorkerThreadEvents;
import com.evnonex.category.EditCategory;
import com.facebook.android.VideoWithNativeAd;
import com.videoeditor.android.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import testsupport.GalleryProvider;
import testsupport.Media;

/** Merge videos: EditCategory's entry, then ShowVideoInGrid1 picking clips and joining them. */
@RunWith(RobolectricTestRunner.class)
public class MergeVideosTest {
    /**
     * JUnit deletes the folder after each test, so clips and their renamed copies never carry over
     * between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set only by openFromEditCategory; pick and gridCount read both fields, so they fail if
     * called before it.
     */
    private ActivityController<ShowVideoInGrid1> controller;
    private ShowVideoInGrid1 activity;

    private GalleryProvider gallery;

    /**
     * A new provider per test keeps each test's served rows and id counter separate.
     */
    @Before
    public void setUp() {
        gallery = GalleryProvider.register();
    }

    /** Opens the merge screen from EditCategory's entry and closes the tips dialog with OK. */
    private void openFromEditCategory() {
        // setup() runs create, start and resume, so the merge button is laid out and clickable.
        EditCategory category = Robolectric.buildActivity(EditCategory.class).setup().get();
        category.findViewById(R.id.mergeVideos).performClick();
        // Reusing the exact intent EditCategory started passes on whatever extras it set.
        Intent intent = shadowOf(category).getNextStartedActivityForResult().intent;
        assertEquals(ShowVideoInGrid1.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(ShowVideoInGrid1.class, intent).setup();
        activity = controller.get();
        AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
        tips.findViewById(R.id.ok_btn).performClick();
        // Proves the OK button dismisses the dialog rather than leaving it over the grid.
        assertFalse(tips.isShowing());
    }

    private int gridCount() {
        GridView grid = activity.findViewById(R.id.gridView1);
        // The adapter is null until the first clip arrives, which counts as an empty grid.
        return grid.getAdapter() == null ? 0 : grid.getAdapter().getCount();
    }

    /** Taps "gallery", answers the picker with clip under name, and waits for its thumbnail. */
    private void pick(File clip, String name, long durationMs) {
        // GalleryProvider reports the file's own name as DISPLAY_NAME, so the name chosen here is
        // the one the app copies under and the path registered below.
        File named = new File(tmp.getRoot(), name);
        try {
            // Files.copy fails if the target exists, so each name must be unique within a test.
            Files.copy(clip.toPath(), named.toPath());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        Uri uri = gallery.serve(named);
        // The Q+ copy lands here; register it as the device would decode it.
        Media.register(new File(activity.getFilesDir(), "VideoEditorScope/" + name).getPath(), 160, 120, durationMs);
        int before = gridCount();
        activity.findViewById(R.id.gallery).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals(5333, request.requestCode);
        // Pausing, stopping and restarting before the result arrives follows the order a device
        // uses when a picker covers the activity and then returns.
        controller.pause().stop().restart();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(uri));
        controller.resume();
        // Waits until exactly one new thumbnail shows, failing after 20 s.
        Media.waitFor(() -> gridCount() == before + 1, 20000);
    }

    @Test
    public void mergesTwoClipsAtTheChosenResolution() throws InterruptedException {
        // Clips of 2 s and 1 s give an expected merged length of 3 s, checked within 0.3 s below.
        File a = Media.clip(tmp.getRoot(), "a.mp4", 2, 160, 120);
        File b = Media.clip(tmp.getRoot(), "b.mp4", 1, 160, 120);
        openFromEditCategory();
        pick(a, "first.mp4", 2000);
        pick(b, "second.mp4", 1000);

        activity.findViewById(R.id.done).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 426x240

        // mobile-ffmpeg reports progress from its worker thread.
        AlertDialog processing = ShadowAlertDialog.getLatestAlertDialog();
        ShadowLooper.idleMainLooper();
        assertNull(WorkerThreadEvents.statistics(1500));
        ShadowLooper.idleMainLooper();
        TextView progress = processing.findViewById(R.id.progressDialogText);
        // The dialog text must hold a whole percentage, such as "Processing Video : 40%".
        assertTrue(progress.getText().toString(), progress.getText().toString().matches("Processing Video : \\d+%"));

        // The lambda can only write to an array slot, since captured locals must be effectively
        // final.
        Intent[] result = new Intent[1];
        Media.waitFor(() -> {
            // getNextStartedActivity takes each intent off the queue, so intents for other screens
            // are dropped and polling goes on until VideoWithNativeAd appears or 120 s pass.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && VideoWithNativeAd.class.getName().equals(next.getComponent().getClassName())) {
                result[0] = next;
            }
            return result[0] != null;
        }, 120000);
        File merged = new File(result[0].getStringExtra("filepath"));
        assertEquals(3.0, Media.duration(merged), 0.3);
        // ffprobe prints one value per line; the first token is compared.
        assertEquals("426", Media.probe(merged, "stream=width").split("\\s+")[0]);
        assertEquals("240", Media.probe(merged, "stream=height").split("\\s+")[0]);
        // The input clips carry a 440 Hz tone, so the merged file must keep an audio stream.
        assertTrue(Media.probe(merged, "stream=codec_type").contains("audio"));
    }

    @Test
    public void doneNeedsTwoVideosAndGalleryStopsAtFive() {
        File clip = Media.clip(tmp.getRoot(), "c.mp4", 1, 160, 120);
        openFromEditCategory();
        pick(clip, "v1.mp4", 1000);

        // The tips dialog is still the latest one; equality below proves Done opened nothing new.
        AlertDialog lastDialog = ShadowAlertDialog.getLatestAlertDialog();
        activity.findViewById(R.id.done).performClick();
        assertEquals("Please select atleast 2 videos to merge", ShadowToast.getTextOfLatestToast());
        assertEquals(lastDialog, ShadowAlertDialog.getLatestAlertDialog()); // no resolution dialog

        // v2 to v5 bring the grid to the limit of five.
        for (int i = 2; i <= 5; i++) {
            pick(clip, "v" + i + ".mp4", 1000);
        }
        activity.findViewById(R.id.gallery).performClick();
        assertEquals("You can select Maximum 5 videos to merge", ShadowToast.getTextOfLatestToast());
        // Null means the sixth tap started no picker.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(5, gridCount());
    }

    @Test
    public void destroyStopsTheUiPoller() {
        openFromEditCategory();
        // The poller is posted on the static uiHandler when the screen opens, and destroy must
        // remove it so it does not keep running after the activity is gone.
        assertTrue(ShowVideoInGrid1.uiHandler.hasCallbacks(activity.uiTaskRunner));
        controller.pause().stop().destroy();
        assertFalse(ShowVideoInGrid1.uiHandler.hasCallbacks(activity.uiTaskRunner));
    }

    @Test
    public void otherGridMakesTheMergeFolderUnderStorage() {
        // Builds the other grid activity, not ShowVideoInGrid1; setting it up alone must create
        // the folder.
        Robolectric.buildActivity(ShowVideoInGrid.class).setup();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "InstaVideoEditor/VideoMerge").isDirectory());
    }
}
