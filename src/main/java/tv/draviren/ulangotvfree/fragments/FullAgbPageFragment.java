/*
 * Shows a remote HTML page as one page of the parent pager dialog, in a WebView with a transparent
 * background so the dialog's own backdrop shows through. After recreation from saved state it
 * re-registers with the parent under DravirenPagerDialog.PAGE_FULL_AGB, so the parent fragment
 * must be a DravirenPagerDialog. Its WebViewClient reloads every followed link inside the same
 * WebView and notes when a new load begins before the previous one has finished.
 */
package tv.draviren.ulangotvfree.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import tv.draviren.ulangotvfree.R;
import tv.draviren.ulangotvfree.dialogs.DravirenPagerDialog;
import tv.draviren.ulangotvfree.util.WebViewFragment;

public class FullAgbPageFragment extends WebViewFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.full_agb, container, false);

        // A non-null bundle means the framework rebuilt this fragment, so the new instance is
        // handed to the parent again through reRegister.
        if (savedInstanceState!=null)
            ((DravirenPagerDialog)getParentFragment()).reRegister(this, DravirenPagerDialog.PAGE_FULL_AGB);

        WebView webView = v.findViewById(R.id.webView);
        webView.setBackgroundColor(Color.TRANSPARENT);

        webView.setWebViewClient(new WebViewClient() {
            // loadingFinished starts true so the first followed link is not counted as a redirect;
            // redirect turns true when a URL is requested while a load is still running, and
            // onPageFinished clears it.
            boolean loadingFinished = true;
            boolean redirect = false;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view,  String urlNewString) {
                if (!loadingFinished) {
                    redirect = true;
                }

                loadingFinished = false;
                view.loadUrl(urlNewString);
                // Loading the URL here and returning true keeps navigation inside this WebView
                // instead of handing it to another app.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadingFinished = false;

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if(!redirect){
                    loadingFinished = true;
                }

                if(loadingFinished && !redirect){
                }
                else{
                    redirect = false;
                }
            }
        });
        webView.loadUrl("http://tvapp.example/html/agb?layout=android");

        return v;
    }
}
