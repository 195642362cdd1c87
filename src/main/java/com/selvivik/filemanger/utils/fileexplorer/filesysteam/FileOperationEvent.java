package com.selvivik.filemanger.utils.fileexplorer.filesysteam;

/**
 * Answer of a paste check on the USB screen. Value 11 starts the transfer; any other value drops
 * the paste.
 */
public class FileOperationEvent {
    public int value;

    public FileOperationEvent(int value) {
        this.value = value;
    }
}
