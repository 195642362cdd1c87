/*
 * Builds a share intent on the AsyncTask's background thread, then shows the system chooser with
 * it back on the main thread. The Uri list given to the constructor decides between a
 * single-stream and a multiple-stream send. The first argument to execute becomes the intent's
 * type, so execute needs at least one argument.
 */
package com.selvivik.filemanger.utils.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.selvivik.filemanger.R;

import java.util.ArrayList;

/**
 * Offers the files to other apps: execute takes the MIME type, one Uri is sent with ACTION_SEND,
 * several with ACTION_SEND_MULTIPLE.
 */
public class ShareTask extends AsyncTask<String, Void, Intent> {
    private Context context;
    private ArrayList<Uri> uris;

    public ShareTask(Context context, ArrayList<Uri> uris, int mode) {
        this.context = context;
        this.uris = uris;
    }

    @Override
    protected Intent doInBackground(String... mimeTypes) {
        Intent intent = new Intent();
        // Exactly one Uri goes as a single EXTRA_STREAM. Any other count, an empty list included,
        // goes as a parcelable list.
        if (uris.size() == 1) {
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType(mimeTypes[0]);
        // Lets the app that receives the intent read the content Uris without holding a storage
        // permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    @Override
    protected void onPostExecute(Intent intent) {
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.action_share)));
    }
}
