/*
 * Binds the shared detail screen to Gallery164140's photo_files array and its asset folder.
 */
package com.lorsavel.wallpaperalquranhd;

/**
 * Detail screen of Gallery164140.
 */
public class Gallery164140_Content extends PhotoContentActivity {

    public Gallery164140_Content() {
        super(R.array.Gallery164140_photo_files, "Gallery164140/gallery_839029_707472_164140/");
    }
}
