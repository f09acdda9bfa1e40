/*
 * A ViewPager subclass with both standard constructors, so it can be built in code or inflated
 * from XML; it passes page scroll callbacks straight to ViewPager.
 */
package tv.draviren.ulangotvfree.dialogs;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class WelcomeViewPager extends ViewPager {

    public WelcomeViewPager(Context context) {
        super(context);
    }

    public WelcomeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
    }
}
