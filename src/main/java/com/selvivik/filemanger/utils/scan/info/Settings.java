/*
 * Lazily created single instance, whose options field is zero on a new instance.
 */
package com.selvivik.filemanger.utils.scan.info;

/**
 * How file details are read.
 */
public class Settings {
    private static Settings instance = null;
    private int options;

    public static Settings getInstance() {
        if (instance == null)
            instance = new Settings();
        return instance;
    }

    public int getOptions() {
        return options;
    }
}
