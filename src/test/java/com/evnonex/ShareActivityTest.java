/*
 * Robolectric tests of ShareActivity opened with an imagepath extra. GalleryProvider.register
 * collects the inserted MediaStore rows and their files. The first test checks that the frame is
 * shown and saved once under Pictures/Imageextracted with IS_PENDING cleared and matching bytes.
 * It also checks that a second save only shows a toast, and that share sends a chooser whose
 * stream is a separate Pictures/Extractedimage row. The second test checks that a .jpeg keeps its
 * extension and type.
 */
package com.evnonex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.videoeditor.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import testsupport.GalleryProvider;
import testsupport.Media;

/** ShareActivity, as PreviewImages opens it on an extracted frame. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void frameIsShownSavedToPicturesOnceAndShared() throws Exception {
        // The provider is registered before the activity starts, so every insert reaches it.
        GalleryProvider gallery = GalleryProvider.register();
        File frame = new File(tmp.getRoot(), "12.png");
        // ffmpeg writes a single 160x120 test frame to the path the screen is given.
        Media.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x120", "-frames:v", "1", frame.getPath());
        ShareActivity screen = Robolectric.buildActivity(ShareActivity.class,
                new Intent().putExtra("imagepath", frame.getPath())).setup().get();
        // A readable image keeps the screen open.
        assertFalse(screen.isFinishing());
        assertNotNull(((ImageView) screen.findViewById(R.id.selectedimage)).getDrawable());

        screen.findViewById(R.id.btn_save_image).performClick();
        assertEquals("Image saved in Pictures/Imageextracted", ShadowToast.getTextOfLatestToast());
        // The first key is the saved image, since only one row exists at this point.
        Uri saved = gallery.rows.keySet().iterator().next();
        ContentValues row = gallery.rows.get(saved);
        assertEquals("Pictures/Imageextracted", row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // IS_PENDING 0 means the insert was completed rather than left pending.
        assertEquals(0, (int) row.getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        // The bytes match exactly, so the file was copied and not re-encoded.
        assertArrayEquals(Files.readAllBytes(frame.toPath()), Files.readAllBytes(gallery.file(saved).toPath()));
        screen.findViewById(R.id.btn_save_image).performClick();
        assertEquals("Image already saved in Pictures/Imageextracted", ShadowToast.getTextOfLatestToast());
        // Still one row, because the second press inserted nothing.
        assertEquals(1, gallery.rows.size());

        screen.findViewById(R.id.share).performClick();
        // getNextStartedActivity returns the chooser intent that the share click started.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared copy gets its own row, in a different folder from the saved one.
        assertEquals("Pictures/Extractedimage", gallery.rows.get(shared).getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // Probing the shared file's width shows it is a real image with the frame's 160 px width.
        assertEquals("160", Media.probe(gallery.file(shared), "stream=width"));
    }

    @Test
    public void aJpegIsSavedWithItsWholeExtensionAndType() {
        GalleryProvider gallery = GalleryProvider.register();
        File photo = new File(tmp.getRoot(), "photo.jpeg");
        // The same kind of frame is written, this time under a .jpeg name.
        Media.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x120", "-frames:v", "1", photo.getPath());
        ShareActivity screen = Robolectric.buildActivity(ShareActivity.class,
                new Intent().putExtra("imagepath", photo.getPath())).setup().get();
        screen.findViewById(R.id.btn_save_image).performClick();
        ContentValues row = gallery.rows.values().iterator().next();
        // The name must end in .jpeg rather than .jpg, so the whole extension is kept.
        assertTrue(row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).endsWith(".jpeg"));
        assertEquals("image/jpeg", row.getAsString(MediaStore.MediaColumns.MIME_TYPE));
    }
}
