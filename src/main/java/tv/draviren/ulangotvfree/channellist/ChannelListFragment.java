/*
 * Loads a channel list as JSON and shows it in a RecyclerView, with the selected channel's program
 * details drawn into views that the host hands to this fragment. A fetch is started with a URL
 * built from the list address, the device's MAC address, the app version and optional next, reset
 * and device-info options. When ChannelJSONTask calls back with the result, a new ChannelAdapter
 * is built over it. The fragment then goes one of three ways: it continues an active auto-feed,
 * schedules a relaunch of the app after an empty auto-feed, or replays the activity's saved
 * breadcrumb one level per load to recover the last selection. State is shared with
 * ChannelListActivity: its node stack, breadcrumb array, recover flag, landscape flag and the
 * adapter this fragment publishes to it. A feedback dialog records a switch-player, next-stream or
 * previous-stream choice, which is applied to the current channel only when the dialog is
 * dismissed.
 */
package tv.draviren.ulangotvfree.channellist;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.videolan.vlc.util.Util;

import tv.draviren.ulangotvfree.NpaGridLayoutManager;
import tv.draviren.ulangotvfree.NpaLinearLayoutManager;
import tv.draviren.ulangotvfree.R;
import tv.draviren.ulangotvfree.VLCApplication;
import tv.draviren.ulangotvfree.VerticalMarqueeTextView;
import tv.draviren.ulangotvfree.channel.Channel;
import tv.draviren.ulangotvfree.dialogs.FeedbackDialog;
import tv.draviren.ulangotvfree.util.Boast;
import tv.draviren.ulangotvfree.util.MyLinearLayoutManager;
import tv.draviren.ulangotvfree.util.ScreenUtils;

/**
 * Fragment that implements the dialog callback, for player and stream switching, and the JSON task
 * callback, for receiving loaded channel lists.
 */
