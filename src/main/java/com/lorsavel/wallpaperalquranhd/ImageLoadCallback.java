package com.lorsavel.wallpaperalquranhd;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Shows a thumbnail that ImageCache loaded later, but only while the view still waits for that
 * asset: a view rebound to another photo in the meantime carries that photo's path as its tag.
 */
public class ImageLoadCallback {
    private final ImageView imageView;
    private final String assetPath;

    public ImageLoadCallback(ImageView imageView, String assetPath) {
        this.imageView = imageView;
        this.assetPath = assetPath;
    }

    void onImageLoaded(BitmapDrawable drawable) {
        if (assetPath.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
            // Nothing is pending for the view any more.
            imageView.setTag(null);
        }
    }
}
