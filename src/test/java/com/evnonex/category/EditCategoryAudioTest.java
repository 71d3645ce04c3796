/*
 * Checks the Audio Editor entry on the EditCategory hub. Tapping it starts an ACTION_GET_CONTENT
 * pick for audio, and a cancelled pick changes nothing. An accepted pick is copied into the app's
 * files directory before AudioEditor is started with that copy's path. GalleryProvider serves the
 * tone file as a content URI, which is what the hub receives as the pick result.
 */
package com.evnonex.category;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.videoeditor.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import testsupport.GalleryProvider;
import testsupport.Media;

@RunWith(RobolectricTestRunner.class)
public class EditCategoryAudioTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void audioEditorEntryPicksAnAudioAndOpensTheEditorWithItsPath() throws Exception {
        GalleryProvider provider = GalleryProvider.register();
        File song = Media.tone(tmp.getRoot(), "song.mp3", 2);
        EditCategory activity = Robolectric.buildActivity(EditCategory.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        // A cancelled pick stays on the hub.
        activity.findViewById(R.id.audioEditor).performClick();
        // Robolectric records a start-for-result in both lists, so each pick is drained from both
        // to keep later getNextStartedActivity checks accurate.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        shadow.getNextStartedActivity(); // the same start, in the plain list
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("audio/*", pick.intent.getType());
        shadow.receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        // After the cancel, nothing new was started.
        assertNull(shadow.getNextStartedActivity());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.audioEditor).performClick();
        pick = shadow.getNextStartedActivityForResult();
        shadow.getNextStartedActivity();
        // Delivers the song as the provider's content URI, in the form a picker returns.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(provider.serve(song)));

        Intent editor = shadow.getNextStartedActivity();
        assertEquals(AudioEditor.class.getName(), editor.getComponent().getClassName());
        File copy = new File(editor.getStringExtra("audioPath"));
        // The copy keeps the source's file name, song.mp3, and its exact bytes.
        assertEquals(new File(activity.getFilesDir(), "song.mp3"), copy);
        assertArrayEquals(Files.readAllBytes(song.toPath()), Files.readAllBytes(copy.toPath()));
    }
}
