package com.selvivik.filemanger.utils.scan.info;

/**
 * How file details are read.
 */
public class Settings {
    /**
     * The path shown is the one links lead to.
     */
    public static final int FOLLOW_LINKS = 1;

    private static Settings instance = null;
    private int options = FOLLOW_LINKS;

    public static Settings getInstance() {
        if (instance == null)
            instance = new Settings();
        return instance;
    }

    public int getOptions() {
        return options;
    }
}
