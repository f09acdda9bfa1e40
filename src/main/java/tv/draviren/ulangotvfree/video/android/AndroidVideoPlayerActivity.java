/*
 * Hosts the AndroidVideoFragment that plays a list of streams. Remote-control keys, long clicks
 * and feedback-dialog choices are turned into a switch code stored in mSwitchPlayer.
 * dismissFeedback acts on that code: it stops playback and, one second later, finishes with a
 * result intent. The intent carries the fragment's current position, the switch code and any
 * player chosen in the dialog, so the caller can move to another stream, channel or player. The
 * application's video-playing flag is set in onCreate and cleared on exit.
 */
package tv.draviren.ulangotvfree.video.android;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import org.videolan.vlc.util.Util;

import tv.draviren.ulangotvfree.R;
import tv.draviren.ulangotvfree.VLCApplication;
import tv.draviren.ulangotvfree.VideoPlayerActivity;
import tv.draviren.ulangotvfree.dialogs.FeedbackDialog;
import tv.draviren.ulangotvfree.util.Boast;

public class AndroidVideoPlayerActivity extends FragmentActivity implements FeedbackDialog.Callback, View.OnLongClickListener {
    public static final String TAG = "AndroidVideoPlayer";
    private AndroidVideoFragment firstFragment;
    private FeedbackDialog feedbackDialog;
    /**
     * While true, onKeyUp handles only back and stop keys and ignores the rest.
     */
    public boolean mIsLoading;
    /**
     * Switch code returned as use_alternate. Its values are listed in dismissFeedback, and 0 means
     * no switch was chosen.
     */
    public Integer mSwitchPlayer = 0;
    private String mNewPlayer;
    /**
     * When set, the next long click does not open the dialog. onLongClick clears it again, so it
     * suppresses only one long click.
     */
    private boolean swipe_done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() + " :::::::: onCreate");
        VLCApplication.getAppContext().setVideoPlaying(true);

        // Set the main layout of activity
        setContentView(R.layout.video_fragment);

        // Pass the fragment whatever info required
        Bundle extras = getIntent().getExtras();
        firstFragment = (AndroidVideoFragment) getSupportFragmentManager().findFragmentById(R.id.video_fragment);
        if (firstFragment != null) return; // recreated: the FragmentManager restored the fragment
        firstFragment = new AndroidVideoFragment();
        // The fragment gets the launching intent's extras unchanged as its arguments.
        firstFragment.setArguments(extras);
        getSupportFragmentManager().beginTransaction().add(R.id.video_fragment, firstFragment).commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() + " :::::::: onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() + " :::::::: onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() + " :::::::: onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() + " :::::::: onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() + " :::::::: onStop");
    }

    @Override
    protected void onDestroy() {
        // Marked as loading before teardown so that key events arriving late hit only the stop
        // branch.
        mIsLoading=true;
        super.onDestroy();
        Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() + " :::::::: onDestroy");
    }


    @Override
    public void reportOnCurrentStream(String status) {
        // Reports on the stream at the fragment's current position, using its url and sid arrays
        // at that index, so firstFragment must already exist.
        VLCApplication.getAppContext().report(firstFragment.urlList[firstFragment.currentPosition],
                firstFragment.sidList[firstFragment.currentPosition], status);
    }

    @Override
    public void reportOnCurrentStream(String status, String includeTitle, String player) {
        VLCApplication.getAppContext().report(firstFragment.urlList[firstFragment.currentPosition],
                firstFragment.sidList[firstFragment.currentPosition], status, includeTitle, player);
    }

    @Override
    public void onTerminateOrSwitch(Integer switchid, String mNewPlayer) {
        // Only records the choice. Nothing happens until dismissFeedback reads mSwitchPlayer.
        mSwitchPlayer = switchid;
        this.mNewPlayer = mNewPlayer;
    }

    @Override
    public void onBackPressed() {
        // Autoscan is turned off in both the fragment and the channel list adapter before playback
        // stops.
        firstFragment.autoscanMode=false;
        VLCApplication.getAppContext().mChannelListActivity.mAdapter.autoScanMode = false;
        firstFragment.stopPlayback();
        // Back finishes at once with switch code 3 and result code 0, without the one-second delay
        // that dismissFeedback uses.
        exitOK(3,0);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back keys get the default handling, which leads to onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_BUTTON_B) {
            return super.onKeyUp(keyCode, event);
        } else if (mIsLoading) {
            if (keyCode == KeyEvent.KEYCODE_S || keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
                firstFragment.stopPlayback();
                return true;
            } else {
                return false;
            }
        } else {
            // menu-like keys open the feedback dialog
            if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_PROG_BLUE || keyCode == KeyEvent.KEYCODE_TV_TELETEXT || keyCode == KeyEvent.KEYCODE_TV_MEDIA_CONTEXT_MENU) {
                showFeedbackDialog();
                return true;
            }
        }
        // Reached only when not loading and the key is not a menu key. Each arrow or media key
        // stores a switch code, shows a short toast, then calls dismissFeedback, which stops
        // playback and exits with that code.
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                onTerminateOrSwitch(6, null);
                thankYou(R.string.previous_stream);
                dismissFeedback();
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                onTerminateOrSwitch(2, null);
                thankYou(R.string.next_stream);
                dismissFeedback();
                return true;
            case KeyEvent.KEYCODE_PAGE_UP:
            case KeyEvent.KEYCODE_DPAD_UP:
                onTerminateOrSwitch(8, null);
                thankYou(R.string.previous_channel);
                dismissFeedback();
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_PAGE_DOWN:
                onTerminateOrSwitch(7, null);
                thankYou(R.string.next_channel);
                dismissFeedback();
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }


    public void showFeedbackDialog() {
        FragmentManager fm = getSupportFragmentManager();
        // The dialog is titled with the current stream's title. This activity is registered as its
        // callback so dialog choices arrive in onTerminateOrSwitch and dismissFeedback.
        feedbackDialog = FeedbackDialog.newInstance(firstFragment.titleList[firstFragment.currentPosition],true);
        feedbackDialog.show(fm, "fragment_fbk_options");
        feedbackDialog.addCallback(this);
    }

    private void thankYou(int resourceId) {
        Boast.makeText(this, resourceId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void dismissFeedback() {
        // dismiss dialog
        if (feedbackDialog != null && feedbackDialog.isAdded()) {
            // The callback is removed and the reference is cleared, so a second call skips the
            // dismiss but still checks the switch code.
            feedbackDialog.removeCallback(this);
            feedbackDialog.dismiss();
            feedbackDialog = null;
        }
        // Only codes 1, 2, 3, 6, 7 and 8 lead to an exit. Any other value, such as 0, only closes
        // the dialog.
        if (mSwitchPlayer == 1 || mSwitchPlayer == 2 || mSwitchPlayer == 6 || mSwitchPlayer == 7 || mSwitchPlayer == 8 || mSwitchPlayer == 3) {
            // 3 =go back
            // 1 =switch stream
            // 2 =next stream
            // 6 =previous stream
            // 7 =next channel
            // 8 =previous channel
            firstFragment.stopPlayback();
            // The exit is posted one second after playback is stopped. mSwitchPlayer is read when
            // the runnable runs, so a change made within that second is the value returned.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitOK(mSwitchPlayer, 0);
                }
            }, 1000);
        }
    }

    @Override
    public void nextIfAutoscan() {
    }


    /**
     * The argument order differs down the chain: reason becomes the result code and mSwitchPlayer
     * becomes use_alternate. For example, exitOK(3, 0) sets result code 0 and use_alternate 3.
     */
    public void exitOK(Integer mSwitchPlayer, Integer reason) {
        exitOK_with_retry(mSwitchPlayer, reason);
    }

    private void exitOK_with_retry(Integer mSwitchPlayer, Integer reason) {
        exit_with_retry(reason, mSwitchPlayer);
    }

    private void exit_with_retry(int resultCode, Integer SwitchPlayer) {
        // just in case.. to avoid activity to be called double
        if (isFinishing()) return;

        Intent resultIntent = new Intent(VideoPlayerActivity.ACTION_RESULT);
        // Extras are added only when the fragment exists and has a non-empty urlList. Otherwise
        // the result intent carries only its action.
        if (firstFragment!=null && firstFragment.urlList!=null) {
            if (firstFragment.urlList.length > 0) {
                resultIntent.putExtra("current_pos", firstFragment.currentPosition);
                resultIntent.putExtra("use_alternate", SwitchPlayer);
                resultIntent.putExtra("set_player", mNewPlayer);
            }
        }
        setResult(resultCode, resultIntent);
        // Clears the playing flag set in onCreate before finishing.
        VLCApplication.getAppContext().setVideoPlaying(false);

        finish();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d("tag", "config changed");
        super.onConfigurationChanged(newConfig);

        // Orientation changes are only logged. The fragment and the playback state are kept as
        // they are.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                Log.d("tag", "Portrait");
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                Log.d("tag", "Landscape");
                break;
            default:
                Log.w("tag", "other: " + newConfig.orientation);
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // A long click opens the feedback dialog unless swipe_done is set, and the flag is reset
        // either way. The click is always reported as consumed.
        if(!swipe_done) {
            showFeedbackDialog();
        }
        swipe_done = false;
        return true;
    }
}
