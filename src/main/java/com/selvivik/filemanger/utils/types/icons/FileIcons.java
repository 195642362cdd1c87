/*
 * Maps a MIME type to a drawable resource, checking the most specific matches first: exact
 * document types, then media prefixes, then archive substrings.
 */
package com.selvivik.filemanger.utils.types.icons;

import com.selvivik.filemanger.R;
import com.selvivik.filemanger.utils.scan.DocumentTypes;

public class FileIcons {

    /**
     * The row icon for a MIME type: the document icons of DocumentTypes, then the image, video,
     * music and archive icons, and the unknown icon for anything else.
     */
    public static int getIcon(String mimeType) {
        if (mimeType == null)
            return R.drawable.unknown;
        // The icon comes from the same index in DocumentTypes' icon array as the type in its MIME
        // type list, so the two arrays must stay in the same order.
        int index = DocumentTypes.getDocumentMimeTypes().indexOf(mimeType);
        if (index != -1)
            return DocumentTypes.getDocumentIcons(null)[index];
        if (mimeType.startsWith("image/"))
            return R.drawable.image_thump;
        if (mimeType.startsWith("video/"))
            return R.drawable.file_icon_video;
        if (mimeType.startsWith("audio/"))
            return R.drawable.file_icon_music;
        if (mimeType.contains("x-rar") || mimeType.contains("zip"))
            return R.drawable.icon_zip;
        return R.drawable.unknown;
    }
}
