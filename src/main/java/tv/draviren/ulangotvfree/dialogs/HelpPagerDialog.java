/*
 * Shows a swipeable help tour in a pager dialog and registers itself with the channel list
 * activity while it is open. onCreateView queues the page ids once through initiate, which fills
 * pageStack with ids and fragmentStack with matching null slots. HelpPagerAdapter turns each id
 * into a fragment on first request and caches it in that slot. A page-change listener dismisses
 * the dialog as soon as isLastPage() holds during scrolling, after setting the seen flags on the
 * application. The public mVievingMode must be set before the view is created, because initiate
 * reads it there.
 */
package tv.draviren.ulangotvfree.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.videolan.vlc.util.Util;

import tv.draviren.ulangotvfree.R;
import tv.draviren.ulangotvfree.VLCApplication;
import tv.draviren.ulangotvfree.fragments.ChannellistLbFragment;
import tv.draviren.ulangotvfree.fragments.ChannellistTouchFragment;
import tv.draviren.ulangotvfree.fragments.FakePageFragment;
import tv.draviren.ulangotvfree.fragments.GesturesPageFragment;
import tv.draviren.ulangotvfree.fragments.MoreInfoPageFragment;
import tv.draviren.ulangotvfree.fragments.PrologPageFragment;
import tv.draviren.ulangotvfree.fragments.StreamOverlayInfoFragment;

