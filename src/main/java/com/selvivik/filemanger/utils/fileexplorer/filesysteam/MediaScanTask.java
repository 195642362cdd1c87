package com.selvivik.filemanger.utils.fileexplorer.filesysteam;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.io.File;

/**
 * The last step of moving an entry: the source, now copied, is deleted and taken out of the media
 * store. The callback's onComplete runs when all entries are done.
 */
public class MediaScanTask extends AsyncTask<FileEntry, Void, Void> {
    private ContentResolver contentResolver;
    private Context context;
    private CompletionCallback callback;

    public MediaScanTask(ContentResolver contentResolver, Context context, CompletionCallback callback) {
        this.contentResolver = contentResolver;
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(FileEntry... entries) {
        for (FileEntry entry : entries) {
            FileOperator.deleteFile(new File(entry.getPath()), context);
            removeFromMediaStore(contentResolver, entry.getPath());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        callback.onComplete();
    }

    /**
     * Drops the media store rows of path and of everything under it.
     */
    static void removeFromMediaStore(ContentResolver contentResolver, String path) {
        try {
            contentResolver.delete(MediaStore.Files.getContentUri("external"),
                    MediaStore.MediaColumns.DATA + "=? OR " + MediaStore.MediaColumns.DATA + " LIKE ?",
                    new String[]{path, path + "/%"});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
