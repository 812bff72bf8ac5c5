/*
 * Binds the shared detail screen to Gallery164133's photo_files array and its asset folder.
 */
package com.lorsavel.wallpaperalquranhd;

/**
 * Detail screen of Gallery164133.
 */
public class Gallery164133_Content extends PhotoContentActivity {

    public Gallery164133_Content() {
        super(R.array.Gallery164133_photo_files, "Gallery164133/gallery_839029_707472_164133/");
    }
}
