/*
 * Runs the first-start pager dialog. It builds an ordered list of page types, and a
 * FragmentPagerAdapter creates each page fragment lazily from that list. Button clicks from those
 * pages come back to one onClick. pageStack and fragmentStack are parallel lists: pager position i
 * shows page type pageStack[i], and fragmentStack[i] caches its fragment once it is created. Page
 * fragments reach this dialog through getParentFragment and hand it views, scroll views and focus
 * exit points. While it exists, the dialog is registered with the channel list activity, which
 * drops the reference on dismiss.
 */
package tv.draviren.ulangotvfree.dialogs;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.FocusFinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import org.videolan.vlc.util.AndroidDevices;
import org.videolan.vlc.util.Util;

import tv.draviren.ulangotvfree.R;
import tv.draviren.ulangotvfree.VLCApplication;
import tv.draviren.ulangotvfree.fragments.AccountConflictPageFragment;
import tv.draviren.ulangotvfree.fragments.AddTVPageFragment;
import tv.draviren.ulangotvfree.fragments.AgbPageFragment;
import tv.draviren.ulangotvfree.fragments.FakePageFragment;
import tv.draviren.ulangotvfree.fragments.ForgotPasswordPageFragment;
import tv.draviren.ulangotvfree.fragments.MessagePageFragment;
import tv.draviren.ulangotvfree.fragments.MoreInfoPageFragment;
import tv.draviren.ulangotvfree.fragments.SignInPageFragment;
import tv.draviren.ulangotvfree.fragments.SignUpPageFragment;
import tv.draviren.ulangotvfree.fragments.VersionChangesPageFragment;
import tv.draviren.ulangotvfree.fragments.WelcomePageFragment;
import tv.draviren.ulangotvfree.fragments.WelcomeSummaryPageFragment;
import tv.draviren.ulangotvfree.util.Message;

public class WelcomePagerDialog extends DravirenPagerDialog {

    /**
     * Argument key under which the AGB dialog opened from onClick receives its page type,
     * PAGE_AGB.
     */
    public static final String PAGE_KEY = "wd.page_key";
    /**
     * Argument key for a message page's index into messages; the adapter's getItem sets it.
     */
    public static final String MESSAGE_KEY = "wd.message_key";
    // The messages as the dialog was built: acknowledging one drops it from the application's
    // list, not from here, so each message page keeps its own.
    public final ArrayList<Message> messages = new ArrayList<>(VLCApplication.getAppContext().getMessages());

    /**
     * Views that page fragments assign from their own layouts when they inflate;
     * ForgotPasswordPageFragment sets the email, error and success views, and displayError writes
     * to mErrorMsg.
     */
    public TextView mSuccessMsg;
    public TextView mErrorMsg;
    public TextView mViewEmail;
    public TextView mViewPassword;

    /**
     * The AGB dialog most recently opened by the review button; each click replaces it with a new
     * instance.
     */
    public AgbDialog mAgbPageDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        Log.d(TAG, this.hashCode()+"|"+Util.getMyTid()+"-"+Util.getMyThreadPriority()+" :::::::: onCreateView");

        TAG = "WelcomePagerDialog";

