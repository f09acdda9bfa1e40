/*
 * Shows a sequence of pages in a pager and drives it with the D-pad, the back key, swipes and a
 * row of indicator images. Two parallel lists hold the pager's content: pageStack holds page ids,
 * and fragmentStack holds the matching fragments, which stay null until a subclass adapter creates
 * them. Left, right and back first move focus inside the current page, and only change page when
 * no focus target is left, the focused view is an exit point or the page is marked in
 * allowLeaveLeftRight. Stepping past the first or last page dismisses the dialog and calls back on
 * the channel list activity. Subclasses must assign mPager and mPagerAdapter in onCreateView after
 * calling super, because onResume, the key handling and paging all use them.
 */
package tv.draviren.ulangotvfree.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;

import java.util.ArrayList;

import org.videolan.vlc.util.AndroidDevices;

import tv.draviren.ulangotvfree.R;
import tv.draviren.ulangotvfree.VLCApplication;

public abstract class DravirenPagerDialog extends DialogFragment implements View.OnFocusChangeListener,DialogInterface.OnKeyListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * This field is static, so one value is shared by every instance and every subclass.
     */
    protected static String TAG;

    /**
     * Page ids are stored in pageStack and returned as adapter item ids. They are not contiguous,
     * so they serve only as keys and never as pager positions.
     */
    public static final int PAGE_WELCOME = 1;
    public static final int PAGE_VERSION_CHANGES = 2;
    public static final int PAGE_SUMMARY = 4;
    public static final int PAGE_ADD_TV = 5;
    public static final int PAGE_MORE_INFO = 7;
    public static final int PAGE_SIGN_IN = 8;
    public static final int PAGE_FORGOT_PASSWORD = 9;
    public static final int PAGE_SIGN_UP = 10;
    public static final int PAGE_ACCOUNT_CONFLICT = 11;
    public static final int PAGE_AGB = 12;
    public static final int PAGE_FULL_AGB = 13;
    public static final int PAGE_FAKE = 14;
    public static final int PAGE_IMPRESSUM = 15;
    public static final int PAGE_SUPPORT = 16;
    public static final int PAGE_SETTINGS = 17;
    public static final int PAGE_MESSAGE = 18;
    public static final int PAGE_GESTURES = 19;
    public static final int PAGE_CHANNELLIST_LB = 20;
    public static final int PAGE_CHANNELLIST_TOUCH = 21;
    public static final int PAGE_STREAM_OVERLAY_INFO = 22;
    public static final int PAGE_PROLOG = 23;
    public static final int PAGE_UPDATES = 24;

    /**
     * Index i in both lists refers to the same pager position, and every insertion adds to both
     * lists. Entries in fragmentStack stay null until the adapter's getItem fills them.
     */
    ArrayList<Integer> pageStack =new ArrayList<>();
    ArrayList<Fragment> fragmentStack = new ArrayList<>();

    /**
     * Each list holds twelve indicator slots, filled in onCreateView. Slot i shows its green image
     * when i is the current position and its grey image otherwise.
     */
    ArrayList<ImageView> greenButtons = new ArrayList<>();
    ArrayList<ImageView> greyButtons = new ArrayList<>();

    private static final String PAGE_POSITION = "page_position";
    /**
     * This holds a page id, not a position. onResume jumps to this page, and onSaveInstanceState
     * stores it.
     */
    protected int mCurrentItemId=PAGE_WELCOME;
    private static final String PAGE_STACK = "page_stack";

    protected View mView;
    public WelcomeViewPager mPager;
    protected FragmentPagerAdapter mPagerAdapter;
    public ScrollView mScrollView;
    /**
     * The two leave lists hold view ids: focusing one of these views sets mMayPageLeft or
     * mMayPageRight. allowLeaveLeftRight holds page ids whose pages always change page on left or
     * right, whatever has focus.
     */
    public ArrayList<Integer> leaveLeftFocusPoints = new ArrayList<>();
    public ArrayList<Integer> leaveRightFocusPoints = new ArrayList<>();
    public ArrayList<Integer> allowLeaveLeftRight = new ArrayList<>();
    protected boolean allowBackFromFirst;

    /**
     * Holds the id of the focused view, or 0 after any view reports a focus loss.
     */
    protected int mCurrentFocus=0;
    protected boolean mMayPageLeft;
    protected boolean mMayPageRight;
    protected View nextFocusFromRect=null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // On restore, one null placeholder is added per saved page id so both lists stay the same
        // length. The adapter recreates the fragments on demand.
        if (savedInstanceState != null) {
            pageStack = savedInstanceState.getIntegerArrayList(PAGE_STACK);
            if (pageStack != null) {
                for (int i = 0; i < pageStack.size(); i++) {
                    fragmentStack.add(null);
                }
            }

            mCurrentItemId = savedInstanceState.getInt(PAGE_POSITION);
        }
        setStyle(DialogFragment.STYLE_NO_TITLE,R.style.dialog);
        mView = inflater.inflate(R.layout.fragment_pager, container);
        // These are the twelve indicator slots, so adjustButtons can mark at most twelve pages.
        greenButtons.add((ImageView)mView.findViewById(R.id.green0));
        greenButtons.add((ImageView)mView.findViewById(R.id.green1));
        greenButtons.add((ImageView)mView.findViewById(R.id.green2));
        greenButtons.add((ImageView)mView.findViewById(R.id.green3));
        greenButtons.add((ImageView)mView.findViewById(R.id.green4));
        greenButtons.add((ImageView)mView.findViewById(R.id.green5));
        greenButtons.add((ImageView)mView.findViewById(R.id.green6));
        greenButtons.add((ImageView)mView.findViewById(R.id.green7));
        greenButtons.add((ImageView)mView.findViewById(R.id.green8));
        greenButtons.add((ImageView)mView.findViewById(R.id.green9));
        greenButtons.add((ImageView)mView.findViewById(R.id.green10));
        greenButtons.add((ImageView)mView.findViewById(R.id.green11));
        greyButtons.add((ImageView)mView.findViewById(R.id.grey0));
        greyButtons.add((ImageView)mView.findViewById(R.id.grey1));
        greyButtons.add((ImageView)mView.findViewById(R.id.grey2));
        greyButtons.add((ImageView)mView.findViewById(R.id.grey3));
        greyButtons.add((ImageView)mView.findViewById(R.id.grey4));
        greyButtons.add((ImageView)mView.findViewById(R.id.grey5));
        greyButtons.add((ImageView)mView.findViewById(R.id.grey6));
        greyButtons.add((ImageView)mView.findViewById(R.id.grey7));
        greyButtons.add((ImageView)mView.findViewById(R.id.grey8));
        greyButtons.add((ImageView)mView.findViewById(R.id.grey9));
        greyButtons.add((ImageView)mView.findViewById(R.id.grey10));
        greyButtons.add((ImageView)mView.findViewById(R.id.grey11));

        return mView;
    }

    /**
     * Only pageStack.size()-1 slots are shown, so the final page never gets an indicator. With 4
     * pages at position 2, slots 0 and 1 are grey, slot 2 is green, and slots 3 to 11 are hidden.
     */
    protected void adjustButtons(int position) {
        for (int i=0; i<greenButtons.size(); i++){
            if (i<(pageStack.size()-1)){
                boolean green = (i==position);
                setGreenButton(i, green);
            } else {
                setButtonsInvisible(i);
            }
        }
    }

    private void setGreenButton(int i, boolean visible) {
        greenButtons.get(i).setVisibility(visible ? View.VISIBLE: View.GONE);
        greyButtons.get(i).setVisibility(visible ? View.GONE: View.VISIBLE);
    }

    private void setButtonsInvisible(int i) {
        greenButtons.get(i).setVisibility(View.GONE);
        greyButtons.get(i).setVisibility(View.GONE);
    }

    /**
     * True when the pager is on the final entry of pageStack.
     */
    protected boolean isLastPage() {
        return mPager.getCurrentItem()==(pageStack.size()-1);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (event.getAction()==KeyEvent.ACTION_DOWN) {
                    return testAndGotoPrev();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (event.getAction()==KeyEvent.ACTION_DOWN){
                    // This relies on the fragment at the current position already existing;
                    // onResume creates one for every position.
                    View currentFragmentView = fragmentStack.get(mPager.getCurrentItem()).getView();
                    if (currentFragmentView==null) {
                        return false;
                    } else {
                        int width = currentFragmentView.getWidth();
                        int height = currentFragmentView.getHeight();
                        View nextFocus = null;
                        // If something in the page has focus, focus first moves right within the
                        // page. When a target exists, the key is consumed; on devices other than
                        // TV, focus is not moved, so the key does nothing visible.
                        if (currentFragmentView.hasFocus()) {
                            View focused = currentFragmentView.findFocus();
                            nextFocus = FocusFinder.getInstance().findNextFocus((ViewGroup) currentFragmentView, focused, View.FOCUS_RIGHT);
                            if (nextFocus != null) {
                                if (AndroidDevices.isAndroidTv) {
                                    nextFocus.requestFocus();
                                }
                                return true;
                            }
                        } else {
                            // Nothing inside the page has focus, so the search starts from a
                            // zero-size rect at the page's bottom-right corner. The result only
                            // decides between moving focus and changing page below.
                            nextFocus = FocusFinder.getInstance().findNextFocusFromRect((ViewGroup) currentFragmentView, new Rect(width, height,width, height), View.FOCUS_RIGHT);
                        }
                        // The page is marked in allowLeaveLeftRight, or the focused view is a
                        // right exit point, so the forward step goes through finalCheckForAgb.
                        // That call may page forward, dismiss, or show a prompt.
                        if (allowLeaveLeftRight.contains(pageStack.get(mPager.getCurrentItem()))||(mMayPageRight)){
                            return finalCheckForAgb();
                        } else {
                            // When a target exists, it gets focus on TV, while other devices page
                            // forward instead. With no target, the pager advances.
                            if (nextFocus != null) {
                                if (nextFocus != null) {
                                    if (AndroidDevices.isAndroidTv) {
                                        nextFocus.requestFocus();
                                    } else {
                                        gotoNextPage();
                                    }
                                    return true;
                                } else {
                                    return true;
                                }
                            } else {
                                gotoNextPage();
                                return true;
                            }
                        }
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_PAGE_DOWN:
                // Down keys are not consumed, so the default focus handling moves focus.
                if (event.getAction()==KeyEvent.ACTION_DOWN){
                    return false;
                }
                break;
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_PROG_BLUE:
            case KeyEvent.KEYCODE_TV_MEDIA_CONTEXT_MENU:
            case KeyEvent.KEYCODE_TV_TELETEXT:
                // Menu-style keys toggle the start drawer of the channel list activity.
                // DrawerLayout throws IllegalArgumentException when it has no drawer at that
                // gravity; the catch covers that case.
                DrawerLayout drawerLayout = (DrawerLayout) VLCApplication.getAppContext().mChannelListActivity.findViewById(R.id.drawer_layout);
                try {
                    if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                        drawerLayout.closeDrawer(GravityCompat.START);
                    } else {
                        drawerLayout.openDrawer(GravityCompat.START);
                    }
                    return false;    //do not want to consume it, so that it bubbles up.
                } catch (IllegalArgumentException e) {
                    return false;
                }
        }
        return false;
    }

    /**
     * Mirrors the right-key path but pages backward directly through gotoPrevPage. When a focus
     * target exists on a device other than TV, nothing moves and the key is still consumed.
     */
    private boolean testAndGotoPrev() {
        View currentFragmentView = fragmentStack.get(mPager.getCurrentItem()).getView();
        if (currentFragmentView==null) {
            return false;
        } else {
            int width = currentFragmentView.getWidth();
            int height = currentFragmentView.getHeight();
            View nextFocus = null;
            if (currentFragmentView.hasFocus()) {
                View focused = currentFragmentView.findFocus();
                nextFocus = FocusFinder.getInstance().findNextFocus((ViewGroup) currentFragmentView, focused, View.FOCUS_LEFT);
                if (nextFocus != null) {
                    if (AndroidDevices.isAndroidTv) {
                        nextFocus.requestFocus();
                    }
                    return true;
                }
            } else {
                nextFocus = FocusFinder.getInstance().findNextFocusFromRect((ViewGroup) currentFragmentView, new Rect(width, height, width, height), View.FOCUS_LEFT);
            }
            // The page is marked in allowLeaveLeftRight, or the focused view is a left exit point,
            // so the dialog pages back whatever has focus.
            if (allowLeaveLeftRight.contains(pageStack.get(mPager.getCurrentItem())) || (mMayPageLeft)) {
                gotoPrevPage();
                return true;
            } else {
                if (nextFocus != null) {
                    if (AndroidDevices.isAndroidTv) {
                        if (nextFocus != null) {
                            nextFocus.requestFocus();
                        }
                    }
                    return true;
                } else {
                    gotoPrevPage();
                    return true;
                }
            }
        }
    }


    private boolean inFinalCheck=false;
    /**
     * A special case applies only to a class whose simple name is WelcomePagerDialog, and only on
     * its last page. There, if mCheckBoxAgbAccepted is not set, a returning user whose stored
     * value is an empty string gets a yes/no prompt; otherwise the welcome is marked seen and the
     * dialog closes. Both of those paths return false. In every other case the method calls
     * finalizeAgbAccepted, pages forward and consumes the key.
     */
    protected boolean finalCheckForAgb() {
        if (this.getClass().getSimpleName().equals("WelcomePagerDialog") && isLastPage()){ //accepting AGB check
            if (!VLCApplication.getAppContext().mCheckBoxAgbAccepted) {
                if (VLCApplication.getAppContext().isReturningUser() && VLCApplication.getAppContext().getAgbAccepted().equals("")) {
                    // inFinalCheck stops repeated key presses from stacking several alerts. It is
                    // cleared from the alert's buttons, and when back or a touch outside cancels it.
                    if (!inFinalCheck) {
                        inFinalCheck = true;
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Yes closes this dialog, and no steps back one page.
                                        dismiss();
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        gotoPrevPage();
                                        break;
                                }
                                inFinalCheck = false;
                            }
                        };

                        // The alert is built on the channel list activity, not on this dialog's
                        // own context.
                        AlertDialog.Builder builder = new AlertDialog.Builder(VLCApplication.getAppContext().mChannelListActivity);
                        builder.setMessage(VLCApplication.getAppContext().mChannelListActivity.getString(R.string.agb_not_yet_accepted)).setPositiveButton(VLCApplication.getAppContext().mChannelListActivity.getString(R.string.yes), dialogClickListener)
                                .setNegativeButton(VLCApplication.getAppContext().mChannelListActivity.getString(R.string.no), dialogClickListener)
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        inFinalCheck = false;
                                    }
                                }).show();
                    }
                    return false; //do not go to next page
                } else {
                    // No prompt is needed here, so the dialog closes at once and the key is left
                    // unconsumed.
                    VLCApplication.getAppContext().setWelcomeSeen(true);
                    dismiss();
                    return false;
                }
            } else {
                VLCApplication.getAppContext().finalizeAgbAccepted();
                gotoNextPage();
                return true; //page is changing, still consume the key
            }
        } else {
            VLCApplication.getAppContext().finalizeAgbAccepted();
            gotoNextPage();
            return true; //still consume the key
        }
    }

    /**
     * The adapter's getItemPosition uses this. POSITION_NONE tells the pager that the fragment no
     * longer has a place, so the pager drops that page.
     */
    protected int getIndexFrom(Object fragment) {
        if (fragmentStack.contains(fragment)) {
            return fragmentStack.indexOf(fragment);
        } else
            return FragmentPagerAdapter.POSITION_NONE;
    }

    /**
     * A known id makes the pager jump to that page. An unknown id is inserted right after the
     * current position. Example: with [UPDATES, FAKE] at position 0, gotoPage(PAGE_SETTINGS) gives
     * [UPDATES, SETTINGS, FAKE] and moves to position 1. The first notifyDataSetChanged lets the
     * pager know the new count before setCurrentItem.
     */
    protected void gotoPage(int pageid) {
        if (pageStack.contains(pageid)){
            mPager.setCurrentItem(pageStack.indexOf(pageid));
        } else {
            int currentpos = mPager.getCurrentItem();
            pageStack.add(currentpos +1, pageid);
            fragmentStack.add(currentpos + 1, null); //placeholder, the adapter creates the fragment
            mPagerAdapter.notifyDataSetChanged();
            mPager.setCurrentItem(currentpos +1);
            mPagerAdapter.notifyDataSetChanged();
        }

    }

    /**
     * On the last position, the dialog dismisses itself and then calls back on the channel list
     * activity.
     */
    protected void gotoNextPage() {
        int currentpos = mPager.getCurrentItem();
        if (currentpos<(pageStack.size()-1)){
            mPager.setCurrentItem(currentpos+1);
        } else {
            dismiss();
            VLCApplication.getAppContext().mChannelListActivity.onBackPressed();
        }
    }

    /**
     * On the first position, a WelcomePagerDialog asks for confirmation: yes dismisses it and
     * calls back on the activity, and no does nothing. Any other subclass leaves at once.
     */
    protected void gotoPrevPage() {
        int currentpos = mPager.getCurrentItem();
        if (currentpos>0){
            mPager.setCurrentItem(currentpos-1);
        } else {
            if (this.getClass().getSimpleName().equals("WelcomePagerDialog")) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                dismiss();
                                VLCApplication.getAppContext().mChannelListActivity.onBackPressed();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(VLCApplication.getAppContext().mChannelListActivity);
                builder.setMessage(VLCApplication.getAppContext().mChannelListActivity.getString(R.string.really_leave_dialog)).setPositiveButton(VLCApplication.getAppContext().mChannelListActivity.getString(R.string.yes), dialogClickListener)
                        .setNegativeButton(VLCApplication.getAppContext().mChannelListActivity.getString(R.string.no), dialogClickListener).show();
            } else {
                dismiss();
                VLCApplication.getAppContext().mChannelListActivity.onBackPressed();
            }
        }
    }

    /**
     * Holds one listener, and each call to the setter replaces it. onDismiss calls it after
     * restoring the orientation.
     */
    private DialogInterface.OnDismissListener mOnDismissListener;

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    /****************
     * ResizeableDialog
     ***************/
    @Override
    public void onResume() {
        // The window is sized on each resume: 70% of the display width for the TV UI or large
        // screens, and full width otherwise, always at full height. A 1920x1080 TV gives
        // 1344x1080.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // The background is an opaque dark grey; the alpha byte is FF.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0xFF303030));

        Point size = new Point();
        display.getSize(size);

        int widthPercent;
        if (VLCApplication.showTvUi() || isTablet(VLCApplication.getAppContext())){
            widthPercent=70; //  %
        } else {
                widthPercent=100; //100%
            }
        int width = size.x*widthPercent/100;
        int height = size.y*100/100; //always 100%

        getDialog().getWindow().setLayout(width, height);

        mView.invalidate();
        super.onResume();
        // The listener is set again on every resume, so onKey receives the keys the dialog window
        // gets.
        getDialog().setOnKeyListener(this);

        // Calling getItem for every position fills each fragmentStack slot. The key handlers read
        // fragmentStack.get(current).getView() and need these slots filled.
        for (int i=0; i<pageStack.size(); i++){
            mPagerAdapter.getItem(i); //creates the fragments that are not yet in the fragment stack
        }
        mPagerAdapter.notifyDataSetChanged();
        // Jumps to the stored page id, which is inserted after the current position if it is
        // missing. The indicators are then set from that page's index.
        gotoPage(mCurrentItemId) ;
        //adjust the bubbles
        adjustButtons(pageStack.indexOf(mCurrentItemId));
    }

    /**
     * Masks the screen-size bits of the configuration, so both large and xlarge layouts count.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Orientation goes back to sensor first. Then the registered listener runs, and finally
        // focus returns to the channel list's recycler view when one exists.
        VLCApplication.getAppContext().mChannelListActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        if(mOnDismissListener != null)
            mOnDismissListener.onDismiss(dialog);
        if (VLCApplication.getAppContext().mChannelListActivity.mAdapter!=null && VLCApplication.getAppContext().mChannelListActivity.mAdapter.mRecyclerView!=null) {
            VLCApplication.getAppContext().mChannelListActivity.mAdapter.mRecyclerView.requestFocus();
        }
    }

    /**
     * This is not a DialogFragment callback, so code outside the dialog must call it; it follows
     * the same path as stepping back from the first page.
     */
    public void onBackPressed() {
        gotoPrevPage();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putIntegerArrayList(PAGE_STACK,pageStack);
        // The page id is re-read through the adapter's getItemId, so a restore returns to the same
        // page even if its position has changed.
        mCurrentItemId = (int) mPagerAdapter.getItemId(mPager.getCurrentItem());
        outState.putInt(PAGE_POSITION, mCurrentItemId);
    }

    /**
     * Both lists grow together, so an appended fragment lands after every existing page, including
     * a trailing one.
     */
    public void reRegister(Fragment fragment, int id) {
        //places an already created fragment at the position of its page id,
        //or appends it when the page id is not in the pageStack yet
        int pos = pageStack.indexOf(id);
        if (pos>=0) {
            // set the fragment we have
            fragmentStack.set(pos, fragment);
        } else {
            pageStack.add(id);
            fragmentStack.add(fragment);
        }
        mPagerAdapter.notifyDataSetChanged();
    }


    @Override
    public void onFocusChange(View view, boolean b) {
            // Gaining focus can only set the page flags, while any focus loss clears both. So the
            // flags reflect only the view that most recently gained focus, for views that use this
            // listener.
            int id = view.getId();
            if (b) {
                mCurrentFocus = id;
                if (leaveLeftFocusPoints.contains(id)) mMayPageLeft= true;
                if (leaveRightFocusPoints.contains(id)) mMayPageRight= true;
            } else {
                //reset page left/right
                mCurrentFocus=0;
                mMayPageLeft=false;
                mMayPageRight=false;
            }
    }

    /**
     * Checkbox changes are ignored at this level.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }


    @Override
    public void onClick(View v) {
        // Only the disconnect button is handled here; other ids fall through.
        switch (v.getId()){
            case R.id.disconnect:
                VLCApplication.getAppContext().unregisterDevice();
                break;

        }
    }
}
