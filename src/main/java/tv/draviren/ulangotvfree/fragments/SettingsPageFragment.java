/*
 * Builds the settings page of the pager dialog from app-wide state held by VLCApplication: a
 * language spinner, a hardware-acceleration spinner, a player spinner, two check boxes and four
 * colored image buttons. Each spinner is filled from a list, preselected from the current setting,
 * then given a listener that writes changes back; the language and acceleration entries are
 * matched by the code at the end of each label. The check boxes and colored buttons send their
 * clicks to the parent DravirenPagerDialog. Which buttons are clickable, green and focused depends
 * on whether the user is basic, on the stored user mode and on the stored self restriction.
 */
package tv.draviren.ulangotvfree.fragments;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.videolan.vlc.util.AndroidDevices;

import tv.draviren.ulangotvfree.R;
import tv.draviren.ulangotvfree.VLCApplication;
import tv.draviren.ulangotvfree.dialogs.DravirenPagerDialog;
import tv.draviren.ulangotvfree.player.Player;
import tv.draviren.ulangotvfree.util.CustomOnItemHWSelectedListener;
import tv.draviren.ulangotvfree.util.CustomOnItemSelectedListener;

/**
 * The NewApi and ResourceAsColor lint warnings are suppressed for the whole class; the color
 * lookup below still branches on the API level at run time.
 */
@SuppressLint({ "NewApi", "ResourceAsColor" })
public class SettingsPageFragment extends Fragment {
    public static final String TAG = "SettingsPageFragment";

