/*
 * Checks that asking the content resolver for a file name the provider cannot find makes it throw
 * FileNotFoundException.
 */
package com.lorsavel.wallpaperalquranhd.provider;

import android.net.Uri;

import java.io.FileNotFoundException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {

    @Test(expected = FileNotFoundException.class)
    public void aUriNamingNoAssetIsNotFound() throws Exception {
        // The authority names the provider class, and the path joins a gallery folder to a file
        // name.
        RuntimeEnvironment.getApplication().getContentResolver().openInputStream(
                Uri.parse("content://com.lorsavel.wallpaperalquranhd.provider.FileAssetProvider/Gallery164133/none.jpg"));
    }
}
