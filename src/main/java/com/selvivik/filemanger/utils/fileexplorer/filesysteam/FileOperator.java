/*
 * Every public method starts its own Thread and returns at once, so the callbacks of separate
 * calls may arrive in any order. They must switch to the UI thread before touching views.
 * StorageAccess.usesTree picks between java.io and DocumentFile for each path. Each operation ends
 * in exactly one callback: onExists, onPermissionNeeded, onSafRequired or onResult.
 */
package com.selvivik.filemanger.utils.fileexplorer.filesysteam;

import android.content.Context;
import android.provider.MediaStore;
import android.support.v4.provider.DocumentFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Delete, rename and create, each on a worker thread, with the outcome reported to an
 * OperationCallback from that thread. On removable storage the work goes through the granted
 * document tree; when there is none, the callback is asked to get access and nothing is changed.
 * The root shell is never available, so rootMode changes nothing.
 */
public class FileOperator {

    public interface OperationCallback {
        /**
         * Rename needs access to the tree that holds source.
         */
        void onSafRequired(FileOperation source, FileOperation destination);

        /**
         * Gets the operation whose path already exists; nothing is changed.
         */
        void onExists(FileOperation operation);

        void onResult(FileOperation operation, boolean result);

        /**
         * The path lies on tree storage with no granted document; nothing is changed.
         */
        void onPermissionNeeded(FileOperation operation);
    }

    /**
     * Deletes every entry of files, folders with all they hold. operation is what the callback
     * reports.
     */
    public static void delete(final FileOperation operation, boolean rootMode, final ArrayList<FileEntry> files,
                              final Context context, final OperationCallback callback) {
        new Thread() {
            @Override
            public void run() {
                // Every entry is checked before any is deleted, so a missing grant for one entry
                // leaves all of them in place.
                for (FileEntry entry : files) {
                    File file = new File(entry.getPath());
                    if (StorageAccess.usesTree(file, context) && StorageAccess.getDocumentFile(file, file.isDirectory(), context) == null) {
                        callback.onPermissionNeeded(operation);
                        return;
                    }
                }
                boolean result = true;
                // Using &= runs deleteEntry for every entry even after a failure. result is true
                // only if all of them succeeded, and an empty list gives true.
                for (FileEntry entry : files)
                    result &= deleteEntry(entry, context);
                callback.onResult(operation, result);
            }
        }.start();
    }

    /**
     * Renames source to destination, which must not exist yet.
     */
    public static void rename(final FileOperation source, final FileOperation destination, boolean rootMode,
                              final Context context, final OperationCallback callback) {
        new Thread() {
            @Override
            public void run() {
                File file = new File(source.getPath());
                File target = new File(destination.getPath());
                // Checked first, so an existing destination is reported even on tree storage with
                // no grant.
                if (target.exists()) {
                    callback.onExists(destination);
                } else if (StorageAccess.usesTree(file, context)) {
                    DocumentFile document = StorageAccess.getDocumentFile(file, file.isDirectory(), context);
                    // DocumentFile renames in place, so only the destination's name is used and
                    // the file stays in its current folder.
                    if (document == null)
                        callback.onSafRequired(source, destination);
                    else
                        callback.onResult(source, document.renameTo(target.getName()));
                } else {
                    // java.io renameTo answers false rather than throwing, for example across
                    // mount points.
                    callback.onResult(source, file.renameTo(target));
                }
            }
        }.start();
    }

    public static void createFolder(final FileOperation folder, final Context context, boolean rootMode,
                                    final OperationCallback callback) {
        new Thread() {
            @Override
            public void run() {
                File file = new File(folder.getPath());
                if (file.exists()) {
                    callback.onExists(folder);
                } else if (StorageAccess.usesTree(file, context)) {
                    // A non-null document is taken as the folder now existing, since
                    // getDocumentFile makes a missing one.
                    if (StorageAccess.getDocumentFile(file, true, context) == null)
                        callback.onPermissionNeeded(folder);
                    else
                        callback.onResult(folder, true);
                } else {
                    // mkdirs also makes missing parents, and answers false when nothing was made.
                    callback.onResult(folder, file.mkdirs());
                }
            }
        }.start();
    }

    /**
     * Makes an empty file.
     */
    public static void createFile(final FileOperation newFile, final Context context, boolean rootMode,
                                  final OperationCallback callback) {
        new Thread() {
            @Override
            public void run() {
                File file = new File(newFile.getPath());
                if (file.exists()) {
                    callback.onExists(newFile);
                } else if (StorageAccess.usesTree(file, context)) {
                    if (StorageAccess.getDocumentFile(file, false, context) == null)
                        callback.onPermissionNeeded(newFile);
                    else
                        callback.onResult(newFile, true);
                } else {
                    boolean result;
                    try {
                        // createNewFile throws IOException when the parent folder is missing,
                        // which is reported as false.
                        result = file.createNewFile();
                    } catch (IOException e) {
                        result = false;
                    }
                    callback.onResult(newFile, result);
                }
            }
        }.start();
    }

    /**
     * Deletes the entry, a folder with all it holds, and drops the media store rows of its path and
     * of everything under it; true when it is gone.
     */
    static boolean deleteEntry(FileEntry entry, Context context) {
        // The file is deleted first, but the media store rows are removed whether or not that
        // delete succeeded.
        boolean deleted = deleteFile(new File(entry.getPath()), context);
        try {
            // Example: for path /sdcard/A this matches the rows of /sdcard/A and /sdcard/A/x.jpg,
            // but not /sdcard/AB, because the LIKE pattern needs the slash.
            context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                    MediaStore.MediaColumns.DATA + "=? OR " + MediaStore.MediaColumns.DATA + " LIKE ?",
                    new String[]{entry.getPath(), entry.getPath() + "/%"});
        } catch (Exception e) {
            // A media store failure is only logged and does not change the result.
            e.printStackTrace();
        }
        return deleted;
    }

    /**
     * Deletes file, or a folder with everything in it; true when it is gone.
     */
    static boolean deleteFile(File file, Context context) {
        // On tree storage, the DocumentFile delete covers the folder's contents, so there is no
        // java.io recursion.
        if (StorageAccess.usesTree(file, context)) {
            // getDocumentFile would make a missing file, so only one that is there is looked up.
            DocumentFile document = file.exists() ? StorageAccess.getDocumentFile(file, file.isDirectory(), context) : null;
            return document != null && document.delete();
        }
        // listFiles gives null for a plain file or an unreadable folder, which is where the
        // recursion stops.
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                deleteFile(child, context);
        // Child results are ignored; a child that remains makes this folder's own delete fail, and
        // that is what is returned.
        return file.delete();
    }
}
