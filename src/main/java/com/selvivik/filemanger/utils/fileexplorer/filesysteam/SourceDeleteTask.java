/*
 * Deletes the entries passed to execute one after another on a background thread through
 * FileOperator.deleteEntry. It then calls the callback on the UI thread, so the callback may
 * update views.
 */
package com.selvivik.filemanger.utils.fileexplorer.filesysteam;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;

/**
 * The last step of moving an entry: the source, now copied, is deleted and taken out of the media
 * store. The callback's onComplete runs when all entries are done.
 */
public class SourceDeleteTask extends AsyncTask<FileEntry, Void, Void> {
    private Context context;
    private CompletionCallback callback;

    public SourceDeleteTask(ContentResolver contentResolver, Context context, CompletionCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(FileEntry... entries) {
        // Entries are deleted in the order given, and all of them are handled before onPostExecute
        // runs.
        for (FileEntry entry : entries)
            FileOperator.deleteEntry(entry, context);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // callback must not be null, because it is called without a check.
        callback.onComplete();
    }
}
