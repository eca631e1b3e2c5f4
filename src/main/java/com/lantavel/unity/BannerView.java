/*
 * WebView for the house banner that runs JavaScript, blocks scrolling and zoom, and reports
 * through Callback whether the last page load succeeded. Links on hosts ending in sourceDomain
 * stay in the view, while links the user taps elsewhere open through Utility.openURL. Callers set
 * sourceDomain before loading, since the client reads it on every page start and link check.
 */
package com.lantavel.unity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BannerView extends WebView {
    interface Callback {
        public void onPageFinished(boolean succeeded);
    }
    protected Callback callback;
    public void setCallback(Callback callback) {
        this.callback = callback;
    }
    public String sourceDomain;

    public BannerView(Context context) {
        super(context);
        init(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init(final Context context) {
        // In a layout editor preview the WebView setup is skipped.
        if (isInEditMode()) {
            return;
        }

        setFocusable(false);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSaveFormData(false);
        settings.setSupportZoom(false);

        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Consuming only drag events stops the page from scrolling while taps still reach
                // it.
                return motionEvent.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
        setWebViewClient(new WebViewClient() {
            private boolean mLoadError = false;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean doOverride = false;
                // Only the host suffix is checked, so any subdomain of sourceDomain also loads in
                // place.
                if (Uri.parse(url).getHost() != null && Uri.parse(url).getHost().endsWith(sourceDomain)) {
                    // links within the source domain load in place
                } else if (view.getHitTestResult() != null) {
                    // A hit-test type above zero means a known element under the user's touch,
                    // such as a link, started the navigation; the load is then stopped and the URL
                    // handed to Utility.openURL. Without a hit result, as with a script redirect,
                    // the URL loads in place.
                    if (view.getHitTestResult().getType() > 0) {
                        view.stopLoading();
                        Utility.openURL(context, url);
                        doOverride = true;
                    }
                }
                return doOverride;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page start resets the error flag; with no sourceDomain the load is counted
                // as failed from the outset.
                mLoadError = (sourceDomain == null);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (callback != null) {
                    // Reports success unless an error was seen since the page started.
                    callback.onPageFinished(!mLoadError);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only errors for URLs on the source domain fail the load, so a broken third-party
                // resource doesn't hide the banner.
                if (Uri.parse(failingUrl).getHost() != null && Uri.parse(failingUrl).getHost().endsWith(sourceDomain)) {
                    mLoadError = true;
                }
            }
        });
    }
}
