/*
 * A dialog that lets the viewer rate or report on the channel now playing, or pick another player
 * or stream. Most presses become a report string or an action code handed to each registered
 * Callback in registration order; the autoscan and settings buttons also act directly on the
 * channel list and playback service. newInstance stores the title and a flag that onCreate reads
 * back. onCreateView builds the UI: buttons, colour tiers from user data, autoscan controls and
 * the player spinner. onResume then wires the six rating images it found, and onKey handles
 * DPAD_CENTER on them.
 */
package tv.draviren.ulangotvfree.dialogs;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.videolan.vlc.util.AndroidDevices;

import tv.draviren.ulangotvfree.R;
import tv.draviren.ulangotvfree.VLCApplication;
import tv.draviren.ulangotvfree.channel.Channel;
import tv.draviren.ulangotvfree.channellist.ChannelAdapter;
import tv.draviren.ulangotvfree.player.Player;
import tv.draviren.ulangotvfree.util.Boast;

/**
 * This instance is registered as the click listener for most buttons and as the dialog's key
 * listener; the focus images on the rating buttons come from separate anonymous listeners set in
 * onResume.
 */
public class FeedbackDialog extends DialogFragment implements View.OnClickListener, View.OnFocusChangeListener, DialogInterface.OnKeyListener {

    /**
     * Rating images, assigned in onCreateView, given listeners in onResume and checked for focus
     * in onKey, so onCreateView must have run before either of those.
     */
    private ImageView mPlus1Button;
    private ImageView mPlus2Button;
    private ImageView mPlus3Button;
    private ImageView mMinus1Button;
    private ImageView mMinus2Button;
    private ImageView mMinus3Button;
    /**
     * The title view, which gets focus on Android TV each time the dialog resumes.
     */
    private View mTitleView;

    /**
     * Callbacks are notified in the order they were registered. dismissFeedback notifies a copy,
     * since callbacks call removeCallback there.
     */
    private final ArrayList<Callback> mCallbacks = new ArrayList<>();
    /**
     * Read from the arguments in onCreate; when true, onCreateView hides the settings button and
     * gives it no click listener.
     */
    private boolean mSuppressShowColorCodes = false;

    /**
     * Passes a one-word report to each callback in registration order; with no callbacks
     * registered, the report goes nowhere. Unlike dismissFeedback, it walks mCallbacks itself
     * rather than a copy.
     */
    private void reportOnCurrentStream(String report) {
        for (Callback cb : mCallbacks) {
            cb.reportOnCurrentStream(report);
        }
    }

    /**
     * Used only for the channel-fix report, where onClick passes the typed channel name as
     * channelID and the typed region code as description.
     */
    private void reportOnCurrentStream(final String report, String channelID, String description) {

        for (Callback cb : mCallbacks) {
            cb.reportOnCurrentStream(report, channelID, description);
        }
    }

    /**
     * Called after most ratings and reports so that callbacks can move on while autoscan runs;
     * what happens is up to each callback.
     */
    private void nextIfAutoscan() {
        for (Callback cb : mCallbacks) {
            cb.nextIfAutoscan();
        }
    }

    /**
     * Called after the switch, settings and autoscan actions and after a spinner change; the
     * dialog does not dismiss itself anywhere else in this class.
     */
    private void dismissFeedback() {
        for (Callback cb : new ArrayList<>(mCallbacks)) {
            cb.dismissFeedback();
        }
    }

    /**
     * The action codes used here are 1 to switch player and 2 to switch stream. The switch_player
     * button passes 1 with a null id, the spinner passes 1 with the chosen player's id, and
     * switch_stream passes 2 with null.
     */
    public void terminateOrSwitch(Integer action, String playerId) {
        for (Callback cb : mCallbacks) {
            cb.onTerminateOrSwitch(action, playerId);
        }
    }

