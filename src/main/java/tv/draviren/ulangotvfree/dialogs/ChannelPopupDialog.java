/*
 * Presents a searchable channel list as a dialog pinned to the top-right edge at full height.
 * Search text is written to the shared channel node's mSearch. setChannelFilter then rebuilds a
 * filtered subset of that node's dataset and a fresh ChannelPopupAdapter, which is swapped into
 * the RecyclerView and also handed to the VideoPlayerActivity. D-pad keys move the adapter
 * selection or shift focus to the search field. A confirm key or a row tap reports the chosen
 * channel's negated sid to every registered Callback, then asks them to dismiss feedback.
 */
package tv.draviren.ulangotvfree.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.ArrayList;

import org.videolan.vlc.util.Util;

import tv.draviren.ulangotvfree.PlaybackService;
import tv.draviren.ulangotvfree.R;
import tv.draviren.ulangotvfree.VLCApplication;
import tv.draviren.ulangotvfree.VideoPlayerActivity;
import tv.draviren.ulangotvfree.channel.Channel;
import tv.draviren.ulangotvfree.channellist.ChannelPopupAdapter;
import tv.draviren.ulangotvfree.util.EditTextBackEvent;
import tv.draviren.ulangotvfree.util.EditTextImeBackListener;

public class ChannelPopupDialog extends DialogFragment implements View.OnClickListener, PlaybackService.Client.Callback,
		View.OnFocusChangeListener, DialogInterface.OnKeyListener {
	public final static String TAG = "ChannelPopupDialog";
	/**
	 * The channel id stored here is read back in onCreate and decides which row of the filtered
	 * list starts selected.
	 */
	public static ChannelPopupDialog newInstance(String channelID) {
		final ChannelPopupDialog frag = new ChannelPopupDialog();
		final Bundle args = new Bundle();
		args.putString("channelID", channelID);
		frag.setArguments(args);
		return frag;
	}
	private final ArrayList<Callback> mCallbacks = new ArrayList<>();
	private VideoPlayerActivity mVideoPlayerActivity;
	private ArrayList<Channel> mFullSet, mFilteredSet;
	private String mChannelID; // Initial ID from parent activity
	private Integer mFilterPosition;
	private EditTextBackEvent mSearchField;
	private RecyclerView mRecyclerView;
	public ChannelPopupAdapter mAdapter;
	private DialogInterface.OnDismissListener onDismissListener;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mVideoPlayerActivity = (VideoPlayerActivity) getActivity();
		mChannelID = getArguments().getString("channelID");
	}

	@Override
	public void onPause() {
		super.onPause();

		// The popup is closed whenever the fragment pauses.
		dismiss();
	}

	@SuppressLint("RtlHardcoded")
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority()
				+ " :::::::: onCreateView");
		// Window changes are skipped when the dialog has no window. Otherwise the dialog sits at
		// the top-right with zero offset, wraps its width, fills the height and gets a transparent
		// background.
		Window window = getDialog().getWindow();
		if (window != null) {
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.gravity = Gravity.TOP | Gravity.RIGHT;
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			lp.x = 0;
			lp.y = 0;
			window.setAttributes(lp);
			Log.d(TAG, String.format("Positioning DialogFragment to: x %d; y %d", lp.x, lp.y));
			window.setBackgroundDrawableResource(android.R.color.transparent);
		}
		getDialog().setCancelable(true);
		getDialog().setCanceledOnTouchOutside(true);
		View v = inflater.inflate(R.layout.channel_search, container, false);

		// Find views
		mSearchField = (EditTextBackEvent) v.findViewById(R.id.search_text);
		mSearchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each edit stores the text in the shared node first, because setChannelFilter
				// reads the filter from there and not from this field. A new adapter then replaces
				// the old one, and the activity is given the same instance.
				String channelFilter = s.toString();
				VLCApplication.getAppContext().mChannelListActivity.getChannelNode().mSearch = channelFilter;
				setChannelFilter();
				mAdapter = new ChannelPopupAdapter(mFilteredSet, mFilterPosition, getActivity());
				mVideoPlayerActivity.mAdapter = mAdapter;
				mRecyclerView.swapAdapter(mAdapter, false);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mSearchField.setOnEditTextImeBackListener(new EditTextImeBackListener() {
			@Override
			public void onImeBack(EditTextBackEvent ctrl, String text) {
				mRecyclerView.requestFocus();
			}
		});
		mSearchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
				// Both done and previous hide the keyboard, return focus to the list and consume
				// the action; any other action is left to default handling.
				switch (actionId) {
					case EditorInfo.IME_ACTION_DONE:
					case EditorInfo.IME_ACTION_PREVIOUS:
						final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mSearchField.getWindowToken(), 0);
						mRecyclerView.requestFocus();
						return true;
				}
				return false;
			}
		});
		mSearchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			// This flag makes the restore below alternate when a saved search exists: one focus
			// gain rewrites the field and sets the flag, and the next gain only clears it.
			public boolean mSkipFocus = false;
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.showSoftInput(mSearchField, InputMethodManager.SHOW_FORCED);
					// If there's anything left from previous search, populate with it
					if (VLCApplication.getAppContext().mChannelListActivity.getChannelNode().mSearch != null
							&& VLCApplication.getAppContext().mChannelListActivity.getChannelNode().mSearch.length() > 0
							&& !mSkipFocus) {
						mSkipFocus = true;
						// Setting the text fires the watcher above, so the list is refiltered with
						// the saved search.
						mSearchField.setText(VLCApplication.getAppContext().mChannelListActivity.getChannelNode().mSearch, null);
					} else {
						mSkipFocus = false;
					}
				}
			}
		});

		// The first list is built from the saved search, with the selection on the channel passed
		// in, before the RecyclerView is set up.
		setChannelFilter();
		mAdapter = new ChannelPopupAdapter(mFilteredSet, mFilterPosition, getActivity());
		mVideoPlayerActivity.mAdapter = mAdapter;

		mRecyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setAdapter(mAdapter);
		// mSearch must be non-null here, because length() is called on it directly.
		if (VLCApplication.getAppContext().mChannelListActivity.getChannelNode().mSearch.length() > 0) mSearchField.requestFocus(); // if there's anything in search, put it to focus
		mRecyclerView.requestFocus();
		mRecyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		// This must come after mRecyclerView is assigned: setting the text fires the text watcher,
		// which swaps a new adapter into the list.
		mSearchField.setText(VLCApplication.getAppContext().mChannelListActivity.getChannelNode().mSearch, null);
		return v;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getDialog().setOnKeyListener(this);
	}

	public void terminateOrSwitch(Integer id) {
		for (Callback callback : mCallbacks) {
			callback.onTerminateOrSwitch(id, null);
		}
	}

	private void dismissFeedback() {
		for (Callback callback : mCallbacks) {
			callback.dismissFeedback();
		}
	}

	@MainThread
	public synchronized void addCallback(Callback callback) {
		if (!mCallbacks.contains(callback)) {
			mCallbacks.add(callback);
		}
	}

	/**
	 * mFullSet has to be loaded before subsetFromChannels runs, because the filter walks it.
	 */
	private void setChannelFilter() {
		mFullSet = VLCApplication.getAppContext().mChannelListActivity.getChannelNode().getDataset();
		mFilteredSet = subsetFromChannels(VLCApplication.getAppContext().mChannelListActivity.getChannelNode().mSearch);
	}

	/**
	 * Keeps channels with a non-empty channelID whose title contains the search text, ignoring
	 * case. mFilterPosition is set to the filtered index of the channel matching mChannelID, or 0
	 * when none matches. Example: dataset [X id "" title "Sport 1", W id "7" title "Sport", Z id
	 * "9" title "Sports"], search "sp" and mChannelID "9" skip X, add W at k 0 and Z at k 1, so
	 * mFilterPosition is 1. A null search throws.
	 */
	private ArrayList<Channel> subsetFromChannels(String mSearch) {
		Channel mChannel;
		mFilterPosition = 0;
		int k = -1; // index of the last added item in mFilteredSet
		mFilteredSet = new ArrayList<Channel>();
		for (int i = 0; i < mFullSet.size(); i++) {
			mChannel = mFullSet.get(i);
			if (!"".equals(mChannel.channelID) && mChannel.title.toLowerCase().contains(mSearch.toLowerCase())) {
				mFilteredSet.add(mChannel);
				k++;
				if (mChannel.channelID.equals(mChannelID)) mFilterPosition = k;
			}
		}
		return mFilteredSet;
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (onDismissListener != null) onDismissListener.onDismiss(dialog);
	}

	@Override
	public void onConnected(PlaybackService service) {

	}

	@Override
	public void onDisconnected() {

	}

	@Override
	public void onFocusChange (View v, boolean hasFocus) {
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Only key-down events are handled; key-ups fall through unconsumed.
		if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
		// A selection of -1, which a row tap during an adapter update can leave behind, is reset
		// to the first row before moving.
		if (mAdapter.getSelection() == -1) mAdapter.setSelection(0);
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				// Down and right stop at the last row but still consume the key; with 5 rows and
				// selection 4, nothing moves.
				if (mAdapter.getSelection() < mAdapter.getItemCount() - 1) {
					mAdapter.setSelection(mAdapter.getSelection() + 1);
					mRecyclerView.requestFocus();
				}
				return true;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				mSearchField.requestFocus();
				return true;
			case KeyEvent.KEYCODE_DPAD_UP:
				// Up from the first row moves focus into the search field instead of changing the
				// selection.
				if (mAdapter.getSelection() <= 0) {
					mSearchField.requestFocus();
				} else {
					mAdapter.setSelection(mAdapter.getSelection() - 1);
					mRecyclerView.requestFocus();
				}
				return true;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_BUTTON_A:
				// Confirm keys follow the same path as a tap. onClick ignores the view it gets and
				// acts on the search field focus and the adapter selection.
				onClick(mRecyclerView.getChildAt(mAdapter.getSelection()));
				return true;
			case KeyEvent.KEYCODE_BACK:
				dismiss();
				return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// While the search field has focus, a click re-applies the saved search text and asks for
		// the keyboard instead of choosing a channel.
		if (mSearchField.hasFocus()) {
			mSearchField.setText(VLCApplication.getAppContext().mChannelListActivity.getChannelNode().mSearch, null);
			final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.showSoftInput(mSearchField, InputMethodManager.SHOW_IMPLICIT);
			}
		} else {
			try {
				// The chosen sid is parsed and negated before it is reported. A sid that isn't a
				// number, or a selection outside the filtered list, throws and skips the
				// callbacks, but feedback is still dismissed.
				terminateOrSwitch(-Integer.parseInt(mFilteredSet.get(mAdapter.getSelection()).sid));
			} catch (RuntimeException ignored) {}
			dismissFeedback();
		}
	}

	public interface Callback {
		void onTerminateOrSwitch(Integer id, String title);

		void dismissFeedback();
	}
}
