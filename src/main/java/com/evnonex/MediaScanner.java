/*
 * Hands one path at a time to MediaScannerConnection with no MIME type and no callback, so the
 * caller is not told when the scan ends.
 */
package com.evnonex;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.util.Log;

/**
 * Media-scans a saved file so the gallery and music apps list it.
 */
public class MediaScanner {

    public MediaScanner() {
    }

    /**
     * sdkVersion is the caller's API level; every supported level (21+) scans the same way.
     */
    public void scanFile(Context context, String path, int sdkVersion) {
        if (path == null) {
            return;
        }
        Log.d("MediaScanner", "scan " + path + " (api " + sdkVersion + ")");
        // The application context is passed, so the scan does not hold on to the calling activity.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }
}
