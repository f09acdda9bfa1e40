package tv.draviren.ulangotvfree.util;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import org.videolan.vlc.util.Util;

import tv.draviren.ulangotvfree.VLCApplication;
import tv.draviren.ulangotvfree.channellist.ChannelListActivity;

/**
 * Text view that auto adjusts text size to fit within the view. If the text
 * size equals the minimum text size and still does not fit, append with an
 * ellipsis.
 *
 */

public class AutoResizeTextView extends AppCompatTextView {
    public static final String TAG = "AutoResizeTextView";
    /**
     * Default minimum size in pixels, since resizeText applies sizes with COMPLEX_UNIT_PX.
     */
    public static final float MIN_TEXT_SIZE = 20;
    // Minimum text size for this text view
    private float mMinTextSize;
    /**
     * Set by text and size changes. It is cleared only when resizeText runs to the end, so an
     * early return leaves it set for the next layout.
     */
    private boolean mNeedsResize = false;
    private float mTextSize;
    /**
     * A value of 0 or less means there is no upper cap.
     */
    private float mMaxTextSize = 0;

    private float mSpacingMult = 1.0f;

    private float mSpacingAdd = 0.0f;

    private boolean mAddEllipsis = true;

    // Interface for resize notifications
    public interface OnTextResizeListener {
        /**
         * Notify of resize event.
         *
         * @param textView The view that has been resized.
         * @param oldSize  The old size.
         * @param newSize  The new size.
         */
        void onTextResize(TextView textView, float oldSize, float newSize);
    }

    private static final String mEllipsis = "...";

    // Listener for resize event (optional)
    private OnTextResizeListener mTextResizeListener;

    private boolean mDebug = false;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mMinTextSize = MIN_TEXT_SIZE;

