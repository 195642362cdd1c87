package com.selvivik.filemanger.utils;

import com.google.android.gms.a.i;

public class Analytics {

    /**
     * Sends the name of the screen now shown to the tracker.
     */
    public static void trackScreen(i tracker, String screenName) {
        tracker.setScreenName(screenName);
    }
}
