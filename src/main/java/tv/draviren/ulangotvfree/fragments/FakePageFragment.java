/*
 * Supplies the fake page that WelcomePagerDialog appends after the summary page. It inflates the
 * fake layout and keeps a reference to the parent dialog. Unlike the other pages, it registers no
 * buttons, focus exits or scroll view with the parent and does not reRegister after a restore.
 */
package tv.draviren.ulangotvfree.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import tv.draviren.ulangotvfree.R;
import tv.draviren.ulangotvfree.dialogs.DravirenPagerDialog;

public class FakePageFragment extends Fragment {

    DravirenPagerDialog parent;
    ScrollView scrollView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        parent = (DravirenPagerDialog)getParentFragment();

        View v = inflater.inflate(R.layout.fake, container, false);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && scrollView != null)
            scrollView.scrollTo(0,0);
    }

}
