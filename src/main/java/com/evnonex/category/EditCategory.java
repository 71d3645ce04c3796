/*
 * Shows three entries: editing a video and editing an audio both open the system picker, while
 * merging goes straight to ShowVideoInGrid1. A picked item comes back in onActivityResult and is
 * copied into the app's files folder by copyToAppFiles. The copy's path then goes as an extra to
 * EditScreen or AudioEditor. copyToAppFiles is static, so other screens such as AddAudioNew reuse
 * it for their own picks.
 */
package com.evnonex.category;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;

import androidx.appcompat.app.AppCompatActivity;

import com.evnonex.videoeditor.EditScreen;
import com.evnonex.videomerge.ShowVideoInGrid1;
import com.videoeditor.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The hub that the launcher's start button opens; each entry leads to an editor screen.
 */
public class EditCategory extends AppCompatActivity {

    /**
     * Request codes tell the two picks apart in onActivityResult; a result with any other code
     * does nothing there.
     */
    private static final int PICK_AUDIO = 303;
    private static final int PICK_VIDEO = 302;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_category);
        findViewById(R.id.editVideo).setOnClickListener(v -> pick("video/*", PICK_VIDEO));
        findViewById(R.id.mergeVideos).setOnClickListener(v ->
                startActivity(new Intent(EditCategory.this, ShowVideoInGrid1.class)));
        findViewById(R.id.audioEditor).setOnClickListener(v -> pick("audio/*", PICK_AUDIO));
    }

    private void pick(String type, int requestCode) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType(type);
        startActivityForResult(pick, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the hub as it is. A copy that fails gives a null path, which
        // EditScreen and AudioEditor report themselves.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) return;
        if (requestCode == PICK_VIDEO) open(EditScreen.class, "videoPath", data.getData());
        else if (requestCode == PICK_AUDIO) open(AudioEditor.class, "audioPath", data.getData());
    }

    private void open(Class<?> screen, String pathKey, Uri picked) {
        Intent intent = new Intent(this, screen);
        // The copy runs before the screen starts, and a null path still goes into the extra.
        intent.putExtra(pathKey, copyToAppFiles(this, picked));
        startActivity(intent);
    }

    /**
     * Copies the picked content into the app's files folder under its display name, so the
     * screens get a file path that MediaPlayer and ffmpeg can read. Returns null when the content
     * cannot be read.
     */
    public static String copyToAppFiles(Context context, Uri uri) {
        // Fallback name when the provider gives no display name.
        String name = uri.getLastPathSegment();
        Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                // Only the last segment, so the copy stays inside the folder.
                name = new File(cursor.getString(0)).getName();
            }
            cursor.close();
        }
        // A display name of "music/song.mp3" becomes song.mp3, so the copy is filesDir/song.mp3;
        // an existing file of that name is overwritten by FileOutputStream.
        File file = new File(context.getFilesDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // 8 KB chunks; read returns -1 at end of stream, and only the len bytes actually read
            // are written.
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return file.getPath();
    }
}
