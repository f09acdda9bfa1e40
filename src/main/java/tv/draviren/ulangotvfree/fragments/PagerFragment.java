/*
 * A plain support Fragment that is also a click listener whose onClick ignores every click.
 */
package tv.draviren.ulangotvfree.fragments;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;

public class PagerFragment extends Fragment implements OnClickListener {

	public PagerFragment() {

		super();
	}

	@Override
	public void onClick(View v) {
	}
}
