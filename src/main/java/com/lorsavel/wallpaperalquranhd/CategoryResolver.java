package com.lorsavel.wallpaperalquranhd;

import android.app.Activity;

import java.util.Arrays;

/**
 * Finds a gallery's category: its place in the launcher's list of galleries.
 */
public final class CategoryResolver {

    private CategoryResolver() {
    }

    /**
     * @return the index of the activity's class in R.array.gallery_classes, or -1 if it is not
     * listed there
     */
    public static int resolve(Activity activity) {
        String[] galleries = activity.getResources().getStringArray(R.array.gallery_classes);
        return Arrays.asList(galleries).indexOf(activity.getClass().getName());
    }
}
