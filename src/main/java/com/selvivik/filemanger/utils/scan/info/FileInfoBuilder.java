/*
 * Each build call returns a fresh FileInfo with default values: null strings, false flags and zero
 * numbers.
 */
package com.selvivik.filemanger.utils.scan.info;

import android.content.Context;

public class FileInfoBuilder {
    private Context context;

    public FileInfoBuilder(Context context) {
        this.context = context;
    }

    /**
     * A new, empty FileInfo for FileInfoFactory.create to fill.
     */
    public FileInfo build() {
        return new FileInfo();
    }
}
