/*
 * Each subclass fixes a photo_files array and an asset folder in its constructor. onCreate reads
 * the "index_position" extra, appends that file name to the folder and decodes the asset into a
 * full-screen ImageView.
 */
package com.lorsavel.wallpaperalquranhd;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Detail screen of a gallery: shows the photo of its photo_files array at the "index_position"
 * extra.
 */
public abstract class PhotoContentActivity extends AppCompatActivity {
    private final int photoFilesId;
    private final String assetFolder;

    protected PhotoContentActivity(int photoFilesId, String assetFolder) {
        this.photoFilesId = photoFilesId;
        this.assetFolder = assetFolder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView photo = new ImageView(this);
        String[] photoFiles = getResources().getStringArray(photoFilesId);
        // The folder must end in "/", as the subclasses pass it. A missing extra shows photo 0,
        // and an index outside the array throws.
        String assetFile = assetFolder + photoFiles[getIntent().getIntExtra("index_position", 0)];
        try (InputStream input = getAssets().open(assetFile)) {
            photo.setImageBitmap(BitmapFactory.decodeStream(input));
        } catch (IOException e) {
            e.printStackTrace();
        }
        setContentView(photo);
    }
}
