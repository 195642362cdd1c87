package com.selvivik.filemanger.utils.fileexplorer.filesysteam;

/**
 * Posted when a transfer onto the USB device has ended, so the USB file list reloads.
 */
public class UsbRefreshEvent {
}
