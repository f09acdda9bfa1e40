/*
 * Builds the account-conflict page. It shows the stored email, a complaint text filled with user
 * data and the device's MAC address, and an explanation parsed from HTML with a custom tag
 * handler. Its disconnect button reports clicks and focus changes to the parent dialog; in
 * WelcomePagerDialog that click unregisters the device and restarts the app two seconds later.
 */
package tv.draviren.ulangotvfree.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import tv.draviren.ulangotvfree.R;
import tv.draviren.ulangotvfree.VLCApplication;
import tv.draviren.ulangotvfree.dialogs.DravirenPagerDialog;
import tv.draviren.ulangotvfree.util.CustomTagHandler;

public class AccountConflictPageFragment extends Fragment {

    ScrollView scrollView;

    @SuppressLint("StringFormatInvalid")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.account_conflict, container, false);

        DravirenPagerDialog parent = (DravirenPagerDialog)getParentFragment();
        // The scroll view is shared with the parent through mScrollView and also kept here, so
        // onHiddenChanged can reset it.
        scrollView = parent.mScrollView = v.findViewById(R.id.scrollViewAccountConflict);

        // After a restore, the page hands itself back to the parent under its page type.
        if (savedInstanceState != null)
            parent.reRegister(this, DravirenPagerDialog.PAGE_ACCOUNT_CONFLICT);

        final TextView emailText = v.findViewById(R.id.email_if_returning);
        String email = VLCApplication.getAppContext().getEmail();
        emailText.setText(email);

        final TextView complaintText = v.findViewById(R.id.conflict_send_complain);
        String userData = VLCApplication.getUserDataString(1);
        String deviceData = VLCApplication.getAppContext().getMacAddress();
        // The two values fill the format arguments of send_complain, and the result is rendered as
        // HTML.
        complaintText.setText(Html.fromHtml(getString(R.string.send_complain, userData, deviceData)));

        final TextView explanationText = (TextView) v.findViewById(R.id.conflict_help_yourself);

        Spanned conflictText;
        // Html.fromHtml passes any tag it does not handle itself to CustomTagHandler.
        conflictText = Html.fromHtml(getString(R.string.conflict_help_yourself), null, new CustomTagHandler());

        explanationText.setText(conflictText);

        Button disconnectDeviceButton = (Button) v.findViewById(R.id.button_disconnect_device);
        disconnectDeviceButton.setOnClickListener(parent);
        disconnectDeviceButton.setOnFocusChangeListener(parent);
        // The disconnect button is both the left and the right focus exit of this page.
        parent.leaveLeftFocusPoints.add(R.id.button_disconnect_device);
        parent.leaveRightFocusPoints.add(R.id.button_disconnect_device);

        return v;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && scrollView != null)
            scrollView.scrollTo(0,0);
    }

}
