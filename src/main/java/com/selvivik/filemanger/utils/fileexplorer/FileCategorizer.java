/*
 * Sorts a file into a DocumentTypes category by looking for "audio", "video" or "image" anywhere
 * in its MIME type, checked in that order.
 */
package com.selvivik.filemanger.utils.fileexplorer;

import com.selvivik.filemanger.utils.scan.DocumentTypes;

import java.io.File;

public class FileCategorizer {

    public static int categorize(File file) {
        String mime = FileUtils.getMimeType(file);
        if (mime == null) return DocumentTypes.OTHER;
        if (mime.toLowerCase().contains("audio"))
            return DocumentTypes.AUDIO;
        else if (mime.toLowerCase().contains("video"))
            return DocumentTypes.VIDEO;
        else if (mime.toLowerCase().contains("image"))
            return DocumentTypes.IMAGE;
        return DocumentTypes.OTHER;
    }
}
