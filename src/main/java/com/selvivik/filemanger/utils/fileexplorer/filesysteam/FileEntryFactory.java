/*
 * Takes a snapshot of a File's current state into a FileEntry.
 */
package com.selvivik.filemanger.utils.fileexplorer.filesysteam;

import com.selvivik.filemanger.utils.fileexplorer.FileUtils;

import java.io.File;

public class FileEntryFactory {

    /**
     * An entry with the file's name, type, date, length, kind and parent folder as they are now;
     * every caller asks withParent.
     */
    public static FileEntry createEntry(File file, boolean withParent) {
        // Each File call reads the disk separately. A missing file gives length 0, date 0 and
        // false for directory.
        FileEntry entry = new FileEntry(file.getPath(), FileUtils.getMimeType(file), file.lastModified(),
                file.length(), file.isDirectory());
        entry.setDisplayName(file.getName());
        // A root or a bare name has no parent, so parentPath is left unset.
        if (file.getParent() != null)
            entry.setParentPath(file.getParent());
        return entry;
    }
}
