/*
 * Callback pair: an implementer reacts to a confirmation through onConfirm and to a refusal
 * through onCancel.
 */
package com.selvivik.filemanger.utils.scan.callback;

public interface ConfirmListener {

    void onConfirm();

    void onCancel();

}
