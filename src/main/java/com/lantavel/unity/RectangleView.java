/*
 * WebView for the rectangle ad, with JavaScript and DOM storage on, no zoom, scrolling or long
 * clicks, and software rendering from Honeycomb on. Like BannerView it reports load success
 * through Callback, but it counts any load error as a failure. While the view is not VISIBLE, it
 * lets every navigation load in place instead of opening links outside. Callers set sourceDomain
 * before loading.
 */
package com.lantavel.unity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class RectangleView extends WebView {

    interface Callback {
        public void onPageFinished(boolean succeeded);
    }
    protected Callback mCallback;
    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public String sourceDomain;

    public RectangleView(Context context) {
        super(context);
        init(context);
    }

    public RectangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RectangleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init(final Context context) {
        // Setup is skipped in a layout editor preview.
        if (isInEditMode()) {
            return;
        }

        setFocusable(false);
        setLongClickable(false);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollbarOverlay(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The software layer type is applied only at API levels where setLayerType exists.
            setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        }

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSaveFormData(false);
        settings.setSupportZoom(false);
        settings.setSavePassword(false);
        settings.setDomStorageEnabled(true);

        setWebViewClient(new WebViewClient() {
            private boolean mLoadError = false;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean doOverride = false;
                // Checked first, so a view that isn't visible never opens an outside link,
                // whatever the host.
                if (getVisibility() != View.VISIBLE) {
                    // nop! ignore all links while view is not visible.
                } else if (Uri.parse(url).getHost() != null && Uri.parse(url).getHost().endsWith(sourceDomain)) {
                    // nop! links within the source domain load in place.
                } else if (view.getHitTestResult() != null) {
                    // A positive hit-test type means a touched element started the navigation; the
                    // URL then goes to Utility.openURL, and returning true keeps it out of this
                    // view. Unlike BannerView, the current load isn't stopped.
                    if (view.getHitTestResult().getType() > 0) {
                        Utility.openURL(context, url);
                        doOverride = true;
                    }
                }
                return doOverride;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Reset on each page start; with no sourceDomain the load counts as failed.
                mLoadError = (sourceDomain == null);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mCallback != null) {
                    // Reports success unless an error arrived after the page started.
                    mCallback.onPageFinished(!mLoadError);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any error, for any resource, marks the load as failed.
                mLoadError = true;
            }
        });
    }
}
