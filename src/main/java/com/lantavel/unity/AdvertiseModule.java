/*
 * Puts one AdvertiseFragment on top of the current Unity activity's content and forwards show,
 * hide and rotate requests to its banner and rectangle. start attaches or reuses the fragment, and
 * every method is marked to run on the UI thread. The other methods do nothing until start has set
 * the fragment.
 */
package com.lantavel.unity;

import android.app.Activity;
import android.app.FragmentManager;

import com.unity3d.player.UnityPlayer;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

import timber.log.Timber;

@EBean
public class AdvertiseModule {
    private AdvertiseFragment fragment;

    AdvertiseModule() {
        // Called from the constructor, so a subclass override of start runs here too, before the
        // subclass's own fields are assigned.
        start();
    }

    @UiThread
    public void start() {
        try {
            if (fragment == null) {
                Activity activity = UnityPlayer.currentActivity;
                FragmentManager manager = activity.getFragmentManager();
                // The tag is the runtime class name, so a fragment left by an earlier instance of
                // the same class is reused instead of a second one being added.
                AdvertiseFragment old = (AdvertiseFragment)manager.findFragmentByTag(this.getClass().getName());
                if (old == null) {
                    fragment = new AdvertiseFragment_();
                    manager.beginTransaction().add(android.R.id.content, fragment, this.getClass().getName()).commit();
                    // commit only schedules the add; running pending transactions now puts the
                    // fragment in the manager before start returns.
                    manager.executePendingTransactions();
                } else {
                    fragment = old;
                }
            }
        } catch ( Exception e ) {
            // Any failure, such as a null current activity, is only logged; fragment stays null
            // and the show and rotate methods then skip.
            Timber.e(e.getMessage());
        }
    }

    @UiThread
    public void showHouseBanner(boolean show) {
        if (fragment != null) {
            fragment.getBanner().show(show);
        }
    }

    @UiThread
    public void showRectangle(boolean show) {
        if (fragment != null) {
            fragment.getRectangle().show(show);
        }
    }

    @UiThread
    public void rotateRectangle() {
        if (fragment != null) {
            fragment.getRectangle().rotate();
        }
    }
}
