// Stand-in for the root shell (no root here): root is never available, and there is no shell to close.
package com.d.a;

import java.io.IOException;

public class a_2 {
    /** Whether root access is available. */
    public static boolean c() {
        return false;
    }

    /** Closes the open root shells. */
    public static void a() throws IOException {
    }
}
