/*
 * Hands no work to the background thread. Its only effect is the event posted on the UI thread
 * after execute, so the listener gets event 11 asynchronously, after the current UI message.
 */
package com.selvivik.filemanger.utils.fileexplorer.filesysteam;

import android.content.Context;
import android.os.AsyncTask;

import com.selvivik.filemanger.ui.helper.EventBus;
import com.github.mjdev.libaums.fs.UsbFile;

import java.io.File;
import java.util.Set;

/**
 * The check step of a paste of local files onto the USB device, as OtgPasteTask is for USB to USB
 * pastes: it answers with FileOperationEvent 11, on which the screen hands the same files and
 * target to OtgFileOperationService through AppController, and the service's InternalCopyTask
 * copies (or moves) them. Copying here as well would write every file twice. A local source can't
 * be the USB target or inside it, so nothing is refused and the target and context go unused.
 */
public class LocalToOtgCopyTask extends AsyncTask<Set<File>, Void, Void> {

    public LocalToOtgCopyTask(UsbFile target, Context context) {
    }

    @Override
    protected Void doInBackground(Set<File>... params) {
        // There is nothing to check, so the background step returns at once and onPostExecute
        // follows.
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        EventBus.getInstance().post(new FileOperationEvent(11));
    }
}
