/*
 * Runs the app in Robolectric with native graphics so real pixels are drawn: start captures the
 * launcher, clicks its first list row, then builds and captures whichever activity that click
 * asked to start. save turns any activity's window into a PNG file.
 */
package com.lorsavel.wallpaperalquranhd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, its host here: opens the launcher, taps the first gallery and
 * saves both screens as PNG files under target/.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        save(launcher, "target/launcher.png");

        ViewGroup content = launcher.findViewById(android.R.id.content);
        // This assumes the content view's first child is a ListView; any other layout makes the
        // cast throw.
        shadowOf((ListView) content.getChildAt(0)).performItemClick(0);
        // Robolectric only records the start request and does not launch it, so the intent is
        // replayed below with its extras.
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        Class<? extends Activity> galleryClass = Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class);
        Activity gallery = Robolectric.buildActivity(galleryClass, opened).setup().get();
        // Fifty rounds of 20 ms sleep plus looper idling give about one second for queued
        // main-thread work, such as posted image loads, to finish before the capture.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        save(gallery, "target/gallery.png");
    }

    private static void save(Activity activity, String path) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // createBitmap throws if the decor view has not been laid out and its width or height is
        // still zero.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File png = new File(path);
        // The target directory must already exist, or opening the stream throws
        // FileNotFoundException.
        try (FileOutputStream output = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, output);
        }
        System.out.println("Screen saved: " + png.getAbsolutePath());
    }
}
