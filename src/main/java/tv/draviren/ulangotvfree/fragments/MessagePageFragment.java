/*
 * Renders one welcome message as a pager page. The message is picked from the parent
 * WelcomePagerDialog's messages by the index stored in the arguments under
 * WelcomePagerDialog.MESSAGE_KEY; its title is set as plain text, and its content is parsed as
 * HTML with images and clickable links. The parent must be both a WelcomePagerDialog and a
 * DravirenPagerDialog, and it receives this page's scroll view and, for acknowledgable messages,
 * the click, focus and edge-focus handling of both buttons. Each time the page is shown again it
 * scrolls back to the top.
 */
package tv.draviren.ulangotvfree.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import org.videolan.vlc.util.Util;

import tv.draviren.ulangotvfree.R;
import tv.draviren.ulangotvfree.VLCApplication;
import tv.draviren.ulangotvfree.dialogs.DravirenPagerDialog;
import tv.draviren.ulangotvfree.dialogs.WelcomePagerDialog;
import tv.draviren.ulangotvfree.util.Message;
import tv.draviren.ulangotvfree.util.MyImageGetter;
import tv.draviren.ulangotvfree.util.WebViewFragment;

public class MessagePageFragment extends WebViewFragment {
    public static final String TAG = "MessagePageFragment";
    ScrollView scrollView;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Log.d(TAG, hashCode() + "|" +  Util.getMyTid() + "-" + Util.getMyThreadPriority() + " :::::::: onCreateView");

        View v = inflater.inflate(R.layout.message, container, false);

        // The arguments must carry the message index before the view is created; getArguments()
        // alone has no fallback here.
        Message message = ((WelcomePagerDialog) getParentFragment()).messages.get(getArguments().getInt(WelcomePagerDialog.MESSAGE_KEY));

        TextView mTitle = v.findViewById(R.id.title);
        mTitle.setText(message.title);

        TextView mContent = v.findViewById(R.id.content);
        // Html.fromHtml with a flags argument exists only from API 24, so older devices use the
        // overload without flags; both pass MyImageGetter for images and no tag handler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mContent.setText(Html.fromHtml(message.content, Html.FROM_HTML_MODE_LEGACY, new MyImageGetter(), null));
        } else {
            mContent.setText(Html.fromHtml(message.content, new MyImageGetter(), null));
        }
        // Without LinkMovementMethod, the links produced by the HTML parse would be drawn but
        // would not react to taps or key presses.
        mContent.setMovementMethod(LinkMovementMethod.getInstance());

        DravirenPagerDialog dravirenPagerDialog = (DravirenPagerDialog)getParentFragment();
        // When restored from saved state, register this page with the parent dialog again
        if (savedInstanceState!=null)
            dravirenPagerDialog.reRegister(this, DravirenPagerDialog.PAGE_MESSAGE);

        scrollView = v.findViewById(R.id.scrollViewMessage);
        // The parent keeps a single mScrollView reference, so whichever message page created its
        // view most recently owns it.
        dravirenPagerDialog.mScrollView = scrollView;

        Button okButton = v.findViewById(R.id.message_ok_button);
        Button laterButton = v.findViewById(R.id.message_later_button);
        if (message.acknowledgable) {
            okButton.setText(message.ok_text);
            // Clicks and focus changes of both buttons go to the parent dialog, not to this
            // fragment.
            okButton.setOnClickListener((DravirenPagerDialog) getParentFragment());
            okButton.setOnFocusChangeListener(dravirenPagerDialog);

            laterButton.setText(message.later_text);
            laterButton.setOnClickListener((DravirenPagerDialog) getParentFragment());
            laterButton.setOnFocusChangeListener(dravirenPagerDialog);

            // These ids are added on every onCreateView, so a page that is rebuilt several times
            // adds them again.
            dravirenPagerDialog.leaveLeftFocusPoints.add(R.id.message_ok_button);
            dravirenPagerDialog.leaveRightFocusPoints.add(R.id.message_later_button);

        } else {
            // GONE rather than INVISIBLE, so the hidden buttons take no space and cannot receive
            // focus.
            okButton.setVisibility(View.GONE);
            laterButton.setVisibility(View.GONE);
        }
        return v;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // scrollView stays null until onCreateView has run; resetting it to the top when the page
        // is shown makes a reopened message start at its first line.
        if (!hidden && scrollView != null)
            scrollView.scrollTo(0, 0);
    }
}
