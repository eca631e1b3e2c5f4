/*
 * Hosts the banner and rectangle child fragments inside one container fragment and hands them to
 * callers such as AdvertiseModule. On first creation it also fills Config.NAME from the app's
 * package name, which RectangleFragment later puts into its ad address.
 */
package com.lantavel.unity;

import android.app.Fragment;
import android.os.Bundle;
import android.widget.Space;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "fragment_advertise")
public class AdvertiseFragment extends Fragment {

    @FragmentById(resName = "fragmentBanner")
    protected BannerFragment banner;

    @FragmentById(resName = "fragmentRectangle")
    protected RectangleFragment rectangle;

    @ViewById(resName = "rectangleSpace")
    protected Space rectangleSpace;

    public BannerFragment getBanner() {
        return banner;
    }

    public RectangleFragment getRectangle() {
        return rectangle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Config.NAME == null) {
            // Takes the third dot-separated segment of the package name, so a package
            // "com.example.game" gives "game"; a package name with fewer than three segments
            // throws here.
            Config.NAME = getActivity().getApplicationContext().getPackageName().split("[.]")[2];
        }
    }

    @AfterViews
    void calledAfterViewInjection() {
        // Falls back to a tag lookup in the child fragment manager when the id lookup left the
        // field null.
        if (banner == null) banner = (BannerFragment) getChildFragmentManager().findFragmentByTag("fragmentBanner");
        if (rectangle == null) rectangle = (RectangleFragment) getChildFragmentManager().findFragmentByTag("fragmentRectangle");
    }
}
