package com.selvivik.filemanger.utils.fileexplorer.filesysteam;

/**
 * Callbacks signalling when an operation starts and when it finishes.
 */
public interface OperationObserver {
    void onStarted();
    void onFinished();
}
