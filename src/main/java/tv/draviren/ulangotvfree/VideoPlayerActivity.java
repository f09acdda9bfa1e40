/*
 * Plays one entry of a channel's stream list and tells the launching list activity how it ended.
 * onCreate reads the list extras and starts UnWrapperTask, while onStart binds PlaybackService;
 * play() starts the stream only after both onConnected and onPostExecuteFromUnWrapperTask have
 * arrived, in either order, and in autoscan mode arms a timer. Keys, clicks and dialog callbacks
 * record a switch id in mSwitchPlayer, and dismissFeedback turns a recorded id into an exit one
 * second later. Every ending runs through exit, which stops playback, fills the result intent and
 * finishes the activity at most once.
 */
package tv.draviren.ulangotvfree;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.videolan.vlc.media.MediaWrapper;
import org.videolan.vlc.util.Util;

import tv.draviren.ulangotvfree.dialogs.ChannelPopupDialog;
import tv.draviren.ulangotvfree.dialogs.FeedbackDialog;
import tv.draviren.ulangotvfree.channellist.ChannelPopupAdapter;
import tv.draviren.ulangotvfree.player.Player;
import tv.draviren.ulangotvfree.util.Boast;
import tv.draviren.ulangotvfree.util.UnWrapperTask;

/**
 * The internal player. Takes the list of ChannelAdapter.getIntent, lets UnWrapperTask resolve it
 * into mw_list and plays the selected entry through PlaybackService. It answers
 * ChannelListActivity.onActivityResult with ACTION_RESULT and current_pos, use_alternate,
 * set_player: result code 0 with use_alternate 1 switch player, 2/6 next/previous stream, 3 back,
 * 7/8 next/previous channel, -sid the channel picked in the search popup; result code 4 when an
 * autoscan interval is over, 5 after a playback error (use_alternate 2: the next stream).
 */
