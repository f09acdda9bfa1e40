/*
 * Shows one updates page followed by a trailing placeholder page, and closes as soon as the pager
 * reaches the placeholder. onCreateView registers this dialog with the channel list activity and
 * clears that reference on dismiss. On a first creation it also seeds the page stack, then wires
 * the adapter to the pager. The adapter builds fragments lazily from page ids. The key listener is
 * overridden to consume nothing, so the base class's D-pad navigation is not used here.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import org.videolan.vlc.util.Util;

import tv.draviren.ulangotvfree.R;
import tv.draviren.ulangotvfree.VLCApplication;
import tv.draviren.ulangotvfree.fragments.FakePageFragment;
import tv.draviren.ulangotvfree.fragments.UpdatesPageFragment;

public class UpdatesPagerDialog extends DravirenPagerDialog {

    /**
     * The count and item ids come straight from pageStack, and positions come from getIndexFrom,
     * so the pager follows the base class's two lists.
     */
    public class UpdatesPagerAdapter extends FragmentPagerAdapter {
        UpdatesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageStack.size();
        }

        @Override
        public long getItemId(int position)
        {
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

        @Override
        public Fragment getItem(int position) {
            // A stored fragment is reused; otherwise one is built from the page id and stored in
            // its slot. Only PAGE_FAKE and PAGE_UPDATES produce a fragment here.
            Fragment fragment = fragmentStack.get(position);
            if (fragment == null) {
                switch (pageStack.get(position)) {
                    case PAGE_FAKE:
                        fragment = new FakePageFragment();
                        break;
                    case PAGE_UPDATES:
                        fragment = new UpdatesPageFragment();
                        // Marks the updates page so that left and right change page whatever has
                        // focus.
                        allowLeaveLeftRight.add(PAGE_UPDATES);
                        break;
                }
                fragmentStack.set(position, fragment);
            }
            return fragment;
        }
    }

    @SuppressWarnings("All")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // TAG is static in the base class, so this assignment is shared by every instance.
        TAG = "UpdatesPagerDialog";

        // The activity keeps a reference to this dialog, and the dismiss listener clears it again.
        VLCApplication.getAppContext().mChannelListActivity.mUpdatesDialog = this;
        VLCApplication.getAppContext().mChannelListActivity.mUpdatesDialogOnDismissListener =new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                VLCApplication.getAppContext().mChannelListActivity.mUpdatesDialog = null;
            }
        };
        VLCApplication.getAppContext().mChannelListActivity.mUpdatesDialog.setOnDismissListener(VLCApplication.getAppContext().mChannelListActivity.mUpdatesDialogOnDismissListener);

        this.allowBackFromFirst=true;

        // On a restore, the base class has already rebuilt both lists, so seeding again would add
        // duplicate pages.
        if (savedInstanceState==null) {
          initiate();
        }
        // This is set even after a restore, so onResume always returns to the updates page.
        this.mCurrentItemId = DravirenPagerDialog.PAGE_UPDATES;
        mPagerAdapter = new UpdatesPagerDialog.UpdatesPagerAdapter(getChildFragmentManager());
        mPager = (WelcomeViewPager)mView.findViewById(R.id.welcome_pager);
        mPager.setAdapter(mPagerAdapter);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Runs on every scroll step; once the current item is the placeholder page, the
                // dialog closes.
                if (isLastPage()){
                    dismiss();
                }
                Log.d(TAG,this.hashCode()+"|"+Util.getMyTid()+"pos:"+position);
            }

            @Override
            public void onPageSelected(int position) {
                adjustButtons(position);
            }

            boolean lastPageChange=false;
            @Override
            public void onPageScrollStateChanged(int state) {
                // A drag starting on the last page calls finalCheckForAgb. This class is not a
                // WelcomePagerDialog, so the call finalizes and then pages forward, which
                // dismisses the dialog from the last position.
                if (isLastPage()&&(state== ViewPager.SCROLL_STATE_DRAGGING)) {
                    lastPageChange=true; //last page change while DRAGGING
                    finalCheckForAgb();
                }
                else {
                    lastPageChange=false;
                }
            }
        });
        return mView;
    }

    /**
     * Builds [PAGE_UPDATES, PAGE_FAKE] with empty fragment slots. adjustButtons(0) then shows a
     * single green indicator, since the last page gets none.
     */
    private void initiate(){
        pageStack.add(PAGE_UPDATES);
        fragmentStack.add(null);
        pageStack.add(PAGE_FAKE); //trailing fake page
        fragmentStack.add(null);
        adjustButtons(0);
    }


    @Override
    public void onResume(){
        super.onResume();
    }


    /**
     * Colour buttons pass their colour name; the two checkboxes store "true" or "false" under
     * user-data keys 28 and 26.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.red_button:
                VLCApplication.getAppContext().colorCodeRestriction("red");
                break;
            case R.id.yellow_button:
                VLCApplication.getAppContext().colorCodeRestriction("yellow");
                break;
            case R.id.blue_button:
                VLCApplication.getAppContext().colorCodeRestriction("blue");
                break;
            case R.id.magenta_button:
                VLCApplication.getAppContext().colorCodeRestriction("magenta");
                break;
            case R.id.checkBoxShowAll:
                VLCApplication.getAppContext().setUserData(28,((CheckBox) v).isChecked()?"true":"false");
                break;
            case R.id.checkBoxNotShowRestricted:
                VLCApplication.getAppContext().setUserData(26,((CheckBox) v).isChecked()?"true":"false");
                break;
        }
    }


    /**
     * No key is consumed, so the dialog's default key handling applies and the base class's focus
     * and paging logic never runs.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }
}
