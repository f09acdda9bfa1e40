// A stand-in written from this project's callers: builds intent actions in the app's own
// package name space (ChannelAdapter.getIntent names the player intent's action with it).
package org.videolan.vlc.util;

public class Strings {
    public static final String TAG = "Strings";

    private static final String PACKAGE = "tv.draviren.ulangotvfree";

    /** "gui.video.PLAY" becomes "tv.draviren.ulangotvfree.gui.video.PLAY". */
    public static String buildPkgString(String string) {
        return PACKAGE + "." + string;
    }
}
