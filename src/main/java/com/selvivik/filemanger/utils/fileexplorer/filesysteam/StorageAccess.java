/*
 * Decides whether a path lies on removable storage and, if so, walks the granted document tree
 * down to it. getRemovableRoot finds the volume, usesTree adds the platform level test, and
 * getDocumentFile maps the path onto the tree and creates what is missing. Callers test usesTree
 * first and treat a null from getDocumentFile as the need to obtain tree access.
 */
package com.selvivik.filemanger.utils.fileexplorer.filesysteam;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.support.v4.provider.DocumentFile;

import com.selvivik.filemanger.utils.storage.StorageInfo;
import com.selvivik.filemanger.utils.storage.StorageProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writing on removable storage. From Lollipop on, java.io can't write there; the app writes
 * through the document tree the user granted, whose Uri is kept under "URI" in the default
 * preferences.
 */
public class StorageAccess {

    /**
     * Whether java.io can write the file: it is opened for appending, and removed again when it did
     * not exist before.
     */
    public static boolean isWritable(File file) {
        boolean existed = file.exists();
        try {
            // Appending leaves an existing file's content untouched, while opening creates a
            // missing file, hence the delete below.
            new FileOutputStream(file, true).close();
        } catch (IOException e) {
            return false;
        }
        if (!existed)
            file.delete();
        return true;
    }

    /**
     * The path of the removable storage that holds file, or null when it is on the primary storage
     * or on none.
     */
    public static String getRemovableRoot(File file, Context context) {
        for (StorageInfo storage : StorageProvider.getInstance().getStorageList(context)) {
            // The "/" suffix keeps a storage at "/storage/AB" from claiming "/storage/ABC/x". The
            // first non-primary storage that matches wins.
            if (!"primary".equals(storage.rootId)
                    && (file.getPath().equals(storage.path) || file.getPath().startsWith(storage.path + "/")))
                return storage.path;
        }
        return null;
    }

    /**
     * Whether writes to file have to go through the document tree.
     */
    public static boolean usesTree(File file, Context context) {
        // API level 21 is Lollipop.
        return Build.VERSION.SDK_INT >= 21 && getRemovableRoot(file, context) != null;
    }

    /**
     * The document for file in the granted tree, making the missing folders on the way and, at the
     * end, a folder or an empty file. Null when no tree was granted, the tree does not hold the
     * file, or a part could not be made. A tree's document id is the volume name, ':' and the folder
     * inside it, e.g. "1234-5678:" for the whole card.
     */
    public static DocumentFile getDocumentFile(File file, boolean directory, Context context) {
        String root = getRemovableRoot(file, context);
        String tree = PreferenceManager.getDefaultSharedPreferences(context).getString("URI", null);
        if (root == null || tree == null || Build.VERSION.SDK_INT < 21)
            return null;
        Uri treeUri = Uri.parse(tree);
        String treeId = DocumentsContract.getTreeDocumentId(treeUri);
        // The tree must be on the same volume: for root "/storage/1234-5678" the id has to start
        // with "1234-5678:".
        if (!treeId.startsWith(new File(root).getName() + ":"))
            return null;
        // Trailing slashes are trimmed, so the whole-card id "1234-5678:" maps to
        // "/storage/1234-5678" rather than a path ending in "/". The id "1234-5678:Music" maps to
        // "/storage/1234-5678/Music".
        String treePath = (root + "/" + treeId.substring(treeId.indexOf(':') + 1)).replaceAll("/+$", "");
        if (!file.getPath().equals(treePath) && !file.getPath().startsWith(treePath + "/"))
            return null;

        DocumentFile document = DocumentFile.fromTreeUri(context, treeUri);
        // The rest of the path below the tree folder is split into names. For example,
        // "/Music/a.mp3" gives "", "Music", "a.mp3", and the empty first part is skipped below.
        // For the tree folder itself the only part is empty, so the tree root is returned.
        String[] parts = file.getPath().substring(treePath.length()).split("/");
        for (int i = 0; i < parts.length && document != null; i++) {
            if (parts[i].length() == 0)
                continue;
            // findFile matches by name, and an existing entry is used whatever its kind.
            DocumentFile next = document.findFile(parts[i]);
            if (next == null) {
                // Every part but the last is a folder. The last is a folder only when directory is
                // true; otherwise it is an empty file of generic binary type.
                if (directory || i < parts.length - 1)
                    next = document.createDirectory(parts[i]);
                else
                    next = document.createFile("application/octet-stream", parts[i]);
            }
            // A failed create leaves null, which ends the loop and makes the result null.
            document = next;
        }
        return document;
    }
}
