/*
 * Maps a Uri to a file path by trying, in order, the document-provider cases (external storage,
 * downloads, media), then plain content Uris, then file Uris. Every case that needs a database row
 * goes through DocumentUriChecker.getDataColumn, with a selection only for media rows. Any
 * exception is printed and turned into null, so callers get either a path or null.
 */
package util;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.evnonex.DocumentUriChecker;

/**
 * Turns a document, content or file Uri into a file path.
 */
public class PathResolver {

    public PathResolver() {
    }

    /**
     * The file path behind the Uri, or null when it cannot be found.
     */
    public String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            // Document Uris are checked first because they also carry the content scheme; in the
            // other order they would all fall into the plain content branch below.
            if (DocumentsContract.isDocumentUri(context, uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                if (DocumentUriChecker.isExternalStorageDocument(uri)) {
                    // "primary:Music/a.mp3" lives on the primary external storage.
                    String[] split = docId.split(":");
                    // Only the primary volume is resolved, so an id such as "1234-ABCD:x" gives
                    // null. The length check guards split[1]: "primary:" splits to a single
                    // element, so it also gives null.
                    if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                    return null;
                } else if (DocumentUriChecker.isDownloadsDocument(uri)) {
                    // A "raw:" id already holds the path, so "raw:/storage/x.pdf" gives
                    // "/storage/x.pdf".
                    if (docId.startsWith("raw:")) {
                        return docId.substring(4);
                    }
                    try {
                        // A numeric id is looked up as a row of the public downloads table; id
                        // "15" becomes that table's Uri with 15 appended.
                        Uri contentUri = ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                        return DocumentUriChecker.getDataColumn(context, contentUri, null, null);
                    } catch (NumberFormatException e) {
                        // An id that is not a number is queried on the original Uri instead.
                        return DocumentUriChecker.getDataColumn(context, uri, null, null);
                    }
                } else if (DocumentUriChecker.isMediaDocument(uri)) {
                    // "audio:42" is row 42 of the audio table.
                    String[] split = docId.split(":");
                    Uri contentUri = null;
                    // Any other first part, such as "document:5", leaves contentUri null, and the
                    // check below then returns null.
                    if ("image".equals(split[0])) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(split[0])) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(split[0])) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    if (contentUri == null || split.length < 2) {
                        return null;
                    }
                    // The part after the colon is bound to the _id selection, so "image:42"
                    // queries row 42 of the images table.
                    return DocumentUriChecker.getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
                }
                // Document Uris from any other provider are queried as they are.
                return DocumentUriChecker.getDataColumn(context, uri, null, null);
            }
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                return DocumentUriChecker.getDataColumn(context, uri, null, null);
            }
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
        } catch (Exception e) {
            // Errors from parsing or querying are printed and fall through to the final null.
            e.printStackTrace();
        }
        return null;
    }
}
