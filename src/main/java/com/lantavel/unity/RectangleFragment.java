/*
 * Shows a rectangle ad web view whose address is built from Config.NAME, under the same rule as
 * the banner: the caller wants it shown and the page has loaded. On top of that it tracks whether
 * a loaded ad has yet been shown, so rotate doesn't throw away an unseen ad. For two seconds after
 * the ad appears, taps are ignored so an early touch doesn't follow a link. The web view's state
 * is saved and restored with the fragment.
 */
package com.lantavel.unity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

import timber.log.Timber;

@EFragment(resName = "fragment_rectangle")
public class RectangleFragment extends Fragment {
    protected static final int SHOW = 0;
    protected static final int LOAD = 1;

    @ViewById(resName = "rectangleView")
    protected RectangleView webView;

    @InstanceState
    protected boolean mState[] = new boolean[2];   // 0:SHOW, 1:LOAD

    /**
     * True from a successful load until the ad has been shown once.
     */
    private boolean mFreshAd;
    private String mURL;
    /**
     * Set when the fragment goes from not visible to visible, and cleared again by the timer.
     */
    private boolean mIgnoreTouch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) mState[SHOW] = !isHidden();
    }

    @AfterViews
    void calledAfterViewInjection() {
        // Reads Config.NAME as set by AdvertiseFragment.onCreate.
        mURL = "http://adwhirl.adhost.example/result-webview/android/" + Config.NAME + ".html" ;
        webView.sourceDomain = "adhost.example";
        webView.setCallback(new RectangleView.Callback() {
            @Override
            public void onPageFinished(boolean succeeded) {
                Timber.i("onPageFinished:succeede = %s", succeeded);
                mState[LOAD] = succeeded;
                // A new successful load is marked fresh; updateVisibility clears the mark again if
                // the ad can be shown right away.
                mFreshAd = succeeded;
                updateVisibility();
            }
        });
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!mIgnoreTouch) {
                            // A touch fades the ad from 70% to full opacity over half a second,
                            // unless touches are being ignored.
                            AlphaAnimation alphaAnimation = new AlphaAnimation(0.7f, 1.0f);
                            alphaAnimation.setDuration(500);
                            webView.startAnimation(alphaAnimation);
                        } else {
                            Timber.i("ignore touch");
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mIgnoreTouch) {
                            // While touches are ignored, the release is consumed so the web view
                            // never sees a complete tap.
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Drags are always consumed so the page never scrolls; returning false
                        // otherwise lets the web view handle the event.
                        return true;
                }
                return false;
            }
        });
        updateVisibility();
    }

    public void show(boolean show) {
        mState[SHOW] = show;
        updateVisibility();
    }

    protected void updateVisibility() {
        FragmentManager manager = getFragmentManager();
        if (mState[SHOW] && mState[LOAD]) {
            // Read before showing, so it is true only on a change from not visible to shown.
            boolean needToBeVisible = !isVisible();
            webView.setVisibility(View.VISIBLE);
            manager.beginTransaction().show(this).commitAllowingStateLoss();
            if (needToBeVisible) {
                mIgnoreTouch = true;
                startTouchEnableTimer();
            }
            // Once shown, the ad is no longer fresh, so the next rotate fetches a new one.
            mFreshAd = false;
        } else {
            webView.setVisibility(View.GONE);
            manager.beginTransaction().hide(this).commitAllowingStateLoss();
        }
    }

    public void rotate() {
        // Skips when the views aren't injected yet or a loaded ad hasn't been shown. Example: a
        // load finishing while SHOW is false leaves mFreshAd and LOAD true, so rotate returns
        // early until show(true) displays the ad.
        if ((mURL == null) || (mFreshAd && mState[LOAD])) return;
        webView.loadUrl(mURL);
    }

    public void startTouchEnableTimer(){
        // Posts to the calling thread's looper and re-enables touches 2000 ms later.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mIgnoreTouch = false;
                if (webView != null){

                }
            }

        }, 2000);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the page the web view held when the fragment state was saved.
            webView.restoreState(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.clearCache(true);
        webView.clearHistory();
        webView.onResume();
    }

    @Override
    public void onPause() {
        // The web view is paused before the fragment's own pause.
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        RectangleView tempWebView = webView;
        // The field is cleared first and teardown works on a local copy; removing the callback
        // keeps a late page-finished event from reaching this fragment.
        webView = null;
        tempWebView.stopLoading();
        tempWebView.setCallback(null);
        tempWebView.setWebChromeClient(null);
        tempWebView.setWebViewClient(null);
        unregisterForContextMenu(tempWebView);
        tempWebView.destroy();
        super.onDestroyView();
    }
}
