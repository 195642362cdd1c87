/*
 * Runs its single storage check on a background thread, because getDocumentFile can query and
 * create documents through the content resolver. The resulting code is delivered on the UI thread
 * through the EventBus.
 */
package com.selvivik.filemanger.utils.fileexplorer.filesysteam;

import android.content.Context;
import android.os.AsyncTask;

import com.github.mjdev.libaums.fs.UsbFile;
import com.selvivik.filemanger.ui.helper.EventBus;

import java.io.File;
import java.util.ArrayList;

/**
 * Before USB entries are pasted into a local folder: posts IntHolder 10 to start the transfer, or 2
 * when the folder is on removable storage and no document tree was granted for it.
 */
public class PasteTask extends AsyncTask<ArrayList<UsbFile>, Void, Integer> {
    private String destination;
    private Context context;

    public PasteTask(String destination, Context context) {
        this.destination = destination;
        this.context = context;
    }

    @Override
    protected Integer doInBackground(ArrayList<UsbFile>... lists) {
        File folder = new File(destination);
        // usesTree is false below Lollipop or off removable storage, so those folders go straight
        // to 10. Otherwise, asking with directory true also makes the folder in the tree when it
        // is missing.
        if (StorageAccess.usesTree(folder, context) && StorageAccess.getDocumentFile(folder, true, context) == null)
            return 2;
        return 10;
    }

    @Override
    protected void onPostExecute(Integer step) {
        EventBus.getInstance().post(new IntHolder(step));
    }
}
