/*
 * Carries one UsbFile, possibly null, through the EventBus; listeners read the public field
 * directly.
 */
package com.selvivik.filemanger.utils.fileexplorer.filesysteam;

import com.github.mjdev.libaums.fs.UsbFile;

/**
 * Event that names the root of the USB stick a transfer runs on. A null file, as posted from
 * onDestroy, means no transfer is running.
 */
public class UsbRootEvent {
    public UsbFile file;

    public UsbRootEvent(UsbFile file) {
        this.file = file;
    }
}
