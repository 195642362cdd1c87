/*
 * Thin wrapper over the platform's shared MimeTypeMap table, so the lookup needs no setup and no
 * context.
 */
package com.selvivik.filemanger.utils.mime;

import android.webkit.MimeTypeMap;

public class ExtensionTypes {

    /**
     * The MIME type of a lower-case file extension, e.g. "pdf" gives "application/pdf"; null when
     * the extension is unknown.
     */
    public static String fromExtension(String extension) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
