/*
 * Binds the shared detail screen to Gallery164142's photo_files array and its asset folder.
 */
package com.lorsavel.wallpaperalquranhd;

/**
 * Detail screen of Gallery164142.
 */
public class Gallery164142_Content extends PhotoContentActivity {

    public Gallery164142_Content() {
        super(R.array.Gallery164142_photo_files, "Gallery164142/gallery_839029_707472_164142/");
    }
}
