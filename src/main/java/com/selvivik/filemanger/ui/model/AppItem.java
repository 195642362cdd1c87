/*
 * Plain holder that pairs an APK file with its icon; both fields are public and mutable.
 */
package com.selvivik.filemanger.ui.model;

import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * An APK file together with the icon read from it.
 */
public class AppItem {

    public File file;
    public Drawable icon;

    public AppItem(File file, Drawable icon) {
        this.file = file;
        this.icon = icon;
    }
}
