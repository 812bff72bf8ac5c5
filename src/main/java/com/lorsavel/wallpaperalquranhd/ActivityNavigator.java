/*
 * Gives screens one static call for starting another activity from an intent; MainActivity opens
 * galleries through it.
 */
package com.lorsavel.wallpaperalquranhd;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the app's screens.
 */
public final class ActivityNavigator {

    private ActivityNavigator() {
    }

    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
