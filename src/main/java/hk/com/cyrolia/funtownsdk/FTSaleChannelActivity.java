/*
 * Fills the screen with a JavaScript-enabled WebView and loads the URL from
 * SdkManager.buildPaymentUrl.
 */
package hk.com.cyrolia.funtownsdk;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The payment gate page for the player's UID.
 */
public class FTSaleChannelActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // The URL is built on each creation, so a recreated screen loads a newly built one.
        webView.loadUrl(SdkManager.getInstance().buildPaymentUrl());
    }
}