    /**
     * Extends ChannelPopupDialog.Callback, so an implementer must also provide that interface's
     * methods.
     */
    public interface Callback extends ChannelPopupDialog.Callback {
        void reportOnCurrentStream(String report);

        void reportOnCurrentStream(String report, String channelId, String description);

        void nextIfAutoscan();

        void dismissFeedback();

        void onTerminateOrSwitch(Integer action, String playerId);
    }

    /**
     * The values go into the arguments Bundle, which the framework keeps when it recreates the
     * fragment, rather than into fields.
     */
    public static FeedbackDialog newInstance(String title, boolean supressShow) {

        FeedbackDialog frag = new FeedbackDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putBoolean("suppressShowColorCodes", supressShow);
        frag.setArguments(args);
        return (frag);
    }

    String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the fragment having been built through newInstance; without arguments,
        // getArguments() returns null and this line throws.
        title = getArguments().getString("title");
        mSuppressShowColorCodes = getArguments().getBoolean("suppressShowColorCodes");

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.feedback, container);

        TextView titleView = view.findViewById(R.id.title);
        titleView.setText(title);

        setStyle(STYLE_NO_TITLE, R.style.dialog);

        // The current item of the channel at the list's selected position. It is used below only
        // for its preferred player; autoscan_on repeats the same lookup to reset that item's
        // player.
        Channel channel = VLCApplication.getAppContext().mChannelListActivity.getChannelNode().getDataset()
                .get(VLCApplication.getAppContext().mChannelListActivity.getChannelNode().getChannelPosition())
                .getCurrent();

        // The six report buttons share this instance as their listener; onClick tells them apart
        // by view id.
        Button uiButton = (Button) view.findViewById(R.id.wrong_channel);
        uiButton.setOnClickListener(this);
        uiButton = (Button) view.findViewById(R.id.adult_content);
        uiButton.setOnClickListener(this);
        uiButton = (Button) view.findViewById(R.id.irrelevant_for_us);
        uiButton.setOnClickListener(this);
        uiButton = (Button) view.findViewById(R.id.no_audio);
        uiButton.setOnClickListener(this);
        uiButton = (Button) view.findViewById(R.id.no_video);
        uiButton.setOnClickListener(this);
        uiButton = (Button) view.findViewById(R.id.bad_quality);
        uiButton.setOnClickListener(this);

        mTitleView = view.findViewById(R.id.title);
        mPlus1Button = (ImageView) view.findViewById(R.id.plus1);
        mPlus2Button = (ImageView) view.findViewById(R.id.plus2);
        mPlus3Button = (ImageView) view.findViewById(R.id.plus3);
        mMinus1Button = (ImageView) view.findViewById(R.id.minus1);
        mMinus2Button = (ImageView) view.findViewById(R.id.minus2);
        mMinus3Button = (ImageView) view.findViewById(R.id.minus3);

        Button reportToUls = (Button) view.findViewById(R.id.report_channel_fix);
        reportToUls.setOnClickListener(this);

        Button switchPlayer = (Button) view.findViewById(R.id.switch_player);
        switchPlayer.setOnClickListener(this);

        Button switchStream = (Button) view.findViewById(R.id.switch_stream);

        Button goto_settings = (Button) view.findViewById(R.id.goto_settings);
        // The settings button is hidden when the suppress flag is set; otherwise it opens the
        // settings pager through onClick.
        if (mSuppressShowColorCodes) {
            goto_settings.setVisibility(View.GONE);
        } else {
            goto_settings.setOnClickListener(this);
        }

        switchStream.setOnClickListener(this);

        // Both fields are read when report_channel_fix is clicked.
        mRegionCode = view.findViewById(R.id.region_code);
        mChannelName = view.findViewById(R.id.channel_name);

        // Both strings drive the tier colouring below. For a non-basic user color must be
        // non-null, and if it is "red" selfRestriction must be too, because equals and the string
        // switch are called on them.
        String color = VLCApplication.getUserDataString(27);
        String selfRestriction = VLCApplication.getUserDataString(18);
        ImageView activeButton = view.findViewById(R.id.yellow_button);
        ImageView mediumButton = view.findViewById(R.id.blue_button);
        ImageView inactiveButton = view.findViewById(R.id.magenta_button);
        ImageView maxButton = view.findViewById(R.id.red_button);

        int green = 0;
        int white = 0;
        int blacktr = 0;

        // getColor(int, Theme) exists only from API 23, so older devices take the single-argument
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            green = getResources().getColor(R.color.green, null);
            white = getResources().getColor(R.color.white, null);
            blacktr = getResources().getColor(R.color.blacktransparent, null);
        } else {
            green = getResources().getColor(R.color.green);
            white = getResources().getColor(R.color.white);
            blacktr = getResources().getColor(R.color.blacktransparent);
        }

        // Basic users always get active green, medium and inactive white, with maxButton left as
        // the layout has it. For example, with color "red" and selfRestriction "blue", active and
        // medium are green, and inactive and max are blacktransparent. A color other than "blue"
        // or "red" sets no backgrounds at all.
        if (VLCApplication.getAppContext().isBasicUser()) {
            activeButton.setBackgroundColor(green);
            mediumButton.setBackgroundColor(white);
            inactiveButton.setBackgroundColor(white);
        } else if (color.equals("blue")) {
            activeButton.setBackgroundColor(green);
            if (selfRestriction.equals("yellow")) {
                mediumButton.setBackgroundColor(blacktr);
                inactiveButton.setBackgroundColor(white);
            } else {
                mediumButton.setBackgroundColor(green);
                inactiveButton.setBackgroundColor(white);
            }
        } else if (color.equals("red")) {
            activeButton.setBackgroundColor(green);
            maxButton.setVisibility(View.VISIBLE);
            // Only the "red" branch shows maxButton. A selfRestriction that is not listed falls to
            // default, which colours every tier green.
            switch (selfRestriction) {
                case "yellow":
                    mediumButton.setBackgroundColor(blacktr);
                    mediumButton.setOnClickListener(this);
                    inactiveButton.setBackgroundColor(blacktr);
                    maxButton.setBackgroundColor(blacktr);
                    break;
                case "blue":
                    mediumButton.setBackgroundColor(green);
                    mediumButton.setOnClickListener(this);
                    inactiveButton.setBackgroundColor(blacktr);
                    maxButton.setBackgroundColor(blacktr);
                    break;
                case "magenta":
                    mediumButton.setBackgroundColor(green);
                    mediumButton.setOnClickListener(this);
                    inactiveButton.setBackgroundColor(green);
                    maxButton.setBackgroundColor(blacktr);
                    break;
                default:
                    mediumButton.setBackgroundColor(green);
                    mediumButton.setOnClickListener(this);
                    inactiveButton.setBackgroundColor(green);
                    maxButton.setBackgroundColor(green);
            }
        }

        // AUTOSCAN buttons
        TextView title_autoscan = (TextView) view.findViewById(R.id.title_autoscan);
        Button autoscan_on = (Button) view.findViewById(R.id.autoscan_on);
        Button autoscan_off = (Button) view.findViewById(R.id.autoscan_off);

        // Playback counts as running if a playback service exists or video is playing. The result
        // both hides the autoscan controls and picks a transparent or black window background.
        boolean isPlaying = false;
        if (VLCApplication.getAppContext().getPlaybackService() != null ||
                VLCApplication.getAppContext().isVideoPlaying()) {
            isPlaying = true;
        }

        // The autoscan controls appear only for scout or admin users, and only when nothing is
        // playing; only then are their click listeners set.
        if (!isPlaying && VLCApplication.getAppContext().isScoutOrAdmin()) {
            title_autoscan.setVisibility(View.VISIBLE);
            autoscan_on.setVisibility(View.VISIBLE);
            autoscan_on.setOnClickListener(this);
            autoscan_off.setVisibility(View.VISIBLE);
            autoscan_off.setOnClickListener(this);
        } else {
            title_autoscan.setVisibility(View.GONE);
            autoscan_on.setVisibility(View.GONE);
            autoscan_off.setVisibility(View.GONE);
        }

        // set background transparent if we are video player
        if (getDialog().getWindow() != null) {
            if (isPlaying) {
                getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
            } else {
                getDialog().getWindow().setBackgroundDrawableResource(R.color.black);
            }
        }

        // Routes the dialog's key events to onKey, which handles DPAD_CENTER on the rating
        // buttons.
        getDialog().setOnKeyListener(this);

        Spinner spinner = view.findViewById(R.id.player_ext_spinner);
        ArrayAdapter<Player> playerNodeArrayAdapter = new ArrayAdapter<>(VLCApplication.getAppContext(),
                android.R.layout.simple_spinner_dropdown_item, VLCApplication.getAppContext().getPlayers());
        spinner.setAdapter(playerNodeArrayAdapter);
        preferredPlayer = channel.preferredPlayer();
        // An empty or null preference counts as "vlc" when onItemSelected compares it, but the
        // spinner position on the next line is looked up from channel.preferredPlayer() itself.
        if (preferredPlayer == null || preferredPlayer.equals("")) preferredPlayer = "vlc";
        int position = VLCApplication.getAppContext().getPositionFromId(channel.preferredPlayer());
        spinner.setSelection(position);
        // A Spinner also reports its initial selection after layout. The id comparison makes that
        // report, and any pick of the current player, do nothing. Only picking a different player
        // switches to it, shows a toast and dismisses.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Player player = (Player) parent.getSelectedItem();
                if (!player.getPlayerId().equals(preferredPlayer)) {
                    terminateOrSwitch(1, player.getPlayerId());
                    thankYou(R.string.switching_player);
                    dismissFeedback();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        return view;
    }


    /**
     * Set in onCreateView from the channel's preference, with "vlc" in its place when that is
     * empty. The spinner listener compares against it.
     */
    private String preferredPlayer;

    /**
     * A callback already in the list, by equals, is not added a second time, so it is notified
     * once per event.
     */
    @MainThread
    public synchronized void addCallback(Callback cb) {

        if (!mCallbacks.contains(cb)) {
            mCallbacks.add(cb);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are set on every resume; each set replaces the previous listener, so they do
        // not pile up. A focus listener shows the _selected image only when the view has focus on
        // Android TV, and the plain image otherwise.
        mPlus1Button.setOnClickListener(this);
        mPlus1Button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mPlus1Button.setImageResource(hasFocus && AndroidDevices.isAndroidTv ? R.drawable.plus1_selected : R.drawable.plus1);
            }
        });
        mPlus2Button.setOnClickListener(this);
        mPlus2Button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mPlus2Button.setImageResource(hasFocus && AndroidDevices.isAndroidTv ? R.drawable.plus2_selected : R.drawable.plus2);
            }
        });
        mPlus3Button.setOnClickListener(this);
        mPlus3Button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mPlus3Button.setImageResource(hasFocus && AndroidDevices.isAndroidTv ? R.drawable.plus3_selected : R.drawable.plus3);
            }
        });
        mMinus1Button.setOnClickListener(this);
        mMinus1Button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mMinus1Button.setImageResource(hasFocus && AndroidDevices.isAndroidTv ? R.drawable.minus1_selected : R.drawable.minus1);
            }
        });

        mMinus2Button.setOnClickListener(this);

        mMinus2Button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mMinus2Button.setImageResource(hasFocus && AndroidDevices.isAndroidTv ? R.drawable.minus2_selected : R.drawable.minus2);
            }
        });

        mMinus3Button.setOnClickListener(this);
        mMinus3Button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mMinus3Button.setImageResource(hasFocus && AndroidDevices.isAndroidTv ? R.drawable.minus3_selected : R.drawable.minus3);
            }
        });

        // onResume runs after onViewCreated, so on TV this request comes after the one for
        // mPlus1Button.
        if (AndroidDevices.isAndroidTv) {
            mTitleView.requestFocus();
        }
    }

    /**
     * Removing a callback that is not registered leaves the list unchanged.
     */
    @MainThread
    public synchronized void removeCallback(Callback cb) {

        mCallbacks.remove(cb);
    }

    @Override
    public void onClick(View v) {
        // Only the autoscan cases below use the adapter.
        ChannelAdapter mAdapter = VLCApplication.getAppContext().mChannelListActivity.mAdapter;
        switch (v.getId()) {
            // Wrong channel is the only report here that does not call nextIfAutoscan afterwards.
            case R.id.wrong_channel:
                reportOnCurrentStream("User:WRONG_CHANNEL");
                thankYou(R.string.thanks_for_feedback);
                break;
            case R.id.adult_content:
                reportOnCurrentStream("User:ADULT_CONTENT");
                thankYou(R.string.thanks_for_feedback);
                nextIfAutoscan();
                break;
            case R.id.irrelevant_for_us:
                reportOnCurrentStream("User:IRRELEVANT_FOR_US");
                thankYou(R.string.thanks_for_feedback);
                nextIfAutoscan();
                break;
            case R.id.no_audio:
                reportOnCurrentStream("User:NO_AUDIO");
                thankYou(R.string.thanks_for_feedback);
                nextIfAutoscan();
                break;
            case R.id.no_video:
                reportOnCurrentStream("User:NO_VIDEO");
                thankYou(R.string.thanks_for_feedback);
                nextIfAutoscan();
                break;
            case R.id.bad_quality:
                reportOnCurrentStream("User:BAD_QUALITY");
                thankYou(R.string.thanks_for_feedback);
                nextIfAutoscan();
                break;
            // The rating level goes into the playlist message as text, so plus1 shows
            // added_to_playlist formatted with "1".
            case R.id.plus1:
                reportOnCurrentStream("User:PLUS1");
                thankYou(getString(R.string.added_to_playlist, "1"));
                nextIfAutoscan();
                break;
            case R.id.plus2:
                reportOnCurrentStream("User:PLUS2");
                thankYou(getString(R.string.added_to_playlist, "2"));
                nextIfAutoscan();
                break;
            case R.id.plus3:
                reportOnCurrentStream("User:PLUS3");
                thankYou(getString(R.string.added_to_playlist, "3"));
                nextIfAutoscan();
                break;
            case R.id.minus1:
                reportOnCurrentStream("User:MINUS1");
                thankYou(getString(R.string.removed_from_playlist, "1"));
                nextIfAutoscan();
                break;
            case R.id.minus2:
                reportOnCurrentStream("User:MINUS2");
                thankYou(getString(R.string.removed_from_playlist, "2"));
                nextIfAutoscan();
                break;
            case R.id.minus3:
                reportOnCurrentStream("User:MINUS3");
                thankYou(getString(R.string.removed_from_playlist, "3"));
                nextIfAutoscan();
                break;
            // Turns autoscan on in the adapter and, if one exists, the playback service. The
            // current position is saved before tryClickSelection starts playback there. The
            // current item's player is then reset before the dialog closes.
            case R.id.autoscan_on:
                mAdapter.autoScanMode = true;
                if (VLCApplication.getAppContext().getPlaybackService() != null) {
                    VLCApplication.getAppContext().getPlaybackService().autoscanMode = true;
                }
                mAdapter.savePositionOnAutoscan = mAdapter.getChannelPosition();
                mAdapter.tryClickSelection(mAdapter.getChannelPosition());
                VLCApplication.getAppContext().mChannelListActivity.getChannelNode().getDataset()
                        .get(VLCApplication.getAppContext().mChannelListActivity.getChannelNode().getChannelPosition())
                        .getCurrent().resetPlayer();
                dismissFeedback();
                break;
            // The adapter flag is cleared before nextIfAutoscan is called; the playback service's
            // flag is not changed here.
            case R.id.autoscan_off:
                mAdapter.autoScanMode = false;
                nextIfAutoscan();
                dismissFeedback();
                break;
            case R.id.goto_settings:
                VLCApplication.getAppContext().mChannelListActivity.showSettingsPagerDialog();
                dismissFeedback();
                break;
            // Passing a null id lets the callbacks choose the next player, unlike the spinner,
            // which names one.
            case R.id.switch_player:
                terminateOrSwitch(1, null);
                thankYou(R.string.switching_player);
                dismissFeedback();
                break;
            case R.id.switch_stream:
                terminateOrSwitch(2, null);
                thankYou(R.string.next_stream);
                dismissFeedback();
                break;
            // At least one field must be non-empty. For example, an empty name with a typed region
            // code still sends the report with channelID "". When both are empty, nothing is sent,
            // no toast shows and the dialog stays open.
            case R.id.report_channel_fix:
                String channelName = mChannelName.getText().toString();
                String regionCode = mRegionCode.getText().toString();
                if (channelName.length() > 0 || regionCode.length() > 0) {
                    reportOnCurrentStream("User:REPORT_CHANNEL_FIX", channelName, regionCode);
                    thankYou(R.string.thanks_for_feedback);
                }
                break;
            default:
        }
    }

    /**
     * Needed for the interface; the focus image swaps are done by the per-button listeners set in
     * onResume.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }

    private EditText mRegionCode;
    private EditText mChannelName;

    /**
     * On TV the first rating button gets focus once the view exists; the request in onResume for
     * the title comes later.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        if (AndroidDevices.isAndroidTv) {
            mPlus1Button.requestFocus();
        }
    }

    /**
     * Messages given as resource ids go through Boast; formatted strings use the next overload,
     * which calls Toast directly.
     */
    private void thankYou(int resourceId) {
        Boast.makeText(getActivity(), resourceId, Toast.LENGTH_SHORT).show();
    }

    private void thankYou(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * DPAD_CENTER on a focused rating button is handled here, on its down, as well as in onClick.
     * Returning true consumes the down before the focused view sees it, so the button, never
     * pressed, does not click on the up: the same rating is not also reported through onClick. Any
     * other key, and the up, return false and keep their normal handling.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Only one view holds focus, so at most one branch runs, and it returns true before
            // any later check.
            if (mPlus1Button.hasFocus()) {
                reportOnCurrentStream("User:PLUS1");
                thankYou(getString(R.string.added_to_playlist, "1"));
                nextIfAutoscan();
                return true;
            }
            if (mPlus2Button.hasFocus()) {
                reportOnCurrentStream("User:PLUS2");
                thankYou(getString(R.string.added_to_playlist, "2"));
                nextIfAutoscan();
                return true;
            }
            if (mPlus3Button.hasFocus()) {
                reportOnCurrentStream("User:PLUS3");
                thankYou(getString(R.string.added_to_playlist, "3"));
                nextIfAutoscan();
                return true;
            }
            if (mMinus1Button.hasFocus()) {
                reportOnCurrentStream("User:MINUS1");
                thankYou(getString(R.string.removed_from_playlist, "1"));
                nextIfAutoscan();
                return true;
            }
            if (mMinus2Button.hasFocus()) {
                reportOnCurrentStream("User:MINUS2");
                thankYou(getString(R.string.removed_from_playlist, "2"));
                nextIfAutoscan();
                return true;
            }
            if (mMinus3Button.hasFocus()) {
                reportOnCurrentStream("User:MINUS3");
                thankYou(getString(R.string.removed_from_playlist, "3"));
                nextIfAutoscan();
                return true;
            }
        }
        // Also reached on DPAD_CENTER when no rating button has focus, so that key reaches the
        // focused view as usual.
        return false;
    }
}
