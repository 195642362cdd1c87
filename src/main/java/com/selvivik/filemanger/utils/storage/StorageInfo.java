/*
 * A plain record with public fields and no logic; callers fill in the fields and read them
 * directly.
 */
package com.selvivik.filemanger.utils.storage;

/**
 * One storage row. A storage root has a rootId ("primary" for the internal storage) and a path; a
 * row made for a USB device has only a title.
 */
public class StorageInfo {
    public String rootId;
    public int flags;
    public String title;
    public String documentId;
    public String path;
}
