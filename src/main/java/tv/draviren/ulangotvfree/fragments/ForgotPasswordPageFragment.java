/*
 * Builds the forgot-password page. Its reset button sends clicks and focus changes to the parent
 * dialog, whose onClick asks the application for a new password and shows any error code through
 * displayError. The page then publishes its email, error and success views into
 * WelcomePagerDialog's fields, which is where displayError finds mErrorMsg.
 */
package tv.draviren.ulangotvfree.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import tv.draviren.ulangotvfree.R;
import tv.draviren.ulangotvfree.dialogs.DravirenPagerDialog;
import tv.draviren.ulangotvfree.dialogs.WelcomePagerDialog;

public class ForgotPasswordPageFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.forgot_password, container, false);

        DravirenPagerDialog parent = (DravirenPagerDialog) getParentFragment();
        if (savedInstanceState != null)
            parent.reRegister(this, DravirenPagerDialog.PAGE_FORGOT_PASSWORD);

        Button resetButton = (Button) v.findViewById(R.id.button_reset_password);
        resetButton.setOnClickListener(parent);
        resetButton.setOnFocusChangeListener(parent);

        ((WelcomePagerDialog) getParentFragment()).mViewEmail = (TextView) v.findViewById(R.id.email_forgot_password);
        ((WelcomePagerDialog) getParentFragment()).mErrorMsg = (TextView) v.findViewById(R.id.error_msg_forgot_password);
        ((WelcomePagerDialog) getParentFragment()).mSuccessMsg = (TextView) v.findViewById(R.id.success_msg_forgot_password);

        return v;
    }

}
