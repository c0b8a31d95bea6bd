/*
 * Makes the WebView load every requested URL itself and returns true, so links open in the same
 * view.
 */
package com.nx.baseui;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

class UrlOverrideWebViewClient extends WebViewClient {

    final X5WebView webView;

    UrlOverrideWebViewClient(X5WebView x) {
        webView = x;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        webView.loadUrl(url);
        return true;
    }
}
