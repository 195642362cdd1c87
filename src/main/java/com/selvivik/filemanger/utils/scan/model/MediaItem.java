/*
 * Value object shared by the image and video loaders. For a file, name is its display name; for a
 * bucket, name and bucketName both hold the bucket's name.
 */
package com.selvivik.filemanger.utils.scan.model;

/**
 * One image or video from the media store, or one bucket of them; a bucket carries the path of
 * the file shown as its thumbnail.
 */
public class MediaItem {

    private String name;
    private String path;
    private String bucketName;

    public MediaItem(String name, String path, String bucketName) {
        this.name = name;
        this.path = path;
        this.bucketName = bucketName;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getBucketName() {
        return bucketName;
    }
}
