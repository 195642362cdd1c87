/*
 * Plain holder with public fields; size is in bytes and lastModified in milliseconds since the
 * epoch, as File reports them.
 */
package com.selvivik.filemanger.utils.scan.info;

/**
 * The details an info dialog shows for one file or folder.
 */
public class FileInfo {
    public String name;
    public String path;
    public boolean readable;
    public boolean writable;
    public long size;
    public long lastModified;
}
