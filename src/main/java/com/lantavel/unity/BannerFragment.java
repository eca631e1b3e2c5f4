/*
 * Shows the house banner web view only when the caller wants it shown and the banner page has
 * loaded. Both conditions live in mState, which is kept across recreation. show and the view's
 * page-finished callback each set one flag and then call updateVisibility, which shows or hides
 * this fragment in its manager.
 */
package com.lantavel.unity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.Nullable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "fragment_banner")
public class BannerFragment extends Fragment {
    protected static final int SHOW = 0;
    protected static final int LOAD = 1;

    @ViewById(resName = "houseBanner")
    protected BannerView mHouseBanner;

    @InstanceState
    protected boolean mState[] = new boolean[2];   // 0:SHOW, 1:LOAD

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start is the wish to be shown seeded from the current hidden state; a
        // restored instance keeps its saved flags.
        if (savedInstanceState == null) mState[SHOW] = !isHidden();
    }

    @AfterViews
    void calledAfterViewInjection() {
        mHouseBanner.sourceDomain = Config.Banner.HOME_DOMAIN;
        mHouseBanner.setCallback(new BannerView.Callback() {
            @Override
            public void onPageFinished(boolean succeeded) {
                mState[LOAD] = succeeded;
                updateVisibility();
            }
        });
        updateVisibility();
        // Loads Config.Banner.HOME only after the callback is in place, so the first load's result
        // is reported.
        rotate();
    }

    public void show(boolean show) {
        mState[SHOW] = show;
        updateVisibility();
    }

    protected void updateVisibility() {
        FragmentManager manager = getFragmentManager();
        // Example: show(true) before the page loads leaves the fragment hidden;
        // onPageFinished(true) then sets LOAD and shows it.
        if (mState[SHOW] && mState[LOAD]) {
            // commitAllowingStateLoss keeps a call that lands after the activity saved its state
            // from throwing.
            manager.beginTransaction().show(this).commitAllowingStateLoss();
        } else {
            manager.beginTransaction().hide(this).commitAllowingStateLoss();
        }
    }

    public void rotate() {
        mHouseBanner.loadUrl(Config.Banner.HOME);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cached content and history are dropped on every resume so later loads don't reuse cached
        // pages.
        mHouseBanner.clearCache(true);
        mHouseBanner.clearHistory();
        mHouseBanner.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mHouseBanner.onPause();
    }

    @Override
    public void onDestroyView() {
        // Loading is stopped and the clients detached before destroy, so no page event reaches
        // this fragment after its view is gone.
        mHouseBanner.stopLoading();
        mHouseBanner.setWebChromeClient(null);
        mHouseBanner.setWebViewClient(null);
        unregisterForContextMenu(mHouseBanner);
        mHouseBanner.destroy();
        super.onDestroyView();
    }
}
