/*
 * Reads file details directly from java.io.File. forDirectory fills a FileInfo through create and
 * then replaces its size with the total from FileUtils, because File.length does not give the size
 * of a folder's contents.
 */
package com.selvivik.filemanger.utils.scan.info;

import com.selvivik.filemanger.utils.fileexplorer.FileUtils;

import java.io.File;

public class FileInfoFactory {

    /**
     * A folder's details; its size is that of everything inside it.
     */
    public static FileInfo forDirectory(String path) {
        File folder = new File(path);
        FileInfo info = create(folder, new FileInfo(), Settings.getInstance().getOptions());
        info.size = FileUtils.totalSize(folder);
        return info;
    }

    public static boolean isValidPath(String path) {
        // A path that does not exist gives false.
        return new File(path).exists();
    }

    public static boolean isReadable(String path) {
        return new File(path).canRead();
    }

    /**
     * Fills info with the details of file.
     */
    public static FileInfo create(File file, FileInfo info, int options) {
        info.name = file.getName();
        info.path = file.getAbsolutePath();
        info.readable = file.canRead();
        info.writable = file.canWrite();
        // For a folder File.length returns an unspecified value, which forDirectory overwrites.
        info.size = file.length();
        info.lastModified = file.lastModified();
        return info;
    }
}