    // Kept as fields because the listener setup methods reach the spinners after onCreateView has
    // assigned them; calling those methods earlier would hit null.
    private Spinner languageSpinner;
    private Spinner hwAccelleratorSpinner;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.settings, container, false);

        TextView tv = v.findViewById(R.id.info_settings);
        TextView tvPlus = v.findViewById(R.id.info_settings_plus);
        // Plus users see info_settings_plus and everyone else sees info_settings; exactly one of
        // the two is ever visible.
        if (VLCApplication.getAppContext().isPlus()) {
            tv.setVisibility(View.GONE);
            tvPlus.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tvPlus.setVisibility(View.GONE);
        }

        // The parent must be a DravirenPagerDialog, because it receives the clicks of the check
        // boxes and colored buttons below. After a restore the page re-registers under the literal
        // page number 7.
        DravirenPagerDialog dravirenPagerDialog = (DravirenPagerDialog)this.getParentFragment();
        // When restored from saved state, register this page with the parent dialog again
        if (savedInstanceState != null)
            ((DravirenPagerDialog)getParentFragment()).reRegister(this, 7);

        languageSpinner = v.findViewById(R.id.language_spinner);
        // Each label ends in a two-letter code after the last space; getIndex relies on that
        // suffix, so new entries must keep it.
        List<String> list = new ArrayList<String>();
        list.add("English - english - en");
        list.add("Arab - العربية - ar");
        list.add("French - francais - fr");
        list.add("German - deutsch - de");
        list.add("Italian - italian - it");
        list.add("Portuguese - português - pt");
        list.add("Turkish - türk - tr");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(VLCApplication.getAppContext(), R.layout.my_spinner_dropdown_item, list);
        dataAdapter.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
        languageSpinner.setAdapter (dataAdapter);
        // Preselects by the stored language code; an unknown or empty code falls back to position
        // 0, the English entry.
        languageSpinner.setSelection (getIndex(languageSpinner, VLCApplication.getAppContext().getLanguage()));
        addListenerOnSpinnerItemSelection();

        hwAccelleratorSpinner = v.findViewById(R.id.hw_accellerator_spinner);
        // Labels end in the stored acceleration value -1, 0, 1 or 2, which getIndexHW extracts to
        // preselect the entry; a stored value outside that set selects automatic.
        List<String> list1 = new ArrayList<String>();
        list1.add("automatic - -1");
        list1.add("disabled - 0");
        list1.add("decode - 1");
        list1.add("full - 2");
        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String> (VLCApplication.getAppContext(),R.layout.my_spinner_dropdown_item, list1);
        dataAdapter1.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
        hwAccelleratorSpinner.setAdapter (dataAdapter1);
        hwAccelleratorSpinner.setSelection (getIndexHW(hwAccelleratorSpinner, VLCApplication.getAppContext().getHWAccellerator()));
        addListenerOnSpinnerItemHWSelection();

        Spinner playerSpinner = v.findViewById(R.id.player_spinner);
        // Both the player list and the default position come from the application object, so that
        // position must be a valid index into getPlayers().
        ArrayAdapter<Player> dataAdapter2 = new ArrayAdapter<> (VLCApplication.getAppContext(),R.layout.my_spinner_dropdown_item, VLCApplication.getAppContext().getPlayers());
        playerSpinner.setAdapter(dataAdapter2);
        playerSpinner.setSelection(VLCApplication.getAppContext().getDefaultPlayerPosition());
        playerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected item is the Player object from the adapter, and choosing it makes
                // it the default player at once. A Spinner can also report its initial selection
                // once after layout, which stores the same player again.
                Player player = (Player) parent.getSelectedItem();
                VLCApplication.getAppContext().setDefaultPlayer (player);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });





        CheckBox notShowRestrictedSwitch = v.findViewById(R.id.checkBoxNotShowRestricted);
        // The value stored under key 26 must be exactly "true" to check the box; any other value,
        // including an empty one, leaves it unchecked. Key 28 below follows the same rule.
        boolean b = VLCApplication.getUserDataString(26).equals("true");
        notShowRestrictedSwitch.setChecked(b);
        notShowRestrictedSwitch.setOnClickListener(dravirenPagerDialog);

        CheckBox showAllSwitch = v.findViewById(R.id.checkBoxShowAll);
        b = VLCApplication.getUserDataString(28).equals("true");
        showAllSwitch.setChecked(b);
        showAllSwitch.setOnClickListener(dravirenPagerDialog);

        // The user mode (key 27) and the self restriction (key 18) decide the state of the colored
        // buttons further down.
        String userMode = VLCApplication.getUserDataString(27);
        String selfRestriction = VLCApplication.getUserDataString(18);
        Log.w(TAG, "!>->-> self_restriction: " + VLCApplication.getUserDataString(18));
        Log.w(TAG, "!>->-> strictly_working_only: " + VLCApplication.getUserDataString(26));
        Log.w(TAG, "!>->-> no_search_limits: " + VLCApplication.getUserDataString(28));

        final ImageView yellowImageView = v.findViewById(R.id.yellow_button);
        yellowImageView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // Each colored button switches to its selected drawable only while it has focus on
                // an Android TV device; on other devices the plain drawable stays even with focus.
                // Magenta's unfocused drawable is magenta_button_pp.
                yellowImageView.setImageResource(hasFocus && AndroidDevices.isAndroidTv ? R.drawable.yellow_button_selected : R.drawable.yellow_button);
            }
        });

        final ImageView blueImageView = v.findViewById(R.id.blue_button);
        blueImageView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                blueImageView.setImageResource(hasFocus && AndroidDevices.isAndroidTv ? R.drawable.blue_button_selected : R.drawable.blue_button);
            }
        });

        final ImageView magentaImageView = v.findViewById(R.id.magenta_button);
        magentaImageView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                magentaImageView.setImageResource(hasFocus && AndroidDevices.isAndroidTv ? R.drawable.magenta_button_selected : R.drawable.magenta_button_pp);
            }
        });

        final ImageView redImageView = v.findViewById(R.id.red_button);
        redImageView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                redImageView.setImageResource(hasFocus && AndroidDevices.isAndroidTv ? R.drawable.red_button_selected : R.drawable.red_button);
            }
        });
        int colors_green, colors_white, colors_blacktransparent;
        // Resources.getColor(int, Theme) exists from API 23, and passing a null theme resolves the
        // plain color; older devices use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            colors_green = getResources().getColor(R.color.green, null);
            colors_white = getResources().getColor(R.color.white, null);
            colors_blacktransparent = getResources().getColor(R.color.blacktransparent, null);
        } else {
            colors_green = getResources().getColor(R.color.green);
            colors_white = getResources().getColor(R.color.white);
            colors_blacktransparent = getResources().getColor(R.color.blacktransparent);
        }

        // Yellow takes focus first; the branches below may move focus to the blue, magenta or red
        // button instead.
        yellowImageView.requestFocus();

        // Basic users only get colors, with yellow green and blue and magenta white; no click
        // listener is attached to any colored button in this branch.
        if (VLCApplication.getAppContext().isBasicUser()) {
            yellowImageView.setBackgroundColor(colors_green);
            blueImageView.setBackgroundColor(colors_white);
            magentaImageView.setBackgroundColor(colors_white);
        } else if (!userMode.equals("blue")) {
            yellowImageView.setBackgroundColor(colors_green);
            redImageView.setVisibility(View.VISIBLE);
            yellowImageView.setOnClickListener(dravirenPagerDialog);
            blueImageView.setOnClickListener(dravirenPagerDialog);
            magentaImageView.setOnClickListener(dravirenPagerDialog);
            redImageView.setOnClickListener(dravirenPagerDialog);
            // Green marks the chosen level and every level before it, in the order yellow, blue,
            // magenta, red, and focus lands on the chosen button. For example, "magenta" makes
            // yellow, blue and magenta green and red dark; "yellow" leaves only yellow green, with
            // focus staying on yellow; any unlisted value, such as "red" or an empty string, turns
            // all four green and focuses red.
            switch (selfRestriction) {
                case "magenta":
                    blueImageView.setBackgroundColor(colors_green);
                    blueImageView.setOnClickListener(dravirenPagerDialog);
                    magentaImageView.setBackgroundColor(colors_green);
                    redImageView.setBackgroundColor(colors_blacktransparent);
                    magentaImageView.requestFocus();
                    break;
                case "yellow":
                    blueImageView.setBackgroundColor(colors_blacktransparent);
                    blueImageView.setOnClickListener(dravirenPagerDialog);
                    magentaImageView.setBackgroundColor(colors_blacktransparent);
                    redImageView.setBackgroundColor(colors_blacktransparent);
                    break;
                case "blue":
                    blueImageView.setBackgroundColor(colors_green);
                    blueImageView.setOnClickListener(dravirenPagerDialog);
                    magentaImageView.setBackgroundColor(colors_blacktransparent);
                    redImageView.setBackgroundColor(colors_blacktransparent);
                    blueImageView.requestFocus();
                    break;
                default:
                    blueImageView.setBackgroundColor(colors_green);
                    blueImageView.setOnClickListener(dravirenPagerDialog);
                    magentaImageView.setBackgroundColor(colors_green);
                    redImageView.setBackgroundColor(colors_green);
                    redImageView.requestFocus();
            }
        } else {
            // In blue user mode only yellow and blue react to clicks, magenta stays white, and the
            // red button is not made visible here. Blue is green and focused unless the self
            // restriction is "yellow", which makes it dark.
            yellowImageView.setBackgroundColor(colors_green);
            yellowImageView.setOnClickListener(dravirenPagerDialog);
            blueImageView.setOnClickListener(dravirenPagerDialog);
            if (selfRestriction.equals("yellow")) {
                blueImageView.setBackgroundColor(colors_blacktransparent);
                magentaImageView.setBackgroundColor(colors_white);
            } else {
                blueImageView.setBackgroundColor(colors_green);
                magentaImageView.setBackgroundColor(colors_white);
                blueImageView.requestFocus();
            }
        }

        return v;
    }

    // set the selection listener on the language spinner
    public void addListenerOnSpinnerItemSelection() {
        // setOnItemSelectedListener replaces any earlier listener, so calling this again only
        // swaps in a fresh CustomOnItemSelectedListener.
        languageSpinner.setOnItemSelectedListener(new CustomOnItemSelectedListener());
    }

    // find the position of the item whose trailing language code matches, or 0
    private int getIndex(Spinner spinner, String myString) {
        int index = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            // The greedy pattern keeps only the last two word characters, so "Portuguese -
            // português - pt" yields "pt". A label that does not end in two word characters is
            // returned whole by replaceAll and never equals a two-letter code. The first matching
            // position wins.
            if (spinner.getItemAtPosition(i).toString().replaceAll(".*(\\w\\w)$", "$1").equals(myString))
                return i;    // returns the position of the item in the spinner
        }
        return index;
    }
    // set the selection listener on the hardware acceleration spinner
    public void addListenerOnSpinnerItemHWSelection() {
        // Replaces any earlier listener with a fresh CustomOnItemHWSelectedListener.
        hwAccelleratorSpinner.setOnItemSelectedListener(new CustomOnItemHWSelectedListener());
    }

    // find the position of the item whose trailing mode value matches, or 0
    private int getIndexHW(Spinner spinner, String myString) {
        int index = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            // The pattern needs a space before the trailing value, so "automatic - -1" yields "-1"
            // rather than "1", and "full - 2" yields "2". Values are compared as strings, so a
            // stored "02" or " 1" matches nothing, and position 0, automatic, is returned.
            if (spinner.getItemAtPosition(i).toString().replaceAll(".* (-?[0-2])$", "$1").equals(myString))
                return i;    // returns the position of the item in the spinner
        }
        return index;
    }
}
