/*
 * Client with an empty page-finished hook; links keep loading inside the WebView.
 */
package com.example.sovran.ui.account;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class TermsWebViewClient extends WebViewClient {
    @Override
    public final void onPageFinished(WebView view, String url) {
    }
}
