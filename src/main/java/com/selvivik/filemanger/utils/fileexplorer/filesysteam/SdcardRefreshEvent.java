package com.selvivik.filemanger.utils.fileexplorer.filesysteam;

/**
 * Posted when a transfer into local storage has ended, so the file browser reloads.
 */
public class SdcardRefreshEvent {
}
