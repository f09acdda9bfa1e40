/*
 * Shows a support dialog built the same way as the settings dialog: a support page followed by a
 * placeholder page whose arrival closes the dialog. onCreateView registers the dialog with the
 * channel list activity, fills the inherited page and fragment lists on a fresh start, and
 * attaches SupportPagerAdapter, which creates fragments lazily from those lists. Unlike the
 * settings dialog, it sets allowBackFromFirst to false and handles no clicks.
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
import tv.draviren.ulangotvfree.fragments.FakePageFragment;
import tv.draviren.ulangotvfree.fragments.SupportPageFragment;

public class SupportPagerDialog extends DravirenPagerDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        TAG = "SupportPagerDialog";

        // While it is open, the activity holds this dialog as its support dialog; the dismiss
        // listener resets that field to null.
        VLCApplication.getAppContext().mChannelListActivity.mSupportDialog = this;
        VLCApplication.getAppContext().mChannelListActivity.mSupportDialogOnDismissListener = new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                VLCApplication.getAppContext().mChannelListActivity.mSupportDialog = null;
            }
        };
        VLCApplication.getAppContext().mChannelListActivity.mSupportDialog.setOnDismissListener(VLCApplication.getAppContext().mChannelListActivity.mSupportDialogOnDismissListener);

        // The inherited flag is false here, whereas the settings dialog sets it to true.
        allowBackFromFirst = false;

        // initiate runs only when there is no saved state, so restoring the dialog does not append
        // the pages a second time.
        if(savedInstanceState == null) {
            initiate();
        }

        mCurrentItemId = PAGE_SUPPORT;
        mPagerAdapter = new SupportPagerAdapter(getChildFragmentManager());

        mPager = (WelcomeViewPager) mView.findViewById(R.id.welcome_pager);
        mPager.setAdapter(mPagerAdapter);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            boolean lastPageChange = false;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // Any scroll callback while isLastPage() holds closes the dialog, which is how the
                // trailing placeholder page acts as an exit.
                if (isLastPage()) {
                    //check if AGB too in onPageScrollStateChanged!!!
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

                // The check runs when a drag starts.
                if (isLastPage() && state == ViewPager.SCROLL_STATE_DRAGGING) {

                    lastPageChange = true;
                    finalCheckForAgb();

                } else {
                    lastPageChange = false;
                }
            }
        });

        return mView;
    }

    /**
     * Index 0 holds the support page and index 1 the placeholder; the null entries keep
     * fragmentStack the same length as pageStack until getItem fills them.
     */
    private void initiate() {
        pageStack.add(PAGE_SUPPORT);
        fragmentStack.add(null);
        pageStack.add(PAGE_FAKE);
        fragmentStack.add(null);

        adjustButtons(0);
    }


    /**
     * Clicks passed to this dialog are ignored.
     */
    @Override
    public void onClick(View view) {
    }

    public class SupportPagerAdapter extends FragmentPagerAdapter {
        SupportPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return pageStack.size();
        }

        @Override
        public Fragment getItem(int position) {

            // Fragments are created only for empty slots and then cached at the same index, so
            // each position gets a single instance.
            Fragment rv = fragmentStack.get(position);
            if (rv == null) {

                int pageId = pageStack.get(position);

                switch (pageId) {
                    case PAGE_SUPPORT:

                        rv = new SupportPageFragment();
                        allowLeaveLeftRight.add(PAGE_SUPPORT);

                        break;
                    case PAGE_FAKE:
                        rv = new FakePageFragment();
                        break;
                }
                fragmentStack.set(position, rv);
            }
            return rv;

        }

        @Override
        public long getItemId(int position) {
            // Returning the page id as the item id ties each fragment to its page rather than to
            // its current index.
            return pageStack.get(position);
        }

        @Override
        public int getItemPosition(Object item) {

            return getIndexFrom(item);
        }
        @Override
        public void finishUpdate(ViewGroup container) {

            super.finishUpdate(container);
        }

    }
}
