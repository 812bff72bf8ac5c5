/*
 * Binds the shared detail screen to Gallery164145's photo_files array and its asset folder.
 */
package com.lorsavel.wallpaperalquranhd;

/**
 * Detail screen of Gallery164145.
 */
public class Gallery164145_Content extends PhotoContentActivity {

    public Gallery164145_Content() {
        super(R.array.Gallery164145_photo_files, "Gallery164145/gallery_839029_707472_164145/");
    }
}
