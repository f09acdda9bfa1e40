/*
 * Supplies the stream overlay info view by inflating its layout without attaching it to the
 * container, leaving attachment to the fragment manager; it keeps no state and handles no input.
 */
package tv.draviren.ulangotvfree.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.draviren.ulangotvfree.R;

public class StreamOverlayInfoFragment extends Fragment {

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


		return inflater.inflate(R.layout.stream_overlay_info, container, false);

	}
}
