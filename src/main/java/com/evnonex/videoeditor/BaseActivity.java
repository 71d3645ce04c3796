/*
 * Subclasses call super.onCreate first; it fills the screen and API fields that the helpers and
 * subclasses read afterwards. The helpers are thin wrappers. File and folder removal go to
 * TimeFormatter, scanning goes to MediaScanner with the stored API level, and reading a duration
 * wraps MediaMetadataRetriever.
 */
package com.evnonex.videoeditor;

import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.evnonex.MediaScanner;

import java.io.File;

import util.TimeFormatter;

/**
 * Shared base of the editor screens: screen size, folder and file helpers, media scanning.
 * It sets no content, so subclasses may still request window features after super.onCreate.
 */
public class BaseActivity extends AppCompatActivity {

    private static final String TAG = "BaseActivity";

    /** Display size in px. */
    protected int screenWidth;
    protected int screenHeight;
    /** Side of the square preview area; the screen width. */
    protected int squareSize;
    protected int sdkVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        squareSize = screenWidth;
        // Read once here and passed on by scanMedia.
        sdkVersion = Build.VERSION.SDK_INT;
    }

    /**
     * Makes the folder and its parents when missing.
     */
    protected void createDirectory(String path) {
        if (path == null) {
            return;
        }
        File dir = new File(path);
        // A failed mkdirs is only logged, and the method returns normally.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.w(TAG, "Could not create " + path);
        }
    }

    /**
     * Hands a finished output to the media scanner so the gallery lists it.
     */
    protected void scanMedia(String path) {
        new MediaScanner().scanFile(this, path, sdkVersion);
    }

    /**
     * Duration of the video in whole seconds, a started second counting as one; 0 when it
     * cannot be read.
     */
    protected int getVideoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (millis == null) {
                return 0;
            }
            // Rounds up: 1000 ms gives (1000 + 999) / 1000 = 1, 1001 ms gives 2, 0 ms gives 0.
            // trim drops surrounding spaces before parsing.
            return (int) ((Long.parseLong(millis.trim()) + 999) / 1000);
        } catch (Exception e) {
            Log.w(TAG, "No duration for " + path, e);
            return 0;
        } finally {
            try {
                // release has its own try, so a failure there cannot replace the value already
                // being returned.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    protected void removeFile(String path) {
        TimeFormatter.deleteFile(path);
    }

    /**
     * Deletes the folder with its contents; nothing happens when it is missing.
     */
    protected void clearFolder(String path) {
        TimeFormatter.deleteFolder(path);
    }

    protected void log(String message) {
        // String.valueOf logs "null" for a null message.
        Log.d(TAG, String.valueOf(message));
    }
}
