/*
 * Builds the AGB page on top of WebViewFragment. It inflates the agb layout, registers its scroll
 * view with the parent dialog, and sends clicks and focus changes of the full-text and return
 * buttons to that dialog. The full-text button is the page's left focus exit and the return button
 * its right one. When shown again after being hidden, the page scrolls back to the top.
 */
package tv.draviren.ulangotvfree.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import tv.draviren.ulangotvfree.R;
import tv.draviren.ulangotvfree.dialogs.DravirenPagerDialog;
import tv.draviren.ulangotvfree.util.WebViewFragment;

public class AgbPageFragment extends WebViewFragment {

    ScrollView scrollView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.agb, container, false);

        DravirenPagerDialog parent = (DravirenPagerDialog) getParentFragment();

        // After a restore, the page registers itself with the parent again as PAGE_AGB.
        if (savedInstanceState != null)
            parent.reRegister(this, DravirenPagerDialog.PAGE_AGB);

        scrollView = parent.mScrollView = v.findViewById(R.id.scrollViewAgb);

        Button fullTextButton = (Button) v.findViewById(R.id.full_text_agb);
        fullTextButton.setOnClickListener((DravirenPagerDialog) getParentFragment());
        fullTextButton.setOnFocusChangeListener(parent);
        Button returnButton = (Button) v.findViewById(R.id.return_tnc);
        returnButton.setOnClickListener((DravirenPagerDialog) getParentFragment());
        returnButton.setOnFocusChangeListener(parent);
        parent.leaveLeftFocusPoints.add(R.id.full_text_agb);
        parent.leaveRightFocusPoints.add(R.id.return_tnc);

        return v;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && scrollView != null)
            scrollView.scrollTo(0,0);
    }

}
