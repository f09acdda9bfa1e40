/*
 * Binds a list of Channel rows to a RecyclerView, tracks which row is selected, handles taps and
 * remote-control keys, and starts playback of the selected entry. The dataset and the selected
 * position are kept in a ChannelNode obtained from ChannelListActivity, so the adapter and the
 * activity read the same state. Keys pass from onKey(View, int, KeyEvent, boolean) to onKey(View,
 * int, KeyEvent), then to tryMoveSelectionRelative for moves or tryClickSelection for plays.
 * Playback goes from doPlay through do_really_play, and for the internal players through
 * getIntent. updateDescription fills a detail pane whenever the selection or a row's current entry
 * changes. In autoscan mode, getIntent reports each failing stream and advances to the next row on
 * its own.
 */
package tv.draviren.ulangotvfree.channellist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.videolan.vlc.util.Strings;
import org.videolan.vlc.util.Util;

import tv.draviren.ulangotvfree.R;
import tv.draviren.ulangotvfree.VLCApplication;
import tv.draviren.ulangotvfree.VerticalMarqueeTextView;
import tv.draviren.ulangotvfree.VideoPlayerActivity;
import tv.draviren.ulangotvfree.channel.Channel;
import tv.draviren.ulangotvfree.channel.ChannelNode;
import tv.draviren.ulangotvfree.channel.ChannelView;
import tv.draviren.ulangotvfree.channel.Program;
import tv.draviren.ulangotvfree.dialogs.NoPremium;
import tv.draviren.ulangotvfree.util.Boast;
import tv.draviren.ulangotvfree.video.android.AndroidVideoPlayerActivity;

/**
 * Registered as the RecyclerView's key listener in onAttachedToRecyclerView. The two-argument
 * helpers below keep the selection, the repainted rows, the detail pane and the scroll offset in
 * step.
 */
