/*
 * Shows a pager dialog of an Impressum page, an Agb page and a trailing fake page, and registers
 * itself with the channel list activity while it is open. onCreateView queues the page ids once
 * through initiate. ImpressumPagerAdapter creates each fragment on first request and caches it in
 * fragmentStack. A page-change listener dismisses the dialog once isLastPage() holds during
 * scrolling. A click on the full-text view can also jump to PAGE_FULL_AGB through gotoPage.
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
import tv.draviren.ulangotvfree.fragments.AgbPageFragment;
import tv.draviren.ulangotvfree.fragments.FakePageFragment;
import tv.draviren.ulangotvfree.fragments.FullAgbPageFragment;
import tv.draviren.ulangotvfree.fragments.ImpressumPageFragment;
import tv.draviren.ulangotvfree.fragments.MoreInfoPageFragment;

public class ImpressumPagerDialog extends DravirenPagerDialog{

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        TAG = "ImpressumPagerDialog";
        // The activity holds the open dialog here, and the listener below clears the field on
        // dismiss.
        VLCApplication.getAppContext().mChannelListActivity.mImpressumDialog = ImpressumPagerDialog.this;
        VLCApplication.getAppContext().mChannelListActivity.mImpressumDialogOnDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                VLCApplication.getAppContext().mChannelListActivity.mImpressumDialog = null;
            }
        };
        VLCApplication.getAppContext().mChannelListActivity.mImpressumDialog.setOnDismissListener(VLCApplication.getAppContext().mChannelListActivity.mImpressumDialogOnDismissListener);
        allowBackFromFirst = false;
        // Skipped when state is restored, so the three ids are not appended twice.
        if(savedInstanceState==null)initiate();
        // Starts on PAGE_IMPRESSUM, the first id initiate queues.
        mCurrentItemId = PAGE_IMPRESSUM;
        mPagerAdapter = new ImpressumPagerAdapter(getChildFragmentManager());
        mPager = (WelcomeViewPager) mView.findViewById(R.id.welcome_pager);
        mPager.setAdapter(mPagerAdapter);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            boolean lastPageChange = false;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Unlike the help tour, reaching the last page sets no seen flags; it only
                // dismisses.
                if(isLastPage()){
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
                // Dragging away from the last page runs finalCheckForAgb; any other state clears
                // lastPageChange.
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
        // The stack becomes PAGE_IMPRESSUM, PAGE_AGB, PAGE_FAKE, so getCount returns 3 and index 2
        // is the fake page. Each id gets a null fragment slot at the same index.
        pageStack.add(PAGE_IMPRESSUM);
        fragmentStack.add(null);
        pageStack.add(PAGE_AGB);
        fragmentStack.add(null);
        pageStack.add(PAGE_FAKE);//fake page, reaching it closes the dialog
        fragmentStack.add(null);

        adjustButtons(0);
    }
    @Override
    public void onClick(View v) {
        // full_text_agb jumps to PAGE_FULL_AGB, an id absent from the initial stack; return_tnc
        // closes the dialog directly.
        if(v.getId() == R.id.full_text_agb){
            gotoPage(PAGE_FULL_AGB);
        }
        else if(v.getId() == R.id.return_tnc){
            dismiss();
        }
    }
    public class ImpressumPagerAdapter extends FragmentPagerAdapter {

        ImpressumPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount(){
            return pageStack.size();
        }

        @Override
        public Fragment getItem(int pos)
        {
            // Each fragment is created once per position and cached. Only the full Agb and
            // more-info cases add to allowLeaveLeftRight, the full Agb case by the literal 7; the
            // Impressum, Agb and fake pages add nothing.
            Fragment f = fragmentStack.get(pos);
            if(f==null) {
                int id = pageStack.get(pos);
                switch (id) {
                    case PAGE_IMPRESSUM:
                        f = new ImpressumPageFragment();
                        break;
                    case PAGE_AGB:
                        f = new AgbPageFragment();
                        break;
                    case PAGE_FULL_AGB:
                        f = new FullAgbPageFragment();
                        allowLeaveLeftRight.add(7);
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
            // The page id serves as item id, so FragmentPagerAdapter names each cached fragment
            // after the page, not its index.
            return pageStack.get(position);/*long because of derivation*/
        }
        @Override
        public int getItemPosition(Object object) {
            // Position lookup for existing fragments after notifyDataSetChanged is left to
            // getIndexFrom.
            return getIndexFrom(object);
        }
        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }
    }
}
