/*
 * Decides on a background thread which step a paste of local entries into the destination path
 * takes next, then on the UI thread shows a message for a refused paste and posts the step on the
 * EventBus. The entry checks run before the storage check, so a refused paste never reaches the
 * document tree.
 */
package com.selvivik.filemanger.utils.fileexplorer.filesysteam;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.selvivik.filemanger.ui.helper.EventBus;

import java.io.File;
import java.util.ArrayList;

/**
 * Checks the entries of a paste against the destination folder and posts the next step as an
 * IntHolder: 1 to copy, 2 when the destination needs document tree access first, 3 when nothing
 * can be pasted because an entry holds the destination or is already in it (it would be written
 * over itself). An entry that is the destination was turned away by the caller.
 */
public class FileScanTask extends AsyncTask<ArrayList<FileEntry>, Void, Integer> {
    private String destination;
    private Context context;

    public FileScanTask(String destination, boolean move, Context context, boolean rootMode, int openMode) {
        this.destination = destination;
        this.context = context;
    }

    @Override
    protected Integer doInBackground(ArrayList<FileEntry>... lists) {
        // Only the first list passed to execute is checked.
        for (FileEntry entry : lists[0]) {
            String path = entry.getPath();
            // Both tests compare strings. Destination "/a/b/c" with entry "/a/b" matches the first
            // test, and entry "/a/b/x.txt" pasted into "/a/b" matches the second. The added "/"
            // keeps entry "/a/bc" from matching destination "/a/bcd".
            if (destination.startsWith(path + "/") || destination.equals(new File(path).getParent()))
                return 3;
        }
        File folder = new File(destination);
        // getDocumentFile is asked with directory true, so when a granted tree covers the folder,
        // any missing folders on the way are made as a side effect. Null means no grant covers the
        // folder.
        if (StorageAccess.usesTree(folder, context) && StorageAccess.getDocumentFile(folder, true, context) == null)
            return 2;
        return 1;
    }

    @Override
    protected void onPostExecute(Integer step) {
        if (step == 3)
            Toast.makeText(context, "Can't paste a folder into itself or a file over itself", Toast.LENGTH_LONG).show();
        EventBus.getInstance().post(new IntHolder(step));
    }
}
