package com.selvivik.filemanger.utils.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.selvivik.filemanger.ui.helper.AppLoadListener;
import com.selvivik.filemanger.ui.model.AppItem;
import com.selvivik.filemanger.utils.scan.listener.DocumentLoadListener;
import com.selvivik.filemanger.utils.scan.model.AudioBucket;
import com.selvivik.filemanger.utils.scan.model.DocumentItem;
import com.selvivik.filemanger.utils.scan.model.FileItem;
import com.selvivik.filemanger.utils.scan.model.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The media loaders and the scan tasks, on media store rows seeded through Robolectric's content
 * resolver into a small SQLite media store (Robolectric's own stamps every row with the current
 * time and no bucket id), and on files in Robolectric's external storage.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaStoreScanTest {

    /** Keeps each media store table (images/media, video/media, file, ...) in SQLite. */
    public static class FakeMediaStore extends ContentProvider {
        SQLiteDatabase db;

        @Override public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            return true;
        }

        private String table(Uri uri) {
            List<String> segments = uri.getPathSegments();
            String table = TextUtils.join("_", segments.subList(1, segments.size()));
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY, _data, _display_name, title,"
                    + " mime_type, bucket_id, bucket_display_name, date_added, artist, duration, album, album_id, album_art, numsongs)");
            return table;
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query(table(uri), projection, selection, args, null, null, sortOrder);
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            db.insert(table(uri), null, values);
            return uri;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** A media store that answers no query, as when the provider is missing. */
    public static class NoCursorMediaStore extends FakeMediaStore {
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    private void row(Uri uri, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        resolver.insert(uri, values);
    }

    private void media(Uri uri, String path, String bucketId, String bucket, int dateAdded) {
        row(uri, "_data", path, "_display_name", new File(path).getName(), "bucket_id", bucketId,
                "bucket_display_name", bucket, "date_added", dateAdded);
    }

    private static List<String> paths(List<MediaItem> items) {
        List<String> paths = new ArrayList<>();
        for (MediaItem item : items) paths.add(item.getPath());
        return paths;
    }

    private static void run(AsyncTask task) throws Exception {
        task.execute();
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void imagesAndVideosComeOldestFirstAndEachBucketShowsItsNewestFile() {
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        media(images, "/sdcard/DCIM/a.jpg", "1", "Camera", 100);
        media(images, "/sdcard/Shots/b.png", "2", "Shots", 200);
        media(images, "/sdcard/DCIM/c.jpg", "1", "Camera", 300);
        media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "/sdcard/Movies/new.mp4", "3", "Movies", 500);
        media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "/sdcard/Movies/old.mp4", "3", "Movies", 400);

        List<MediaItem> all = ImageBucketLoader.loadImages(resolver);
        assertEquals(List.of("/sdcard/DCIM/a.jpg", "/sdcard/Shots/b.png", "/sdcard/DCIM/c.jpg"), paths(all));
        assertEquals("a.jpg", all.get(0).getName());

        List<MediaItem> buckets = ImageBucketLoader.getBuckets(resolver);
        assertEquals(List.of("/sdcard/DCIM/c.jpg", "/sdcard/Shots/b.png"), paths(buckets));
        assertEquals("Camera", buckets.get(0).getName());
        assertEquals("Camera", buckets.get(0).getBucketName());

        assertEquals(List.of("/sdcard/Movies/old.mp4", "/sdcard/Movies/new.mp4"), paths(MediaStoreVideoLoader.loadVideos(resolver)));
        List<MediaItem> videoBuckets = MediaStoreVideoLoader.getBuckets(context, resolver);
        assertEquals(List.of("/sdcard/Movies/new.mp4"), paths(videoBuckets));
        assertEquals("Movies", videoBuckets.get(0).getBucketName());
    }

    @Test
    public void tracksComeNewestFirstWithTheirAlbumIdAndAlbumsCarryNameArtAndCount() {
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        Uri audio = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        row(audio, "title", "Old song", "_data", "/sdcard/Music/old.mp3", "album_id", 7, "duration", 1000, "date_added", 10);
        row(audio, "title", "New song", "_data", "/sdcard/Music/new.mp3", "album_id", 9, "duration", 2000, "date_added", 20);
        row(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, "_id", 9, "album", "Blue", "album_art", "/sdcard/art/9.jpg", "numsongs", 12);

        ArrayList<FileItem> tracks = MediaQueries.queryAudioTracks(context);
        assertEquals(2, tracks.size());
        assertEquals("New song", tracks.get(0).getName());
        assertEquals("/sdcard/Music/new.mp3", tracks.get(0).getPath());
        assertEquals(9, tracks.get(0).getId());
        assertEquals(7, tracks.get(1).getId());

        ArrayList<AudioBucket> albums = MediaQueries.queryAlbums(context, resolver);
        assertEquals(1, albums.size());
        assertEquals("Blue", albums.get(0).getName());
        assertEquals(9, albums.get(0).getAlbumId());
        assertEquals("/sdcard/art/9.jpg", albums.get(0).getAlbumArtPath());
        assertEquals(12, albums.get(0).getSongCount());
    }

    static class Documents implements DocumentLoadListener {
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
    public void documentScanKeepsTheMediaStoreRowsOfDocumentFiles() throws Exception {
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        Uri files = MediaStore.Files.getContentUri("external");
        row(files, "_data", "/sdcard/Download/report.pdf", "title", "report");
        row(files, "_data", "/sdcard/DCIM/a.jpg", "title", "a");
        row(files, "_data", "/sdcard/notes.txt", "title", "notes");

        Documents listener = new Documents();
        run(new DocumentScanTask(context, listener));

        assertTrue(listener.success);
        assertEquals(List.of("report", "notes"), listener.names);
        assertEquals(List.of("/sdcard/Download/report.pdf", "/sdcard/notes.txt"), listener.paths);
    }

    @Test
    public void archiveScanWalksExternalStorageWhenTheMediaStoreGivesNoCursor() throws Exception {
        Robolectric.setupContentProvider(NoCursorMediaStore.class, "media");
        File root = Environment.getExternalStorageDirectory();
        File folder = new File(root, "Download/old");
        assertTrue(folder.mkdirs());
        File zip = new File(folder, "photos.zip");
        assertTrue(zip.createNewFile());
        assertTrue(new File(root, "readme.txt").createNewFile());

        Documents listener = new Documents();
        run(new ArchiveScanTask(context, listener));

        assertTrue(listener.success);
        assertEquals(List.of("photos.zip"), listener.names);
        assertEquals(List.of(zip.getAbsolutePath()), listener.paths);

        zip.delete();
        Documents none = new Documents();
        run(new ArchiveScanTask(context, none));
        assertFalse(none.success);
    }

    @Test
    public void apkScanReadsEachApkRowThroughThePackageManager() throws Exception {
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        Uri files = MediaStore.Files.getContentUri("external");
        row(files, "_data", "/sdcard/Download/notes.apk", "title", "notes");
        row(files, "_data", "/sdcard/Download/notes.pdf", "title", "notes");
        PackageInfo archive = new PackageInfo();
        archive.packageName = "com.example.notes";
        archive.applicationInfo = new ApplicationInfo();
        archive.applicationInfo.packageName = "com.example.notes";
        shadowOf(context.getPackageManager()).setPackageArchiveInfo("/sdcard/Download/notes.apk", archive);

        final List<ApplicationInfo> apps = new ArrayList<>();
        final List<AppItem> items = new ArrayList<>();
        run(new ApkScanTask(context, new AppLoadListener() {
            @Override public void onAppsLoaded(List<ApplicationInfo> appList, ArrayList<AppItem> appItems) {
                apps.addAll(appList);
                items.addAll(appItems);
            }
        }));

        assertEquals(1, apps.size());
        assertEquals("com.example.notes", apps.get(0).packageName);
        assertEquals("/sdcard/Download/notes.apk", apps.get(0).sourceDir);
        assertEquals(new File("/sdcard/Download/notes.apk"), items.get(0).file);
    }
}
