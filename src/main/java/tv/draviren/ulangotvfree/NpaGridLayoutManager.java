/*
 * Grid layout manager for RecyclerView that behaves like GridLayoutManager but reports no support
 * for predictive item animations.
 */
package tv.draviren.ulangotvfree;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A GridLayoutManager without predictive item animations.
 */
public class NpaGridLayoutManager extends GridLayoutManager {
    public static final String TAG = "NpaGridLayoutManager";

    public NpaGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Returning false makes RecyclerView skip its predictive pre-layout animation pass.
        return false;
    }
}
