/*
 * serve adds a readable row for a picker, while insert, update, query and openFile back MediaStore
 * writes; tests read the outcome from the public rows and files maps. Served and inserted rows
 * share one id counter, so their ids never repeat within one provider. Each register call sets up
 * a new provider with empty maps and its own temporary directory for written bytes.
 */
package testsupport;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The device's "media" provider (Robolectric has none): it serves files as a picker would (name
 * and bytes) and keeps MediaStore inserts, their values and the bytes written to them.
 */
public class GalleryProvider extends ContentProvider {
    /**
     * Insertion order is kept, so tests can take the first row with iterator().next().
     */
    public final Map<Uri, ContentValues> rows = new LinkedHashMap<>();
    public final Map<Uri, File> files = new LinkedHashMap<>();
    private File dir;
    private long nextId = 1;

    /** Registers a fresh provider under the "media" authority. */
    public static GalleryProvider register() {
        return Robolectric.setupContentProvider(GalleryProvider.class, "media");
    }

    /** The bytes written for a row. */
    public File file(Uri uri) {
        return files.get(uri);
    }

    /** A content Uri through which the file can be picked. */
    public Uri serve(File file) {
        // Served files always get an audio/media path whatever their type; the first call ends in
        // /1.
        Uri uri = Uri.parse("content://media/external/audio/media/" + nextId++);
        ContentValues values = new ContentValues();
        values.put(OpenableColumns.DISPLAY_NAME, file.getName());
        values.put(OpenableColumns.SIZE, file.length());
        rows.put(uri, values);
        files.put(uri, file);
        return uri;
    }

    @Override
    public boolean onCreate() {
        try {
            // createTempFile gives a unique name, which is deleted and recreated as a directory.
            dir = File.createTempFile("media", "");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        dir.delete();
        dir.mkdirs();
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Appends the next id to the caller's collection Uri, such as a video collection plus /2.
        Uri row = ContentUris.withAppendedId(uri, nextId++);
        // The values are copied, so later changes by the caller do not touch the stored row.
        rows.put(row, new ContentValues(values));
        // Only the path is fixed here; opening it in "w" mode creates the file.
        files.put(row, new File(dir, row.getLastPathSegment()));
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        ContentValues row = rows.get(uri);
        // Unknown Uris change nothing and report 0 rows; selection and args are ignored.
        if (row == null) return 0;
        // Merges into the stored row, e.g. IS_PENDING 1 becomes 0 while other columns stay.
        row.putAll(values);
        return 1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor cursor = new MatrixCursor(projection);
        ContentValues row = rows.get(uri);
        if (row != null) {
            Object[] values = new Object[projection.length];
            // Columns the row lacks come back as null.
            for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = files.get(uri);
        // A Uri with no file behind it fails the open as a missing file.
        if (file == null) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
