/*
 * Shows the terms pages in a ViewPager whose pages come from two parallel lists, pageStack for
 * page ids and fragmentStack for fragments. A fresh start seeds an AGB page followed by a fake
 * page. The adapter creates the fragment for each slot lazily and caches it back into the list.
 * The full-text control moves to the full AGB page, and the return control closes the dialog. Any
 * scroll reported while isLastPage() is true also closes it.
 */
package tv.draviren.ulangotvfree.dialogs;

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
import tv.draviren.ulangotvfree.fragments.AgbPageFragment;
import tv.draviren.ulangotvfree.fragments.FakePageFragment;
import tv.draviren.ulangotvfree.fragments.FullAgbPageFragment;

public class AgbDialog extends DravirenPagerDialog implements View.OnClickListener {
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		TAG = "AgbDialog";
		allowBackFromFirst = true;

		// Seeding happens only on a fresh start; on restore the lists are left as they are here.
		if (savedInstanceState == null) {
			initiate();
		}

		mCurrentItemId = PAGE_AGB;

		mPagerAdapter = new AgbPagerAdapter(getChildFragmentManager());
		mPager = (WelcomeViewPager) mView.findViewById(R.id.welcome_pager);
		mPager.setAdapter(mPagerAdapter);
		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				adjustButtons(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// This runs on every scroll callback, so the dialog closes as soon as a scroll is
				// reported while isLastPage() holds.
				if (isLastPage()) dismiss();
				Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() + "pos:" + position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		return mView;
	}

	private void initiate() {
		// Each page id gets a null fragment slot at the same index, which keeps pageStack and
		// fragmentStack the same length for getItem.
		pageStack.add(PAGE_AGB);
		fragmentStack.add(null);
		pageStack.add(PAGE_FAKE);
		fragmentStack.add(null);
		adjustButtons(0);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.full_text_agb) {
			gotoPage(PAGE_FULL_AGB);
		} else if (v.getId() == R.id.return_tnc) {
			dismiss();
		}
	}

	public class AgbPagerAdapter extends FragmentPagerAdapter {
		AgbPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return pageStack.size();
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = fragmentStack.get(position);
			// An id that matches no case leaves the slot null, so it is tried again on the next
			// call.
			if (fragment == null) {
				switch (pageStack.get(position)) {
					case PAGE_AGB:
						fragment = new AgbPageFragment();
						break;
					case PAGE_FULL_AGB:
						fragment = new FullAgbPageFragment();
						allowLeaveLeftRight.add(7);
						break;
					case PAGE_FAKE:
						fragment = new FakePageFragment();
						break;
					default:
						break;
				}
				fragmentStack.set(position, fragment);
			}
			return fragment;
		}

		@Override
		public long getItemId(int position) {
			// Returning the page id instead of the position makes FragmentPagerAdapter tag and
			// reuse fragments by page.
			return pageStack.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			return getIndexFrom(object);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
		}
	}
}
