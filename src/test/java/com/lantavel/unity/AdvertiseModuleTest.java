/*
 * Drives AdvertiseModule_ the way the game does, inside an Activity built by Robolectric, then
 * checks the fragment and the banner and rectangle WebViews it puts on screen. Each test begins
 * with startGame, which clears Config.NAME and builds a resumed Activity, then calls start(),
 * which publishes that Activity as UnityPlayer.currentActivity, gets the module, runs queued
 * main-looper work and looks up both views. Page loads, touches and link taps are simulated by
 * calling the views' WebViewClient callbacks and touch listener directly. Lifecycle tests move the
 * shared controller through stop and restart, or recreate, and call start() again to pick up the
 * new Activity.
 */
package com.lantavel.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/** The plug-in driven as the game drives it: the module's calls, then what the game's screen shows. */
@RunWith(RobolectricTestRunner.class)
public class AdvertiseModuleTest {
    /**
     * The URL the tests expect rotateRectangle to put into the rectangle view.
     */
    private static final String RECTANGLE = "http://adwhirl.adhost.example/result-webview/android/unity.html";
    /**
     * A link and error source outside the ad domain: a tap on it is expected to open the browser,
     * and an error from it is expected not to hide the banner.
     */
    private static final String OUTSIDE = "http://shop.example/item";
    /**
     * A non-http link, expected to be handed to the browser like OUTSIDE and, as an error source,
     * to leave the banner shown.
     */
    private static final String MAIL = "mailto:ads@shop.example";

    /**
     * Kept across the test so lifecycle tests can pause, stop, restart or recreate the same
     * Activity; the four fields below are refreshed by start().
     */
    private ActivityController<Activity> controller;
    private Activity game;
    private AdvertiseModule_ module;
    private BannerView banner;
    private RectangleView rectangle;

    @Before
    public void startGame() {
        // Cleared so attachesOneFragmentThatASecondModuleReuses sees the module itself set it to
        // "unity", not a value left by an earlier test.
        Config.NAME = null;
        controller = Robolectric.buildActivity(Activity.class).setup();
        start();
    }

    private void start() {
        game = controller.get();
        // Must be set before getInstance_; withoutACurrentActivityTheCallsDoNothing shows that the
        // module's calls do nothing while this is null.
        UnityPlayer.currentActivity = game;
        module = AdvertiseModule_.getInstance_(game);
        // Runs the work the module posts to the main looper before the views are looked up below.
        idle();
        banner = game.findViewById(R.id.fragmentBanner);
        rectangle = game.findViewById(R.id.fragmentRectangle);
    }

    private static void idle() {
        // Runs every task that is due now without advancing the clock, so delayed tasks, such as
        // the end of the rectangle's two-second touch guard, need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A page load of the view's URL, with an error from {@code errorFrom}. */
    private static void loadWithError(WebView view, String errorFrom) {
        // Callbacks come in the order of a real failing load: start, error, finish.
        view.getWebViewClient().onPageStarted(view, view.getUrl(), null);
        // The four-argument onReceivedError, whose last argument is the failing URL; -2 is
        // WebViewClient.ERROR_HOST_LOOKUP.
        view.getWebViewClient().onReceivedError(view, -2, "host lookup", errorFrom);
        view.getWebViewClient().onPageFinished(view, view.getUrl());
        idle();
    }

    private boolean touch(int action) {
        // An event at (1,1) stamped with the current uptime; the listener's return value is passed
        // back, where true means it consumed the touch.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 1, 1, 0);
        return shadowOf(rectangle).getOnTouchListener().onTouch(rectangle, event);
    }

    private boolean tapLink(WebView view, String url) {
        // Sets an anchor hit-test result so the client sees a tapped link; a true result from
        // shouldOverrideUrlLoading means the WebView does not load the URL itself.
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, url));
        return view.getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    @Test
    public void attachesOneFragmentThatASecondModuleReuses() {
        // The fragment is looked up by the module class's name as its tag.
        Fragment fragment = game.getFragmentManager().findFragmentByTag(AdvertiseModule_.class.getName());
        assertTrue(fragment instanceof AdvertiseFragment_);
        assertSame(game.findViewById(android.R.id.content), fragment.getView().getParent());
        assertEquals("unity", Config.NAME);

        // A second module made after a load must reuse the fragment: the count stays 1, and its
        // hide call still reaches the banner.
        UnityGameExample.load(banner);
        idle();
        AdvertiseModule_ second = AdvertiseModule_.getInstance_(game);
        idle();
        second.showHouseBanner(false);
        idle();
        assertEquals(1, game.getFragmentManager().getFragments().size());
        assertFalse(banner.isShown());
    }

    @Test
    public void callsRightAfterTheModuleIsCreatedReachTheNewFragment() {
        // No idle before the calls, so they are made before the fragment is attached; the URL
        // check shows they still reach it.
        controller = Robolectric.buildActivity(Activity.class).setup();
        UnityPlayer.currentActivity = controller.get();
        AdvertiseModule_ fresh = AdvertiseModule_.getInstance_(controller.get());
        fresh.showHouseBanner(true);
        fresh.showRectangle(true);
        fresh.rotateRectangle();
        idle();
        assertEquals(RECTANGLE, ((WebView) controller.get().findViewById(R.id.fragmentRectangle)).getUrl());
    }

    @Test
    public void withoutACurrentActivityTheCallsDoNothing() {
        UnityPlayer.currentActivity = null;
        AdvertiseModule_ orphan = AdvertiseModule_.getInstance_(game);
        orphan.showHouseBanner(true);
        orphan.showRectangle(true);
        orphan.rotateRectangle();
        idle();
        // Only the fragment from startGame remains, so the module attached nothing without a
        // current Activity.
        assertEquals(1, game.getFragmentManager().getFragments().size());
    }

