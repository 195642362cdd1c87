package com.selvivik.filemanger.utils.session;

import android.os.Environment;

import com.github.mjdev.libaums.fs.UsbFile;

import java.io.File;
import java.util.Comparator;

public class SessionManager {

    /**
     * Where USB files are copied before they are opened: the app's cache folder on the primary
     * storage.
     */
    public static File cacheDir = new File(Environment.getExternalStorageDirectory(),
            "Android/data/com.selvivik.filemanger/cache");

    /**
     * Folders first, then by name, ignoring case.
     */
    public static Comparator<UsbFile> fileComparator = new Comparator<UsbFile>() {
        @Override
        public int compare(UsbFile lhs, UsbFile rhs) {
            if (lhs.isDirectory() != rhs.isDirectory())
                return lhs.isDirectory() ? -1 : 1;
            return lhs.getName().compareToIgnoreCase(rhs.getName());
        }
    };
}