        // Get the original text size (in pixels)
        mTextSize = getTextSize();
    }

    /*
     * A text change marks the view for a resize on the next layout.
     */
    @Override
    protected void onTextChanged(CharSequence text, int start, int before,
                                 int after) {
        mNeedsResize = true;
        resetTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw || h != oldh)
            mNeedsResize = true;
    }

    public void setOnResizeListener(OnTextResizeListener listener) {
        mTextResizeListener = listener;
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        // mTextSize is the size each resize starts from. Every setTextSize call replaces it,
        // including the one resizeText makes, so a later resize starts from the last fitted size.
        mTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        mTextSize = getTextSize();
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        // Kept so the measuring layouts use the same spacing as the view.
        mSpacingMult = mult;
        mSpacingAdd = add;
    }

    public void setMaxTextSize(float size) {
        mMaxTextSize = size;
        requestLayout();
        invalidate();
    }

    public float getMaxTextSize() {
        return mMaxTextSize;
    }

    public void setMinTextSize(float minTextSize) {
        mMinTextSize = minTextSize;
        requestLayout();
        invalidate();
    }

    public float getMinTextSize() {
        return mMinTextSize;
    }

    public void setAddEllipsis(boolean addEllipsis) {
        mAddEllipsis = addEllipsis;
    }

    public boolean getAddEllipsis() {
        return mAddEllipsis;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ChannelListActivity cla = VLCApplication.getAppContext().mChannelListActivity;
        // No resize happens while the channel list activity is stopped, and that activity must be
        // set. The limits exclude compound padding, so drawables beside the text reduce the space.
        if ((changed || mNeedsResize) && !cla.mIsStopped) {
            resizeText((right - left) - getCompoundPaddingLeft() - getCompoundPaddingRight() , (bottom - top) - getCompoundPaddingBottom() - getCompoundPaddingTop());
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    public void resetTextSize() {
    }

    /**
     * Resize the text size with default width and height
     */

    public void resizeText() {
        // Uses plain padding: a view 300 px wide with 10 px padding on each side gives 280.
        int heightLimit = getHeight() - getPaddingBottom() - getPaddingTop();
        int widthLimit = getWidth() - getPaddingLeft() - getPaddingRight();
        resizeText(widthLimit, heightLimit);
    }

    /**
     * Resize the text size with specified width and height
     *
     * @param width  The width
     * @param height The height
     */

    public void resizeText(int width, int height) {
        if (mDebug) {
            Log.d(TAG, this.hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority()
                    + " :::::::: width=" + width + " height=" + height + " mTextSize=" + mTextSize + " mMaxTextSize=" + mMaxTextSize
                    + " " + getText());
        }
        // Do not resize if the view does not have dimensions or there is no
        // text
        // or if mTextSize has not been initialized
        if (getText() == null || getText().length() == 0 || height <= 0 || width <= 0 || mTextSize == 0)
            return;

        CharSequence text = getText();
        // Get the desired height at the current text size
        if (getTransformationMethod() != null) {
            // Measures the text as it will be displayed after transformation.
            text = getTransformationMethod().getTransformation(text, this);
        }

        TextPaint paint = getPaint();

        int textHeight = 0;
        float orgSize = paint.getTextSize();
        // Set the text size of the paint object and use a static layout to
        // render the text off screen before measuring

        // start with the original text size
        float targetTextSize = mMaxTextSize > 0 ? Math.min(mTextSize, mMaxTextSize) : mTextSize;

        textHeight = getTextHeight(text, paint, width, targetTextSize);

        // Until we either fit within our text view or we had reached our min
        // text size, incrementally try smaller sizes
        while (((textHeight > height) && (targetTextSize > mMinTextSize))) {
            targetTextSize = Math.max(targetTextSize - 2, mMinTextSize);
            textHeight = getTextHeight(text, paint, width, targetTextSize);
        }

        // An ellipsis is added only when the size was clamped to exactly the minimum and the text
        // still overflows. The Math.max clamp makes this float comparison exact.
        if (mAddEllipsis && (mMinTextSize == targetTextSize) && textHeight > height) { //we have mimistextsize but it still too big so we have to add ellipsize
            // Draw using a static layout
            TextPaint paint1 = new TextPaint(paint);
            paint1.setTextSize(targetTextSize);
            StaticLayout layout;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint1, width)
                        .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                        .setLineSpacing(mSpacingAdd, mSpacingMult)
                        .setIncludePad(false)
                        .build();
            } else {
                layout = new StaticLayout(text, paint1, width, Layout.Alignment.ALIGN_NORMAL,
                        mSpacingMult, mSpacingAdd, false);
            }
            if (layout.getLineCount() > 0) {
                // with the static layout, append
                // ELLIPSIS to
                // visible text
                int lastLine = layout.getLineForVertical(height) - 1;
                if (lastLine >= 0) {
                    int start = layout.getLineStart(lastLine);
                    int end = layout.getLineEnd(lastLine);
                    float lineWidth = layout.getLineWidth(lastLine);
                    float ellipseWidth = paint1.measureText(mEllipsis);

                    try {
                        // Trim character by character while
                        // the width of the
                        // text exceeds the visible area
                        while (width < lineWidth + ellipseWidth && end > start) {

                            // Drops one character from the end of the last line per pass, until
                            // the line plus the ellipsis fits or the line is empty.
                            lineWidth = paint1.measureText(text.subSequence(start, --end).toString());
                        }
                        // setText raises mNeedsResize again, and it is cleared at the end of this
                        // method.
                        setText(text.subSequence(0, end) + mEllipsis);
                    } catch (Exception e) {
                        // Any failure while trimming returns before the size is applied, which
                        // leaves mNeedsResize set.
                        return;
                    }
                } else {
                    setText("");
                }
            }
        }

        // Apply the fitted text size and the line spacing
        setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
        setLineSpacing(mSpacingAdd, mSpacingMult);
        // Notify the listener if registered
        if (mTextResizeListener != null) {
            // The listener gets the paint size from before this pass as the old size.
            mTextResizeListener.onTextResize(this, orgSize, targetTextSize);
        }
        // Reset force resize flag
        mNeedsResize = false;
    }

    // Set the text size of the text paint object and use a static layout to
    // render text off screen before measuring

    private int getTextHeight(CharSequence source, TextPaint paint, int width, float textSize) {
        // Update a copy of the text paint object
        TextPaint paint1 = new TextPaint(paint);
        // Changing a copy leaves the view's own paint size untouched while sizes are tried.
        paint1.setTextSize(textSize);
        // Draw using a static layout
        StaticLayout staticLayout;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            staticLayout = StaticLayout.Builder.obtain(source, 0, source.length(), paint1, width)
                    .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                    .setLineSpacing(mSpacingAdd, mSpacingMult)
                    .setIncludePad(true)
                    .build();
        } else {
            staticLayout = new StaticLayout(source, paint1, width, Layout.Alignment.ALIGN_NORMAL,
                    mSpacingMult, mSpacingAdd, true);
        }

        return staticLayout.getHeight();
    }
}
