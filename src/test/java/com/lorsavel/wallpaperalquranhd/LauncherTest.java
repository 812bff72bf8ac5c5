/*
 * Robolectric test that starts MainActivity and takes the ListView it sets as content. It checks
 * each row's text against the matching gallery's "<name>_activity_title" string. It then taps the
 * row and checks that the next started activity is that gallery's class. Row i must match entry i
 * of both the title and class arrays.
 */
package com.lorsavel.wallpaperalquranhd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void listsTheGalleriesByTitleAndOpensTheOneTapped() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) launcher.<ViewGroup>findViewById(android.R.id.content).getChildAt(0);
        String[] titles = {"Gallery164133", "Gallery164140", "Gallery164142", "Gallery164145"};
        assertEquals(titles.length, list.getCount());
        for (int position = 0; position < titles.length; position++) {
            // Each title resource is found by name from the gallery's class name.
            int title = launcher.getResources().getIdentifier(titles[position] + "_activity_title", "string", launcher.getPackageName());
            assertEquals(launcher.getString(title), list.getItemAtPosition(position));
            // Goes through the list's click listener, which is MainActivity.onItemClick.
            shadowOf(list).performItemClick(position);
            assertEquals(launcher.getPackageName() + "." + titles[position],
                    shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
