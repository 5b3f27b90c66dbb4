package com.example.sumxuyangsdk;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import java.io.IOException;
import java.net.URLConnection;

/**
 * Serves a page's request from the app's own assets: the asset at the url's path.
 */
public class WebResourceResponseOwn {
    private final Context context;

    public WebResourceResponseOwn(Context context) {
        this.context = context;
    }

    /** The asset at the url's path, or null when the assets hold none. */
    public WebResourceResponse getAssetResponse(String url) {
        String path = Uri.parse(url).getPath();
        if (TextUtils.isEmpty(path) || path.equals("/")) {
            return null;
        }
        path = path.substring(1);
        try {
            return new WebResourceResponse(URLConnection.guessContentTypeFromName(path), "utf-8",
                    context.getAssets().open(path));
        } catch (IOException e) {
            return null;
        }
    }
}