public class VideoPlayerActivity extends FragmentActivity implements FeedbackDialog.Callback,
        PlaybackService.Client.Callback, PlaybackService.Listener, UnWrapperTask.Callback,
        SurfaceHolder.Callback, View.OnClickListener, View.OnLongClickListener {
    public static final String TAG = "VideoPlayerActivity";
    public static final String ACTION_RESULT = "tv.draviren.ulangotvfree.player.RESULT";
    /**
     * These arrays are static and replaced by every onCreate; reportError, reportOnCurrentStream
     * and showFeedbackDialog index them with currentPosition, so that position must lie within
     * their length.
     */
    public static String[] urlList;
    public static String[] titleList;
    public static String[] sidList;
    /**
     * play() hands this list to the service only once mUnwrapped is set, so it is read only after
     * the task has reported completion.
     */
    public static ArrayList<MediaWrapper> mw_list;
    public ChannelPopupAdapter mAdapter;
    public ChannelPopupDialog mChannelPopupDialog;
    private FeedbackDialog feedbackDialog;
    private PlaybackService.Client mClient;
    private PlaybackService mService;
    private SurfaceHolder mSurfaceHolder;
    private final Handler mHandler = new Handler();
    /**
     * Set only in onCreate; exit returns it unchanged as current_pos, and the list activity works
     * out the next entry from it.
     */
    private int currentPosition;
    /**
     * Holds the flag until the service connects; from then on isAutoscan reads the service's copy,
     * and onBackPressed clears both.
     */
    private boolean autoscanMode;
    private int autoscanInterval;
    /**
     * One of the two gates of play(); the other is a connected service.
     */
    private boolean mUnwrapped;
    /**
     * 0 means no pending action; dismissFeedback exits only for a negative id or for 1, 2, 3, 6, 7
     * or 8.
     */
    private int mSwitchPlayer = 0;
    /**
     * Sent as set_player; it stays null when switchTo records the action.
     */
    private String mNewPlayer;

    // At the end of an autoscan interval: a stream that plays counts as scanned (4), one that
    // never started as failed (5).
    private final Runnable mAutoscanNext = new Runnable() {
        @Override
        public void run() {
            // Autoscan may have been switched off on the service after the timer was posted; in
            // that case the stream simply keeps playing.
            if (!isAutoscan()) return;
            // Without a connected service the stream counts as not playing, so it is reported as a
            // failure.
            if (mService != null && mService.isPlaying()) {
                exit(4, 2);
            } else {
                reportError("not playing after " + autoscanInterval + "s");
                exit(5, 2);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() + " :::::::: onCreate");
        // Paired with setVideoPlaying(false) in exit, which every ending of the player passes
        // through.
        VLCApplication.getAppContext().setVideoPlaying(true);
        setContentView(R.layout.player);

        // The launching intent must carry these extras, because getExtras returns null when it has
        // none.
        Bundle extras = getIntent().getExtras();
        urlList = extras.getStringArray("item_location_list");
        titleList = extras.getStringArray("item_title_list");
        sidList = extras.getStringArray("item_sid_list");
        currentPosition = extras.getInt("selected_pos");
        autoscanMode = extras.getBoolean("autoscan_mode");
        // Without the extra the interval is 10 seconds, which play() turns into a 10000 ms delay.
        autoscanInterval = extras.getInt("autoscan_interval", 10);

        ((TextView) findViewById(R.id.player_title)).setText(titleList[currentPosition]);
        SurfaceView surface = findViewById(R.id.player_surface);
        // The surface may be created before or after the service connects; surfaceCreated and
        // onConnected each cover one of the two orders.
        surface.getHolder().addCallback(this);
        surface.setOnClickListener(this);
        surface.setOnLongClickListener(this);

        // Created here but connected only in onStart, so every start binds again after onStop has
        // unbound.
        mClient = new PlaybackService.Client(this, this);
        // The task runs while the service is being bound; whichever of the two finishes second
        // triggers play().
        UnWrapperTask task = new UnWrapperTask();
        task.addCallback(this);
        task.execute();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mClient.connect();
    }

    @Override
    protected void onStop() {
        // Leaving the player without finishing it stops the stream; the next start replays it.
        if (!isFinishing()) stopPlayback();
        // Disconnecting comes after stopPlayback so that the stop still reaches the service.
        mClient.disconnect();
        super.onStop();
    }

    @Override
    public void onConnected(PlaybackService service) {
        mService = service;
        // From this point isAutoscan follows the service's flag instead of the local one.
        mService.autoscanMode = autoscanMode;
        // A surface created before the connection was kept in mSurfaceHolder and is attached now.
        if (mSurfaceHolder != null) mService.setDisplay(mSurfaceHolder);
        play();
    }

    @Override
    public void onDisconnected() {
        mService = null;
    }

    @Override
    public void onPostExecuteFromUnWrapperTask() {
        mUnwrapped = true;
        play();
    }

    /**
     * Starts the selected stream once both the service and mw_list are there.
     */
    private void play() {
        // Returns until both gates are open; isFinishing keeps a late callback from restarting a
        // stream while the activity is exiting.
        if (mService == null || !mUnwrapped || isFinishing()) return;
        mService.load(mw_list, currentPosition, this);
        if (isAutoscan()) {
            // Removing first keeps a repeated play(), for example after onStop and onStart, from
            // leaving two timers that would each call exit.
            mHandler.removeCallbacks(mAutoscanNext);
            mHandler.postDelayed(mAutoscanNext, autoscanInterval * 1000L);
        }
    }

    private boolean isAutoscan() {
        return mService != null ? mService.autoscanMode : autoscanMode;
    }

    private void stopPlayback() {
        // The timer is cancelled before the service stops, so it cannot fire exit for a stream
        // that is already gone.
        mHandler.removeCallbacks(mAutoscanNext);
        if (mService != null) mService.stop();
    }

    @Override
    public void onPlaybackError(String error) {
        // Result code 5 with use_alternate 2 asks the list for the next stream of the channel.
        reportError(error);
        exit(5, 2);
    }

    @Override
    public void onPlaybackEnd() {
        // When a stream ends, autoscan moves on with code 4; otherwise the player closes exactly
        // as the back key does (0, 3).
        if (isAutoscan()) {
            exit(4, 2);
        } else {
            exit(0, 3);
        }
    }

    private void reportError(String error) {
        // For example, an autoscan error "x" reports
        // log_autoscan=true|log_player_error=x|log_reason_for_termination=auto:fail, and a manual
        // one ends in =error.
        VLCApplication.getAppContext().report(urlList[currentPosition], sidList[currentPosition],
                "log_player=" + Player.USE_VLC_PLAYER + "|log_autoscan=" + isAutoscan()
                        + "|log_player_error=" + error
                        + "|log_reason_for_termination=" + (isAutoscan() ? "auto:fail" : "error"));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        // Without a service yet, the holder is only kept for onConnected.
        if (mService != null) mService.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceHolder = null;
        // Detaches the display so the service stops drawing into a surface that no longer exists.
        if (mService != null) mService.setDisplay(null);
    }

    @Override
    public void reportOnCurrentStream(String status) {
        VLCApplication.getAppContext().report(urlList[currentPosition], sidList[currentPosition], status);
    }

    @Override
    public void reportOnCurrentStream(String status, String includeTitle, String player) {
        VLCApplication.getAppContext().report(urlList[currentPosition], sidList[currentPosition], status, includeTitle, player);
    }

    @Override
    public void onTerminateOrSwitch(Integer switchid, String newPlayer) {
        // Only records the choice; the exit itself happens in dismissFeedback, which the dialogs
        // call afterwards.
        mSwitchPlayer = switchid;
        mNewPlayer = newPlayer;
    }

    @Override
    public void nextIfAutoscan() {
        if (isAutoscan()) exit(4, 2);
    }

    @Override
    public void onBackPressed() {
        // Autoscan is cleared on the local copy, the service and the list adapter, so the list
        // does not start the next scan step after returning.
        autoscanMode = false;
        if (mService != null) mService.autoscanMode = false;
        VLCApplication.getAppContext().mChannelListActivity.mAdapter.autoScanMode = false;
        exit(0, 3);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Keys act on key up: menu-type keys open feedback, select keys open the channel popup,
        // left/right change stream (6/2) and up/down change channel (8/7); any other key goes to
        // the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_PROG_BLUE:
            case KeyEvent.KEYCODE_TV_TELETEXT:
            case KeyEvent.KEYCODE_TV_MEDIA_CONTEXT_MENU:
                showFeedbackDialog();
                return true;
            case KeyEvent.KEYCODE_SEARCH:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                showChannelPopup();
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                switchTo(6, R.string.previous_stream);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                switchTo(2, R.string.next_stream);
                return true;
            case KeyEvent.KEYCODE_PAGE_UP:
            case KeyEvent.KEYCODE_DPAD_UP:
                switchTo(8, R.string.previous_channel);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_PAGE_DOWN:
                switchTo(7, R.string.next_channel);
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    private void switchTo(int switchid, int message) {
        // A null player name means set_player is sent as null.
        onTerminateOrSwitch(switchid, null);
        Boast.makeText(this, message, Toast.LENGTH_SHORT).show();
        // dismissFeedback closes any open dialog and, because an id has just been recorded,
        // schedules the exit; Boast keeps rapid key presses from queueing toasts.
        dismissFeedback();
    }

    public void showFeedbackDialog() {
        feedbackDialog = FeedbackDialog.newInstance(titleList[currentPosition], true);
        feedbackDialog.show(getSupportFragmentManager(), "fragment_fbk_options");
        feedbackDialog.addCallback(this);
    }

    /**
     * The channel search popup, starting on the channel that plays.
     */
    public void showChannelPopup() {
        // Guards against stacking a second popup when Enter or a click arrives while one is
        // showing.
        if (mChannelPopupDialog != null && mChannelPopupDialog.isAdded()) return;
        // Assumes the list activity's dataset lines up with the extras, so currentPosition selects
        // the same channel in both.
        String channelID = VLCApplication.getAppContext().mChannelListActivity.getChannelNode()
                .getDataset().get(currentPosition).channelID;
        mChannelPopupDialog = ChannelPopupDialog.newInstance(channelID);
        mChannelPopupDialog.addCallback(this);
        mChannelPopupDialog.show(getSupportFragmentManager(), "channel_popup");
    }

    /**
     * Closes the dialogs; an action chosen by a key or a dialog then ends the player a second later.
     * The dialogs call this while they walk their callback lists, so it must not remove itself.
     */
    @Override
    public void dismissFeedback() {
        if (feedbackDialog != null && feedbackDialog.isAdded()) {
            feedbackDialog.dismiss();
            feedbackDialog = null;
        }
        if (mChannelPopupDialog != null && mChannelPopupDialog.isAdded()) {
            mChannelPopupDialog.dismiss();
            mChannelPopupDialog = null;
        }
        if (mSwitchPlayer < 0 || mSwitchPlayer == 1 || mSwitchPlayer == 2 || mSwitchPlayer == 3
                || mSwitchPlayer == 6 || mSwitchPlayer == 7 || mSwitchPlayer == 8) {
            // Stops the stream at once but exits only after 1000 ms; the runnable reads
            // mSwitchPlayer when it runs, so a newer choice made within that second is the one
            // sent.
            stopPlayback();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Result code 0 with use_alternate set to the switch id, for example 7 for the
                    // next channel or -sid for a channel picked in the popup; extra runnables
                    // posted by repeated calls stop at exit's isFinishing check.
                    exit(0, mSwitchPlayer);
                }
            }, 1000);
        }
    }

    private void exit(int resultCode, int useAlternate) {
        // just in case.. to avoid activity to be called double
        if (isFinishing()) return;
        stopPlayback();

        Intent resultIntent = new Intent(ACTION_RESULT);
        // With no list, the result carries only the action and none of the position extras.
        if (urlList != null && urlList.length > 0) {
            resultIntent.putExtra("current_pos", currentPosition);
            resultIntent.putExtra("use_alternate", useAlternate);
            resultIntent.putExtra("set_player", mNewPlayer);
        }
        setResult(resultCode, resultIntent);
        VLCApplication.getAppContext().setVideoPlaying(false);
        finish();
    }

    @Override
    public void onClick(View v) {
        // A tap on the surface does what Enter does, and a long press does what Menu does.
        showChannelPopup();
    }

    @Override
    public boolean onLongClick(View v) {
        showFeedbackDialog();
        return true;
    }
}
