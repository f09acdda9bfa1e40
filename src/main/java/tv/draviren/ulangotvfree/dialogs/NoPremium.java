/*
 * Shows a dialog whose header and long text are chosen by a title key. newInstance stores the key
 * in the fragment arguments, and onCreate reads it back. For the "restricted" key, onCreateView
 * also colors four colored buttons from two user data strings and decides which of them accept
 * clicks. Every click that reaches onClick opens the settings pager dialog of the channel list
 * activity.
 */
package tv.draviren.ulangotvfree.dialogs;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import tv.draviren.ulangotvfree.R;
import tv.draviren.ulangotvfree.VLCApplication;

public class NoPremium extends DialogFragment implements View.OnClickListener{
    /**
     * Set in onCreate from the "title" argument. onCreateView switches on it, and a switch on a
     * null String throws NullPointerException, so the title must be non-null.
     */
    String mTitle;

    /**
     * Use this factory, not the bare constructor: the title travels in the arguments Bundle, which
     * the framework restores when it recreates the fragment, while an ordinary field would be
     * lost.
     */
    public static NoPremium newInstance(String title){
        NoPremium f = new NoPremium();
        Bundle args = new Bundle();
        args.putString("title", title);
        f.setArguments(args);
        return f;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitle = getArguments().getString("title");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate( R.layout.premium_only, container);
        TextView tv = (TextView) view.findViewById(R.id.title);
        // Two strings fetched by index from user data. In the "restricted" branch, userLevel picks
        // which buttons become clickable and userSettings picks their colors.
        String userLevel = VLCApplication.getUserDataString(27);
        String userSettings = VLCApplication.getUserDataString(18);
        Button settingsButton = (Button) view.findViewById(R.id.settings);
        settingsButton.setOnClickListener(this);
        // Each known key shows its own long text and hides the other two. Any other key leaves the
        // layout as inflated and the header text unset.
        switch(mTitle) {
            case "plus_only":
                view.findViewById(R.id.plus_only_long).setVisibility(View.VISIBLE);
                view.findViewById(R.id.premium_only_long).setVisibility(View.GONE);
                view.findViewById(R.id.restricted_long).setVisibility(View.GONE);
                // The plus and premium cases hide restriction_settings and show self_restriction;
                // the restricted case leaves both as inflated.
                view.findViewById(R.id.restriction_settings).setVisibility(View.GONE);
                view.findViewById(R.id.self_restriction).setVisibility(View.VISIBLE);
                tv.setText(R.string.plus_only_header);
                break;
            case "premium_only":
                view.findViewById(R.id.premium_only_long).setVisibility(View.VISIBLE);
                view.findViewById(R.id.plus_only_long).setVisibility(View.GONE);
                view.findViewById(R.id.restricted_long).setVisibility(View.GONE);
                view.findViewById(R.id.restriction_settings).setVisibility(View.GONE);
                view.findViewById(R.id.self_restriction).setVisibility(View.VISIBLE);
                tv.setText(R.string.premium_only_header);
                break;
            case "restricted":
                view.findViewById(R.id.premium_only_long).setVisibility(View.GONE);
                view.findViewById(R.id.plus_only_long).setVisibility(View.GONE);
                view.findViewById(R.id.restricted_long).setVisibility(View.VISIBLE);
                ImageView yellowButton = (ImageView) view.findViewById(R.id.yellow_button);
                ImageView blueButton = (ImageView) view.findViewById(R.id.blue_button);
                ImageView magentaButton = (ImageView) view.findViewById(R.id.magenta_button);
                ImageView redButton = (ImageView) view.findViewById(R.id.red_button);
                int green, white,blacktransparent;
                // Resources.getColor(int, Theme) exists only from API 23; older devices fall back
                // to the single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    green = getResources().getColor(R.color.green, null);
                    white = getResources().getColor(R.color.white, null);
                    blacktransparent = getResources().getColor(R.color.blacktransparent, null);
                }else{
                    green = getResources().getColor(R.color.green);
                    white = getResources().getColor(R.color.white);
                    blacktransparent = getResources().getColor(R.color.blacktransparent);
                }
                // Basic users get fixed colors and no listeners on the colored buttons, so only
                // the settings button responds. A userLevel other than "blue" or "red" leaves the
                // button colors as inflated.
                if(VLCApplication.getAppContext().isBasicUser()){
                    yellowButton.setBackgroundColor(green);
                    blueButton.setBackgroundColor(white);
                    magentaButton.setBackgroundColor(white);
                }else if(userLevel.equals("blue")){
                    yellowButton.setBackgroundColor(green);
                    yellowButton.setOnClickListener(this);
                    blueButton.setOnClickListener(this);
                    if(userSettings.equals("yellow")){
                        blueButton.setBackgroundColor(blacktransparent);
                        magentaButton.setBackgroundColor(white);
                    }else{
                        blueButton.setBackgroundColor(green);
                        magentaButton.setBackgroundColor(white);
                    }
                }else if(userLevel.equals("red")){
                    yellowButton.setBackgroundColor(green);
                    redButton.setVisibility(View.VISIBLE);
                    yellowButton.setOnClickListener(this);
                    blueButton.setOnClickListener(this);
                    magentaButton.setOnClickListener(this);
                    redButton.setOnClickListener(this);
                    switch (userSettings){
                        case "yellow":
                            blueButton.setBackgroundColor(blacktransparent);
                            blueButton.setOnClickListener(this);
                            magentaButton.setBackgroundColor(blacktransparent);
                            redButton.setBackgroundColor(blacktransparent);
                            break;
                        case "blue":
                            blueButton.setBackgroundColor(green);
                            blueButton.setOnClickListener(this);
                            magentaButton.setBackgroundColor(blacktransparent);
                            redButton.setBackgroundColor(blacktransparent);
                            break;
                        case "magenta":
                            blueButton.setBackgroundColor(green);
                            blueButton.setOnClickListener(this);
                            magentaButton.setBackgroundColor(green);
                            redButton.setBackgroundColor(blacktransparent);
                            break;
                        default:
                            blueButton.setBackgroundColor(green);
                            blueButton.setOnClickListener(this);
                            magentaButton.setBackgroundColor(green);
                            redButton.setBackgroundColor(green);
                    }
                }
                tv.setText(R.string.restricted);
                break;
        }


        return view;
    }


    @Override
    public void onClick(View v) {
        // Every handled id opens the same settings pager dialog. A button without a listener never
        // gets here; for basic users only the settings button does.
        switch (v.getId()) {
            case R.id.yellow_button:
            case R.id.settings:
                VLCApplication.getAppContext().mChannelListActivity.showSettingsPagerDialog();
                break;
            case R.id.blue_button:
                VLCApplication.getAppContext().mChannelListActivity.showSettingsPagerDialog();
                break;
            case R.id.magenta_button:
                VLCApplication.getAppContext().mChannelListActivity.showSettingsPagerDialog();
                break;
            case R.id.red_button:
                VLCApplication.getAppContext().mChannelListActivity.showSettingsPagerDialog();
                break;
        }
    }

}
