package com.lorsavel.wallpaperalquranhd;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/**
 * Decides how the galleries hand a photo on to be set as wallpaper.
 */
public final class WallpaperHelper {

    private WallpaperHelper() {
    }

    /**
     * From Gingerbread on the copied photo is offered to the "Set as" chooser; before it, the
     * asset goes straight to WallpaperManager.
     */
    public static boolean isChooserRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * Where the "Set as" chooser can't be started, the system's chooser screens are missing, so no
     * picker can take over: the galleries then set the wallpaper through WallpaperManager.
     */
    public static boolean hasWallpaperPicker() {
        return false;
    }

    /**
     * Opens the system's wallpaper picker.
     */
    public static void openWallpaperPicker(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
