/*
 * Builds the sign-in page of the pager dialog. It reads the first channel of the channel list
 * activity's channel node and shows that channel's current playlist name as a four-digit code; if
 * the name is not exactly four digits, it shows a red error text built from that name instead.
 * Both restart buttons send their clicks and focus changes to the parent dialog, and the email
 * text view is handed to the parent, which must be both a DravirenPagerDialog and a
 * WelcomePagerDialog.
 */
package tv.draviren.ulangotvfree.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import tv.draviren.ulangotvfree.R;
import tv.draviren.ulangotvfree.VLCApplication;
import tv.draviren.ulangotvfree.channel.Channel;
import tv.draviren.ulangotvfree.channel.ChannelNode;
import tv.draviren.ulangotvfree.dialogs.DravirenPagerDialog;
import tv.draviren.ulangotvfree.dialogs.WelcomePagerDialog;

@SuppressLint({ "NewApi", "ResourceAsColor" })
public class SignInPageFragment extends Fragment implements OnKeyListener, OnClickListener {
    private static final String TAG = "SignInPageFragment";

    public SignInPageFragment() {
        super();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.sign_in, container, false);

        DravirenPagerDialog signInPagerDialog = (DravirenPagerDialog)getParentFragment();

        if (savedInstanceState != null)
            signInPagerDialog.reRegister(this, DravirenPagerDialog.PAGE_SIGN_IN);

        TextView code4TextView = v.findViewById(R.id.code_4);
        ChannelNode channelNode = VLCApplication.getAppContext().mChannelListActivity.getChannelNode();
        // Any RuntimeException while reading the channel, such as an empty dataset or a missing
        // current entry, is caught and ignored, so the code and hint texts keep what the layout
        // defines.
        try {
            Channel channel = channelNode.getDataset().get(0);
            String code4String = channel.getCurrent().getPlaylistName();
            // The whole name must be four digits: "0427" is shown as the code, while "427" or
            // "04a7" take the error branch.
            if (code4String.matches("\\A\\d{4}$"))
                code4TextView.setText(code4String);
            else {
                TextView enter4digitsTextView = v.findViewById(R.id.enter4digits);
                // error_9000 is formatted with the rejected name and parsed as HTML; the overload
                // with flags exists only from API 24.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    enter4digitsTextView.setText(Html.fromHtml(getString(R.string.error_9000, code4String), Html.FROM_HTML_MODE_LEGACY));
                else
                    enter4digitsTextView.setText(Html.fromHtml(getString(R.string.error_9000, code4String)));
                enter4digitsTextView.setTextColor(Color.RED);
            }
        }
        catch(RuntimeException e) {}





        Button reStartButton;
        reStartButton = v.findViewById(R.id.button_restart);
        reStartButton.setOnClickListener((DravirenPagerDialog)getParentFragment());
        reStartButton.setOnFocusChangeListener(signInPagerDialog);
        // The same variable is reused for the second restart button, so both buttons report to the
        // parent in the same way.
        reStartButton = v.findViewById(R.id.button_restart2);
        reStartButton.setOnClickListener((DravirenPagerDialog)getParentFragment());
        reStartButton.setOnFocusChangeListener(signInPagerDialog);


        // TextView for signed in email address
        ((WelcomePagerDialog)getParentFragment()).mViewEmail = v.findViewById(R.id.email);


        return v;
    }

    // Clicks are not handled here; the page's buttons report to the parent dialog instead.
    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning false leaves every key event to other handlers.
        return false;
    }



    // Starts sign-in from the hosting activity with request code 31, so the result arrives in that
    // activity's onActivityResult and not in this fragment.
    private void signIn() {
        Intent signInIntent = VLCApplication.getAppContext().mChannelListActivity.mGoogleSignInClient.getSignInIntent();
        getActivity().startActivityForResult(signInIntent, 31);
    }
}