        // maintain mWelcomeDialog and mWelcomeDialogOnDismissListener inside mChannelListActivity
        VLCApplication.getAppContext().mChannelListActivity.mWelcomeDialog = this;
        // On dismiss the activity's reference is cleared, so it points at this dialog only while
        // the dialog lives.
        VLCApplication.getAppContext().mChannelListActivity.mWelcomeDialogOnDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                VLCApplication.getAppContext().mChannelListActivity.mWelcomeDialog = null;
            }
        };
        VLCApplication.getAppContext().mChannelListActivity.mWelcomeDialog.setOnDismissListener(VLCApplication.getAppContext().mChannelListActivity.mWelcomeDialogOnDismissListener);

        allowBackFromFirst = false;

        // A fresh creation builds the page list; after a restore initiate is skipped, and each
        // page fragment calls reRegister from its own onCreateView instead.
        if (savedInstanceState == null)
            initiate();

        mCurrentItemId = PAGE_WELCOME;

        // The child fragment manager makes every page a child fragment of this dialog, which is
        // how the pages reach it through getParentFragment.
        mPagerAdapter = new WelcomePagerAdapter(getChildFragmentManager());
        mPager = mView.findViewById(R.id.welcome_pager);
        mPager.setAdapter(mPagerAdapter);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            boolean lastPageChange = false;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Every scroll callback while the last page is current runs finalCheckForAgb, so
                // even a partial swipe at the end triggers the check.
                if (isLastPage())
                    finalCheckForAgb();
            }

            @Override
            public void onPageSelected(int position) {
                adjustButtons(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A drag that starts on the last page also runs the check; any other state change
                // clears lastPageChange.
                if (isLastPage() &&state == ViewPager.SCROLL_STATE_DRAGGING) {
                    lastPageChange = true;
                    finalCheckForAgb();
                }
                else {
                    // Once a swipe settles, the focus search runs leftward from a zero-size
                    // rectangle at the new page's bottom-right corner, which picks the focusable
                    // view nearest that corner. Only Android TV devices actually move focus there,
                    // and a page whose view is not yet created is skipped.
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        View v = fragmentStack.get(mPager.getCurrentItem()).getView();
                        if (v != null) {
                            int width = v.getWidth();
                            int height = v.getHeight();
                            Rect emptyRect = new Rect(width, height, width, height);
                            nextFocusFromRect = FocusFinder.getInstance().findNextFocusFromRect((ViewGroup) v, emptyRect, View.FOCUS_LEFT);
                            if (nextFocusFromRect != null && AndroidDevices.isAndroidTv)
                                nextFocusFromRect.requestFocus();
                        }
                    }
                    lastPageChange = false;
                }
            }
        });
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, this.hashCode()+"|"+Util.getMyTid()+"-"+Util.getMyThreadPriority()+" :::::::: onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, this.hashCode()+"|"+Util.getMyTid()+"-"+Util.getMyThreadPriority()+" :::::::: onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, this.hashCode()+"|"+Util.getMyTid()+"-"+Util.getMyThreadPriority()+" :::::::: onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, this.hashCode()+"|"+Util.getMyTid()+"-"+Util.getMyThreadPriority()+" :::::::: onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, this.hashCode()+"|"+Util.getMyTid()+"-"+Util.getMyThreadPriority()+" :::::::: onDestroy");
    }

    @Override
    public void setStyle(int style, @StyleRes int theme) {
        super.setStyle(style, theme);
    }

    /**
     * Builds the page list only when initState() is 0; otherwise the lists are left as they are.
     * Each page gets one null slot in fragmentStack, so both lists stay the same length for the
     * adapter. Example: two messages and a returning user give WELCOME, MESSAGE, MESSAGE,
     * VERSION_CHANGES, SUMMARY, FAKE, which is six pages and six nulls.
     */
    private void initiate() {

        if (VLCApplication.getAppContext().initState() == 0) {

            // welcome page
            pageStack.add(PAGE_WELCOME);

            if (messages.size() > 0) {
                // show a message page for each message
                for (int i=0; i<messages.size(); i++) {
                    pageStack.add(PAGE_MESSAGE);
                    fragmentStack.add(null);
                }
            }
            // The welcome page's null slot comes after the message slots; since every slot is
            // still null, the order of the slots does not matter.
            fragmentStack.add(null);

            if (VLCApplication.getAppContext().isReturningUser()) {
                // version changes page
                pageStack.add(PAGE_VERSION_CHANGES);
                fragmentStack.add(null);
            }

            // summary page
            pageStack.add(PAGE_SUMMARY);
            fragmentStack.add(null);

            // fake page
            pageStack.add(PAGE_FAKE);
            fragmentStack.add(null);

        }

        // Runs whether or not pages were added, so the buttons match position 0.
        adjustButtons(0);
    }

    /**
     * Single click handler for buttons inside the page fragments, which set this dialog as their
     * listener; it tells the buttons apart only by view id.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.button_restart) {
            VLCApplication.restartApp(true);
        } else if (v.getId() == R.id.button_restart2) {
            VLCApplication.restartApp(true);
        } else if (v.getId() == R.id.button_go_to_sign_in) {
            gotoPage(PAGE_SIGN_IN);
        } else if (v.getId() == R.id.button2_go_to_sign_in) {
            gotoPage(PAGE_SIGN_IN);
        } else if (v.getId() == R.id.button_go_to_sign_up) {
            gotoPage(PAGE_SIGN_UP);
        } else if (v.getId() == R.id.button_disconnect_device) {
            VLCApplication.getAppContext().unregisterDevice();
            // new Handler() binds to the looper of the thread delivering the click, so the restart
            // runs on that thread 2000 ms after unregisterDevice returns.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    VLCApplication.restartApp(true);
                }
            }, 2000L);
        } else if (v.getId() == R.id.button_reset_password) {
            // newPasswordFromEmail returns an error code, and displayError shows nothing when that
            // code is empty.
            String errorCode = VLCApplication.getAppContext().newPasswordFromEmail();
            displayError(errorCode);
        } else if (v.getId() == R.id.button_review_agb) {

            // The AGB dialog is a child of this dialog, shown under the tag agb_dialog with
            // PAGE_KEY set to PAGE_AGB.
            FragmentManager fm = getChildFragmentManager();
            mAgbPageDialog = new AgbDialog();

            Bundle args = new Bundle();
            args.putInt(PAGE_KEY, PAGE_AGB);
            mAgbPageDialog.setArguments(args);
            mAgbPageDialog.show(fm, "agb_dialog");
        } else if (v.getId() == R.id.message_ok_button) {
            // Acknowledges the message of the page showing; the message pages follow each other.
            Message message = messages.get(mPager.getCurrentItem() - pageStack.indexOf(PAGE_MESSAGE));
            VLCApplication.getAppContext().acknowledgeMessage(message);
            gotoNextPage();
        } else if (v.getId() == R.id.message_later_button) {
            gotoNextPage();
        } else if (v.getId() == R.id.continue_button) {
            gotoNextPage();
        } else if (v.getId() == R.id.checkBox_agb_accepted) {
            // Stores the box's new state in the application on every click, whether it is now
            // checked or unchecked.
            CheckBox checkBox = (CheckBox) v;
            VLCApplication.getAppContext().setAgbAccepted(checkBox.isChecked());
        } else if (v.getId() == R.id.accepted_continue) {
            finalCheckForAgb();
        }
    }

    /**
     * Maps an error code to a string resource and shows it in mErrorMsg, so the forgot-password
     * page that assigns mErrorMsg must already be created. An empty code changes nothing, and any
     * code not listed falls to the internal_error text.
     */
    private void displayError(String errorCode) {

        if (!errorCode.equals("")) {
            String msg;
            switch (errorCode) {
                case "email_regex_error":
                    msg = getString(R.string.email_regex_error);
                    break;
                case "password_to_short":
                    msg = getString(R.string.password_to_short);
                    break;
                case "internal_error":
                default:
                    msg = getString(R.string.internal_error);
                    break;
            }
            mErrorMsg.setText(msg);
            mErrorMsg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adapter over pageStack: the count is its size, and getItem returns the cached fragment for a
     * position or creates and caches one.
     */
    public class WelcomePagerAdapter extends FragmentPagerAdapter {

        WelcomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageStack.size();
        }

        /**
         * A cached fragment is returned as it is; otherwise one is made for the page type and
         * stored. A type not listed leaves null in the slot. A message page receives its offset
         * from the first message page, so position 3 with messages starting at 1 gets MESSAGE_KEY
         * 2.
         */
        @Override
        public Fragment getItem(int pos) {
            Fragment fragment = fragmentStack.get(pos);
            if (fragment == null) {
                int page = pageStack.get(pos).intValue();
                switch (page) {
                    case PAGE_WELCOME:
                        fragment = new WelcomePageFragment();
                        break;
                    case PAGE_VERSION_CHANGES:
                        fragment = new VersionChangesPageFragment();
                        break;
                    case PAGE_SUMMARY:
                        fragment = new WelcomeSummaryPageFragment();
                        break;
                    case PAGE_ADD_TV:
                        fragment = new AddTVPageFragment();
                        break;
                    case PAGE_MORE_INFO:
                        fragment = new MoreInfoPageFragment();
                        break;
                    case PAGE_SIGN_IN:
                        fragment = new SignInPageFragment();
                        break;
                    case PAGE_FORGOT_PASSWORD:
                        fragment = new ForgotPasswordPageFragment();
                        break;
                    case PAGE_SIGN_UP:
                        fragment = new SignUpPageFragment();
                        break;
                    case PAGE_ACCOUNT_CONFLICT:
                        fragment = new AccountConflictPageFragment();
                        break;
                    case PAGE_AGB:
                        fragment = new AgbPageFragment();
                        break;
                    case PAGE_FAKE:
                        fragment = new FakePageFragment();
                        break;
                    case PAGE_MESSAGE:
                        fragment = new MessagePageFragment();
                        Bundle args = new Bundle();
                        args.putInt(MESSAGE_KEY, pos - pageStack.indexOf(PAGE_MESSAGE));
                        fragment.setArguments(args);
                        break;
                    default:
                        break;
                }
                // store fragment in stack
                fragmentStack.set(pos, fragment);
            }
            return fragment;
        }

        /**
         * FragmentPagerAdapter names each fragment by this id and reuses one already attached
         * under that name instead of calling getItem. With messages at positions 1 to 3, position
         * 1 gives PAGE_MESSAGE and position 3 gives PAGE_MESSAGE plus 2000.
         */
        @Override
        public long getItemId(int position) {
            // The item id is the page type from pageStack, not the position, so it stays with the
            // page when pages are inserted before it. A repeated page type (messages) adds 1000
            // for each earlier page of its type.
            return pageStack.get(position).longValue() + 1000L * (position - pageStack.indexOf(pageStack.get(position)));
        }

        /**
         * ViewPager asks this after the data set changes; the position lookup is delegated to
         * getIndexFrom.
         */
        @Override
        public int getItemPosition(Object o) {
            return getIndexFrom(o);
        }

    }

}
