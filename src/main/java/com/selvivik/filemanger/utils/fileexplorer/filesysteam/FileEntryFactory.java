package com.selvivik.filemanger.utils.fileexplorer.filesysteam;

import com.selvivik.filemanger.utils.fileexplorer.FileUtils;

import java.io.File;

public class FileEntryFactory {

    /**
     * An entry with the file's name, type, date, length and kind as they are now; withParent also
     * records the parent folder's path.
     */
    public static FileEntry createEntry(File file, boolean withParent) {
        FileEntry entry = new FileEntry(file.getPath(), FileUtils.getMimeType(file), file.lastModified(),
                file.length(), file.isDirectory());
        entry.setDisplayName(file.getName());
        if (withParent && file.getParent() != null)
            entry.setParentPath(file.getParent());
        return entry;
    }
}