    @Test
    public void houseBannerShowsWhileAskedAndLoaded() {
        // The banner starts at HOME, and asking to show it is not enough: it appears only once a
        // load finishes.
        assertEquals(Config.Banner.HOME, banner.getUrl());
        module.showHouseBanner(true);
        idle();
        assertFalse(banner.isShown());
        UnityGameExample.load(banner);
        idle();
        assertTrue(banner.isShown());
        module.showHouseBanner(false);
        idle();
        assertFalse(banner.isShown());
    }

    @Test
    public void houseBannerHidesOnlyOnAnErrorFromTheAdDomain() {
        // Each load still finishes, so the banner stays shown unless the error came from HOME.
        loadWithError(banner, OUTSIDE);
        assertTrue(banner.isShown());
        loadWithError(banner, MAIL);
        assertTrue(banner.isShown());
        loadWithError(banner, Config.Banner.HOME);
        assertFalse(banner.isShown());
    }

    @Test
    public void rectangleShowsWhileAskedAndLoaded() {
        // The rectangle is rotated before it is asked to show; it gets its URL at once but appears
        // only after the load finishes.
        module.rotateRectangle();
        module.showRectangle(true);
        idle();
        assertEquals(RECTANGLE, rectangle.getUrl());
        assertFalse(rectangle.isShown());
        UnityGameExample.load(rectangle);
        idle();
        assertTrue(rectangle.isShown());
        module.showRectangle(false);
        idle();
        assertFalse(rectangle.isShown());
        module.showRectangle(true);
        // Unlike the banner, the rectangle stays hidden after an error from outside the ad domain.
        loadWithError(rectangle, OUTSIDE);
        assertFalse(rectangle.isShown());
    }

    @Test
    public void rectangleIgnoresTouchesForTwoSecondsAfterItShows() {
        module.rotateRectangle();
        idle();
        UnityGameExample.load(rectangle);
        idle();
        // Within two seconds of showing, DOWN starts no fade and UP is consumed, so a tap is
        // swallowed.
        touch(MotionEvent.ACTION_DOWN);
        assertNull(rectangle.getAnimation());
        assertTrue(touch(MotionEvent.ACTION_UP));

        // Advances the clock by two seconds and runs delayed tasks due by then; after that, DOWN
        // starts an AlphaAnimation and is passed on, as is UP, while MOVE is still consumed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(touch(MotionEvent.ACTION_DOWN));
        assertTrue(rectangle.getAnimation() instanceof AlphaAnimation);
        assertFalse(touch(MotionEvent.ACTION_UP));
        assertTrue(touch(MotionEvent.ACTION_MOVE));
    }

    @Test
    public void rotateKeepsAFreshAdUntilItWasShown() {
        module.showRectangle(false);
        module.rotateRectangle();
        idle();
        UnityGameExample.load(rectangle);
        // If the next rotation loaded a new page, it would overwrite this URL; because it stays, a
        // loaded ad that was never shown is kept.
        rectangle.loadUrl("about:blank");   // marks whether the next rotation loads
        module.rotateRectangle();
        idle();
        assertEquals("about:blank", rectangle.getUrl());

        // Once shown, the next rotation loads RECTANGLE again.
        module.showRectangle(true);
        module.rotateRectangle();
        idle();
        assertEquals(RECTANGLE, rectangle.getUrl());
    }

    @Test
    public void linksOutsideTheAdDomainOpenTheBrowser() {
        assertFalse(tapLink(banner, "http://www.adhost.example/next.html"));
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(tapLink(banner, OUTSIDE));
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(OUTSIDE), intent.getData());
        assertTrue(tapLink(banner, MAIL));
    }

    @Test
    public void rectangleOpensLinksOnlyWhileVisible() {
        // The rectangle starts GONE and does not override taps then; once loaded and shown, the
        // same tap opens the browser.
        assertEquals(View.GONE, rectangle.getVisibility());
        assertFalse(tapLink(rectangle, OUTSIDE));
        module.rotateRectangle();
        idle();
        UnityGameExample.load(rectangle);
        idle();
        assertTrue(tapLink(rectangle, OUTSIDE));
        assertEquals(Uri.parse(OUTSIDE), shadowOf(game).getNextStartedActivity().getData());
        assertTrue(tapLink(rectangle, MAIL));
    }

    @Test
    public void pagesThatFinishInTheBackgroundShowOnReturn() {
        module.rotateRectangle();
        idle();
        // The instance state is saved after stop, as Android does, and both loads finish while the
        // Activity is stopped; both views must show after restart and resume.
        controller.pause().stop().saveInstanceState(new Bundle());
        UnityGameExample.load(banner);
        UnityGameExample.load(rectangle);
        idle();
        controller.restart().resume();
        assertTrue(banner.isShown());
        assertTrue(rectangle.isShown());
    }

    @Test
    public void stateComesBackWhenTheActivityIsRecreated() {
        UnityGameExample.load(banner);
        module.rotateRectangle();
        idle();
        UnityGameExample.load(rectangle);
        idle();
        assertTrue(rectangle.isShown());

        // Recreates the Activity from its saved state; start() then picks up the new Activity,
        // module and views, which must keep their visibility and URL, hold a single fragment, and
        // still obey the module.
        controller.recreate();
        start();
        assertTrue(banner.isShown());
        assertTrue(rectangle.isShown());
        assertEquals(RECTANGLE, rectangle.getUrl());
        assertEquals(1, game.getFragmentManager().getFragments().size());
        module.showRectangle(false);
        idle();
        assertFalse(rectangle.isShown());
    }
}
