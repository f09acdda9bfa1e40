/*
 * Builds the add-TV page. It reads the playlist name of the channel list's first dataset entry and
 * shows it as the code when it is exactly four digits; otherwise it shows the error_9000 text with
 * that name in red. The restart and sign-in buttons send clicks to the parent dialog, which
 * restarts the app or moves to the sign-in page.
 */
package tv.draviren.ulangotvfree.fragments;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import tv.draviren.ulangotvfree.R;
import tv.draviren.ulangotvfree.VLCApplication;
import tv.draviren.ulangotvfree.channel.ChannelNode;
import tv.draviren.ulangotvfree.dialogs.DravirenPagerDialog;

public class AddTVPageFragment extends Fragment {

    ScrollView scrollView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.add_tv, container, false);

        DravirenPagerDialog parent = (DravirenPagerDialog)getParentFragment();

        if (savedInstanceState != null)
            parent.reRegister(this, DravirenPagerDialog.PAGE_ADD_TV);

        scrollView = parent.mScrollView = v.findViewById(R.id.scrollView_add_tv);

        final TextView code4TextView = v.findViewById(R.id.code_4);
        ChannelNode channelNode = VLCApplication.getAppContext().mChannelListActivity.getChannelNode();
        // Any RuntimeException is swallowed, e.g. an empty dataset or a null entry.
        // The layout's default texts then stay as they are.
        try {
            String playlistName = channelNode.getDataset().get(0).getCurrent().getPlaylistName();
            // matches needs the whole name to fit, so "0815" is shown as the code, while "815" or
            // "0815a" take the error branch.
            if (playlistName.matches("\\A\\d{4}$")) {
                code4TextView.setText(playlistName);
            } else {
                final TextView enter4digitsTextView = v.findViewById(R.id.enter4digits);
                // FROM_HTML_MODE_LEGACY needs API 24; older devices use the one-argument fromHtml.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    enter4digitsTextView.setText(Html.fromHtml(getString(R.string.error_9000, playlistName), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    enter4digitsTextView.setText(Html.fromHtml(getString(R.string.error_9000, playlistName)));
                }
                enter4digitsTextView.setTextColor(Color.RED);
            }
        }
        catch (RuntimeException e) {
        }

        Button restartButton = (Button) v.findViewById(R.id.button_restart);
        restartButton.setOnClickListener((DravirenPagerDialog) getParentFragment());

        Button signInButton = (Button) v.findViewById(R.id.button_go_to_sign_in);
        signInButton.setOnClickListener((DravirenPagerDialog) getParentFragment());
        // Restart is the page's left focus exit and sign-in its right one.
        parent.leaveLeftFocusPoints.add(R.id.button_restart);
        parent.leaveRightFocusPoints.add(R.id.button_go_to_sign_in);

        return v;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && scrollView != null)
            scrollView.scrollTo(0,0);
    }

}
