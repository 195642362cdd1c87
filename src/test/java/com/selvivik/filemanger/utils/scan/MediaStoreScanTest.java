/*
 * Checks that DocumentScanTask and ArchiveScanTask still produce results by walking external
 * storage when the media store's query returns no cursor. FakeMediaStore keeps each URI's rows in
 * an in-memory SQLite table that it creates on first use, and NoCursorMediaStore inherits it but
 * answers every query with null. The test registers that provider, creates files under
 * Robolectric's external storage directory, runs each task to completion and reads what the task
 * handed to a Documents listener.
 */
package com.selvivik.filemanger.utils.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;

import com.selvivik.filemanger.utils.scan.listener.DocumentLoadListener;
import com.selvivik.filemanger.utils.scan.model.DocumentItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The small SQLite media store (Robolectric's own stamps every row with the current time and no
 * bucket id) that the screens' tests seed through Robolectric's content resolver, and the scan
 * tasks' walk of Robolectric's external storage when the media store answers no query.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaStoreScanTest {

    /** Keeps each media store table (images/media, video/media, file, ...) in SQLite. */
    public static class FakeMediaStore extends ContentProvider {
        SQLiteDatabase db;

        @Override public boolean onCreate() {
            // SQLiteDatabase.create(null) opens an in-memory database, so each provider instance
            // starts with no tables and no rows.
            db = SQLiteDatabase.create(null);
            return true;
        }

        private String table(Uri uri) {
            List<String> segments = uri.getPathSegments();
            String table = TextUtils.join("_", segments.subList(1, segments.size()));
            // This runs on every call, so query and insert work on a table that nothing has
            // created yet, and columns declared without types accept any value.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY, _data, _display_name, title,"
                    + " mime_type, bucket_id, bucket_display_name, date_added, artist, duration, album, album_id, album_art, numsongs)");
            return table;
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query(table(uri), projection, selection, args, null, null, sortOrder);
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            db.insert(table(uri), null, values);
            // Returns the URI it was given, not one that names the new row.
            return uri;
        }

        @Override public String getType(Uri uri) { return null; }
        /** Drops the rows that a delete names from each of its tables, as the device's media store does. */
        @Override public int delete(Uri uri, String selection, String[] args) {
            int count = 0;
            // The URI is ignored: the selection is applied to every table, skipping the
            // android_metadata table that Android's SQLiteDatabase adds by itself.
            Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name != 'android_metadata'", null);
            while (tables.moveToNext()) count += db.delete(tables.getString(0), selection, args);
            tables.close();
            return count;
        }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** A media store that answers no query, as when the provider is missing. */
    public static class NoCursorMediaStore extends FakeMediaStore {
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * execute starts the task and get blocks until its background work ends. Idling the main
     * looper then runs whatever the task posted there, so a listener call made on the main thread
     * has happened before the assertions.
     */
    private static void run(AsyncTask task) throws Exception {
        task.execute();
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static class Documents implements DocumentLoadListener {
        /**
         * A Boolean, not a boolean, so it stays null until the listener runs; assertTrue on it
         * then throws a NullPointerException instead of passing.
         */
        Boolean success;
        List<String> names = new ArrayList<>();
        List<String> paths = new ArrayList<>();

        @Override public void onDocumentsLoaded(boolean success, ArrayList<DocumentItem> documents) {
            this.success = success;
            for (DocumentItem d : documents) {
                names.add(d.getName());
                paths.add(d.getPath());
            }
        }
    }

    @Test
    public void documentAndArchiveScansWalkExternalStorageWhenTheMediaStoreGivesNoCursor() throws Exception {
        // Registered under the media authority that MediaStore URIs use, so the tasks' media store
        // queries get null.
        Robolectric.setupContentProvider(NoCursorMediaStore.class, "media");
        File root = Environment.getExternalStorageDirectory();
        File folder = new File(root, "Download/old");
        assertTrue(folder.mkdirs());
        File zip = new File(folder, "photos.zip");
        assertTrue(zip.createNewFile());
        File notes = new File(root, "notes.txt");
        assertTrue(notes.createNewFile());
        // REPORT.PDF is created as well, but the expected document list holds only notes.txt.
        assertTrue(new File(root, "REPORT.PDF").createNewFile());

        Documents documents = new Documents();
        run(new DocumentScanTask(context, documents));
        assertTrue(documents.success);
        assertEquals(List.of(notes.getAbsolutePath()), documents.paths);

        Documents archives = new Documents();
        run(new ArchiveScanTask(context, archives));
        assertTrue(archives.success);
        // The zip sits two folders below the root, so the walk must descend into subfolders to
        // find it.
        assertEquals(List.of("photos.zip"), archives.names);
        assertEquals(List.of(zip.getAbsolutePath()), archives.paths);

        zip.delete();
        Documents none = new Documents();
        run(new ArchiveScanTask(context, none));
        // With the only archive deleted, the scan finds nothing and reports success as false.
        assertFalse(none.success);
    }
}
