package com.lorsavel.wallpaperalquranhd;

/**
 * Told when a photo of a gallery's grid is tapped.
 */
public interface PhotoClickListener {

    /**
     * @param position the tapped photo's adapter position
     */
    void openPhotoDetail(int position);
}
