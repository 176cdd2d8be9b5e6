// Stand-in for the WebViewEx library's WebViewClientEx: URL loading decisions go to shouldOverrideUrlLoadingEx.
package com.bricolsoftconsulting.webview;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewClientEx extends WebViewClient {

    protected final Context mContext;

    public WebViewClientEx(Context context) {
        mContext = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return shouldOverrideUrlLoadingEx(view, url);
    }

    /** Returns true when the URL was handled here and the WebView should not load it. */
    public boolean shouldOverrideUrlLoadingEx(WebView view, String url) {
        return false;
    }
}
