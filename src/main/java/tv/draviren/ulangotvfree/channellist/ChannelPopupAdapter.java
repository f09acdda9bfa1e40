/*
 * Backs the channel popup list: each Channel of the given subset is bound into a ChannelPopupView
 * row, and one tracked position is drawn as the row's selected state. The dialog moves that
 * selection through setSelection for key navigation. A row tap sets it through the ViewHolder and
 * then hands the click on to the activity's channel popup dialog. The RecyclerView is stored when
 * the adapter is attached, and setSelection needs it for scrolling.
 */
package tv.draviren.ulangotvfree.channellist;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.videolan.vlc.util.Util;

import tv.draviren.ulangotvfree.R;
import tv.draviren.ulangotvfree.VideoPlayerActivity;
import tv.draviren.ulangotvfree.channel.Channel;
import tv.draviren.ulangotvfree.channel.ChannelPopupView;

public class ChannelPopupAdapter extends RecyclerView.Adapter<ChannelPopupAdapter.ViewHolder>  implements View.OnKeyListener {
	private final static String TAG = "ChannelPopupAdapter";
	private static boolean mDebug = false;
	private final VideoPlayerActivity context;
	public ArrayList<Channel> mSubset;
	private int mChannelPosition;
	public RecyclerView mRecyclerView;

	/**
	 * A null filterPosition leaves the selection on the first row, index 0.
	 */
	public ChannelPopupAdapter(ArrayList<Channel> subset, Integer filterPosition, Context context) {
		this.context = (VideoPlayerActivity) context;
		mSubset = subset;
		mChannelPosition = 0;
		if (filterPosition != null) mChannelPosition = filterPosition;
	}

	@Override
	@NonNull
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final ChannelPopupView v = ChannelPopupView.inflate(parent);
		return new ViewHolder(v, this);
	}

	public int getSelection() {
		return mChannelPosition;
	}

	/**
	 * Both the old and the new position are notified, so the old row loses its selected state and
	 * the new row gains it on rebind. This needs onAttachedToRecyclerView to have run first,
	 * because mRecyclerView is used for scrolling.
	 */
	public void setSelection(int position) {
		notifyItemChanged(mChannelPosition);
		mChannelPosition = position;
		notifyItemChanged(mChannelPosition);
		mRecyclerView.getLayoutManager().scrollToPosition(mChannelPosition);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		holder.mChannelFragmentView.setItem(mSubset.get(position));
		holder.itemView.setSelected(mChannelPosition == position);
	}

	@Override
	public int getItemCount() {
		return mSubset.size();
	}

	public int getChannelPosition() {return mChannelPosition;}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		mRecyclerView = recyclerView;
		recyclerView.setHasFixedSize(true);
		// A zero change duration lets the highlight jump between rows without a cross-fade when
		// setSelection notifies both rows.
		recyclerView.getItemAnimator().setChangeDuration(0);
		recyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (mDebug) Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "ffff");
			}
		});
		recyclerView.setOnKeyListener(this);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returns false, so no key is consumed at the list level.
		return false;
	}

	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
		private final ChannelPopupAdapter mAdapter;
		private final View channel_item;
		final ChannelPopupView mChannelFragmentView;

		ViewHolder(ChannelPopupView itemView, ChannelPopupAdapter adapter) {
			super(itemView);
			channel_item = itemView.findViewById(R.id.popup_channel_item);
			mAdapter = adapter;
			channel_item.setOnClickListener(this);
			channel_item.setOnLongClickListener(this);
			channel_item.setTag(this);
			mChannelFragmentView = itemView;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.popup_channel_item) {
				// The holder comes from the tag set in the constructor. getAdapterPosition can
				// return RecyclerView.NO_POSITION (-1) while the adapter is updating.
				final ViewHolder vh = (ViewHolder) v.getTag();
				int position = vh.getAdapterPosition();
				// The selection is stored before the click is forwarded, because the dialog's
				// onClick acts on the adapter selection and not on the clicked view.
				setSelection(position);
				context.mChannelPopupDialog.onClick(v);
			}
		}

		@Override
		public boolean onLongClick(View v) {
			return false;
		}
	}
}
