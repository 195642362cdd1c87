package com.selvivik.filemanger.utils.fileexplorer.filesysteam;

import com.github.mjdev.libaums.fs.UsbFile;

/**
 * Event that names the current USB file. A null file, as posted from onDestroy, means no transfer
 * is running.
 */
public class CurrentFileEvent {
    public UsbFile file;

    public CurrentFileEvent(UsbFile file) {
        this.file = file;
    }
}
