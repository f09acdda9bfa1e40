/*
 * Builds the sign-up page that sits inside a DravirenPagerDialog host. It inflates the layout and,
 * after a state restore, registers itself again with the host under the sign-up page id. The
 * restart button's clicks and focus changes go to the host, and the email field is handed to the
 * host as well. The fragment's own key and click callbacks do nothing.
 */
package tv.draviren.ulangotvfree.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import tv.draviren.ulangotvfree.R;
import tv.draviren.ulangotvfree.dialogs.DravirenPagerDialog;
import tv.draviren.ulangotvfree.dialogs.WelcomePagerDialog;

public class SignUpPageFragment extends Fragment implements View.OnKeyListener, View.OnClickListener
{
	private static final String TAG = "SignInPageFragment";

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate( R.layout.sign_up, container, false );

		// The host fragment must be a DravirenPagerDialog, and a WelcomePagerDialog for the email
		// field below. Any other parent throws ClassCastException.
		final DravirenPagerDialog parent = (DravirenPagerDialog)getParentFragment();

		// A non-null bundle means the view is being rebuilt from saved state, so the host is told
		// again which fragment serves the sign-up page.
		if (savedInstanceState != null) {
			((DravirenPagerDialog)getParentFragment()).reRegister(this, DravirenPagerDialog.PAGE_SIGN_UP);
		}

		Button button_restart = (Button)view.findViewById( R.id.button_restart );
		button_restart.setOnClickListener((DravirenPagerDialog)getParentFragment());
		button_restart.setOnFocusChangeListener(parent);

		((WelcomePagerDialog)getParentFragment()).mViewEmail = (TextView)view.findViewById( R.id.email );
		return view;
	}

	@Override
	public boolean onKey( View v, int keyCode, KeyEvent event )
	{
		// Returning false leaves every key event unconsumed for other handlers.
		return false;
	}

	@Override
	public void onClick( View v )
	{

	}
}
