package tv.draviren.ulangotvfree.dialogs;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.View;

import tv.draviren.ulangotvfree.VLCApplication;

/**
 * A button on a page of the welcome dialog that opens another of its pages: its android:tag holds
 * the page id (DravirenPagerDialog.PAGE_*), and a click goes there as gotoPage does. The pages for
 * adding this TV, a forgotten password and an account conflict are reached through these buttons
 * in the layouts, since WelcomePagerDialog has no button of its own that leads to them.
 */
public class WelcomePageButton extends AppCompatButton implements View.OnClickListener {

    public WelcomePageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        WelcomePagerDialog dialog = VLCApplication.getAppContext().mChannelListActivity.mWelcomeDialog;
        if (dialog != null && getTag() != null) dialog.gotoPage(Integer.parseInt(getTag().toString()));
    }
}
