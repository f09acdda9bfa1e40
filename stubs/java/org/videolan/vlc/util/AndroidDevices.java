// A stand-in written from this project's callers: the two device facts they read. The player
// library it replaces is not part of this build.
package org.videolan.vlc.util;

import android.content.res.Configuration;
import android.content.res.Resources;

public class AndroidDevices {
    public static final String TAG = "AndroidDevices";

    /**
     * True on a television: the focus highlights and initial focus requests of the dialogs
     * depend on it. Read once from the system configuration, which needs no Context.
     */
    public static boolean isAndroidTv = (Resources.getSystem().getConfiguration().uiMode
            & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;

    /** Google Play services are not available here, so no sign-in client is built. */
    public static boolean hasPlayServices = false;
}
