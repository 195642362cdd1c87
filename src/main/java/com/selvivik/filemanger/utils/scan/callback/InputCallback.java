/*
 * Generic over T, the type of value carried inside the ResultHolder that onInput receives.
 */
package com.selvivik.filemanger.utils.scan.callback;

import com.selvivik.filemanger.utils.fileexplorer.ResultHolder;

/**
 * Receives what the user typed into an input dialog.
 */
public interface InputCallback<T> {
    void onInput(ResultHolder<T> input);
}
