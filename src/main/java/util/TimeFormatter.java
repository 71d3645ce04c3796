/*
 * Static helpers: formatTime turns milliseconds into HH:MM:SS text, and deleteFile and
 * deleteFolder remove paths from disk, doing nothing on null.
 */
package util;

import java.io.File;
import java.util.Locale;

/**
 * Time text for the range views, plus file and folder removal.
 */
public class TimeFormatter {

    public TimeFormatter() {
    }

    /**
     * Milliseconds as HH:MM:SS, e.g. 65000 gives "00:01:05". Hours are not wrapped at 24.
     */
    public static String formatTime(int ms) {
        // Negative input counts as 0 and leftover milliseconds are dropped, so 3,661,999 gives
        // 3661 s, which formats as 01:01:01.
        int totalSeconds = Math.max(ms, 0) / 1000;
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = totalSeconds % 60;
        // Locale.US keeps ASCII digits whatever the device language is.
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Deletes one file; a missing file or a null path is ignored.
     */
    public static void deleteFile(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        }
    }

    /**
     * Deletes the folder and everything under it; a missing folder or a null path is ignored.
     */
    public static void deleteFolder(String path) {
        if (path == null) {
            return;
        }
        deleteTree(new File(path));
    }

    private static void deleteTree(File file) {
        // listFiles gives null for a plain file or a missing path, which ends the recursion there.
        // Children are removed first because a folder must be empty before it can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        // This runs for files and folders alike, and the result of delete is not checked.
        file.delete();
    }
}
