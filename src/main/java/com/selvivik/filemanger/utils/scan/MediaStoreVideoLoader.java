/*
 * Points the shared queries of ImageBucketLoader at the video table, relying on the image column
 * constants. Every result therefore has the same MediaItem shape as for images: name, path and
 * bucket name for a file, and bucket name plus thumbnail path for a bucket.
 */
package com.selvivik.filemanger.utils.scan;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.MediaStore;

import com.selvivik.filemanger.utils.scan.model.MediaItem;

import java.util.ArrayList;

/**
 * Reads videos and their buckets (folders) from the media store.
 */
public class MediaStoreVideoLoader {

    /**
     * Every video, oldest first; the screens reverse the list to show the newest first.
     */
    public static ArrayList<MediaItem> loadVideos(ContentResolver contentResolver) {
        // A null bucket name drops the selection, so every video is returned.
        return ImageBucketLoader.loadItems(contentResolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null);
    }

    /**
     * The videos of the bucket of that name, oldest first.
     */
    public static ArrayList<MediaItem> loadVideos(ContentResolver contentResolver, String bucketName) {
        return ImageBucketLoader.loadItems(contentResolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, bucketName);
    }

    /**
     * One item per bucket, the bucket with the newest video first. Its path is that newest video,
     * shown as the bucket's thumbnail.
     */
    public static ArrayList<MediaItem> getBuckets(Context context, ContentResolver contentResolver) {
        return ImageBucketLoader.loadBuckets(contentResolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
    }
}
