package tv.draviren.ulangotvfree.util;

import android.content.Context;
import android.widget.Toast;

/**
 * A Toast that cancels the one shown before it, so a burst of messages does not queue up.
 */
public class Boast {
    public static final String TAG = "Boast";

    // The last Boast shown; the next one cancels it.
    private static Boast sLastBoast;

    private final Toast mToast;

    private Boast(Toast toast) {
        mToast = toast;
    }

    public static Boast makeText(Context context, CharSequence text, int duration) {
        return new Boast(Toast.makeText(context, text, duration));
    }

    public static Boast makeText(Context context, int resId, int duration) {
        return new Boast(Toast.makeText(context, resId, duration));
    }

    public void show() {
        if (sLastBoast != null) {
            sLastBoast.mToast.cancel();
        }
        sLastBoast = this;
        mToast.show();
    }
}
