/*
 * Supplies drawables through Android's Html.ImageGetter, so an img source in HTML text naming one
 * of nine colored button images is drawn with that app resource at its own size. Each call looks
 * the resource up again through the VLCApplication context, picking the getDrawable overload by
 * API level, and bounded sets its size before returning it.
 */
package tv.draviren.ulangotvfree.util;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;

import tv.draviren.ulangotvfree.R;
import tv.draviren.ulangotvfree.VLCApplication;

public class MyImageGetter implements Html.ImageGetter {

    @Override
    public Drawable getDrawable(String source) {
        // Matching is exact and case-sensitive; "Yellow_Button" or a null source falls through
        // every branch.
        if ( "yellow_button".equals(source)) {
            // API 21 and later use the overload taking a Theme, here null so no theme attributes
            // apply; older releases only have the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return bounded(VLCApplication.getAppContext().getResources().getDrawable(R.drawable.yellow_button, null));
            } else {
                return bounded(VLCApplication.getAppContext().getResources().getDrawable(R.drawable.yellow_button));
            }
        }else
            if ( "blue_button".equals(source)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return bounded(VLCApplication.getAppContext().getResources().getDrawable(R.drawable.blue_button, null));
            } else {
                return bounded(VLCApplication.getAppContext().getResources().getDrawable(R.drawable.blue_button));
            }
        }else
            if ( "magenta_button".equals(source)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return bounded(VLCApplication.getAppContext().getResources().getDrawable(R.drawable.magenta_button, null));
            } else {
                return bounded(VLCApplication.getAppContext().getResources().getDrawable(R.drawable.magenta_button));
            }
        }else
            if ( "red_button".equals(source)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return bounded(VLCApplication.getAppContext().getResources().getDrawable(R.drawable.red_button, null));
            } else {
                return bounded(VLCApplication.getAppContext().getResources().getDrawable(R.drawable.red_button));
            }
        }else
            if ( "yellow_button_pp".equals(source)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return bounded(VLCApplication.getAppContext().getResources().getDrawable(R.drawable.yellow_button_pp, null));
            } else {
                return bounded(VLCApplication.getAppContext().getResources().getDrawable(R.drawable.yellow_button_pp));
            }
        }            else
            if ( "blue_button_pp".equals(source)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return bounded(VLCApplication.getAppContext().getResources().getDrawable(R.drawable.blue_button_pp, null));
            } else {
                return bounded(VLCApplication.getAppContext().getResources().getDrawable(R.drawable.blue_button_pp));
            }
        }else
            if ( "magenta_button_pp".equals(source)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return bounded(VLCApplication.getAppContext().getResources().getDrawable(R.drawable.magenta_button_pp, null));
            } else {
                return bounded(VLCApplication.getAppContext().getResources().getDrawable(R.drawable.magenta_button_pp));
            }
        }else
            if ( "red_button_pp".equals(source)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return bounded(VLCApplication.getAppContext().getResources().getDrawable(R.drawable.red_button_pp, null));
            } else {
                return bounded(VLCApplication.getAppContext().getResources().getDrawable(R.drawable.red_button_pp));
            }
        }else
            if ( "black_button".equals(source)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return bounded(VLCApplication.getAppContext().getResources().getDrawable(R.drawable.black_button, null));
            } else {
                return bounded(VLCApplication.getAppContext().getResources().getDrawable(R.drawable.black_button));
            }
        }
        // Any unlisted source name gets null, with no drawable loaded.
        return null;
    }

    /** An image span draws its drawable within the bounds: the drawable's own size. */
    private static Drawable bounded(Drawable drawable) {
        // A drawable's bounds start as an empty rectangle, so without this it would have no size;
        // e.g. a 48×24 drawable gets bounds (0,0)-(48,24).
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }
}
