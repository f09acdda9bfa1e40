/*
 * Builds the welcome page of a DravirenPagerDialog. onCreateView asks the application object
 * whether the user is returning: returning users get a continue section, while new users get
 * sign-up and sign-in buttons. The greeting, email and complaint texts are filled to match. Most
 * buttons and the language spinner report focus, and the buttons also report clicks, to the host,
 * which also receives the scroll view and lists of focus points for leaving the page left or
 * right. Only the disconnect button's click is handled here, by unregistering the device. The
 * language spinner starts on the stored language.
 */
package tv.draviren.ulangotvfree.fragments;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import org.videolan.vlc.util.Util;

import tv.draviren.ulangotvfree.R;
import tv.draviren.ulangotvfree.VLCApplication;
import tv.draviren.ulangotvfree.dialogs.DravirenPagerDialog;
import tv.draviren.ulangotvfree.util.CustomOnItemSelectedListener;

public class WelcomePageFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "WelcomePageFragment";
    private Spinner languageSpinner;
    /**
     * When false, none of the lifecycle Log.d calls run.
     */
    private boolean mDebug = false;

    /**
     * Assigned in onCreateView and used again in onViewCreated, so it must be set before the
     * view-created callback runs.
     */
    ScrollView scrollView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mDebug)
            Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() + " :::::::: onCreate");

    }

    @SuppressLint("StringFormatMatches")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mDebug)
            Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() + " :::::::: onCreateView");

        // Read once per view creation; it decides the greeting, which sections are visible and
        // which button takes focus.
        Boolean returningUser = VLCApplication.getAppContext().isReturningUser();

        View view = inflater.inflate(R.layout.welcome, container, false);

        final DravirenPagerDialog parent = (DravirenPagerDialog) getParentFragment();

        // The same ScrollView is also stored on the host as parent.mScrollView.
        scrollView = parent.mScrollView = (ScrollView) view.findViewById(R.id.scrollView12);

        Button go_to_sign_up_button = (Button) view.findViewById(R.id.button_go_to_sign_up);
        go_to_sign_up_button.setOnFocusChangeListener(parent);
        // Clicks on the sign-up, sign-in and continue buttons go to the host's listener, not to
        // this fragment's onClick.
        go_to_sign_up_button.setOnClickListener(parent);

        LinearLayout credential_buttons = (LinearLayout) view.findViewById(R.id.credential_buttons);
        final LinearLayout continue_section = (LinearLayout) view.findViewById(R.id.continue_section);
        final TextView google_translate_warning = (TextView) view.findViewById(R.id.google_translate_warning);

        Button button2_go_to_sign_in_button = (Button) view.findViewById(R.id.button2_go_to_sign_in);
        button2_go_to_sign_in_button.setOnFocusChangeListener(parent);
        button2_go_to_sign_in_button.setOnClickListener(parent);

        Button continue_button = (Button) view.findViewById(R.id.continue_button);
        continue_button.setOnFocusChangeListener(parent);
        continue_button.setOnClickListener(parent);

        languageSpinner = (Spinner) view.findViewById(R.id.language_spinner);
        languageSpinner.setOnFocusChangeListener(parent);

        // Language choices; the last two characters of each entry are the language code
        ArrayList<String> spinnerArray = new ArrayList<>();

        spinnerArray.add("English - english - en");

        spinnerArray.add("Arab - \u0627\u0644\u0639\u0631\u0628\u064A\u0629 - ar");
        spinnerArray.add("French - francais - fr");
        spinnerArray.add("German - deutsch - de");
        spinnerArray.add("Italian - italian - it");
        spinnerArray.add("Portuguese - portugu\u00eas - pt");
        spinnerArray.add("Turkish - t\u00FCrk - tr");
        spinnerArray.add("Russian - \u0440\u0443\u0441\u0441\u043a\u0438\u0439 - ru");

        ArrayAdapter<String> spinnerArrayAdapter =
                new ArrayAdapter<>( VLCApplication.getAppContext(), R.layout.my_spinner_dropdown_item, spinnerArray );

        // The closed spinner uses the app's item layout, while the open dropdown uses the
        // platform's simple dropdown layout.
        spinnerArrayAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );

        languageSpinner.setAdapter( spinnerArrayAdapter );
        // If the stored language has no entry, getIndex returns 0 and English is selected; a
        // stored "de" selects position 3.
        languageSpinner.setSelection(getIndex(languageSpinner, VLCApplication.getAppContext().getLanguage()));

        // The warning is hidden only for the codes "de" and "en"; every other language shows it.
        if (VLCApplication.getAppContext().getLanguage().equals("de") || VLCApplication.getAppContext().getLanguage().equals("en")) {
            google_translate_warning.setVisibility(View.GONE);
        }
        else {
            google_translate_warning.setVisibility(View.VISIBLE);
        }
        addListenerOnSpinnerItemSelection();

        if (savedInstanceState != null) {
            parent.reRegister(this, DravirenPagerDialog.PAGE_WELCOME);
        }

        TextView mMessageHint = (TextView) view.findViewById( R.id.message_hint );
        // With an empty message list the hint is set to GONE, so it takes no space in the layout.
        if ( VLCApplication.getAppContext().getMessages().size() > 0)
        {
            mMessageHint.setText(R.string.message_hint);
        }
        else
        {
            mMessageHint.setVisibility(View.GONE);
        }


        Button de_reg_int_button = (Button)view.findViewById(R.id.disconnect);
        de_reg_int_button.setOnFocusChangeListener(parent);
        // This button reports focus to the host but handles its own clicks through onClick below.
        de_reg_int_button.setOnClickListener(this);

        TextView tv = (TextView)view.findViewById( R.id.welcome_text );
        String msg = "";
        // Two flags pick one of four greeting strings: isPlus selects the plus variant and
        // returningUser the welcome-back one, so a returning plus user gets welcome_back_plus.
        if (VLCApplication.getAppContext().isPlus()) {
            msg = getResources().getString(returningUser ? R.string.welcome_back_plus : R.string.welcome_plus);
        }
        else {
            msg = getResources().getString(returningUser ? R.string.welcome_back : R.string.welcome);
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Each br tag (written as <br>, <br/> or <br />) becomes a space before HTML parsing;
            // for example "Hi<br/>there" becomes "Hi there", so the landscape greeting wraps
            // naturally.
            msg = msg.replaceAll("<br */?>", " ");
        }

        tv.setText( Html.fromHtml(msg));

        TextView email = (TextView) view.findViewById( R.id.email );
        TextView conflict_complain = (TextView) view.findViewById( R.id.conflict_send_complain );
        // Returning users see their email, a complaint text formatted with their email and MAC
        // address, and the continue section with focus on its button; new users instead get the
        // credential buttons with focus on sign-up.
        if (returningUser) {
            email.setText(VLCApplication.getAppContext().getEmail());
            conflict_complain.setText(Html.fromHtml(getString(R.string.send_complain, VLCApplication.getAppContext().getEmail(), VLCApplication.getAppContext().getMacAddress())));
            continue_section.setVisibility(View.VISIBLE);
            continue_button.requestFocus();
            credential_buttons.setVisibility(View.GONE);
        }
        else {
            email.setVisibility(View.GONE);
            conflict_complain.setVisibility(View.GONE);
            continue_section.setVisibility(View.GONE);

            credential_buttons.setVisibility(View.VISIBLE);
            go_to_sign_up_button.requestFocus();
        }

        TextView welcome2 = (TextView) view.findViewById( R.id.welcome2 );
        // The second welcome text is shown only to new users.
        if (!returningUser) {
            welcome2.setText(Html.fromHtml(getResources().getString(R.string.welcome2)));
        }
        else {
            welcome2.setVisibility(View.GONE);
        }




        // These ids are appended to the host's lists, which are not cleared here, so each
        // onCreateView call adds its entries again.
        parent.leaveLeftFocusPoints.add(R.id.button_go_to_sign_up);
        parent.leaveLeftFocusPoints.add(R.id.language_spinner_dropdown);
        parent.leaveLeftFocusPoints.add(R.id.language_spinner_dropdown);
        parent.leaveRightFocusPoints.add(R.id.language_spinner_dropdown);
        parent.leaveRightFocusPoints.add(R.id.button2_go_to_sign_in);
        parent.leaveRightFocusPoints.add(R.id.continue_button);

        return view;
    }

    /**
     * Requires languageSpinner to be assigned, as it is in onCreateView.
     */
    public void addListenerOnSpinnerItemSelection() {
        languageSpinner.setOnItemSelectedListener(new CustomOnItemSelectedListener());
    }

    /**
     * Returns the first position whose entry, reduced to its last two word characters, equals
     * item; for example "German - deutsch - de" reduces to "de". With no match it returns 0.
     */
    private int getIndex( Spinner spinner, String item )
    {
        int index = 0;

        for ( int i = 0; i < spinner.getCount(); i++ )
        {
            if ( spinner.getItemAtPosition( i ).toString().replaceAll( ".*(\\w\\w)$", "$1" ).equals( item ) )
            {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mDebug)
            Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() + " :::::::: onViewCreated");

        // Scrolls the shared view to the top once the view exists, so each newly built page starts
        // at the top.
        scrollView.scrollTo(0, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mDebug)
            Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() + " :::::::: onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mDebug)
            Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() + " :::::::: onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mDebug)
            Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() + " :::::::: onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mDebug)
            Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() + " :::::::: onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDebug)
            Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() + " :::::::: onDestroy");
    }

    @Override
    public void onClick(View v) {

        // Only the disconnect button routes its clicks here; it calls unregisterDevice on the
        // application object, and any other id is ignored.
        switch ( v.getId() )
        {
            case R.id.disconnect:
                VLCApplication.getAppContext().unregisterDevice();
                break;
            default:
                break;
        }
    }
}
