/*
 * Describes one target of a file operation: a type code, a full path and an optional targetPath
 * set after construction. Title, parent and existence are worked out from path on every call, so
 * they reflect the disk at the time of asking.
 */
package com.selvivik.filemanger.utils.fileexplorer.filesysteam;

import android.content.Context;

import java.io.File;

/**
 * A path a file operation works on, with the operation's type. The four-argument form names an
 * entry inside a folder: path is parentPath + "/" + title.
 */
public class FileOperation {
    int type;
    String path;
    boolean directory;
    String targetPath;

    /**
     * directory stays false with this constructor.
     */
    public FileOperation(int type, String path) {
        this.type = type;
        this.path = path;
    }

    public FileOperation(int type, String parentPath, String title, boolean directory) {
        // Example: parentPath "/sdcard/Music" and title "a.mp3" give "/sdcard/Music/a.mp3"; a
        // parent ending in "/" would give a double slash.
        this(type, parentPath + "/" + title);
        this.directory = directory;
    }

    public int getType() {
        return type;
    }

    public int getOperationType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return new File(path).getName();
    }

    public String getParentPath() {
        // Null when path has no parent part.
        return new File(path).getParent();
    }

    public boolean isDirectory() {
        return directory;
    }

    public boolean exists() {
        return new File(path).exists();
    }

    /**
     * Makes the folder and any missing parents; on removable storage java.io can't write to, through
     * the granted document tree.
     */
    public void makeDirectory(Context context) {
        File folder = new File(path);
        // Neither branch reports whether the folder now exists; exists() can be asked afterwards.
        if (StorageAccess.usesTree(folder, context))
            StorageAccess.getDocumentFile(folder, true, context);
        else
            folder.mkdirs();
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public String getTargetPath() {
        return targetPath;
    }
}
