/*
 * Shows release notes in a WebView. onCreateView builds a request address from the application's
 * version and language, loads it, and keeps link navigation inside the WebView through a private
 * client. After a state restore it registers again with its DravirenPagerDialog host under the
 * version-changes page id. The other lifecycle overrides only call through to the superclass.
 */
package tv.draviren.ulangotvfree.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.videolan.vlc.util.Util;

import tv.draviren.ulangotvfree.R;
import tv.draviren.ulangotvfree.VLCApplication;
import tv.draviren.ulangotvfree.dialogs.DravirenPagerDialog;

public class VersionChangesPageFragment extends Fragment {
    public static final String TAG = "VersionChangesPageFr...";

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Logs the instance hash, thread id and thread priority, so each view creation can be
        // traced to a specific instance and thread.
        Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() + " :::::::: onCreateView");
        View view = inflater.inflate(R.layout.version_changes, container, false);

        // The host must be a DravirenPagerDialog, or the cast throws.
        final DravirenPagerDialog parent = (DravirenPagerDialog) getParentFragment();

        // A fresh fragment skips this; only one rebuilt from saved state registers with the host
        // again.
        if (savedInstanceState != null) {
            parent.reRegister(this, DravirenPagerDialog.PAGE_VERSION_CHANGES);
        }

        WebView webView = (WebView) view.findViewById(R.id.webView);
        // The client is set before loadUrl, so the first page load and any link followed in it
        // already go through SwAWebClient.
        webView.setWebViewClient(new SwAWebClient());

        // Version and language are read once per view creation, so a later language change shows
        // only after the view is rebuilt.
        String url = "http://draviren.example/android/7/release_notes?version=" + VLCApplication.getAppContext().getVersion() + "&locale=" + VLCApplication.getAppContext().getLanguage();
        webView.loadUrl(url);

        return view;
    }

    private class SwAWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load each requested address itself instead of
            // passing it to another app.
            return false;
        }
    }
}
