/*
 * Plays one stream in a VideoView and hands its outcome to the hosting activity. Arguments are
 * read in onCreate; onCreateView starts playback and, in autoscan mode, arms a timer. The timer,
 * onError and onCompletion each stop playback where needed and call exit, which passes the result
 * to the hosting activity. Note that exit takes the switch id first and the result code second.
 * Leaving the view stops playback and cancels the timer through stopPlayback.
 */
package tv.draviren.ulangotvfree.video.android;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.videolan.vlc.util.Util;

import tv.draviren.ulangotvfree.R;
import tv.draviren.ulangotvfree.VLCApplication;
import tv.draviren.ulangotvfree.player.Player;

/**
 * The "std" player: plays urlList[currentPosition] in a VideoView. It takes the extras of
 * ChannelAdapter.getIntent as its arguments and ends through AndroidVideoPlayerActivity.exitOK:
 * after an autoscan interval with result code 4, after a playback error with 5 (next stream).
 */
public class AndroidVideoFragment extends Fragment implements MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener {
    public static final String TAG = "AndroidVideoFragment";
    public String[] urlList;
    public String[] titleList;
    public String[] sidList;
    public int currentPosition;
    public boolean autoscanMode;
    private int autoscanInterval;
    private VideoView mVideoView;
    private final Handler mHandler = new Handler();

    // At the end of an autoscan interval: a stream that plays counts as scanned (4), one that
    // never started as failed (5).
    private final Runnable mAutoscanNext = new Runnable() {
        @Override
        public void run() {
            // A cleared autoscanMode field disables the pending timer, which then does nothing.
            if (!autoscanMode) return;
            if (mVideoView.isPlaying()) {
                // A stream that is playing once the interval is over counts as scanned: switch 2
                // with result code 4.
                exit(2, 4);
            } else {
                reportError("not playing after " + autoscanInterval + "s");
                // A stream that never started is stopped before the next one is requested, with
                // result code 5.
                stopPlayback();
                exit(2, 5);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        urlList = args.getStringArray("item_location_list");
        titleList = args.getStringArray("item_title_list");
        sidList = args.getStringArray("item_sid_list");
        currentPosition = args.getInt("selected_pos");
        autoscanMode = args.getBoolean("autoscan_mode");
        autoscanInterval = args.getInt("autoscan_interval", 10);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() + " :::::::: onCreateView");
        View view = inflater.inflate(R.layout.android_video_fragment, container, false);
        mVideoView = view.findViewById(R.id.video_view);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnCompletionListener(this);
        // The hosting activity must implement View.OnLongClickListener, otherwise this cast
        // throws.
        mVideoView.setOnLongClickListener((View.OnLongClickListener) getActivity());
        mVideoView.setVideoURI(Uri.parse(urlList[currentPosition]));
        mVideoView.start();
        // For example, the default interval of 10 gives a 10000 ms delay; the timer is cancelled
        // in stopPlayback.
        if (autoscanMode) mHandler.postDelayed(mAutoscanNext, autoscanInterval * 1000L);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Stopping here also removes the timer, so it cannot fire against a view that has been
        // torn down.
        stopPlayback();
        super.onDestroyView();
    }

    public void stopPlayback() {
        // The timer is removed first, so a stop that comes from the timer's own path cannot
        // trigger a second exit.
        mHandler.removeCallbacks(mAutoscanNext);
        if (mVideoView != null) mVideoView.stopPlayback();
    }

    /**
     * Returning true keeps VideoView from showing its own error dialog.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        reportError("what=" + what + " extra=" + extra);
        stopPlayback();
        exit(2, 5);
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopPlayback();
        if (autoscanMode) {
            // Outside autoscan the end of a stream exits with switch 3 and result code 0, the same
            // pair VideoPlayerActivity sends for back.
            exit(2, 4);
        } else {
            exit(3, 0);
        }
    }

    private void reportError(String error) {
        VLCApplication.getAppContext().report(urlList[currentPosition], sidList[currentPosition],
                "log_player=" + Player.USE_ANDROID_PLAYER + "|log_autoscan=" + autoscanMode
                        + "|log_player_error=" + error
                        + "|log_reason_for_termination=" + (autoscanMode ? "auto:fail" : "error"));
    }

    private void exit(int switchPlayer, int resultCode) {
        AndroidVideoPlayerActivity activity = (AndroidVideoPlayerActivity) getActivity();
        // Once the fragment is detached, getActivity returns null and the result is dropped.
        if (activity != null) activity.exitOK(switchPlayer, resultCode);
    }
}
