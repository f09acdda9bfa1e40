/*
 * Shows the updates page: the current version, plus four version strings, each paired with an
 * install button, all read from the application object. A click on an install button passes the
 * matching version string to the channel list activity's beginDownload. After a state restore the
 * fragment registers again with its DravirenPagerDialog host under page number 7. Two helpers map
 * a stored language code or hardware-acceleration value to a spinner position, returning position
 * 0 when nothing matches.
 */
package tv.draviren.ulangotvfree.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import tv.draviren.ulangotvfree.R;
import tv.draviren.ulangotvfree.VLCApplication;
import tv.draviren.ulangotvfree.dialogs.DravirenPagerDialog;
import tv.draviren.ulangotvfree.util.CustomOnItemHWSelectedListener;
import tv.draviren.ulangotvfree.util.CustomOnItemSelectedListener;

public class UpdatesPageFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener, DialogInterface.OnKeyListener
{
	public static final String TAG = "UpdatesPageFragment";

	private Spinner languageSpinner;
	private Spinner hwAccelleratorSpinner;
	/**
	 * Each version label is filled in onCreateView from the application-object field of the same
	 * name.
	 */
	private TextView tvplus_version_view;
	private TextView tv3_version_view;
	private TextView tv2_version_view;
	private TextView tvfree_version_view;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate( R.layout.updates, container, false );

		final TextView current_version_view = (TextView)view.findViewById( R.id.current_version );
		current_version_view.setText( VLCApplication.getAppContext().currentVersion );

		tvplus_version_view = (TextView)view.findViewById( R.id.tvplus_version );
		tvplus_version_view.setText( VLCApplication.getAppContext().tvplus_version );

		Button button_plus_install = (Button)view.findViewById( R.id.button_plus_install );
		button_plus_install.setOnClickListener(this);
		// Initial focus lands on this install button, so key navigation on the page starts here.
		button_plus_install.requestFocus();

		tvfree_version_view = (TextView)view.findViewById( R.id.tvfree_version );
		tvfree_version_view.setText( VLCApplication.getAppContext().tvfree_version );

		Button button_free_install = (Button)view.findViewById( R.id.button_free_install );
		button_free_install.setOnClickListener(this);

		tv3_version_view = (TextView)view.findViewById( R.id.tv3_version );
		tv3_version_view.setText( VLCApplication.getAppContext().tv3_version );

		Button button_3_install = (Button)view.findViewById( R.id.button_3_install );
		button_3_install.setOnClickListener(this);

		tv2_version_view = (TextView)view.findViewById( R.id.tv2_version );
		tv2_version_view.setText( VLCApplication.getAppContext().tv2_version );

		Button button_2_install = (Button)view.findViewById( R.id.button_2_install );
		button_2_install.setOnClickListener(this);

		// The host must be a DravirenPagerDialog, or the cast throws.
		final DravirenPagerDialog parent = (DravirenPagerDialog)getParentFragment();

		// Only a view rebuilt from saved state registers again with the host.
		if (savedInstanceState != null) {
			((DravirenPagerDialog)getParentFragment()).reRegister(this, 7);
		}

		return view;
	}

	/**
	 * Requires languageSpinner to have been assigned before this is called.
	 */
	public void addListenerOnSpinnerItemSelection()
	{
		languageSpinner.setOnItemSelectedListener( new CustomOnItemSelectedListener() );
	}

	/**
	 * Returns the first position whose entry, reduced to its last two word characters, equals
	 * languageCode; for example "French - francais - fr" reduces to "fr". An entry that does not
	 * end in two word characters is left whole, so it matches only if it equals the code exactly.
	 * With no match the result is 0.
	 */
	private int getIndex(Spinner spinner, String languageCode)
	{
		int index = 0;

		for ( int i = 0; i < spinner.getCount(); i++ )
		{
			if ( spinner.getItemAtPosition( i ).toString().replaceAll( ".*(\\w\\w)$", "$1" ).equals( languageCode ) )
			{
				index = i;
				break;
			}
		}
		return index;
	}

	public void addListenerOnSpinnerItemHWSelection()
	{
		hwAccelleratorSpinner.setOnItemSelectedListener( new CustomOnItemHWSelectedListener() );
	}

	/**
	 * Works like getIndex, but keeps only a trailing -1, 0, 1 or 2 that follows a space: "Off -1"
	 * reduces to "-1". When no entry matches, position 0 is returned, so the first entry is the
	 * fallback.
	 */
	private int getIndexHW( Spinner spinner, String hwa )
	{
		int index = 0;

		for ( int i = 0; i < spinner.getCount(); i++ )
		{
			if ( spinner.getItemAtPosition( i ).toString().replaceAll( ".* (-?[0-2])$", "$1" ).equals( hwa ) )
			{
				index = i;
				break;
			}
		}
		return index;
	}

	@Override
	public void onClick( View v )
	{
		// The version field is read at click time, so the download uses the application object's
		// current value rather than the text shown when the view was built; clicks from any other
		// view id are ignored.
		switch ( v.getId() )
		{
			case R.id.button_3_install:
				VLCApplication.getAppContext().mChannelListActivity.beginDownload(VLCApplication.getAppContext().tv3_version);
				break;

			case R.id.button_2_install:
				VLCApplication.getAppContext().mChannelListActivity.beginDownload(VLCApplication.getAppContext().tv2_version);
				break;

			case R.id.button_free_install:
				VLCApplication.getAppContext().mChannelListActivity.beginDownload(VLCApplication.getAppContext().tvfree_version);
				break;

			case R.id.button_plus_install:
				VLCApplication.getAppContext().mChannelListActivity.beginDownload(VLCApplication.getAppContext().tvplus_version);
				break;

			default:
				break;
		}
	}

	@Override
	public void onFocusChange( View v, boolean hasFocus )
	{
	}

	/**
	 * Returning false leaves dialog key events unconsumed.
	 */
	@Override
	public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event )
	{
		return false;
	}
}
