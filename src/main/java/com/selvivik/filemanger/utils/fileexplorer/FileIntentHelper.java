/*
 * Builds a VIEW intent for a local file through the app's FileProvider.
 */
package com.selvivik.filemanger.utils.fileexplorer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.selvivik.filemanger.utils.AppConstants;

import java.io.File;

public class FileIntentHelper {

    /**
     * A VIEW intent for the file with its MIME type, handed to the other app through the
     * FileProvider with read access.
     */
    public static Intent createIntent(File file, Context context) {
        // getUriForFile throws IllegalArgumentException when the file lies outside the paths the
        // provider is set up to share.
        Uri uri = FileProvider.getUriForFile(context, AppConstants.getFileProviderAuthority(), file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, FileUtils.getMimeType(file));
        // Without this flag the receiving app could not open the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
