package tv.draviren.ulangotvfree.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Base of the pager's web pages: its own view is a bare WebView, which it pauses, resumes and
 * destroys with the fragment. The pages replace that view with their layouts.
 */
public class WebViewFragment extends Fragment {
    public static final String TAG = "WebViewFragment";

    private WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mWebView != null) {
            mWebView.destroy();
        }
        mWebView = new WebView(getActivity());
        return mWebView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null) mWebView.onPause();
    }

    @Override
    public void onResume() {
        if (mWebView != null) mWebView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }
}
