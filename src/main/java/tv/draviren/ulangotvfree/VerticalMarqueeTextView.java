package tv.draviren.ulangotvfree;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.util.AttributeSet;

/**
 * A TextView whose text, when taller than the view, scrolls slowly upwards while the marquee is
 * started. At the end it waits, jumps back to the top, waits again and scrolls on.
 */
public class VerticalMarqueeTextView extends AppCompatTextView {
    public static final String TAG = "VerticalMarqueeTextView";

    private static final int STEP_DELAY_MS = 50;
    private static final int PAUSE_MS = 2000;

    private boolean mMarqueeRunning = false;

    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            if (!mMarqueeRunning) return;
            int maxScroll = getMaxScroll();
            if (getScrollY() < maxScroll) {
                scrollBy(0, 1);
                postDelayed(this, getScrollY() < maxScroll ? STEP_DELAY_MS : PAUSE_MS);
            } else if (maxScroll > 0) {
                scrollTo(0, 0);
                postDelayed(this, PAUSE_MS);
            } else {
                // Nothing to scroll yet; the text or the size may still change.
                postDelayed(this, PAUSE_MS);
            }
        }
    };

    public VerticalMarqueeTextView(Context context) {
        super(context);
    }

    public VerticalMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalMarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startMarquee() {
        removeCallbacks(mStep);
        mMarqueeRunning = true;
        postDelayed(mStep, STEP_DELAY_MS);
    }

    public void stopMarquee() {
        mMarqueeRunning = false;
        removeCallbacks(mStep);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopMarquee();
        super.onDetachedFromWindow();
    }

    // How far the text reaches below the visible area.
    private int getMaxScroll() {
        Layout layout = getLayout();
        if (layout == null) return 0;
        int visible = getHeight() - getTotalPaddingTop() - getTotalPaddingBottom();
        return Math.max(0, layout.getHeight() - visible);
    }
}
