package com.selvivik.filemanger.utils.fileexplorer.filesysteam;

/**
 * Callbacks of a copy task: every source was written, or the task stopped on an error or an
 * interrupt.
 */
public interface OperationObserver {
    void onTaskDone();
    void onTaskStopped();
}
