/*
 * Runs FileOperator.deleteEntry for each entry of the first list passed to execute, on the
 * AsyncTask background thread. The results are dropped and nothing is reported back.
 */
package com.selvivik.filemanger.utils.fileexplorer.filesysteam;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Deletes the entries, folders with all they hold, and takes them out of the media store.
 */
public class DeleteTask extends AsyncTask<ArrayList<FileEntry>, Void, Void> {
    private Context context;

    public DeleteTask(ContentResolver contentResolver, Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(ArrayList<FileEntry>... lists) {
        // Only lists[0] is read; further lists passed to execute are ignored.
        for (FileEntry entry : lists[0])
            FileOperator.deleteEntry(entry, context);
        return null;
    }
}
