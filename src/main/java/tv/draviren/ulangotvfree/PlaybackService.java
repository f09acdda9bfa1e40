/*
 * Plays one item at a time through Android's MediaPlayer and reports errors and the end of
 * playback to the listener given with the latest load. Each load releases the previous player,
 * opens the item's URI, attaches the remembered surface and prepares asynchronously; onPrepared
 * then starts playback. The surface is stored apart from the player, so it can arrive before or
 * after a load. Client binds a context and hands over the instance through the in-process binder.
 */
package tv.draviren.ulangotvfree;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

import org.videolan.vlc.media.MediaWrapper;
import org.videolan.vlc.util.Util;

/**
 * Bound service that plays one MediaWrapper of a list through the system's MediaPlayer, onto the
 * display the player hands it. While it runs, VLCApplication.getPlaybackService() returns it.
 */
public class PlaybackService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    public static final String TAG = "PlaybackService";
    public boolean autoscanMode;
    private final IBinder mBinder = new LocalBinder();
    private MediaPlayer mMediaPlayer;
    /**
     * Stored so that a surface set before a load is attached to the player that load creates.
     */
    private SurfaceHolder mDisplay;
    private Listener mListener;
    private MediaWrapper mMedia;

    /**
     * Playback events for the player that loaded the media.
     */
    public interface Listener {
        void onPlaybackError(String error);

        void onPlaybackEnd();
    }

    private class LocalBinder extends Binder {
        PlaybackService getService() {
            return PlaybackService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() + " :::::::: onCreate");
        // Registered on creation, so the service is reachable through the application even without
        // a bound Client.
        VLCApplication.getAppContext().mPlaybackService = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() + " :::::::: onDestroy");
        stop();
        // Clears the reference only if it still points here, so a newer instance that registered
        // itself stays reachable.
        if (VLCApplication.getAppContext().mPlaybackService == this) {
            VLCApplication.getAppContext().mPlaybackService = null;
        }
        super.onDestroy();
    }

    /**
     * Plays list[position], replacing what played before; events go to listener. A source the
     * system can't open is reported as an error at once.
     */
    public void load(List<MediaWrapper> list, int position, Listener listener) {
        // stop() clears mListener, so the new listener must be set after it, never before.
        stop();
        mListener = listener;
        MediaWrapper media = list.get(position);
        // Set before the open attempt, so getCurrentMedia also returns an item that failed to
        // open.
        mMedia = media;
        Log.i(TAG, "play [" + media.getSid() + "] " + media.getTitle() + ": " + media.getUri());
        MediaPlayer mp = new MediaPlayer();
        mp.setOnPreparedListener(this);
        mp.setOnErrorListener(this);
        mp.setOnCompletionListener(this);
        try {
            mp.setDataSource(this, media.getUri());
        } catch (IOException | RuntimeException e) {
            // The failed player is released and mMediaPlayer stays null, so isPlaying() returns
            // false and stop() has nothing to release.
            mp.release();
            if (mListener != null) mListener.onPlaybackError("open: " + e.getMessage());
            return;
        }
        if (mDisplay != null) mp.setDisplay(mDisplay);
        // Assigned only once the source opened, so a later error or stop always finds a usable
        // player.
        mMediaPlayer = mp;
        // Preparing is asynchronous; playback starts in onPrepared, and a failure arrives in
        // onError.
        mp.prepareAsync();
    }

    /**
     * The surface to play onto, or null when it is gone.
     */
    public void setDisplay(SurfaceHolder holder) {
        mDisplay = holder;
        if (mMediaPlayer != null) mMediaPlayer.setDisplay(holder);
    }

    /**
     * The media loaded last, or null before the first load.
     */
    public MediaWrapper getCurrentMedia() {
        return mMedia;
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    public void stop() {
        // Clearing the listener first keeps any later event from reaching the caller of an earlier
        // load.
        mListener = null;
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Copied first because stop() nulls mListener.
        Listener listener = mListener;
        stop();
        if (listener != null) listener.onPlaybackError("what=" + what + " extra=" + extra);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The player is not released here; it is freed by the next load, stop() or onDestroy.
        if (mListener != null) mListener.onPlaybackEnd();
    }

    /**
     * Binds a context to the service and tells its callback when the service comes and goes.
     */
    public static class Client {
        private final Context mContext;
        private final Callback mCallback;
        private boolean mBound;

        public interface Callback {
            void onConnected(PlaybackService service);

            void onDisconnected();
        }

        private final ServiceConnection mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // Forwards only while still bound, so a connection that arrives after disconnect()
                // is ignored.
                if (mBound && binder instanceof LocalBinder) {
                    mCallback.onConnected(((LocalBinder) binder).getService());
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mCallback.onDisconnected();
            }
        };

        public Client(Context context, Callback callback) {
            mContext = context;
            mCallback = callback;
        }

        public void connect() {
            if (mBound) return;
            // mBound takes bindService's result, so if binding fails, a later connect() tries
            // again.
            mBound = mContext.bindService(new Intent(mContext, PlaybackService.class), mConnection, Context.BIND_AUTO_CREATE);
        }

        public void disconnect() {
            if (!mBound) return;
            mBound = false;
            mContext.unbindService(mConnection);
            // Reported here because unbinding does not make the system call onServiceDisconnected.
            mCallback.onDisconnected();
        }
    }
}
