/*
 * Holds the intent extra key that MainActivity checks to tell a launch from a copy notification.
 */
package com.selvivik.filemanger.utils.fileexplorer.filesysteam;

public class ExtraKeys {
    /**
     * Set on the intent of a copy notification, so the app knows it was opened from there.
     */
    public static final String OPENED_FROM_EXTRA = "com.filemangerapp.opened.from.notification";
}
