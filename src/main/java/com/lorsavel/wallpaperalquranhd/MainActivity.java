/*
 * Launcher screen that builds a plain ListView from R.array.gallery_titles and, on a tap, starts
 * the activity whose class name sits at the same index of R.array.gallery_classes. The two arrays
 * must stay in step, entry i of each describing the same gallery.
 */
package com.lorsavel.wallpaperalquranhd;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The app's start: lists the galleries by title and opens the one tapped.
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView galleries = new ListView(this);
        galleries.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.gallery_titles)));
        galleries.setOnItemClickListener(this);
        setContentView(galleries);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the third row starts the class named third in gallery_classes; the tapped title
        // itself is never read.
        String gallery = getResources().getStringArray(R.array.gallery_classes)[position];
        ActivityNavigator.start(this, new Intent().setClassName(this, gallery));
    }
}
