/*
 * Shows a swipeable settings dialog with two pages: a settings page, then a placeholder page that
 * closes the dialog when reached. onCreateView registers the dialog with the channel list activity
 * and, on a fresh start, fills the inherited page and fragment lists. It then attaches
 * SettingsPagerAdapter, which builds each page's fragment lazily from those lists, and a page
 * listener that dismisses the dialog at the last page. onClick saves two checkbox choices as user
 * data and forwards colour-button presses to the application's colour restriction call.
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
import tv.draviren.ulangotvfree.fragments.SettingsPageFragment;

public class SettingsPagerDialog extends DravirenPagerDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // mView, read below, is never assigned in this class, so the base call has to run before
        // any lookup in it.
        super.onCreateView(inflater, container, savedInstanceState);

        TAG = "SettingsPagerDialog";

        // The channel list activity keeps a reference to the open settings dialog; the dismiss
        // listener set just below clears it again.
        VLCApplication.getAppContext().mChannelListActivity.mSettingsDialog = this;
        VLCApplication.getAppContext().mChannelListActivity.mSettingsDialogOnDismissListener = new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                VLCApplication.getAppContext().mChannelListActivity.mSettingsDialog = null;
            }
        };
        VLCApplication.getAppContext().mChannelListActivity.mSettingsDialog.setOnDismissListener(VLCApplication.getAppContext().mChannelListActivity.mSettingsDialogOnDismissListener);

        allowBackFromFirst = true;

        // Page lists are filled only on a fresh creation, so a recreated dialog does not get the
        // two entries a second time.
        if(savedInstanceState ==null){
            initiate();
        }

        // The pager adapter can only be built after the page lists exist, because its count and
        // items are read from them.
        mCurrentItemId = PAGE_SETTINGS;
        mPagerAdapter = new SettingsPagerAdapter(getChildFragmentManager());

        mPager = (WelcomeViewPager) mView.findViewById(R.id.welcome_pager);
        mPager.setAdapter(mPagerAdapter);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            boolean lastPageChange = false;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // Runs on every scroll callback, so the dialog closes as soon as the pager moves
                // while isLastPage() is true; with the stack built in initiate, the last entry is
                // the placeholder page.
                if (isLastPage()) {
                    //check if AGB too in onPageScrollStateChanged!!!
                    dismiss();
                }
                Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "pos:" + position);

            }

            @Override
            public void onPageSelected(int position) {
                // Button state follows the newly selected page index, which is the same index used
                // in pageStack.
                adjustButtons(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // The final check runs as soon as a drag starts.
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
     * pageStack and fragmentStack are parallel lists kept at equal length: index 0 is the settings
     * page, index 1 the placeholder, and each null is filled the first time the adapter asks for
     * that position.
     */
    private void initiate() {
        pageStack.add(PAGE_SETTINGS);
        fragmentStack.add(null);
        pageStack.add(PAGE_FAKE);
        fragmentStack.add(null);

        // Buttons are set for position 0, the page the pager opens on.
        adjustButtons(0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returning false leaves every key event unconsumed, so the dialog's default key handling,
     * including back, still applies.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }


    public class SettingsPagerAdapter extends FragmentPagerAdapter {

        SettingsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return pageStack.size();
        }

        @Override
        public Fragment getItem(int position) {

            // A cached fragment is reused; only a null slot leads to creating a new one from the
            // page id at the same index.
            Fragment rv = fragmentStack.get(position);
            if (rv == null) {

                int pageId = pageStack.get(position);

                switch (pageId) {
                    case PAGE_SETTINGS:

                        rv = new SettingsPageFragment();
                        // Only the settings page id is added here; the placeholder page is never
                        // added.
                        allowLeaveLeftRight.add(PAGE_SETTINGS);

                        break;

                    case PAGE_FAKE:
                       rv = new FakePageFragment();
                        break;
                }
                // Storing the new fragment means later calls for this position return the same
                // instance.
                fragmentStack.set(position, rv);
            }
            return rv;

        }

        @Override
        public long getItemId(int position) {
            // The page id, not the position, is the item id, so a page keeps the same id when its
            // position in the list changes.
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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {



            case R.id.checkBoxNotShowRestricted:

                CheckBox checkBoxNotShowRestricted = (CheckBox) view;
                // The checkbox state is stored as the text "true" or "false" under user data key
                // 26.
                if(checkBoxNotShowRestricted.isChecked())
                    VLCApplication.getAppContext().setUserData(26,"true");
                else
                    VLCApplication.getAppContext().setUserData(26,"false");
                break;
            case R.id.checkBoxShowAll:

                CheckBox checkBoxShowAll= (CheckBox) view;
                // Same pattern as above, stored under key 28.
                if(checkBoxShowAll.isChecked())
                    VLCApplication.getAppContext().setUserData(28,"true");
                else
                    VLCApplication.getAppContext().setUserData(28,"false");
                break;

            // Each colour button passes its colour as a lowercase name to the application's
            // restriction call.
            case R.id.red_button:
                VLCApplication.getAppContext().colorCodeRestriction("red");
                break;
            case R.id.magenta_button:
                VLCApplication.getAppContext().colorCodeRestriction("magenta");
                break;
            case R.id.yellow_button:
                VLCApplication.getAppContext().colorCodeRestriction("yellow");
                break;
            case R.id.blue_button:
                VLCApplication.getAppContext().colorCodeRestriction("blue");
                break;
        }
    }
}
