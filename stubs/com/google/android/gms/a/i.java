// Stand-in for a Google Analytics tracker: logs each screen name it is sent, sends nothing.
package com.google.android.gms.a;

import android.util.Log;

public class i {
    public void setScreenName(String screenName) {
        Log.i("Analytics", "screen: " + screenName);
    }
}
