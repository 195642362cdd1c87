/*
 * Static helper that records the current screen name on a Google Analytics Tracker.
 */
package com.selvivik.filemanger.utils;

import com.google.android.gms.analytics.Tracker;

public class Analytics {

    /**
     * Sends the name of the screen now shown to the tracker.
     */
    public static void trackScreen(Tracker tracker, String screenName) {
        tracker.setScreenName(screenName);
    }
}