public class HelpPagerDialog extends DravirenPagerDialog{
	/**
	 * Read only in initiate and on the last page. A value other than the three constants below
	 * queues just the prolog and fake pages, and it sets no seen flag before dismissing.
	 */
	public int mVievingMode = VIEWING_MODE_SHOW_ALL;
	public final static int VIEWING_MODE_SHOW_ALL = 0;
	public final static int VIEWING_MODE_CHANNELLIST_INFO = 1;
	public final static int VIEWING_MODE_VLC_INFO = 2;



	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		TAG = "HelpPagerDialog";
		// The activity keeps a reference to the open dialog, and the listener built next resets it
		// to null on dismiss, so after dismissal the field holds null again.
		VLCApplication.getAppContext().mChannelListActivity.mHelpDialog = HelpPagerDialog.this;
		VLCApplication.getAppContext().mChannelListActivity.mHelpDialogOnDismissListener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				VLCApplication.getAppContext().mChannelListActivity.mHelpDialog = null;
			}
		};
		VLCApplication.getAppContext().mChannelListActivity.mHelpDialog.setOnDismissListener(VLCApplication.getAppContext().mChannelListActivity.mHelpDialogOnDismissListener);
		allowBackFromFirst = false;
		// Pages are queued only on a fresh creation; calling initiate again on filled stacks would
		// append every id a second time.
		if(savedInstanceState==null)initiate();
		mCurrentItemId = PAGE_PROLOG;
		mPagerAdapter = new HelpPagerAdapter(getChildFragmentManager());
		mPager = (WelcomeViewPager) mView.findViewById(R.id.welcome_pager);
		mPager.setAdapter(mPagerAdapter);
		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			boolean lastPageChange = false;

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Runs on every scroll callback. Once isLastPage() holds, both seen flags are set
				// whichever mode is active (only their order differs), and the dialog is
				// dismissed.
				if(isLastPage()){
					switch (mVievingMode){
						case VIEWING_MODE_SHOW_ALL:
							VLCApplication.getAppContext().setChannellistInfoSeen();
							VLCApplication.getAppContext().setVLCInfoSeen();
							break;
						case VIEWING_MODE_CHANNELLIST_INFO:
							VLCApplication.getAppContext().setChannellistInfoSeen();
							VLCApplication.getAppContext().setVLCInfoSeen();
							break;
						case VIEWING_MODE_VLC_INFO:
							VLCApplication.getAppContext().setVLCInfoSeen();
							VLCApplication.getAppContext().setChannellistInfoSeen();
							break;
					}
					dismiss();
				}
				Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "pos:" + position);
			}
			@Override
			public void onPageSelected(int position) {
				adjustButtons(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// A drag that starts while the last page is current triggers finalCheckForAgb; any
				// other state change clears lastPageChange.
				if( isLastPage() && (state == ViewPager.SCROLL_STATE_DRAGGING)) {
					lastPageChange = true;
					finalCheckForAgb();
				}
				else {
					lastPageChange = false;
				}
			}
		});
		return mView;
	}

	private void initiate(){

		// Each pageStack.add is paired with fragmentStack.add(null), so both lists keep the same
		// length and index i names the same page in both; getItem depends on this.
		pageStack.add(PAGE_PROLOG);
		fragmentStack.add(null);

		// True for all three defined modes, so each gets the same four info pages. For example,
		// SHOW_ALL yields PAGE_PROLOG, PAGE_CHANNELLIST_LB, PAGE_CHANNELLIST_TOUCH, PAGE_GESTURES,
		// PAGE_STREAM_OVERLAY_INFO, PAGE_FAKE: six pages, with the fake page at index 5.
		if(mVievingMode == VIEWING_MODE_SHOW_ALL ||
				mVievingMode == VIEWING_MODE_CHANNELLIST_INFO ||
				mVievingMode == VIEWING_MODE_VLC_INFO) {
			pageStack.add(PAGE_CHANNELLIST_LB);//channellist linear
			fragmentStack.add(null);
			pageStack.add(PAGE_CHANNELLIST_TOUCH);
			fragmentStack.add(null);
			pageStack.add(PAGE_GESTURES);
			fragmentStack.add(null);
			pageStack.add(PAGE_STREAM_OVERLAY_INFO);
			fragmentStack.add(null);
		}

		pageStack.add(PAGE_FAKE);//fake page, reaching it closes the dialog
		fragmentStack.add(null);

		// The button state starts from position 0, the prolog page.
		adjustButtons(0);

	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.full_text_agb){
			gotoPage(PAGE_FULL_AGB);
		}
		else if(v.getId() == R.id.return_tnc){
			dismiss();
		}
	}
	/**
	 * Serves pages in pageStack order; its count and ids come straight from the stacks, so adding
	 * a page means appending to both stacks, not editing the adapter.
	 */
	public class HelpPagerAdapter extends FragmentPagerAdapter {

		HelpPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount(){
			return pageStack.size();
		}

		@Override
		public Fragment getItem(int pos)
		{
			// Fragments are built lazily and stored back into fragmentStack, so a later call for
			// the same position returns the cached instance. Each page except the fake one is
			// added to allowLeaveLeftRight once, when it is built.
			Fragment f = fragmentStack.get(pos);
			if(f==null) {
				int id = pageStack.get(pos);
				switch (id) {
					case PAGE_PROLOG:
						f = new PrologPageFragment();
						allowLeaveLeftRight.add(PAGE_PROLOG);
						break;
					case PAGE_GESTURES:
						f = new GesturesPageFragment();
						allowLeaveLeftRight.add(PAGE_GESTURES);
						break;
					case PAGE_CHANNELLIST_TOUCH:
						f = new ChannellistTouchFragment();
						allowLeaveLeftRight.add(PAGE_CHANNELLIST_TOUCH);
						break;
					case PAGE_STREAM_OVERLAY_INFO:
						f = new StreamOverlayInfoFragment();
						allowLeaveLeftRight.add(PAGE_STREAM_OVERLAY_INFO);
						break;
					case PAGE_CHANNELLIST_LB://channellist linear
						f = new ChannellistLbFragment();
						allowLeaveLeftRight.add(PAGE_CHANNELLIST_LB);
						break;
					case PAGE_MORE_INFO:
						f = new MoreInfoPageFragment();
						allowLeaveLeftRight.add(PAGE_MORE_INFO);
						break;
					case PAGE_FAKE:
						f = new FakePageFragment();
						break;
				}
				fragmentStack.set(pos, f);
			}
			return f;
		}

		@Override
		public long getItemId(int position) {
			// Returning the page id instead of the position makes FragmentPagerAdapter name each
			// cached fragment after its page id, so a page keeps its fragment if its index shifts.
			return pageStack.get(position);/*long because of derivation*/
		}
		@Override
		public int getItemPosition(Object object) {
			// ViewPager asks this after notifyDataSetChanged; the answer comes from getIndexFrom.
			return getIndexFrom(object);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
		}
	}

}
