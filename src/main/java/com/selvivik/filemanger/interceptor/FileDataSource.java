/*
 * Lists one folder per call. The hidden-files setting and a main-looper Handler are captured on
 * the calling thread. A new Thread then does the disk read and the sort, and the Handler carries
 * the array back, so onFiles runs where views may be touched.
 */
package com.selvivik.filemanger.interceptor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selvivik.filemanger.utils.AppController;
import com.selvivik.filemanger.utils.fileexplorer.FileUtils;

import java.io.File;
import java.util.Arrays;

/**
 * Lists a folder on a worker thread, folders first and then by name, and hands the result to the
 * callback on the UI thread. Hidden files are left out unless AppController shows them. An
 * unreadable folder gives null.
 */
public class FileDataSource implements FileLister {

    @Override
    public void listFiles(final FileListCallback cb, final File file, Context context) {
        // Read here on the calling thread, so a setting changed while the worker runs applies only
        // to the next listing.
        final boolean showHidden = ((AppController) context.getApplicationContext()).isShowHiddenFiles();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                final File[] files = showHidden ? file.listFiles() : file.listFiles(FileUtils.visibleFilter);
                // Skipped when listFiles gave null, so the callback gets that null as it is rather
                // than the sort throwing on it.
                if (files != null)
                    Arrays.sort(files, new FileUtils.FileComparator());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onFiles(files);
                    }
                });
            }
        }.start();
    }
}
