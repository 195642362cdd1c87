/*
 * Judges the paste only by comparing the browser's path strings, on a background thread. On the UI
 * thread it then posts the verdict as a FileOperationEvent and shows a message when the paste is
 * refused.
 */
package com.selvivik.filemanger.utils.fileexplorer.filesysteam;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.selvivik.filemanger.ui.helper.EventBus;
import com.github.mjdev.libaums.fs.UsbFile;

import java.util.ArrayList;

/**
 * Checks a USB to USB paste before OtgFileOperationService runs it, and answers with a
 * FileOperationEvent: 11 starts the transfer. The service deletes a same-named entry of the
 * target before it copies or moves, so a paste into the folder the entries came from, or into one
 * of the folders being pasted, is refused.
 */
public class OtgPasteTask extends AsyncTask<ArrayList<UsbFile>, Void, Boolean> {
    private Context context;
    private String targetPath;
    private String sourcePath;

    /**
     * Paths are the screen paths of the USB browser, where a child is its parent's path, "/" and
     * its name.
     */
    public OtgPasteTask(UsbFile target, Context context, String targetPath, String sourcePath) {
        this.context = context;
        this.targetPath = targetPath;
        this.sourcePath = sourcePath;
    }

    @Override
    protected Boolean doInBackground(ArrayList<UsbFile>... params) {
        // Pasting into the folder the entries came from would make each entry its own target.
        if (targetPath.equals(sourcePath))
            return false;
        // Only a folder can contain the target, so plain files are skipped.
        for (UsbFile file : params[0]) {
            // Appending "/" to both sides makes a folder match itself and its subfolders but not a
            // sibling that shares its prefix. Pasting folder "b" from "/a" into "/a/b/c" gives
            // "/a/b/c/", which starts with "/a/b/" and is refused, while target "/a/bc" gives
            // "/a/bc/" and is allowed.
            if (file.isDirectory() && (targetPath + "/").startsWith(sourcePath + "/" + file.getName() + "/"))
                return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean canPaste) {
        if (canPaste) {
            EventBus.getInstance().post(new FileOperationEvent(11));
        } else {
            Toast.makeText(context, "ERROR SAME SOURCE", Toast.LENGTH_LONG).show();
            EventBus.getInstance().post(new FileOperationEvent(0));
        }
    }
}
