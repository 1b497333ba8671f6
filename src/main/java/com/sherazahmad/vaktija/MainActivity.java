/*
 * Builds the only screen in code. A FrameLayout root, padded by InsetsListener, holds a full-size
 * WebView with JavaScript and DOM storage on. Page loads go through AssetWebViewClient, downloads
 * through DownloadHandler, and page script reaches WebBridge as "Android". The root stays in a
 * public field so other code can reach it. The tests find the WebView there as its first child.
 */
package com.sherazahmad.vaktija;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import app.prayer.AssetWebViewClient;
import app.prayer.DownloadHandler;
import app.prayer.InsetsListener;
import app.prayer.WebBridge;
import app.prayer.WindowUtils;

/** The app's start: the site in a WebView, edge to edge, padded by the system-bar insets. */
public final class MainActivity extends Activity {
    /** The content's root view; BarColorTask colours it. */
    public FrameLayout root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.enableEdgeToEdge(getWindow());

        root = new FrameLayout(this);
        root.setOnApplyWindowInsetsListener(new InsetsListener());

        WebView webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // The page keeps the prayer times and the mode in localStorage.
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new AssetWebViewClient(this));
        webView.setDownloadListener(new DownloadHandler(this));
        // The tests look the bridge up by this same name. Under any other name their lookup
        // returns null.
        webView.addJavascriptInterface(new WebBridge(this), "Android");
        root.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        setContentView(root);
        webView.loadUrl("https://prayer-site.example/");
    }
}
