package com.lantavel.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the game's part, as Unity's C# does, with Robolectric as the device: an Activity as the game's,
 * the module's calls, and the page loads that Robolectric's WebView does not do itself.
 * Prints what the screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {
    @Test
    public void play() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        AdvertiseModule_ module = AdvertiseModule_.getInstance_(game);
        shadowOf(Looper.getMainLooper()).idle();   // the game's next frame
        module.showHouseBanner(true);
        module.showRectangle(true);
        module.rotateRectangle();
        shadowOf(Looper.getMainLooper()).idle();

        // a <fragment>'s root view takes the <fragment>'s id
        WebView banner = game.findViewById(R.id.fragmentBanner);
        WebView rectangle = game.findViewById(R.id.fragmentRectangle);
        load(banner);
        load(rectangle);
        shadowOf(Looper.getMainLooper()).idle();
        print("banner", banner);
        print("rectangle", rectangle);
    }

    /** The page the view asked for finishes loading, and enters its history. */
    static void load(WebView view) {
        shadowOf(view).pushEntryToHistory(view.getUrl());
        view.getWebViewClient().onPageStarted(view, view.getUrl(), null);
        view.getWebViewClient().onPageFinished(view, view.getUrl());
    }

    static void print(String name, WebView view) {
        System.out.println(name + ": " + (view.isShown() ? "shown" : "hidden") + ", " + view.getUrl());
    }
}
