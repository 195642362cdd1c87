/*
 * Builds MediaItem lists from two content resolver queries. loadItems returns the files of one
 * bucket or of all buckets, sorted by date added. loadBuckets reads every row newest first and
 * keeps the first row of each bucket id. Both read columns by position, so the order of each
 * projection fixes what each getString index means, and a null cursor yields an empty list.
 */
package com.selvivik.filemanger.utils.scan;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.selvivik.filemanger.utils.scan.model.MediaItem;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Reads images and their buckets (folders) from the media store. The video table has the same
 * column names, so MediaStoreVideoLoader reads it through the same two queries.
 */
public class ImageBucketLoader {

    /**
     * The images of the bucket of that name, or every image for Home's "Image"; oldest first, the
     * screens reverse the list to show the newest first.
     */
    public static ArrayList<MediaItem> loadImages(ContentResolver contentResolver, String bucketName) {
        // "Image" is the name Home uses for the whole set, so it maps to null, the case with no
        // filter.
        return loadItems(contentResolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Image".equals(bucketName) ? null : bucketName);
    }

    /**
     * One item per bucket, the bucket with the newest image first. Its path is that newest image,
     * shown as the bucket's thumbnail.
     */
    public static ArrayList<MediaItem> getBuckets(ContentResolver contentResolver) {
        return loadBuckets(contentResolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    /**
     * The rows of the bucket of that name, or of every bucket when it is null.
     */
    static ArrayList<MediaItem> loadItems(ContentResolver contentResolver, Uri uri, String bucketName) {
        ArrayList<MediaItem> items = new ArrayList<>();
        // Columns 0, 1 and 2 are display name, file path and bucket name, in the order the
        // MediaItem constructor takes them.
        String[] projection = {MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        String selection = bucketName == null ? null : MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?";
        // The bucket name is bound as an argument rather than written into the selection, so
        // quotes in a folder name need no escaping.
        String[] selectionArgs = bucketName == null ? null : new String[]{bucketName};
        // Sorting ascending by date added is why the screens reverse the list.
        Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, MediaStore.Images.Media.DATE_ADDED + " ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                items.add(new MediaItem(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            }
            cursor.close();
        }
        return items;
    }

    static ArrayList<MediaItem> loadBuckets(ContentResolver contentResolver, Uri uri) {
        ArrayList<MediaItem> buckets = new ArrayList<>();
        HashSet<String> bucketIds = new HashSet<>();
        // Here index 0 is the bucket id, used only for grouping, index 1 the bucket name and index
        // 2 the path.
        String[] projection = {MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};
        Cursor cursor = contentResolver.query(uri, projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The first row of a bucket is its newest file.
                if (bucketIds.add(cursor.getString(0))) {
                    // A bucket item uses its bucket name as both name and bucketName. Rows read
                    // newest first as Camera/b.jpg, Camera/a.jpg, Screens/s.png give Camera with
                    // b.jpg and Screens with s.png. Grouping is by id, so two folders with the
                    // same name give two items.
                    buckets.add(new MediaItem(cursor.getString(1), cursor.getString(2), cursor.getString(1)));
                }
            }
            cursor.close();
        }
        return buckets;
    }
}
