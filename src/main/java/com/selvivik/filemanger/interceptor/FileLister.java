/*
 * Contract for listing a directory's files, returned through the nested FileListCallback
 * interface.
 */
package com.selvivik.filemanger.interceptor;

import android.content.Context;

import java.io.File;

public interface FileLister {

    void listFiles(FileListCallback cb, File file, Context context);

    interface FileListCallback {
        void onFiles(File[] files);
    }
}
