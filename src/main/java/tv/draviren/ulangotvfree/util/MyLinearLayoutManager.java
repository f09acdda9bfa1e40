/*
 * LinearLayoutManager, vertical by default, that ends a failed focus search with null instead of
 * the base class's handling; the intercept override only forwards to the base class, so focus
 * moves within the list are unchanged.
 */
package tv.draviren.ulangotvfree.util;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class MyLinearLayoutManager extends LinearLayoutManager {
    public MyLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public View onInterceptFocusSearch(View focused, int direction) {
        return super.onInterceptFocusSearch(focused, direction);
    }

    // Keeps focus inside the list when no further view can be found
    @Override
    public View onFocusSearchFailed(View focused, int focusDirection, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return null;
    }
}
