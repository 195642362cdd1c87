/*
 * Callback contract that receives an array of files produced by a listing.
 */
package com.selvivik.filemanger.callback;

import java.io.File;

public interface FilesCallback {

    void onFiles(File[] files);

}
