// A stand-in written from this project's callers: one playable media item (its URI, display title,
// stream id and flags), as util/UnWrapperTask builds it and VideoPlayerActivity/PlaybackService read
// it back. The player library it replaces is not part of this build.
package org.videolan.vlc.media;

import android.net.Uri;

public class MediaWrapper {
    private final Uri mUri;
    private String mTitle;
    private int mSid;
    private int mFlags;

    public MediaWrapper(Uri uri) {
        mUri = uri;
    }

    public void addFlags(int flags) {
        mFlags |= flags;
    }

    public void removeFlags(int flags) {
        mFlags &= ~flags;
    }

    public void setDisplayTitle(String title) {
        mTitle = title;
    }

    public void setSid(int sid) {
        mSid = sid;
    }

    public Uri getUri() {
        return mUri;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getSid() {
        return mSid;
    }
}
