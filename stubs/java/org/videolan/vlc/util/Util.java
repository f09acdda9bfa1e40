// A stand-in written from this project's callers: the thread id and priority that the debug log
// lines print. The player library it replaces is not part of this build.
package org.videolan.vlc.util;

import android.os.Process;

public class Util {
    public static final String TAG = "Util";

    /** The calling thread's Linux thread id. */
    public static int getMyTid() {
        return Process.myTid();
    }

    /** The calling thread's priority, as Process reports it (0 is the default). */
    public static int getMyThreadPriority() {
        return Process.getThreadPriority(Process.myTid());
    }
}
