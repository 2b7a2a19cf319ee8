/*
 * Shows a single full-screen WebView that opens a fixed support page. onCreate builds the view
 * first and then configures and loads it, because the settings apply to the view that initView
 * created.
 */
package com.teltetia;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class KeFuActivity extends Activity {
    private static final String KEFUURL = "https://m.gamesupport.example/kefu/?type=v2";

    private WebView mWvKeFu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initWebView();
    }

    private void initView(){
        mWvKeFu = new WebView(this);
        setContentView(mWvKeFu);
    }

    private void initWebView(){
        // These settings are applied before the loadUrl call at the end of this method, so they
        // are in place for the first page.
        mWvKeFu.getSettings().setJavaScriptEnabled(true);
        mWvKeFu.getSettings().setDomStorageEnabled(true);//开启DOM
        // Single-column layout and overview mode fit the page to the screen width instead of
        // opening it zoomed in.
        mWvKeFu.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvKeFu.getSettings().setLoadWithOverviewMode(true);
        mWvKeFu.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every followed link inside this WebView rather than
                // handing it to another app.
                return false;
            }

        });
        mWvKeFu.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        mWvKeFu.loadUrl(KEFUURL);
    }
}
