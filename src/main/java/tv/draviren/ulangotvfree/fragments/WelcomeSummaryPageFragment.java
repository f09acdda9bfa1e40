/*
 * Builds the summary page of a pager dialog by filling a scroll view of label rows from account
 * and device values read off the application object: registration email, device and partner data,
 * premium status, active and on-hold subscriptions, terms acceptance, language and country. The
 * parent DravirenPagerDialog is shared state. The page hands it its scroll view, uses it as the
 * click and focus listener for its buttons and checkbox, and adds focus ids to its left and right
 * lists. Rows and controls whose data is absent are hidden rather than left blank.
 */
package tv.draviren.ulangotvfree.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.draviren.ulangotvfree.R;
import tv.draviren.ulangotvfree.VLCApplication;
import tv.draviren.ulangotvfree.dialogs.DravirenPagerDialog;

public class WelcomeSummaryPageFragment extends Fragment {
    /**
     * Kept so onHiddenChanged can reset the scroll position; it stays null until onCreateView
     * runs.
     */
    ScrollView scrollView;

    @SuppressLint("SetTextI18n")
    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.welcome_summary, container, false);
        //store this fragment in draviren pager dialog
        final DravirenPagerDialog dravirenPagerDialog = (DravirenPagerDialog) getParentFragment();

        // This fragment must be a child of DravirenPagerDialog, or the cast above fails. Only a
        // recreated instance registers itself with the dialog again; on first creation this step
        // is skipped.
        if (savedInstanceState != null) {
            dravirenPagerDialog.reRegister(this, DravirenPagerDialog.PAGE_SUMMARY);
        }

        // onHiddenChanged scrolls this inner view.
        this.scrollView = view.findViewById(R.id.scrollView10);

        //hand this page's scroll view to the dialog
        dravirenPagerDialog.mScrollView = this.scrollView;
        //views
        TextView email = view.findViewById(R.id.email);
        TableRow register_row = view.findViewById(R.id.register_row);
        // A user state of 0 or -1 counts as unregistered; any other value shows the stored email
        // and hides the sign-up row.
        if (!VLCApplication.getAppContext().getUserState().equals(0) && !VLCApplication.getAppContext().getUserState().equals(-1)) {//registered
            email.setText(VLCApplication.getAppContext().getEmail());
            register_row.setVisibility(View.GONE);
        } else {//unknown or not registered yet
            email.setText(R.string.not_yet_registered);
            //register button
            register_row.setVisibility(View.VISIBLE);

            Button register_button = view.findViewById(R.id.button_go_to_sign_up);
            // The dialog gets both focus changes and clicks from this button, the same as for the
            // terms controls and the continue button below.
            register_button.setOnFocusChangeListener(dravirenPagerDialog);
            register_button.setOnClickListener(dravirenPagerDialog);
        }

        ((TextView) view.findViewById(R.id.mac_address)).setText(VLCApplication.getAppContext().getMacAddress());
        ((TextView) view.findViewById(R.id.partner_subdomain)).setText(VLCApplication.getAppContext().getPartnerSubdomain());
        TextView premium = view.findViewById(R.id.premium_bis);
        // A role that contains "admin" anywhere, for example "superadmin", replaces the premium
        // text with the admin label plus the unlimited string.
        if (VLCApplication.getAppContext().getRole().contains("admin")) {
            premium.setText("admin - " + getString(R.string.unlimited));
        } else {
            premium.setText(VLCApplication.getAppContext().getPremiumBis());
        }
        // Each key is read in its own try, so a missing "active" does not stop the on-hold list
        // from loading. A missing key keeps its default, an empty active order or a null on-hold
        // list, and only prints the stack trace. If getSubscriptions returns null, both defaults
        // stay.
        JSONObject subs = VLCApplication.getAppContext().getSubscriptions();
        JSONArray onhold_orders = null;
        String active_order = "";
        if (subs != null) {
            try {
                active_order = subs.getString("active");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                onhold_orders = subs.getJSONArray("onhold");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ((TextView) view.findViewById(R.id.active_order)).setText(active_order);
        TableRow row0 = view.findViewById(R.id.onhold_order_row1);
        TableRow row1 = view.findViewById(R.id.onhold_order_row2);
        TableRow row2 = view.findViewById(R.id.onhold_order_row3);
        // All three on-hold rows start hidden, and each is shown only after its text is set, so a
        // short list or an entry that fails to read leaves its row hidden.
        row0.setVisibility(View.GONE);
        row1.setVisibility(View.GONE);
        row2.setVisibility(View.GONE);
        if (onhold_orders != null) {
            // Only the first three entries are shown. With five on-hold orders, indexes 0 to 2
            // fill the rows and index 3 ends the loop.
            for (int i = 0; i < onhold_orders.length(); i++) {
                if (i > 2) {
                    break;
                }

                switch (i) {
                    case 0: {
                        TextView onhold_order0 = view.findViewById(R.id.onhold_order1);
                        try {
                            onhold_order0.setText(onhold_orders.getString(i));
                            row0.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case 1: {
                        TextView onhold_order1 = view.findViewById(R.id.onhold_order2);
                        try {
                            onhold_order1.setText(onhold_orders.getString(i));
                            row1.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case 2: {
                        TextView onhold_order2 = view.findViewById(R.id.onhold_order3);
                        try {
                            onhold_order2.setText(onhold_orders.getString(i));
                            row2.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        ((TextView) view.findViewById(R.id.created_at)).setText(VLCApplication.getAppContext().getPartnerCreatedAt());
        TextView agb = view.findViewById(R.id.agb_accepted);
        // An empty acceptance value means the terms are not accepted yet; any other value is shown
        // as it is.
        if (VLCApplication.getAppContext().getAgbAccepted().equals("")) {
            agb.setText(getString(R.string.not_yet));
        } else {
            agb.setText(VLCApplication.getAppContext().getAgbAccepted());
        }

        ((TextView) view.findViewById(R.id.language)).setText(VLCApplication.getAppContext().getLanguage());
        TextView country_code = view.findViewById(R.id.country_code);
        String country_code_text = VLCApplication.getAppContext().getCountryCode();
        // An empty stored country code falls back to the system country code.
        if (country_code_text.equals("")) {
            country_code_text = VLCApplication.getAppContext().getSystemCountryCode();
        }
        country_code.setText(country_code_text);
        Button review_agb_button = view.findViewById(R.id.button_review_agb);
        CheckBox checkBox_agb_accepted = view.findViewById(R.id.checkBox_agb_accepted);
        TextView explain_agb = view.findViewById(R.id.explain_agb);
        // The review button, checkbox and explanation appear and get the dialog as listener only
        // while the terms are unaccepted; otherwise all three are hidden and get no listeners.
        if (VLCApplication.getAppContext().getAgbAccepted().equals("")) {
            review_agb_button.setVisibility(View.VISIBLE);
            checkBox_agb_accepted.setVisibility(View.VISIBLE);
            explain_agb.setVisibility(View.VISIBLE);
            review_agb_button.setOnFocusChangeListener(dravirenPagerDialog);
            review_agb_button.setOnClickListener(dravirenPagerDialog);
            checkBox_agb_accepted.setOnFocusChangeListener(dravirenPagerDialog);
            checkBox_agb_accepted.setOnClickListener(dravirenPagerDialog);



        } else {
            review_agb_button.setVisibility(View.GONE);
            checkBox_agb_accepted.setVisibility(View.GONE);
            explain_agb.setVisibility(View.GONE);
        }
        // The continue button is wired in both cases, so it stays usable whether or not the terms
        // were accepted.
        Button agb_accepted_continue = view.findViewById(R.id.accepted_continue);
        agb_accepted_continue.setOnFocusChangeListener(dravirenPagerDialog);
        agb_accepted_continue.setOnClickListener(dravirenPagerDialog);

        // The checkbox id goes to the dialog's left list and the continue button id to its right
        // list on every call of onCreateView, recreation included.
        dravirenPagerDialog.leaveLeftFocusPoints.add(R.id.checkBox_agb_accepted);
        dravirenPagerDialog.leaveRightFocusPoints.add(R.id.accepted_continue);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the page is shown again it scrolls back to the top; the null check covers a
        // call made before onCreateView has stored the scroll view.
        if (!hidden) {
            if (this.scrollView != null) {
                this.scrollView.scrollTo(0, 0);
            }
        }
    }
}
