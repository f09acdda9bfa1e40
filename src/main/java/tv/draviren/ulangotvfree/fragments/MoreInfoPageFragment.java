/*
 * Shows a remote more-info HTML page in a transparent WebView as one pager page, re-registering
 * with the parent DravirenPagerDialog under PAGE_MORE_INFO after a restore. The request carries a
 * fixed app version and the device's current language code, for example locale=de on a German
 * device.
 */
package tv.draviren.ulangotvfree.fragments;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import tv.draviren.ulangotvfree.R;
import tv.draviren.ulangotvfree.dialogs.DravirenPagerDialog;
import tv.draviren.ulangotvfree.util.WebViewFragment;

public class MoreInfoPageFragment extends WebViewFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.more_info, container, false);

        if (savedInstanceState!=null)
            ((DravirenPagerDialog)getParentFragment()).reRegister(this, DravirenPagerDialog.PAGE_MORE_INFO);

        WebView webView = v.findViewById(R.id.webView);
        webView.setBackgroundColor(Color.TRANSPARENT);

        webView.setWebViewClient(new SwAWebClient());

        // getLocales() exists from API 24, and its first entry is the primary locale; older
        // devices read the single Configuration.locale field. Both branches send only the language
        // part, without a country.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            webView.loadUrl("http://tvapp.example/android/1/html_fragments/more_info/html?version=bav.1.7.5&locale=" + getResources().getConfiguration().getLocales().get(0).getLanguage());
        else
            webView.loadUrl("http://tvapp.example/android/1/html_fragments/more_info/html?version=bav.1.7.5&locale=" +  getResources().getConfiguration().locale.getLanguage() );

        return v;
    }

    /**
     * Returning false lets the WebView load clicked links itself. This overload is only called
     * from API 24 onward.
     */
    private class SwAWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return false;
        }
    }
}
