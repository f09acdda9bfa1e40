/*
 * Shows the support page by inflating its own layout; onCreateView returns that view without
 * calling the WebViewFragment superclass method.
 */
package tv.draviren.ulangotvfree.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.draviren.ulangotvfree.R;
import tv.draviren.ulangotvfree.util.WebViewFragment;

public class SupportPageFragment extends WebViewFragment
{
	@Nullable
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View view = inflater.inflate( R.layout.support, container, false );
		return view;
	}
}