public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ViewHolder> implements View.OnKeyListener {
    /**
     * Gates the verbose thread and hash logging in onClick, tryClickSelection and the focus
     * listener; the static flag is shared by every adapter instance.
     */
    private static boolean mDebug = false; // for class-specific debugging
    private static final String TAG = "ChannelAdapter";

    /**
     * Row index used as the old highlight when autoscan advances. It is set by play/pause, by
     * tryClickSelection when the selection moves, and after each autoscan step in getIntent.
     */
    public int savePositionOnAutoscan;
    /**
     * Last position passed to updateDescription, set even when the dataset is empty; it stays -1
     * until the first call.
     */
    int descriptionPos = -1;
    /**
     * Set by the constructor for playlists whose name matches the AutoFeed pattern, or by
     * play/pause. While set, doPlay skips the background-audio check, and getIntent skips rows
     * whose sysState is not OK. The flag is also passed to the player in the bundle.
     */
    public boolean autoScanMode = false;
    /**
     * Set when a center press opens the feedback dialog, so that the next non-center key event is
     * consumed once and then cleared.
     */
    private boolean inLongPress = false;

    private final ChannelListActivity channelListActivity;
    /**
     * Holds the dataset and both positions. It is null only when the activity had no node at
     * construction, and then the app is restarted.
     */
    private final ChannelNode mNode;
    /**
     * Groups 2 and 3 of the AutoFeed playlist-name pattern. Only autofeed_halt is read here, in
     * getIntent, to decide whether the list reloads at its end.
     */
    String autofeed_state, autofeed_halt;
    /**
     * Passed to the player as autoscan_interval. It is read once from default preferences,
     * defaulting to 10, and only when a node exists.
     */
    private int mAutoscanInterval;

    /**
     * Row view holder. Taps on the row body play it, while taps on the two pointer views step
     * through the entries of that row without playing.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {
        private final ChannelAdapter mAdapter;
        private final View channel_item;
        private final View left_pointer;
        private final View right_pointer;

        /**
         * Used by onBindViewHolder to push the Channel for the position into the row view.
         */
        final ChannelView mChannelFragmentView;

        /**
         * The pointers and the body each get this holder as their listener, so onClick tells them
         * apart by view id; the body alone also gets the long-press listener.
         */
        ViewHolder(ChannelView channelFragmentView, ChannelAdapter adapter) {
            super(channelFragmentView);
            channel_item = channelFragmentView.findViewById(R.id.channel_item);
            left_pointer = channelFragmentView.findViewById(R.id.item_leftPointer);
            right_pointer = channelFragmentView.findViewById(R.id.item_rightPointer);
            mAdapter = adapter;
            channel_item.setOnClickListener(this);
            left_pointer.setOnClickListener(this);
            right_pointer.setOnClickListener(this);
            channel_item.setOnLongClickListener(this);
            mChannelFragmentView = channelFragmentView;
        }

        @Override
        public void onClick(View v) {
            if (mDebug) Log.d(TAG ,hashCode()+"|"+ Util.getMyTid()+"-"+Util.getMyThreadPriority()+" ::::::::  onClick");

            // The selection before the tap, kept so that the row losing the highlight can be
            // repainted if the tap lands on a different row.
            int saved_position = mAdapter.getChannelPosition();
            switch (v.getId()) {
                // Selects the tapped row, then moves its current entry back by one if one exists,
                // and refreshes the detail pane. The row is repainted even when there is no
                // previous entry, so that its selected state is updated.
                case R.id.item_leftPointer:
                    mAdapter.setChannelPosition(getLayoutPosition());
                    if (mAdapter.mDatset() != null && mAdapter.mDatset().size() > 0) {
                        if (mAdapter.mDatset().get(mAdapter.getChannelPosition()).hasPrevious()) {
                            mAdapter.mDatset().get(mAdapter.getChannelPosition()).getPrevious();
                            mAdapter.updateDescription(mAdapter.getChannelPosition());
                        }
                    }
                    // Without this repaint, the old row would keep showing as selected, because
                    // onBindViewHolder marks selection from the shared position.
                    if (saved_position != mAdapter.getChannelPosition()) {
                        mAdapter.notifyItemChanged(saved_position);
                    }
                    mAdapter.notifyItemChanged(mAdapter.getChannelPosition());
                    break;
                // Mirror of the left pointer: selects the row and advances its current entry with
                // getNext when hasNext allows.
                case R.id.item_rightPointer:
                    mAdapter.setChannelPosition(getLayoutPosition());
                    if (mAdapter.mDatset() != null && mAdapter.mDatset().size() > 0) {
                        if (mAdapter.mDatset().get(mAdapter.getChannelPosition()).hasNext()) {
                            mAdapter.mDatset().get(mAdapter.getChannelPosition()).getNext();
                            mAdapter.updateDescription(mAdapter.getChannelPosition());
                        }
                    }
                    if (saved_position != mAdapter.getChannelPosition()) {
                        mAdapter.notifyItemChanged(saved_position);
                    }
                    mAdapter.notifyItemChanged(mAdapter.getChannelPosition());
                    break;
                case R.id.channel_item:
                    // tryClickSelection moves the selection if needed and plays or opens the row.
                    // The position is then written again, so the tapped row stays selected even
                    // when tryClickSelection returns early on an empty dataset.
                    mAdapter.tryClickSelection(getLayoutPosition());
                    mAdapter.setChannelPosition(getLayoutPosition());
                    mAdapter.notifyItemChanged(mAdapter.getChannelPosition());
                    break;
            }
        }

        /**
         * Moves the highlight to the pressed row without playing it. Returning false leaves the
         * long press unconsumed, so the framework may still deliver a click on release.
         */
        public boolean onLongClick(View view) {
            int saved_position = mAdapter.getChannelPosition();
            // The previous selection is passed as the old highlight so it is repainted. The
            // absolute target is converted to a relative step, so a jump over several rows scrolls
            // the list as a page move would.
            mAdapter.tryMoveSelectionAbsolute(mRecyclerView.getLayoutManager(), saved_position, getLayoutPosition(), false);
            mAdapter.notifyItemChanged(mAdapter.getChannelPosition());
            return false;
        }

    }

    /**
     * The AutoFeed check looks only at the first channel's playlist name and needs it to start
     * with AutoFeed. For example, "AutoFeed My List state=on halt=HALT_END repeat=1" gives state
     * "on" and halt "HALT_END", and turns autoscan on. If the name starts with AutoFeed but does
     * not match the full pattern, autoscan stays off.
     */
    ChannelAdapter(ArrayList<Channel> dataSet, ChannelListActivity channelListActivity) {
        this.channelListActivity = channelListActivity;

        if (dataSet.size() > 0) {
            String playlistName = dataSet.get(0).getPlaylistName();
            if (playlistName.indexOf("AutoFeed") == 0) {
                Pattern pattern = Pattern.compile("AutoFeed\\s+([^\\s].*[^\\s])\\s+state=(.*)\\s+halt=(.*)\\s+repeat=(.*)\\s*");
                Matcher matcher = pattern.matcher(playlistName);
                if (matcher.find()) {
                    autofeed_state = matcher.group(2);
                    autofeed_halt = matcher.group(3);
                    autoScanMode = true;
                }
            }
        }

        // The dataset lives on the node rather than in the adapter. With no node, the app is
        // restarted and the dataset is not stored; the position getters then fall back to 0.
        mNode = channelListActivity.getChannelNode();
        if (mNode == null) {
            Log.i(TAG, "----------- DravirenTV restarted on inconsistent system state (node failure) -----------");
            VLCApplication.restartApp(false);
        } else {
            mAutoscanInterval = (PreferenceManager.getDefaultSharedPreferences(this.channelListActivity)).getInt("ChannelListActivity.autoscan_interval", 10);
            // From here on, mDatset() returns this list through the node, so replacing the node's
            // dataset changes what the adapter shows.
            mNode.setDataset(dataSet);
        }
    }

    public void unregisterAdapterDataObserver(@NonNull RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
    }

    /**
     * Selected row as stored on the node; it is 0 when there is no node.
     */
    public int getChannelPosition() {
        if (mNode != null) {
            return mNode.getChannelPosition();
        } else {
            return 0;
        }
    }

    /**
     * Row that was selected before the most recent tryClickSelection, which records it before
     * moving.
     */
    public int getOldPosition() {
        if (mNode != null) {
            return mNode.getOldPosition();
        } else {
            return 0;
        }
    }

    /**
     * Silently does nothing when there is no node.
     */
    public void setOldPosition(int pos) {
        if (mNode != null) {
            mNode.setOldPosition(pos);
        } else  {
            return;
        }
    }

    public void onViewDetachedFromWindow(ChannelAdapter.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    public boolean onFailedToRecycleView(ChannelAdapter.ViewHolder holder) {
        return super.onFailedToRecycleView(holder);
    }

    public void onViewAttachedToWindow(ChannelAdapter.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    /**
     * Writes the selection into the shared node. onBindViewHolder compares each position against
     * this value, so every write is followed by notifyItemChanged on the affected rows.
     */
    private void setChannelPosition(int pos) {
        mNode.setChannelPosition(pos);
    }

    /**
     * Reads through the node on every call, so the result reflects whatever list the node
     * currently holds.
     */
    ArrayList<Channel> mDatset() {
        return mNode.getDataset();
    }

    @Override
    @NonNull
    public ChannelAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Only one row layout is used, so viewType is ignored.
        ChannelView fragmentView = ChannelView.inflate(viewGroup);
        return new ViewHolder(fragmentView, this);
    }

    @Override
    public void onBindViewHolder(ChannelAdapter.ViewHolder viewHolder, final int position) {
        viewHolder.mChannelFragmentView.setItem(mDatset().get(position));
        // Selection is drawn purely from the shared position. This is why each position change
        // repaints both the old row and the new row.
        viewHolder.itemView.setSelected(getChannelPosition() == position);
    }

    @Override
    public int getItemCount() {
        return mDatset().size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Stores the RecyclerView that the click paths and the delayed focus requests use. A
        // change duration of 0 makes selection repaints immediate rather than cross-faded.
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.getItemAnimator().setChangeDuration(0);
        // Repaints the row restored from the node so it shows as selected when the list first
        // appears.
        notifyItemChanged(getChannelPosition());
        recyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (mDebug) Log.d(TAG ,hashCode()+"|"+ Util.getMyTid()+"ffff");
            }
        });
        // The key listener sits on the RecyclerView itself, so it must hold focus for remote keys
        // to reach onKey.
        recyclerView.requestFocus();
        recyclerView.setOnKeyListener(this);
    }

    /**
     * Null until onAttachedToRecyclerView runs. onKey, tryClickSelection and the autoscan advance
     * all dereference it.
     */
    public RecyclerView mRecyclerView;

    /**
     * Converts a target row into a step from the current one. For example, a current row of 3 and
     * a target of 7 give a step of 4; any step above 1 takes the page-style scroll path in
     * tryMoveSelectionRelative.
     */
    void tryMoveSelectionAbsolute(@Nullable RecyclerView.LayoutManager layoutManager, int oldHighlightPosition, int nextPosition, boolean openDrawer) {
        tryMoveSelectionRelative(layoutManager, oldHighlightPosition, nextPosition-getChannelPosition(), openDrawer);
    }

    /**
     * An old highlight position of -1 means there is no extra row to repaint.
     */
    boolean tryMoveSelectionRelative(@Nullable RecyclerView.LayoutManager layoutManager, int direction, boolean openDrawer) {
        // The step is 1 or -1 for a single row, or 10000 or -10000 for a page.
        return tryMoveSelectionRelative(layoutManager, -1, direction, openDrawer);
    }



    /**
     * Entry point that knows whether the key came from a D-pad. D-pad up and down are remapped to
     * page keys, so a D-pad pages through the list instead of stepping one row at a time.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event, boolean isDpad) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && isDpad) {
            keyCode = KeyEvent.KEYCODE_PAGE_DOWN;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && isDpad) {
            keyCode = KeyEvent.KEYCODE_PAGE_UP;
        }
        // A D-pad center press on an entry with a stream URL opens the feedback dialog rather than
        // playing. The flag then swallows the next non-center event.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && isDpad) {
            // give some feedback when long press happens
            Channel channel  = null;
            // Reads the node afresh from the activity; this local shadows the field.
            ChannelNode mNode = channelListActivity.getChannelNode();
            if(mNode != null && mNode.getDataset() != null && mNode.getDataset().get(mNode.getChannelPosition()) != null) {
                channel = mNode.getDataset().get(mNode.getChannelPosition()).getCurrent();
            }

            if (channel != null && !"".equals(channel.streamUrl)) {
                inLongPress = true;
                VLCApplication.getAppContext().mChannelListActivity.getFragment().showFeedbackDialog();
                return true;
            }
        } else {
            // The first non-center event after the dialog opened is consumed, and the flag is
            // reset, so that event does not move the list.
            if(inLongPress) {
                inLongPress = false;
                return true;
            }
        }
        // Any key not handled above continues with its possibly remapped code.
        return onKey(v, keyCode, event);
    }

    /**
     * The checks run in a fixed order. Releases of click and move keys are dropped first. Click
     * keys then play. An open drawer takes every other key. Navigation and media keys come last.
     * Reordering these changes which keys still work while the drawer is open.
     */
    public boolean onKey(View view, int keyCode, KeyEvent event) {
                  Log.i(TAG, "KEYCODE = " + keyCode);

        // Fetched before any check, so the RecyclerView must already be attached when a key
        // arrives.
        final RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        boolean mFireTV = VLCApplication.getAppContext().mFireTV;
        // As the RecyclerView's key listener (view set) it gets a press's down and its up: the
        // click and the moves below act on the down alone.
        if (view != null && event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_CLEAR
                || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_PAGE_DOWN || keyCode == KeyEvent.KEYCODE_PAGE_UP)) {
            return true;
        }

                // Center, clear and enter play the selected row on key down. They are tested
                // before the drawer check, so they still act on the list while the drawer is open.
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                        || keyCode == KeyEvent.KEYCODE_CLEAR
                        || keyCode == KeyEvent.KEYCODE_ENTER) {
            tryClickSelection(getChannelPosition());
                    return true;
                }

        // With the drawer open, every key not handled above goes to the drawer, and its result is
        // returned, so list navigation pauses.
        if (channelListActivity.mDrawer != null && channelListActivity.mDrawer.isDrawerOpen(Gravity.START)) {
            return channelListActivity.mDrawer.onKeyDown(keyCode, event);

        }

        // scroll with dpad up/down
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    // A single step down; it never opens the drawer.
                    return tryMoveSelectionRelative(layoutManager, 1, false);
                } else
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    // A single step up with openDrawer true. At row 0, pressing up again opens the
                    // drawer instead of moving.
                    return tryMoveSelectionRelative(layoutManager, -1, true);
                } else
                    if (keyCode == KeyEvent.KEYCODE_PAGE_DOWN) {
                        // The value 10000 asks tryMoveSelectionRelative to replace the step with
                        // the number of rows currently visible.
                        return tryMoveSelectionRelative(layoutManager, 10000, false);
                    } else
                        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && mFireTV && event.getAction() == KeyEvent.ACTION_UP ) {
                            // When mFireTV is set, right on release pages down instead of stepping
                            // within the row.
                            return tryMoveSelectionRelative(layoutManager, 10000, false);
                        } else
                    if (keyCode == KeyEvent.KEYCODE_PAGE_UP) {
                        // The value -10000 is replaced by the negated visible-row count.
                        return tryMoveSelectionRelative(layoutManager, -10000, false);
                    } else
                        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && mFireTV && event.getAction() == KeyEvent.ACTION_UP ) {
                            // When mFireTV is set, left on release pages up.
                            return tryMoveSelectionRelative(layoutManager, -10000, false);
                        } else

                    if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                        // Play/pause starts autoscan from the selected row. The row is saved as
                        // the autoscan anchor and its player is reset before it is played.
                        // It acts on release only: a press reaches here on its down and on its up.
                        if (event.getAction() != KeyEvent.ACTION_UP) return true;
                        // The flag stays on after this, so the autoscan behaviour in doPlay and
                        // getIntent applies to later plays as well.
                        autoScanMode = true;
                        Log.i(TAG, "+-+-+- AUTOSCAN ON by PLAY_PAUSE +-+-+-");
                        savePositionOnAutoscan = getChannelPosition();
                        Log.i(TAG, "+-+-+- savePositionOnAutoscan: "+savePositionOnAutoscan);
                        if (mDatset() != null && mDatset().size() > 0) {
                            mDatset().get(getChannelPosition()).getCurrent().resetPlayer();
                        }
                        // The target is the current row, so no move happens. The row is replayed,
                        // and because autoScanMode is now set, getIntent may skip it if its
                        // sysState is not OK.
                        tryClickSelection(getChannelPosition());
                        return true;
                    } else
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && !mFireTV
                                || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
                                || keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {

                // On Fire TV only fast-forward and next reach this branch. The step happens on
                // release only (a press reaches here on its down and on its up). Elsewhere the
                // right arrow also steps to the next entry within the selected row. The key
                // counts as handled even when there is no next entry.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // The step changes which entry of the row is current. The detail pane and the
                    // row view are then refreshed so both show the new entry.
                    if (mDatset() != null && mDatset().size() > 0) {
                        if (mDatset().get(getChannelPosition()).hasNext()) {
                            mDatset().get(getChannelPosition()).getNext();
                            updateDescription(getChannelPosition());
                            notifyItemChanged(getChannelPosition());
                        }
                    }
                }
                        return true;
                    } else
                  if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && !mFireTV
                     || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND
                      || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {

                      // Left, rewind and previous step back within the selected row, on release
                      // only, and are always reported as handled.
                      if (event.getAction() == KeyEvent.ACTION_UP && mDatset() != null && mDatset().size() > 0) {
                        if (mDatset().get(getChannelPosition()).hasPrevious()) {
                            mDatset().get(getChannelPosition()).getPrevious();
                            updateDescription(getChannelPosition());
                            notifyItemChanged(getChannelPosition());
                        }
                  }
          return true;
                    }
        // Any other key is left unhandled, so default processing continues.
        return false;
    }

    /**
     * The layoutManager must be a LinearLayoutManager, because of the cast. Returns true when the
     * selection was applied, even when it was clamped to the first or last row. Returns false for
     * an empty list, or when it opens the drawer instead. The scroll and focus work runs 100 ms
     * later on a Handler.
     */
    private boolean tryMoveSelectionRelative(@Nullable RecyclerView.LayoutManager layoutManager, int oldHighlightPosition, int direction, boolean openDrawer) {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;

        // Both visible bounds are shifted by one before use. For example, a first visible row of 4
        // and a last fully visible row of 13 give min 5, max 14 and a count of 10.
        int minViewPosition = linearLayoutManager.findFirstVisibleItemPosition()+1;
        int completeMaxViewPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition()+1;
        int visibleItemcount = (completeMaxViewPosition-minViewPosition)+1;

        // page up/down moves by the number of visible items
        if (direction == 10000) {
            // With a count of 10, a page down becomes a step of 10 rows.
            direction = visibleItemcount;
        } else if (direction == -10000) {
            direction = -visibleItemcount;
        }
        int nextPosition = getChannelPosition() + direction;
        // The values -9999 and 9999 jump straight to the first row and the last row, whatever the
        // current position.
        if (direction == -9999) {
            nextPosition = 0;
        } else if (direction == 9999) {
            nextPosition = getItemCount() - 1;
        }
        // Clamping marks atEnd so the later scroll adds no lead rows. For example, with 95 rows,
        // current row 90 and a page of 10, the target 100 becomes 94 with atEnd true.
        boolean atEnd = false;
        if (nextPosition >= getItemCount()) {
            nextPosition = getItemCount() - 1;
            atEnd = true;
        }
        if (nextPosition < 0) {
            nextPosition = 0;
            atEnd = true;
        }
        // False only when the list is empty: the target becomes -1 and then 0, and 0 is not below
        // a count of 0.
        if (nextPosition >= 0 && nextPosition < getItemCount()) {
            int saved_position = getChannelPosition();
            // The drawer opens only when the selection is already on row 0 and the target is row 0
            // as well. The first up press at row 1 still moves to row 0, and only the next one
            // opens the drawer.
            if (openDrawer && nextPosition == 0 && saved_position == 0) {
                VLCApplication.getAppContext().mChannelListActivity.mDrawer.openDrawer(Gravity.START);
                return false;
            }
            final boolean finalAtEnd = atEnd;

            // The position is written before the repaints, so onBindViewHolder sees the new
            // selection when the rows rebind.
            setChannelPosition(nextPosition);

            // oldHighlightPosition is another row that may still show the highlight, such as the
            // autoscan row or the row a long press started from. It is repainted so only the new
            // row looks selected. -1 means there is no such row.
            if (oldHighlightPosition >= 0 && oldHighlightPosition != getChannelPosition()) {
                notifyItemChanged(oldHighlightPosition);
            }

            if (saved_position != getChannelPosition()) {
                notifyItemChanged(saved_position);
            }
            notifyItemChanged(getChannelPosition());
            final int finalNextPosition = nextPosition;
            // Refreshes the detail pane for the newly selected row, which may trigger image loads
            // and marquee restarts.
            updateDescription(getChannelPosition());

            // For a move of more than one row, the scroll leaves a third of a page of lead in the
            // direction of travel, unless the move was clamped. For example, with a count of 10, a
            // forward move to row 20 scrolls to min(23, last row). The RecyclerView is focused
            // again afterwards so keys keep arriving.
            if (Math.abs(direction) > 1) {
                if (direction > 0) {
                    new Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    layoutManager.scrollToPosition(
                                        Math.min(
                                            getChannelPosition() + (finalAtEnd ? 0 : visibleItemcount / 3),
                                            getItemCount() - 1)
                                    );
                                    new Handler().postDelayed(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    mRecyclerView.requestFocus();
                                                }
                                            },
                                            100);
                                }
                            },
                            100);
                } else {
                    new Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // A backward page scrolls to max(position - count / 3, 0). For
                                    // example, row 20 with a count of 10 scrolls to row 17.
                                    layoutManager.scrollToPosition(
                                            Math.max(getChannelPosition() - (finalAtEnd ? 0 : visibleItemcount / 3),
                                                    0));
                                    mRecyclerView.requestFocus();
                                    new Handler().postDelayed(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    mRecyclerView.requestFocus();
                                                }
                                            },
                                            100);
                                }
                            },
                            100);
                }
            }
            else {
                // A single step that lands inside the shifted visible range needs no scroll; only
                // focus is requested again, once after 100 ms and again after 200 ms.
                if (finalNextPosition >= minViewPosition && finalNextPosition <= completeMaxViewPosition) {
                    new Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    mRecyclerView.requestFocus();
                                    new Handler().postDelayed(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    mRecyclerView.requestFocus();
                                                }
                                            },
                                            100);
                                }
                            },
                            100);
                } else {
                    // A single step outside the range scrolls two thirds of a page ahead. For
                    // example, with a count of 10, moving down to row 15 beyond max 14 scrolls to
                    // min(last, 15 + 6). Moving up to row 4 below min 5 scrolls to max(0, 4 - 6),
                    // which is 0.
                    new Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    if (finalNextPosition < minViewPosition) {
                                        layoutManager.scrollToPosition(Math.max(0, Math.min(getChannelPosition() - visibleItemcount * 2 / 3, getItemCount() - 1)));
                                    } else {
                                        layoutManager.scrollToPosition(Math.min(getItemCount() - 1, Math.max(getChannelPosition() + visibleItemcount * 2 / 3, 0)));
                                    }
                                    mRecyclerView.requestFocus();
                                    new Handler().postDelayed(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    mRecyclerView.requestFocus();
                                                }
                                            },
                                            100);
                                }
                            },
                            100);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Makes the given row the selection and acts on its current entry. An entry with a playlist
     * URL opens that list; any other entry is played. An empty dataset does nothing.
     */
    public void tryClickSelection(int selected) {
        if (mDebug) Log.d(TAG, hashCode()+"|"+ Util.getMyTid() + "Element " + selected + " clicked.");
        if (mDatset().size() == 0) return;

        try {
            int saved_position = getChannelPosition();
            // Records the row selected before this click, which getOldPosition returns afterwards.
            setOldPosition(saved_position);
            if (saved_position != selected) {
                // The move repaints the previous row and scrolls to the new one. The autoscan
                // anchor follows, so a later autoscan advance starts from the clicked row.
                tryMoveSelectionAbsolute(mRecyclerView.getLayoutManager(), saved_position, selected, false);
                savePositionOnAutoscan = getChannelPosition();
            }
            Channel current = mDatset().get(getChannelPosition()).getCurrent();
            // The entry's player state is reset before every open or play, including for the
            // informational titles that do nothing afterwards.
            current.resetPlayer();
            // A non-empty playlistUrl marks a sub-list. It is opened as a new fragment starting at
            // position 0, except for the five informational titles listed, which are left inert.
            if (current.playlistUrl != null && !"".equals(current.playlistUrl)) {
                if (current.title.equals("ORDER NOW") ||
                        current.title.equals("PLEASE CONFIRM EMAIL")||
                        current.title.equals("VERSION INFO")||
                        current.title.equals("PLEASE REGISTER")||
                        current.title.equals("PREMIUM STATUS")
                ) {
                    // do nothing
                } else {
                    Bundle args = new Bundle();
                    args.putString("list_url", current.playlistUrl);
                    args.putInt("list_position", 0);
                    try {
                        // A fragment transaction refused with IllegalStateException only clears
                        // the activity's recover mode. The current list stays on screen.
                        channelListActivity.createFragment(null, args, false);
                    } catch (IllegalStateException e) {
                        channelListActivity.mRecoverMode = false;
                        e.printStackTrace();
                    }
                }
            } else {
                // Passing true turns on the background-audio check in doPlay for plays started by
                // the user.
                doPlay(current, true);
            }
        } catch (RuntimeException e) {
            channelListActivity.mRecoverMode = false;
            e.printStackTrace();
        }
    }

    /**
     * Used by playDelayed for autoscan replays; it skips the background-audio check.
     */
    void doPlay(Channel current) {
        doPlay(current, false);
    }

    /**
     * Only current.preferredPlayer() is taken from the argument. do_really_play reads the entry at
     * the shared position, so the selection must still point at the row being played.
     */
    private void doPlay(Channel current, Boolean doit) {
        AudioManager audioManager = (AudioManager) channelListActivity.getSystemService(Context.AUDIO_SERVICE);
        // A user-started play outside autoscan is refused with a toast while other audio is
        // active.
        if (!autoScanMode && doit && audioManager != null && audioManager.isMusicActive()) {
            Boast.makeText(channelListActivity, "Please Stop Player in Background first" , Toast.LENGTH_SHORT).show();
            return;
        }
        String player = current.preferredPlayer();
        // If isReturningUser() is true and getAgbAccepted() returns an empty value, a yes/no
        // dialog replaces playback. Yes opens the welcome pager, and no just closes the dialog.
        if (VLCApplication.getAppContext().isReturningUser() && VLCApplication.getAppContext().getAgbAccepted().equals("")) {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            //Yes button clicked
                            channelListActivity.showWelcomePagerDialog();
                            break;
                    }
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(VLCApplication.getAppContext().mChannelListActivity);
            builder.setMessage(VLCApplication.getAppContext().mChannelListActivity.getString(R.string.agb_not_yet_accepted_cannot_stream)).
                    setPositiveButton(VLCApplication.getAppContext().mChannelListActivity.getString(R.string.yes), dialogClickListener)
                    .setNegativeButton(VLCApplication.getAppContext().mChannelListActivity.getString(R.string.no), dialogClickListener).show();
        } else {
            do_really_play(player);
        }
    }

    /**
     * Launches the chosen player for the entry at the shared position. A null player name does
     * nothing.
     */
    private void do_really_play(String player) {
        if (player == null) return;

        try {
            // Titles carrying one of the three markers show a NoPremium dialog with that marker as
            // argument and tag, instead of playing. The first matching marker wins, in the order
            // shown.
            if (mDatset().get(getChannelPosition()).getCurrent().title.indexOf("premium_only") > 0) {
                FragmentManager fm = VLCApplication.getAppContext().mChannelListActivity.getSupportFragmentManager();
                NoPremium dialogFragment = NoPremium.newInstance("premium_only");
                dialogFragment.show(fm, "premium_only");
                return;
            } else if (mDatset().get(getChannelPosition()).getCurrent().title.indexOf("plus_only") > 0) {
                FragmentManager fm = VLCApplication.getAppContext().mChannelListActivity.getSupportFragmentManager();
                NoPremium dialogFragment = NoPremium.newInstance("plus_only");
                dialogFragment.show(fm, "plus_only");
                return;
            } else if (mDatset().get(getChannelPosition()).getCurrent().title.indexOf("restricted") > 0) {
                FragmentManager fm = VLCApplication.getAppContext().mChannelListActivity.getSupportFragmentManager();
                NoPremium dialogFragment = NoPremium.newInstance("restricted");
                dialogFragment.show(fm, "restricted");
                return;
            }
            // channels coded "black" always use the internal VLC player
            if ("black".equals(mDatset().get(getChannelPosition()).getCurrent().colorCode) ) {
                player = "vlc";
            }
            // Each known player name launches an activity for result. A name matching no case
            // launches nothing. The vlc_ext, mx_pro, mx and pp branches fall back to the internal
            // VideoPlayerActivity built by getIntent when the external launch throws.
            switch (player) {
                case "vlc_ext":
                    // Hands the raw stream URL to the external VLC app. setDataAndTypeAndNormalize
                    // lower-cases the URI scheme and the MIME type before sending.
                    Uri uri = Uri.parse(mDatset().get(getChannelPosition()).getCurrent().streamUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setPackage("org.videolan.vlc");
                    intent.setDataAndTypeAndNormalize(uri, "video/*");
                    intent.putExtra("title", mDatset().get(getChannelPosition()).getCurrent().title);
                    try {
                        channelListActivity.startActivityForResult(intent, ChannelListActivity.VIDEO_PLAYER_REQUEST_CODE);
                    } catch (Exception e) {
                        Boast.makeText(channelListActivity, "Cannot connect to external VLC - falling back to internal VLC" , Toast.LENGTH_SHORT).show();
                        intent = getIntent(VideoPlayerActivity.class);
                        channelListActivity.startActivityForResult(intent, ChannelListActivity.VIDEO_PLAYER_REQUEST_CODE);
                    }
                    break;
                case "mx_pro":
                    intent = new Intent(Intent.ACTION_VIEW);
                    uri = Uri.parse(mDatset().get(getChannelPosition()).getCurrent().streamUrl);
                    intent.setDataAndType(uri, "application/x-mpegURL");
                    intent.setPackage("com.mxtech.videoplayer.pro") ;
                    try {
                        channelListActivity.startActivityForResult(intent, ChannelListActivity.VIDEO_PLAYER_REQUEST_CODE);
                    } catch (Exception e) {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "video/*");
                        intent.setPackage("com.mxtech.videoplayer.pro") ;
                        try {
                            channelListActivity.startActivityForResult(intent, ChannelListActivity.VIDEO_PLAYER_REQUEST_CODE);
                        } catch (Exception e1) {
                            Boast.makeText(channelListActivity, "Cannot connect to MX - falling back to VLC" , Toast.LENGTH_SHORT).show();
                            intent = getIntent(VideoPlayerActivity.class);
                            channelListActivity.startActivityForResult(intent, ChannelListActivity.VIDEO_PLAYER_REQUEST_CODE);
                        }
                    }
                    break;
                // Same two-stage MIME attempt as mx_pro, with a different package, and with the
                // title sent as an extra both times.
                case "mx":
                    intent = new Intent(Intent.ACTION_VIEW);
                    uri = Uri.parse(mDatset().get(getChannelPosition()).getCurrent().streamUrl);
                    intent.setDataAndType(uri, "application/x-mpegURL");
                    intent.setPackage("com.mxtech.videoplayer.ad") ;
                    intent.putExtra("title", mDatset().get(getChannelPosition()).getCurrent().title);
                    try {
                        channelListActivity.startActivityForResult(intent, ChannelListActivity.VIDEO_PLAYER_REQUEST_CODE);
                    } catch (Exception e) {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "video/*");
                        intent.setPackage("com.mxtech.videoplayer.ad") ;
                        intent.putExtra("title", mDatset().get(getChannelPosition()).getCurrent().title);
                        try {
                            channelListActivity.startActivityForResult(intent, ChannelListActivity.VIDEO_PLAYER_REQUEST_CODE);
                        } catch (Exception e1) {
                            Boast.makeText(channelListActivity, "Cannot connect to MX - falling back to VLC" , Toast.LENGTH_SHORT).show();
                            intent = getIntent(VideoPlayerActivity.class);
                            channelListActivity.startActivityForResult(intent, ChannelListActivity.VIDEO_PLAYER_REQUEST_CODE);
                        }
                    }
                    break;
                // Targets an explicit component and passes the stream as extras. It uses request
                // code 100 rather than VIDEO_PLAYER_REQUEST_CODE, and has no inner fallback, so a
                // failed launch ends in the outer catch.
                case "xmtv":
                    intent = new Intent();
                    String streamurl = mDatset().get(getChannelPosition()).getCurrent().streamUrl;
                    Bundle bundle = new Bundle();
                    bundle.putString("path", streamurl);
                    bundle.putString("name", mDatset().get(getChannelPosition()).getCurrent().title);
                    bundle.putBoolean("HiddenMode", true);
                    bundle.putBoolean("NoExitPrompt", true);
                    intent.setClassName("com.xmtvplayer.watch.live.streams", "org.zeipel.videoplayer.XMTVPlayer");
                    intent.putExtras(bundle);
                    channelListActivity.startActivityForResult(intent, 100);
                    break;
                // Reports the playing sid as a small JSON object before starting the internal
                // Android player with the playlist intent.
                case "std":
                    intent = getIntent(AndroidVideoPlayerActivity.class);
                    VLCApplication.getAppContext().report(null, null, "{\"playing\": "+mDatset().get(getChannelPosition()).getCurrent().sid+"}");
                    channelListActivity.startActivityForResult(intent, ChannelListActivity.VIDEO_PLAYER_REQUEST_CODE);
                    break;
                // An empty player name and vlc both use the internal VLC-based
                // VideoPlayerActivity.
                case "":
                case "vlc":
                        intent = getIntent(VideoPlayerActivity.class);
                        VLCApplication.getAppContext().report(null, null, "{\"playing\": "+mDatset().get(getChannelPosition()).getCurrent().sid+"}");
                        channelListActivity.startActivityForResult(intent, ChannelListActivity.VIDEO_PLAYER_REQUEST_CODE);
                    break;
                // Targets an explicit component with the HLS MIME type and the title, and falls
                // back to the internal player with a toast.
                case "pp":
                    intent = new Intent();
                    intent.setClassName("com.niklabs.pp", "com.niklabs.perfectplayer.StartActivity");
                    intent.setDataAndType(Uri.parse(mDatset().get(getChannelPosition()).getCurrent().streamUrl), "application/x-mpegURL");
                    intent.putExtra("title", mDatset().get(getChannelPosition()).getCurrent().title);
                    try {
                        channelListActivity.startActivityForResult(intent, ChannelListActivity.VIDEO_PLAYER_REQUEST_CODE);
                    } catch (Exception e) {
                        Boast.makeText(channelListActivity, "Cannot connect to Perfect Player - falling back to VLC" , Toast.LENGTH_SHORT).show();
                        intent = getIntent(VideoPlayerActivity.class);
                        channelListActivity.startActivityForResult(intent, ChannelListActivity.VIDEO_PLAYER_REQUEST_CODE);
                    }
                    break;
            }
        } catch (RuntimeException e) {
            // do nothing
        }
    }

    /**
     * Builds the playlist intent for an internal player class. Returns null after an autoscan
     * skip, and callers pass the result straight to startActivityForResult.
     */
    @Nullable
    private Intent getIntent(final Class clazz) {
        Intent intent = new Intent();
        intent.setAction(Strings.buildPkgString("gui.video.PLAY_LIST_FROM_DRAVIREN_PLAYLIST"));
        intent.setClass(channelListActivity, clazz);
        // The three arrays span the whole dataset, but only the selected row is filled. For
        // example, with 5 rows and row 2 selected, the locations are "", "", url, "", "" and the
        // sids are "0", "0", sid, "0", "0".
        String location_list[] = new String[mDatset().size()];
        String title_list[] = new String[mDatset().size()];
        String sid_list[] = new String[mDatset().size()];

        int saved_position = getChannelPosition();
        for (int i = 0; i < location_list.length; i++) {
            // don't send stream url that isn't current
            String streamUrl = mDatset().get(i).getCurrent().streamUrl;
            // A null URL on the selected row is also sent as an empty string, so every array slot
            // is non-null.
            if (streamUrl == null || i != saved_position) streamUrl = "";
            location_list[i] = streamUrl;
            title_list[i] = i != saved_position?"":mDatset().get(i).getCurrent().title.replaceAll("&amp;", "&");
            sid_list[i] = i != saved_position?"0":mDatset().get(i).getCurrent().sid;
        }
        // In autoscan, a row whose sysState is set and is not OK is reported instead of played.
        // The selection then moves on, and null is returned, so no player starts for that row.
        if (autoScanMode) {
            String sysState = mDatset().get(getChannelPosition()).getCurrent().sysState;
            if (sysState != null && !"OK".equals(sysState)) {
                long startedAt = System.currentTimeMillis();
                String streamUrl = mDatset().get(getChannelPosition()).getCurrent().streamUrl;
                String sid = mDatset().get(getChannelPosition()).getCurrent().sid;
                String version = "4.1.33f";
                // The report is a pipe-separated key=value record. It carries the start time, the
                // autoscan flag, the player error and reason codes, and the device model, brand
                // and OS release from Build.
                String log = "log_stream_started_at=" + startedAt + "|log_version="+version+
                        "|log_autoscan=true" +
                        // fake watch time
                        "|log_stream_watch_time=10" +
                        "|log_stream_visible_time=0" +
                        "|log_stream_stopped_at=" + (startedAt+10) + // fake stopped_at
                        "|log_total_buffering_time=0" +
                        "|log_buffering_count=0" +
                        "|log_restart_count=0" +
                        "|log_total_restart_time=0" +
                        "|log_resolution=" + "" +
                        "|log_player_error=" +  "DOA" +
                        "|log_player=" + "vlc"+
                        "|log_reason_for_termination=" + "auto:fail"+
                        "|log_buffer=" + "" +
                        "|log_ibuffer=" + ("") +
                        "|log_hardware=" + Build.MODEL +
                        "|log_hardware_type=" + Build.BRAND +
                        "|log_firmware=" + Build.VERSION.RELEASE;
                Log.i(TAG, "+-+-+- StreamUrl["+sid+"] " + streamUrl +"|"+log);
                VLCApplication.getAppContext().report(streamUrl, sid, log);

                // At the last row, the top fragment's dataset is reloaded unless halt is HALT_END;
                // either way nothing more is played from this list.
                if (getChannelPosition() >= mDatset().size() - 1 ) {
                    if (!"HALT_END".equals(autofeed_halt)) {
                        channelListActivity.mFragmentStack.get(channelListActivity.mFragmentStack.size() - 1).initDataset(true, false);
                    }
                    return null;
                } else {
                    // Advances one row, with the autoscan anchor passed as the old highlight so
                    // the previous row is repainted.
                    tryMoveSelectionAbsolute(mRecyclerView.getLayoutManager(), savePositionOnAutoscan, getChannelPosition()+1, false);
                }
                // The anchor and the entry to replay are taken after the move, so the replay
                // targets the new row.
                savePositionOnAutoscan = getChannelPosition();
                Channel channel = mDatset().get(getChannelPosition()).getCurrent();
                // The replay goes through doPlay after 200 ms, which ends back in getIntent. A run
                // of failing rows is therefore stepped through one by one until an OK row or the
                // list end.
                playDelayed(channel);
                return null;
            }
        }

        // Keys read by the internal player: the three parallel arrays, the selected index, the
        // autoscan flag and the scan interval.
        Bundle bundle = new Bundle();
        bundle.putStringArray("item_location_list", location_list);
        bundle.putStringArray("item_title_list", title_list);
        bundle.putStringArray("item_sid_list", sid_list);
        bundle.putInt("selected_pos", getChannelPosition());
        bundle.putBoolean("autoscan_mode", autoScanMode);
        bundle.putInt("autoscan_interval", mAutoscanInterval);
        Log.i(TAG, "+-+-+- Starting play at position: "+getChannelPosition());

        intent.putExtras(bundle);

        return intent;
    }

    /**
     * Posts the play to a Handler on the calling thread's looper. The 200 ms delay lets the
     * selection and repaint from the previous step settle first.
     */
    private void playDelayed(final Channel channel) {
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        doPlay(channel);
                    }
                },
                200);
    }

    /**
     * Fills the detail pane for the current entry of row pos. It first renders the HTML
     * description, then one of three layouts: VOD summary, program guide, or plain title. Finally
     * it sets the activity title. Any runtime failure on the way shows an "Exception" toast
     * instead of propagating.
     */
    @SuppressLint({"SetTextI18n", "SimpleDateFormat"})
    void updateDescription(int pos) {

        try {
        this.descriptionPos = pos;
        String description;
            // The early return comes after descriptionPos is written, so the field records the
            // request even for an empty list.
            if (mDatset().size() == 0) return;
            final Channel channel = mDatset().get(pos).getCurrent();

            // A description containing the separator run clears the text pane instead of being
            // rendered.
            if (channel.description.contains("==========")) {
                if (mDescriptionTextView != null) {
                    mDescriptionTextView.setText("");
                }
            }
            else
            {
                // The rewrites run in sequence, so later ones act on the output of earlier ones.
                // For example, "ChannelId: 12 Stream ID: 34 " first gains "<br />Player:
                // vlc</p><p>". The paragraph rules then turn it into "ChannelID: 12 StreamID: 34
                // <br />Player: vlc<br />". The img rule is greedy and removes from the first <img
                // to the last /> on a line. The table rule replaces everything from
                // <table><tr><h3> to the end of that line with the bad_streams string.
                description = channel.description.replace("SystemCheck: OK</p><p>Usability last hour/day/week/total", " Usability")
                        .replace("<span class=\"fair\">", "")
                        .replaceAll("ChannelId: (\\d+) Stream ID: (\\d+) ", "ChannelID: $1 StreamID: $2  <br />Player: "+channel.preferredPlayer()+"</p><p>")
                        .replace("</span>", "")
                        .replace("NEW STREAM !! Please report BAD(A) or OK(B)", "")
                        .replace("&amp; ", "&")
                        .replaceAll("<h3>Playliste? \\d</h3>", "")
                        .replaceAll("<h3>(m3u Import([se])|Streamtests|VERSION INFO)</h3>", "")
                        .replaceAll(" idsite", "idsite")
                        .replaceAll("<img(.*)/>", "")
                        .replaceAll("<table><tr><h3>.*", VLCApplication.getAppContext().mChannelListActivity.getString(R.string.bad_streams))
                        .replaceAll("<p>","")
                        .replaceAll("</p>","<br />")
                        .replaceAll("\\A\\n","")
                        .replaceAll("h4>","h3>")
                ;
                // Moves the Stable Stream label so it follows ": OK". For example, "Check: OK ...
                // Stable Stream" becomes "Check: OK Stable Stream ...".
                if (description.contains("Stable Stream")) {
                    description = description.replaceAll("Stable Stream","");
                    description = description.replaceAll(": OK",": OK Stable Stream");
                }

                if (mDescriptionTextView != null) {
                    String prefix ="<h2>" + channel.title+"</h2>";
                    if (description.contains("Streamtest ")) {
                    } else
                    if (description.contains("Testlist ")) {
                    }

                    // On API 24 and later the compact HTML mode is used; older releases use the
                    // single-argument fromHtml.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        final Spanned spanned = Html.fromHtml(description,
                                Html.FROM_HTML_MODE_COMPACT);
                        mDescriptionTextView.setText(spanned);
                    } else {
                        final Spanned spanned = Html.fromHtml(description);
                        mDescriptionTextView.setText(spanned);
                    }
                }
            }

            // Program guide data for the current entry; a current program selects the guide layout
            // below.
            Program currentProgram = channel.getCurrentProgram();
            Program nextProgram = channel.getNextProgram();

            // A non-empty vod_summary takes priority over guide data. With an image URL, the image
            // title section is shown; without one, the text-only section is shown.
            if (channel.vod_summary != null && channel.vod_summary.length() > 0) {
                String vod_image_url = channel.vod_image.trim();
                if (vod_image_url.length() > 0) {
                    ImageLoader imageLoader = VLCApplication.getAppContext().getImageLoader();
                    imageLoader.get(vod_image_url, ImageLoader.getImageListener(mImageView, 0, android.R.drawable.ic_dialog_alert));
                    mImageView.setImageUrl(vod_image_url, imageLoader);
                    mChannelNameTextView.setText(channel.title.replaceAll("&amp;", "&"));
                    mTitleSectionS.setVisibility(View.GONE);
                    mTitleSection.setVisibility(View.VISIBLE);
                } else {
                    mChannelNameTextViewS.setText(channel.title.replaceAll("&amp;", "&"));
                    mTitleSectionS.setVisibility(View.VISIBLE);
                    mTitleSection.setVisibility(View.GONE);
                }
                mProgramInfoView.setVisibility(View.VISIBLE);
                mProgramTitleView.setVisibility(View.GONE);
                mProgramSubTitleView.setText(channel.vod_info);
                mProgramProgressBar.setVisibility(View.GONE);
                mProgramStartView.setVisibility(View.GONE);
                mProgramStopView.setVisibility(View.GONE);
                mProgramNextView.setVisibility(View.GONE);

                mProgramSubTitleView.setText(channel.vod_info);
                mProgramSubTitleView.setVisibility(View.VISIBLE);
                // The summary view gets a fixed height of 800 pixels and keeps its current width.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mProgramDescriptionView.getWidth(), 800);
                mProgramDescriptionView.setLayoutParams(lp);
                // The marquee is stopped and scrolled to the top before new text is set, then
                // restarted after 2 seconds, so each entry's text starts from its beginning.
                mProgramDescriptionView.stopMarquee();
                mProgramDescriptionView.setText(channel.vod_summary);
                mProgramDescriptionView.scrollTo(0, 0);
                mProgramDescriptionView.setVisibility(View.VISIBLE);
                mProgramDescriptionView.invalidate();
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                mProgramDescriptionView.startMarquee();
                            }
                        },
                        2000);
            }
            else
            if (currentProgram != null) {
                if (channel.logo_30x30.length() > 0) {
                    mImageView.setImageUrl(channel.logo_30x30, VLCApplication.getAppContext().getImageLoader());
                }
                mProgramInfoView.setVisibility(View.VISIBLE);
                mProgramProgressBar.setVisibility(View.VISIBLE);
                mProgramStartView.setVisibility(View.VISIBLE);
                mProgramStopView.setVisibility(View.VISIBLE);
                mProgramDescriptionView.setVisibility(View.VISIBLE);
                mProgramSubTitleView.setVisibility(View.VISIBLE);
                mProgramTitleView.setText(currentProgram.title);
                mProgramSubTitleView.setText(currentProgram.subtitle);
                mProgramTitleView.setVisibility(View.VISIBLE);

                // start and stop are in seconds, as the division of now by 1000 and the later
                // multiplication by 1000 show. For example, start 1000, stop 4600 and now 2800000
                // ms give (1800 * 100) / 3600 = 50 percent.
                long timespan = (currentProgram.stop - currentProgram.start);
                long now = System.currentTimeMillis();
                int progress = (int) ((((now/1000L)-currentProgram.start)*100)/((timespan)));

                mChannelNameTextView.setText(channel.title.replaceAll("&amp;", "&"));
                mProgramProgressBar.setProgress(progress);

                mProgramDescriptionView.stopMarquee();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The Java literal "\\n" is a backslash followed by n, not a newline. Three of
                    // them are prefixed, and every such pair in the description becomes <br />, so
                    // the text starts with three blank lines.
                    mProgramDescriptionView.setText(Html.fromHtml((("\\n" +
                            "\\n" +
                            "\\n" +
                            "")+currentProgram.description).replace("\\n","<br />"),
                            Html.FROM_HTML_MODE_COMPACT));
                } else {
                    mProgramDescriptionView.setText(Html.fromHtml((("\\n" +
                           "\\n" +
                            "\\n" +
                            "")+currentProgram.description).replace("\\n","<br />")));
                }

                mProgramDescriptionView.scrollTo(0, 0);
                mProgramDescriptionView.invalidate();
                if (nextProgram != null) {
                    mProgramNextView.setText("Next: " + nextProgram.title);
                    mProgramNextView.setVisibility(View.VISIBLE);
                } else {
                    mProgramNextView.setVisibility(View.GONE);
                }
                // Times are formatted as hours and minutes in the device's default time zone.
                mProgramStartView.setText(new SimpleDateFormat("HH:mm").format(new java.util.Date(currentProgram.start * 1000)));
                mProgramStopView.setText(new SimpleDateFormat("HH:mm").format(new java.util.Date(currentProgram.stop * 1000)));
                // start long text scrolling now
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                mProgramDescriptionView.startMarquee();
                            }
                        },
                        2000);
                mProgramInfoView.invalidate();
            } else {
                if (channel.logo_30x30.length() > 0) {
                    mChannelNameTextView.setText(channel.title.replaceAll("&amp;", "&"));
                    mProgramTitleView.setVisibility(View.GONE);
                    mImageView.setImageUrl(channel.logo_30x30, VLCApplication.getAppContext().getImageLoader());
                    mTitleSectionS.setVisibility(View.GONE);
                    mTitleSection.setVisibility(View.VISIBLE);
                } else {
                    mChannelNameTextViewS.setText(channel.title.replaceAll("&amp;", "&"));
                    mProgramTitleViewS.setVisibility(View.GONE);
                    mTitleSectionS.setVisibility(View.VISIBLE);
                    mTitleSection.setVisibility(View.GONE);
                }
                mImageView.setVisibility(View.VISIBLE);
                mProgramInfoView.setVisibility(View.VISIBLE);
                mProgramProgressBar.setVisibility(View.GONE);
                mProgramStartView.setVisibility(View.GONE);
                mProgramStopView.setVisibility(View.GONE);
                mProgramNextView.setVisibility(View.GONE);
                mProgramDescriptionView.setVisibility(View.GONE);
                mProgramSubTitleView.setVisibility(View.GONE);
                mProgramInfoView.invalidate();
            }
            // The title comes from the playlist name of the node's selected row, which is not
            // necessarily row pos, and is rendered as HTML.
            if (channelListActivity != null && channelListActivity.getChannelNode() != null && channelListActivity.getChannelNode().getDataset().size() > 0) {
                Channel current = channelListActivity.getChannelNode().getDataset().get(channelListActivity.getChannelNode().getChannelPosition()).getCurrent();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    channelListActivity.setTitle(Html.fromHtml(current.getPlaylistName(), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    channelListActivity.setTitle(Html.fromHtml(current.getPlaylistName()));
                }
            }

        } catch (RuntimeException e) {

            // Any runtime failure above ends here with a generic toast, leaving the pane partly
            // updated.
            Boast.makeText(channelListActivity, "Exception" , Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Detail-pane views, package-visible and not assigned anywhere in this class.
     * updateDescription writes to them but checks only mDescriptionTextView for null, so an unset
     * view raises inside its try and ends in the toast.
     */
    NetworkImageView mImageView;
    LinearLayout mTitleSectionS;
    TextView mChannelNameTextViewS;
    TextView mProgramTitleViewS;
    LinearLayout mTitleSection;
    TextView mChannelNameTextView;
    TextView mProgramTitleView;
    LinearLayout mProgramInfoView;
    TextView mProgramNextView;
    TextView mProgramStartView;
    TextView mProgramStopView;
    TextView mProgramSubTitleView;
    /**
     * Supports stopMarquee and startMarquee, which updateDescription uses to restart scrolling of
     * long descriptions.
     */
    VerticalMarqueeTextView mProgramDescriptionView;
    TextView mDescriptionTextView;
    /**
     * Shows the percent of the current program's timespan already elapsed; it is hidden in the VOD
     * and plain layouts.
     */
    ProgressBar mProgramProgressBar;

    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
    }
}
