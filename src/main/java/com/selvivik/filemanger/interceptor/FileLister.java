package com.selvivik.filemanger.interceptor;

import java.io.File;

public interface FileLister {

    /**
     * Results are delivered through cb rather than returned.
     */
    void listFiles(FileListCallback cb, File file);

    interface FileListCallback {
        void onFiles(File[] files);
    }
}
