/*
 * Stand-in for the ad service: there is no ad network here, so no ad is loaded and the screen's
 * ad slot stays empty and hidden. It keeps the galleries' ad calls running.
 */
package com.lorsavel.wallpaperalquranhd;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

public final class AdLoader {

    private AdLoader() {
    }

    public static void loadAd(Activity activity, LinearLayout adLayout) {
        if (adLayout != null) {
            adLayout.setVisibility(View.GONE);
        }
    }
}
