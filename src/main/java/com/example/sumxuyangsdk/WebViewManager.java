package com.example.sumxuyangsdk;

import android.content.Context;
import android.webkit.WebView;

/**
 * Keeps the game's one WebView, so that every caller reaches the page that is shown.
 */
public class WebViewManager {
    private static WebViewManager instance;

    private WebView webView;

    public static WebViewManager getInstance(Context context) {
        if (instance == null) {
            instance = new WebViewManager();
        }
        return instance;
    }

    public WebView getWebView(Context context) {
        if (webView == null) {
            webView = new WebView(context);
        }
        return webView;
    }
}
