/*
 * Linear layout manager for RecyclerView that behaves like LinearLayoutManager but reports no
 * support for predictive item animations.
 */
package tv.draviren.ulangotvfree;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A LinearLayoutManager without predictive item animations.
 */
public class NpaLinearLayoutManager extends LinearLayoutManager {
    public static final String TAG = "NpaLinearLayoutManager";

    public NpaLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Returning false makes RecyclerView skip its predictive pre-layout animation pass.
        return false;
    }
}
