/*
 * Callback through which a document scan hands its list of found items to the waiting screen.
 */
package com.selvivik.filemanger.utils.scan.listener;

import com.selvivik.filemanger.utils.scan.model.DocumentItem;

import java.util.ArrayList;

public interface DocumentLoadListener {

    /**
     * success is true when at least one file was found.
     */
    void onDocumentsLoaded(boolean success, ArrayList<DocumentItem> documents);

}
