package com.sherazahmad.vaktija;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Insets;
import android.view.WindowInsets;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.prayer.AssetWebViewClient;
import app.prayer.WebBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** One test a job, through MainActivity as Robolectric launches it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String SITE = "https://prayer-site.example/";

    private MainActivity activity;
    private WebView webView;
    private WebViewClient client;
    private WebBridge bridge;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = (WebView) activity.root.getChildAt(0);
        client = shadowOf(webView).getWebViewClient();
        bridge = (WebBridge) shadowOf(webView).getJavascriptInterface("Android");
    }

    @Test
    public void startShowsTheSiteInAWebViewPaddedByTheInsets() {
        assertTrue(client instanceof AssetWebViewClient);
        assertNotNull(bridge);
        assertTrue(webView.getSettings().getJavaScriptEnabled() && webView.getSettings().getDomStorageEnabled());
        assertEquals(SITE, shadowOf(webView).getLastLoadedUrl());

        activity.root.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.systemBars(), Insets.of(1, 2, 3, 4)).build());
        assertArrayEquals(new int[]{1, 2, 3, 4}, new int[]{activity.root.getPaddingLeft(),
                activity.root.getPaddingTop(), activity.root.getPaddingRight(), activity.root.getPaddingBottom()});
    }

}
