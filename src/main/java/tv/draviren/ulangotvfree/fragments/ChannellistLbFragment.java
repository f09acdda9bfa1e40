/*
 * Inflates the channellist_lb layout without attaching it to the container, which the fragment
 * manager attaches later, and adds no logic of its own.
 */
package tv.draviren.ulangotvfree.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.draviren.ulangotvfree.R;

public class ChannellistLbFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.channellist_lb, container, false);
        return v;
    }

}
