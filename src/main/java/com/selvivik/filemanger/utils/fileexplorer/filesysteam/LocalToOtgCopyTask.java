package com.selvivik.filemanger.utils.fileexplorer.filesysteam;

import android.content.Context;
import android.os.AsyncTask;

import com.selvivik.filemanger.ui.helper.EventBus;
import com.github.mjdev.libaums.fs.UsbFile;

import java.io.File;
import java.util.Set;

/**
 * Hands a paste of local files onto the USB device over to OtgFileOperationService: it answers
 * with FileOperationEvent 11, and the screen then starts the service. A local source can't be the
 * USB target or inside it, so nothing is refused here.
 */
public class LocalToOtgCopyTask extends AsyncTask<Set<File>, Void, Void> {

    public LocalToOtgCopyTask(UsbFile target, Context context) {
    }

    @Override
    protected Void doInBackground(Set<File>... params) {
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        EventBus.getInstance().post(new FileOperationEvent(11));
    }
}
