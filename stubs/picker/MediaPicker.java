// Stand-in for a media-picker library: asks the system for a video and reports the pick.
package picker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.util.Collections;

import pickedmedia.MediaItem;
import pickercallback.MediaSelectionListener;

/**
 * Starts a system pick for a video; the activity passes the result back through submit.
 */
public class MediaPicker {

    /** The request code the activity's onActivityResult sees. */
    private static final int PICK_VIDEO = 5333;

    private final Activity activity;
    private MediaSelectionListener callback;

    public MediaPicker(Activity activity) {
        this.activity = activity;
    }

    /** No effect: this stand-in makes no metadata. */
    public void setGenerateMetadata(boolean generateMetadata) {
    }

    /** No effect: this stand-in makes no previews. */
    public void setGeneratePreviews(boolean generatePreviews) {
    }

    public void setPickerCallback(MediaSelectionListener callback) {
        this.callback = callback;
    }

    /**
     * Opens the system picker for one video; the result comes back with request code 5333.
     */
    public void pickVideo() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            activity.startActivityForResult(intent, PICK_VIDEO);
        } catch (ActivityNotFoundException e) {
            if (callback != null) {
                callback.onError("No app can pick a video");
            }
        }
    }

    /**
     * Reports the picked Uri of a pick result to the callback, or an error when there is none.
     */
    public void submit(Intent data) {
        if (callback == null) {
            return;
        }
        Uri uri = data != null ? data.getData() : null;
        if (uri == null) {
            callback.onError("No video picked");
            return;
        }
        callback.onMediaSelected(Collections.singletonList(new MediaItem(uri.toString())));
    }
}