public class ChannelListFragment extends Fragment implements FeedbackDialog.Callback, ChannelJSONTask.Callback {
    /**
     * The active layout type. It is stored in the instance-state bundle under KEY_LAYOUT_MANAGER
     * so that a recreated fragment can rebuild the same kind of list.
     */
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }
    /**
     * Detail views are assigned from outside this class before setupAdapter runs. setupAdapter
     * copies each reference into the new adapter, so a view that is still null at that point stays
     * null in the adapter.
     */
    public TextView mProgramTitleTextView;
    public TextView mProgramTitleTextViewS;
    public TextView mDescriptionTextView;
    public TextView mChannelNameTextViewS;
    public TextView mChannelNameTextView;
    public TextView mProgramSubTitleTextView;
    public VerticalMarqueeTextView mProgramDescriptionView;
    public TextView mProgramNextView;
    public LinearLayout mProgramInfoView;
    public TextView mProgramStartView;
    public TextView mProgramStopView;
    public ProgressBar mProgramProgressBar;
    public NetworkImageView mImageView;
    public LinearLayout mTitleSection;
    public LinearLayout mTitleSectionS;
    private static final String TAG = "ChannelListFragment";
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Number of columns used when the grid layout is chosen.
     */
    private static final int SPAN_COUNT = 2;
    private final boolean mDebug=false;
    public ChannelAdapter mAdapter;
    public RecyclerView mRecyclerView;
    private LayoutManagerType mCurrentLayoutManagerType;
    private RecyclerView.LayoutManager mLayoutManager;
    private FeedbackDialog feedbackDialog;
    /**
     * Base address of the list. When it is null, updateChannelsFragment requests a fixed default
     * list instead and adds device info to the query.
     */
    public String listUrl;
    /**
     * Operation code last chosen in the feedback dialog: 1 switches the player, 2 moves to the
     * next stream and 6 to the previous one. Null does nothing. It is read when the dialog is
     * dismissed.
     */
    private Integer mSwitchPlayerOrStream;
    private String mNewPlayer;
    private View mRootView;
    /**
     * Captured in onCreateView so that onViewCreated and setupAdapter can read back the saved
     * layout type.
     */
    private Bundle mSavedInstanceState;
    private ChannelListActivity channelListActivity;
    /**
     * Handler and runnable for the one pending relaunch of the app after an empty auto-feed.
     * onDestroy removes it.
     */
    private Handler mFeedHandler;
    private Runnable mRunnable;

    @Override
    public void onPostExecuteFromJSONTask(ArrayList<Channel> mChannels) {
        setupAdapter(mChannels);

        VLCApplication.getAppContext().resetRefreshHandler();

        // With auto-feed active, a halt value of HALT_BEGIN or HALT_END leaves the selection
        // alone. Otherwise a non-empty list clicks the adapter's current channel, and an empty
        // list schedules a relaunch.
        if (mAdapter.autofeed_state != null && mAdapter.autofeed_state.equals("active")) {
            channelListActivity.mRecoverMode=false; // end recovery
            // autoscan is running but adapter is selecting
            // new stream if none going on!
            if ((mAdapter.autofeed_halt.equals("HALT_BEGIN") || mAdapter.autofeed_halt.equals("HALT_END"))) {
                // do nothing
            } else if (mChannels.size() > 0) {
                // Clicks the adapter's current channel position, so the feed goes on from there
                // without user input.
                mAdapter.tryClickSelection(mAdapter.getChannelPosition());
            } else {
                Boast.makeText(channelListActivity, "AutoFeed finished - waiting 10 minute to probe again", Toast.LENGTH_LONG).show();
                // restart the app after a delay for the case that the autofeedlist was closed for some reason
                mRunnable = new Runnable() {
                    public void run() {
                        try {
                            // Relaunches the app through its own launch intent with CLEAR_TOP, and
                            // passes the breadcrumb so the new instance can restore the same path.
                            // If no launch intent exists, nothing starts.
                            Intent i = channelListActivity.getBaseContext().getPackageManager().getLaunchIntentForPackage(channelListActivity.getBaseContext().getPackageName());
                            if (i != null) {
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                i.putExtra(ChannelListActivity.BREAD_CRUMB, channelListActivity.breadCrumb());
                                channelListActivity.startActivity(i);
                            }
                        } catch (IllegalStateException ex) {
                            // An IllegalStateException from starting the activity is caught here,
                            // so the delayed callback does not crash; the user only sees a
                            // message.
                            Boast.makeText(channelListActivity, "AutoFeed Exception", Toast.LENGTH_LONG).show();
                        }
                    }
                };
                // mFeedHandler and mRunnable are replaced on each schedule. An earlier relaunch is
                // cancelled first, so onDestroy cancels the only pending one.
                if (mFeedHandler != null) mFeedHandler.removeCallbacksAndMessages(null);
                mFeedHandler = new Handler();
                // 600000 ms is 10 minutes, matching the message shown above.
                mFeedHandler.postDelayed(mRunnable, 600000);
            }
        } else if (mChannels.size() == 0 && listUrl != null && listUrl.indexOf("autofeedlist") > 0) {
            Boast.makeText(channelListActivity, "AutoFeed empty - waiting 1 minute to probe again", Toast.LENGTH_LONG).show();
            // restart the app after a delay for the case that the autofeedlist was closed for some reason
            mRunnable = new Runnable() {
                public void run() {
                    try {
                        Intent i = channelListActivity.getBaseContext().getPackageManager().getLaunchIntentForPackage(channelListActivity.getBaseContext().getPackageName());
                        if (i != null) {
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.putExtra(ChannelListActivity.BREAD_CRUMB, channelListActivity.breadCrumb());
                            channelListActivity.startActivity(i);
                        }
                    } catch (IllegalStateException ex) {
                        Boast.makeText(channelListActivity, "AutoFeed Exception", Toast.LENGTH_LONG).show();
                    }
                }
            };
            if (mFeedHandler != null) mFeedHandler.removeCallbacksAndMessages(null);
            mFeedHandler = new Handler();
            // 60000 ms is 1 minute, matching the message shown above.
            mFeedHandler.postDelayed(mRunnable, 60000);
        } else if (channelListActivity.mRecoverMode) {
            int index = channelListActivity.mChannelNodeStack.size()-1;
            try {
                int model_id = channelListActivity.mBreadArray.getInt(index);
                // The saved id must fall inside that node's dataset. An id left over from a longer
                // or changed list falls outside it and ends recovery.
                if ((model_id >= 0) && (model_id < channelListActivity.mChannelNodeStack.get(index).getDataset().size())) {
                    // On the last breadcrumb entry, mOpenLast decides between clicking the item,
                    // which opens and plays it, and only moving the selection to it within the
                    // list.
                    if (index == (channelListActivity.mBreadArray.length()-1)) {
                        // in detail view
                        if (channelListActivity.mOpenLast) {
                            // open last played stream in detail view and play stream
                            mAdapter.tryClickSelection(model_id);
                        } else {
                            // change back to channellist view and select stream without playing
                            mAdapter.tryMoveSelectionAbsolute(mRecyclerView.getLayoutManager(), channelListActivity.mChannelNodeStack.get(index).getChannelPosition(), model_id, false);
                        }
                        channelListActivity.mRecoverMode=false; // end recovery because done
                    } else {
                        Boast.makeText(channelListActivity, "Refreshing Playlist", Toast.LENGTH_SHORT).show();
                        // open last channellist in detail mode
                        mAdapter.tryClickSelection(model_id);
                        // recover next level
                    }
                } else {
                    // we cannot recover - so give up
                    channelListActivity.mRecoverMode=false;
                }
            } catch (JSONException e) {
                // A breadcrumb entry that cannot be read only prints a stack trace; mRecoverMode
                // keeps whatever value it had.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host is cast to ChannelListActivity once here. Every later lifecycle method and
        // callback dereferences this field.
        channelListActivity = (ChannelListActivity) getActivity();
        if (channelListActivity.mChannelNodeStack!=null && mDebug)
            Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() +" :"+channelListActivity.mChannelNodeStack.size()+":::::::"+" onCreate");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Redraws the detail views for the selected channel when the fragment becomes visible
        // again, but only once an adapter exists.
        if (channelListActivity.mChannelNodeStack!=null && mAdapter != null) {
            mAdapter.updateDescription(mAdapter.getChannelPosition());
            if (mDebug) Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() +" :"+channelListActivity.mChannelNodeStack.size()+":::::::"+" onStart");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (channelListActivity.mChannelNodeStack!=null && mDebug)
            Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() +" :"+channelListActivity.mChannelNodeStack.size()+":::::::"+" onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (channelListActivity.mChannelNodeStack!=null && mDebug)
            Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() +" :"+channelListActivity.mChannelNodeStack.size()+":::::::"+" onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        if (channelListActivity.mChannelNodeStack!=null && mDebug)
            Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() +" :"+channelListActivity.mChannelNodeStack.size()+":::::::"+" onStop" );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the shared progress bar, which updateChannelsFragment made visible, so that it
        // does not stay on screen after this fragment is gone.
        View v=VLCApplication.getAppContext().mChannelListActivity.findViewById(R.id.xml_progressbar);
        if (v != null) {
            if (mDebug) Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() + ":::::::: " + "PROGRESSBAR GONE from onDestroy");
            v.setVisibility(View.GONE);
        }
        if (channelListActivity.mChannelNodeStack!=null && mDebug)
            Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() +" :"+channelListActivity.mChannelNodeStack.size() +":::::::"+ " onDestroy");
        if (mRecyclerView != null) {
            // Drops cached item views so they are not kept after the fragment is destroyed.
            mRecyclerView.getRecycledViewPool().clear();
        }
        if (mFeedHandler != null) {
            mFeedHandler.removeCallbacks(mRunnable);
        }
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for later use, since onViewCreated is not given this bundle again.
        mSavedInstanceState = savedInstanceState;
        mRootView = inflater.inflate(R.layout.recycler_view_frag, container, false);
        mRootView.setTag(TAG);
        // Returning false leaves every key event unconsumed, so the views inside still get their
        // normal key handling.
        mRootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                return false;
            }
        });
        return mRootView;
    }

    @Override
    public void reportOnCurrentStream(String eventType) {
        // Reports the URL and sid of the selected channel's current stream together with the event
        // type. Nothing is sent while the dataset is empty. This requires mAdapter to be non-null.
        if (mAdapter.mDatset() != null && mAdapter.mDatset().size()>0) {
            VLCApplication.getAppContext().report(mAdapter.mDatset().get(mAdapter.getChannelPosition()).getCurrent().getUrl(), mAdapter.mDatset().get(mAdapter.getChannelPosition()).getCurrent().sid, eventType);
        }
    }

    @Override
    public void reportOnCurrentStream(String eventType, String extra1, String extra2) {
        if (mAdapter.mDatset() != null && mAdapter.mDatset().size()>0) {
            VLCApplication.getAppContext().report(mAdapter.mDatset().get(mAdapter.getChannelPosition()).getCurrent().getUrl(), mAdapter.mDatset().get(mAdapter.getChannelPosition()).getCurrent().sid, eventType, extra1, extra2);
        }
    }

    @Override
    public void nextIfAutoscan() {
        return;
    }

    /**
     * Remembers the operation and player chosen in the feedback dialog.
     * @param operationId
     * @param newPlayer
     */
    @Override
    public void onTerminateOrSwitch(Integer operationId, String newPlayer) {
        mSwitchPlayerOrStream = operationId;
        mNewPlayer = newPlayer;
    }

    @Override
    public void dismissFeedback() {
        if (feedbackDialog != null && feedbackDialog.isAdded()) {
            feedbackDialog.removeCallback(this);
            feedbackDialog.dismiss();
            feedbackDialog = null;
            // With no channels there is no current stream to change, so the stored choice is
            // dropped after the dialog closes.
            if (mAdapter.mDatset().size() == 0 ) return;
            if (null == mSwitchPlayerOrStream) {
                // nothing
            } else if (mSwitchPlayerOrStream == 1) {
                toastIt(R.string.switching_player);
                mAdapter.mDatset().get(mAdapter.getChannelPosition()).getCurrent().switchPlayer(false, mNewPlayer);
                mAdapter.updateDescription(mAdapter.getChannelPosition());
            } else if (mSwitchPlayerOrStream == 2) {
                toastIt(R.string.next_stream);
                // Passes the same operation code, 2 for next, on to the current stream entry.
                mAdapter.mDatset().get(mAdapter.getChannelPosition()).getCurrent().getCircular(2);
                mAdapter.updateDescription(mAdapter.getChannelPosition());
            } else if (mSwitchPlayerOrStream == 6) {
                toastIt(R.string.previous_stream);
                mAdapter.mDatset().get(mAdapter.getChannelPosition()).getCurrent().getCircular(6);
                mAdapter.updateDescription(mAdapter.getChannelPosition());
            }
        }
    }

    private void toastIt(int message) {
        // getActivity() is used here, so this needs the fragment to be attached.
        Boast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Requests the channel list for listUrl with the given options.
     */
    public void initDataset(boolean loadnext, boolean reset) {
        String option = "";
        if (loadnext) option += "&next=true";
        if (reset) option += "&reset=true";
        try  {
            updateChannelsFragment(listUrl, option);
        } catch (IllegalStateException e) {
            // ignore
        }
    }

    /**
     * Set RecyclerView's LayoutManager to the one given.
     *
     * @param layoutManagerType Type of layout manager to switch to.
     */
    private void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        // Keeps the first fully visible item so that the list does not jump when the layout
        // manager is swapped. The cast requires the current manager to be a LinearLayoutManager or
        // one of its subclasses.
        int scrollPosition = 0;

            // If a layout manager has already been set, get current scroll position.
        if (mRecyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager)mRecyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                // A grid with SPAN_COUNT columns.
                mLayoutManager = new NpaGridLayoutManager(getActivity(), SPAN_COUNT);
                mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new NpaLinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            default:
                mLayoutManager = new NpaLinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        mRecyclerView.setLayoutManager(mLayoutManager);
        // Scrolls the new manager to the position captured before the swap.
        mRecyclerView.scrollToPosition(scrollPosition);
    }

    /**
     * setupAdapter and onViewCreated read this type back from the bundle that onCreateView
     * captures.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // save currently selected layout manager.
        savedInstanceState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        // The arguments supply "list_url", which is read only on a fresh start.
        final Bundle b = getArguments();
        // Default to a linear layout, or restore the saved one
        mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        if (null != mSavedInstanceState) {
            mLayoutManager = new MyLinearLayoutManager(getActivity());
            mCurrentLayoutManagerType = (LayoutManagerType) mSavedInstanceState.getSerializable(KEY_LAYOUT_MANAGER);
        }

        // On a fresh start with no cached dataset, an empty adapter is shown and the list is
        // fetched with reset=true. Otherwise the adapter is rebuilt from the cached node without a
        // network request, but only by a fragment that createFragment handed the detail views: one
        // the FragmentManager restores has none and is replaced by recreateFragments.
        if (savedInstanceState == null && (channelListActivity.getChannelNode()==null || channelListActivity.getChannelNode().getDataset()==null)) {
            // Initialize recycler view
            mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerView);
            // A plain linear layout with an empty adapter gives the RecyclerView something to show
            // and to focus on before any data arrives.
            mLayoutManager = new LinearLayoutManager(getActivity());
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
            mRecyclerView.setLayoutManager(mLayoutManager);

            // Initialise with Empty Adapter
            mAdapter = new ChannelAdapter(new ArrayList<Channel>(), channelListActivity);
            mRecyclerView.setAdapter(mAdapter);

            listUrl = b.getString("list_url");
            // First load with reset=true and without next.
            initDataset(false, true);
            // Moves focus into the list so that key navigation starts there.
            mRecyclerView.requestFocus();
        } else if (channelListActivity!=null && channelListActivity.getChannelNode()!=null && mImageView != null) {
            setupAdapter(channelListActivity.getChannelNode().getDataset());
        }
        // Same unconsumed key listener as the one set in onCreateView.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                return false;
            }
        });
    }

    /**
     * The parameter hides the field, so replacing a null listUrl with the default address changes
     * only this local copy. The field stays null. Device info is added only in that case.
     */
    private void updateChannelsFragment(String listUrl, String option) {
        String device_info = "";
        String sdk_int = Integer.toString(Build.VERSION.SDK_INT);
        String release = Build.VERSION.RELEASE;
        String brand = Build.BRAND;
        String model = Build.MODEL;
        String serial = Build.SERIAL;
        // Device details are built as a JSON-like string. Html.fromHtml turns it into plain text,
        // and it is then URL-encoded as UTF-8 into the device_info parameter.
        String device_json = "{sdk_int:\"" + sdk_int + "\",release:\"" + release + "\",brand:\"" + brand + "\",model:\"" + model + "\",serial:\"" + serial + "\"}";
        if (listUrl == null) {
            listUrl = "http://tvapp.example/channellist.jml";
            try {
                // From Android N the flags overload of fromHtml is used; older releases only have
                // the one-argument form.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    device_info = "&device_info=" + URLEncoder.encode(Html.fromHtml(device_json, Html.FROM_HTML_MODE_COMPACT).toString(), "UTF-8");
                } else {
                    device_info = "&device_info=" + URLEncoder.encode(Html.fromHtml(device_json).toString(), "UTF-8");
                }
            } catch (UnsupportedEncodingException e1) {
                // ignore
            }
        }
        View v=VLCApplication.getAppContext().mChannelListActivity.findViewById(R.id.xml_progressbar);
        if (v != null) {
            if (mDebug) Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() + ":::::::: " + "PROGRESSBAR VISIBLE from updateChannelsFragment");
            // Shown for the duration of the fetch. setupAdapter hides it when a non-empty list
            // arrives, and onDestroy hides it too.
            v.setVisibility(View.VISIBLE);
        }
        ChannelJSONTask jsontask = new ChannelJSONTask();
        jsontask.addCallback(this);
        // Request URL shape: base + "?box_mac=" + MAC + "&ver=" + version + device_info + options.
        // For example, the suffix "?box_mac=M&ver=V&next=true" is added to the base. The task
        // calls back into this fragment when it finishes.
        jsontask.execute(listUrl+"?box_mac="+VLCApplication.getAppContext().getMacAddress()+getVersionParameter()+device_info+option,"channellist");
    }

    private String getVersionParameter() {
        // Gives "&ver=" followed by the app version, to be appended after box_mac.
        return "&ver="+ VLCApplication.getAppContext().getVersion();
    }

    /**
     * A non-empty dataset gets a new adapter, wired to the detail views and published to the
     * activity. An empty one keeps the old adapter and only refreshes it.
     */
    private void setupAdapter(ArrayList<Channel> mDataset) {

        if (mDebug)
            Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() + ":::::::: " + "setupAdapter #channels="+mDataset.size());

        if (mDataset.size()>0) {
            View v = VLCApplication.getAppContext().mChannelListActivity.findViewById(R.id.xml_progressbar);
            if (v != null) {
                if (mDebug) Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() + ":::::::: " + "PROGRESSBAR GONE from setupAdapter");
                v.setVisibility(View.GONE);
            }
            mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerView);
            mRecyclerView.setHasFixedSize(true);
            mLayoutManager = new LinearLayoutManager(getActivity());
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
            // A saved layout type takes priority over the linear default.
            if (null != mSavedInstanceState) {
                mCurrentLayoutManagerType = (LayoutManagerType) mSavedInstanceState.getSerializable(KEY_LAYOUT_MANAGER);
            }
            setRecyclerViewLayoutManager(mCurrentLayoutManagerType);
            mAdapter = new ChannelAdapter(mDataset, channelListActivity);

            mAdapter.mDescriptionTextView = this.mDescriptionTextView;
            mAdapter.mChannelNameTextView = this.mChannelNameTextView;
            mAdapter.mProgramTitleView = this.mProgramTitleTextView;

            mAdapter.mChannelNameTextViewS = this.mChannelNameTextViewS;
            mAdapter.mProgramTitleViewS = this.mProgramTitleTextViewS;

            mAdapter.mProgramSubTitleView = this.mProgramSubTitleTextView;
            mAdapter.mProgramDescriptionView = this.mProgramDescriptionView;
            mAdapter.mProgramNextView = this.mProgramNextView;
            mAdapter.mProgramStartView = this.mProgramStartView;
            mAdapter.mImageView = this.mImageView;
            mAdapter.mTitleSection = this.mTitleSection;
            mAdapter.mTitleSectionS = this.mTitleSectionS;
            mAdapter.mProgramStopView = this.mProgramStopView;
            mAdapter.mProgramInfoView = this.mProgramInfoView;
            mAdapter.mProgramProgressBar = this.mProgramProgressBar;
            // Published so that the activity works on the same adapter instance that this list
            // shows.
            channelListActivity.mAdapter = this.mAdapter;

            // Item-change notifications reach this overload. When the changed start position is
            // not the one whose details are shown, the detail views are redrawn for that position.
            mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    // mAdapter has been updated
                    if (mAdapter.descriptionPos != positionStart) {
                        mAdapter.updateDescription(positionStart);
                    }
                }
            });
            mRecyclerView.setAdapter(mAdapter);
            // Fills the detail views for the initially selected channel.
            mAdapter.updateDescription(mAdapter.getChannelPosition());

            // Restart the app if the orientation changed since the last layout
            Boolean hadLandscape = channelListActivity.mLandscape;
            channelListActivity.mLandscape = ScreenUtils.isInLandscapeOrientation(channelListActivity);
            Log.d(TAG,
                    "ScreenDimensions: "+ScreenUtils.getScreenDimensionsInDIP(channelListActivity)+"\n" +
                            "isInLandscapeOrientation: "+ channelListActivity.mLandscape+"\n" +
                            "hasSmallScreen: "+ScreenUtils.hasSmallScreen(channelListActivity)+"\n" +
                            "hasNormalScreen: "+ScreenUtils.hasNormalScreen(channelListActivity)+"\n" +
                            "hasLargeScreen: "+ScreenUtils.hasLargeScreen(channelListActivity)+"\n" +
                            "hasXLargeScreen: "+ScreenUtils.hasXLargeScreen(channelListActivity));
            // Relaunches only when the activity came back from saved state and the orientation
            // changed since the last layout. For example, mLandscape was true and the screen now
            // reads portrait. The breadcrumb goes along so that the new instance can recover the
            // selection.
            if (null != channelListActivity.mSavedInstanceState && hadLandscape.booleanValue() != channelListActivity.mLandscape) {
                Intent i = channelListActivity.getPackageManager()
                        .getLaunchIntentForPackage(channelListActivity.getPackageName());
                if (i != null) {
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra(ChannelListActivity.BREAD_CRUMB, channelListActivity.breadCrumb());
                    startActivity(i);
                }
            }
        } else {
            // For an empty result, the existing adapter is kept. Its view pool is cleared and it
            // is told to redraw with its current data.
            if (mAdapter != null) {
                mAdapter.mRecyclerView.getRecycledViewPool().clear();
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * called to switch playback stream or video player for given link
     */
    public void showFeedbackDialog() {
        // Does nothing until there is an adapter with at least one channel.
        if (mAdapter == null || mAdapter.mDatset().size() == 0) return;
        // When the current stream has no stream URL, the navigation drawer is opened from the
        // start edge instead of showing the dialog.
        if (mAdapter.mDatset().get(mAdapter.getChannelPosition()).getCurrent().getStreamUrl() == null) {
            VLCApplication.getAppContext().mChannelListActivity.mDrawer.openDrawer(GravityCompat.START);
            return;
        }
        FragmentManager fm = getFragmentManager();
        // The dialog is titled with the current stream's title. This fragment registers as its
        // callback, and dismissFeedback removes that callback again.
        feedbackDialog = FeedbackDialog.newInstance(mAdapter.mDatset().get(mAdapter.getChannelPosition()).getCurrent().title, false);
        feedbackDialog.show(fm, "fragment_fbk_options");
        feedbackDialog.addCallback(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results delivered to this fragment are handled by the host activity.
        this.channelListActivity.onActivityResult(requestCode, resultCode, data);
    }
}
