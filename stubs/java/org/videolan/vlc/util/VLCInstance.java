// A stand-in written from this project's callers: the CPU check of the native player library.
// There is no native library in this build, so every CPU passes.
package org.videolan.vlc.util;

import android.content.Context;

public class VLCInstance {
    public static final String TAG = "VLCInstance";

    /** Always true: ChannelListActivity finishes when this is false. */
    public static boolean testCompatibleCPU(Context context) {
        return true;
    }
}
