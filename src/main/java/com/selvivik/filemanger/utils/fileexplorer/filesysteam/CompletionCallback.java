/*
 * Callback with no arguments or result, signalling that some work finished.
 */
package com.selvivik.filemanger.utils.fileexplorer.filesysteam;

public interface CompletionCallback {
    void onComplete();
}
