package com.lorsavel.wallpaperalquranhd;

import android.os.Build;

/**
 * Device facts that decide which photo actions the galleries offer.
 */
public final class DeviceChecks {

    private DeviceChecks() {
    }

    /**
     * Amazon's Fire devices keep the home screen's wallpaper to their own launcher, so apps can't
     * set it there.
     */
    public static boolean isWallpaperBlocked() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
