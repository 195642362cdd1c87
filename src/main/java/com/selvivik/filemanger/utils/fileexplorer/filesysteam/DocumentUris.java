/*
 * Turns a filesystem path into a Uri, preferring a document in the granted tree.
 */
package com.selvivik.filemanger.utils.fileexplorer.filesysteam;

import android.content.Context;
import android.net.Uri;
import android.support.v4.provider.DocumentFile;

import java.io.File;

public class DocumentUris {

    /**
     * The document Uri of the path in the granted tree when it lies on removable storage, otherwise
     * its file Uri.
     */
    public static Uri fromPath(String path, Context context) {
        File file = new File(path);
        // isDirectory is false for a path that doesn't exist, so such a path is looked up as a
        // file.
        DocumentFile document = StorageAccess.getDocumentFile(file, file.isDirectory(), context);
        return document != null ? document.getUri() : Uri.fromFile(file);
    }
}
