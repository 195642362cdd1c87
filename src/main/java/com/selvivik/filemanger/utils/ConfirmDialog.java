/*
 * Builds and shows an AlertDialog whose standard OK and Cancel buttons are wired to a
 * ConfirmListener. Each call makes a new dialog and keeps no reference to it.
 */
package com.selvivik.filemanger.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.selvivik.filemanger.utils.scan.callback.ConfirmListener;

/**
 * Asks a yes/no question: OK calls onConfirm, Cancel calls onCancel.
 */
public class ConfirmDialog {

    /**
     * Closing the dialog without a button, with Back or an outside tap, calls neither method of
     * listener, since no cancel listener is set.
     */
    public void show(Context context, String message, String title, final ConfirmListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConfirm();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .show();
    }
}
