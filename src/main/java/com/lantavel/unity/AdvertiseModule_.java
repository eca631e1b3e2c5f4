/*
 * Subclass of AdvertiseModule that wraps each UI method in a Runnable and hands it to
 * UiThreadExecutor with no delay, so the parent's body runs on the main thread whatever thread the
 * caller is on. Instances come from getInstance_, and rebind swaps the held context.
 */
package com.lantavel.unity;

import android.content.Context;

import org.androidannotations.api.UiThreadExecutor;

public final class AdvertiseModule_
    extends AdvertiseModule
{

    private Context context_;

    private AdvertiseModule_(Context context) {
        context_ = context;
        init_();
    }

    public static AdvertiseModule_ getInstance_(Context context) {
        // Returns a new instance on every call; the inherited constructor already queues start().
        return new AdvertiseModule_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    public void start() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                // The qualified super call reaches AdvertiseModule's body; calling start() here
                // would post yet another task instead.
                AdvertiseModule_.super.start();
            }

        }
        , 0L);
    }

    public void showHouseBanner(final boolean show) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                AdvertiseModule_.super.showHouseBanner(show);
            }

        }
        , 0L);
    }

    public void showRectangle(final boolean show) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                AdvertiseModule_.super.showRectangle(show);
            }

        }
        , 0L);
    }

    public void rotateRectangle() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                AdvertiseModule_.super.rotateRectangle();
            }

        }
        , 0L);
    }

}
