// Stand-in for the crash-reporting start (no crash-reporting service here): starts nothing.
package a.a.a.a;

import android.content.Context;

public class c {
    public static void a(Context context, Object... kits) {
    }
}
