// Stand-in for the Google Analytics entry point (no analytics service here): hands out trackers
// that log the screens they are sent.
package com.google.android.gms.a;

import android.content.Context;

public class e {
    private static e instance;

    public static synchronized e a(Context context) {
        if (instance == null) {
            instance = new e();
        }
        return instance;
    }

    /** Returns a tracker for the given tracker configuration resource. */
    public i a(int configResId) {
        return new i();
    }
}
