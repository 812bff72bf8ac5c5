/*
 * Robolectric tests, run once per gallery id from galleries(), that drive a gallery screen through
 * its whole behaviour. They cover the thumbnail grid, opening a photo, Up, share, the wallpaper
 * flow with its permission, chooser and direct paths, grid sizing, and a holder rebound while its
 * thumbnail is still loading. The helpers build resource names and the asset folder from the id,
 * so each gallery must follow the "Gallery<id>_..." naming. startGallery waits for asynchronous
 * thumbnails through idleUntil, which alternates short sleeps with draining the main looper. Two
 * WallpaperManager shadows record or refuse setStream for the direct-set tests.
 */
package com.lorsavel.wallpaperalquranhd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** What each of the four galleries does, run through the gallery's own code. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    /**
     * Prefix for class names and for resource lookups; it must match the app's package.
     */
    private static final String PACKAGE = "com.lorsavel.wallpaperalquranhd";

    /**
     * The name pattern puts the id into each run's name, for example Gallery164140.
     */
    @Parameters(name = "Gallery{0}")
    public static List<Object[]> galleries() {
        return Arrays.asList(new Object[][] {{"164133"}, {"164140"}, {"164142"}, {"164145"}});
    }

    private final String id;
    /**
     * Every asset and resource read in these tests goes through this application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    public GalleryTest(String id) {
        this.id = id;
    }

    @Test
    public void browseShowsOneThumbnailPerPhotoFromTheAssets() throws Exception {
        AndromoActivity gallery = startGallery();
        // The title resource is looked up by name, for example Gallery164133_activity_title.
        assertEquals(app.getString(resource("Gallery" + id + "_activity_title", "string")), gallery.getTitle());
        RecyclerView recycler = gallery.findViewById(R.id.recycler);
        assertTrue(recycler.getLayoutManager() instanceof GridLayoutManager);
        String[] thumbnails = array("photo_index_files");
        // Equal counts hold only if every cell fits on screen at once, so every holder gets bound.
        assertEquals(thumbnails.length, recycler.getChildCount());
        for (int position = 0; position < thumbnails.length; position++) {
            // Compared pixel by pixel against the decoded asset, not by object identity.
            assertTrue(shows(thumbnail(recycler, position), thumbnails[position]));
        }
        // The ad stand-in was handed the ad slot.
        assertEquals(View.GONE, gallery.findViewById(R.id.contentAdLayout).getVisibility());
    }

    @Test
    public void tappingAThumbnailOpensThatPhoto() throws Exception {
        AndromoActivity gallery = startGallery();
        RecyclerView recycler = gallery.findViewById(R.id.recycler);
        // Child 1 is the second cell; the click must carry its adapter position.
        recycler.getChildAt(1).performClick();
        Intent detail = shadowOf(gallery).getNextStartedActivity();
        assertEquals(PACKAGE + ".Gallery" + id + "_Content", detail.getComponent().getClassName());
        // The -1 default makes a missing extra fail instead of passing as 0.
        assertEquals(1, detail.getIntExtra("index_position", -1));
        // Builds the detail screen from that very intent, so the extra reaches its onCreate.
        Activity content = Robolectric.buildActivity(activityClass(detail), detail).setup().get();
        // The detail screen sets a bare ImageView as its content, so that view is the content
        // frame's only child.
        ImageView photo = (ImageView) content.<android.view.ViewGroup>findViewById(android.R.id.content).getChildAt(0);
        // The detail screen shows photo_files[1], while the grid showed photo_index_files.
        assertTrue(shows(photo, array("photo_files")[1]));
    }

    @Test
    public void upReturnsToTheParent() {
        AndromoActivity gallery = startGallery();
        // clickMenuItem returns what onOptionsItemSelected returned; true means Up was handled.
        assertTrue(shadowOf(gallery).clickMenuItem(android.R.id.home));
        Intent parent = shadowOf(gallery).getNextStartedActivity();
        // The expected parent is the first class named in activity_000_classes.
        assertEquals(app.getResources().getStringArray(R.array.activity_000_classes)[0], parent.getComponent().getClassName());
        // The gallery must finish itself after starting the parent.
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void shareHandsThePhotoToTheReceivingApp() throws Exception {
        AndromoActivity gallery = startGallery();
        // Context item with group 3 and id 2; assetPath(2) below checks that the third photo was
        // shared.
        assertTrue(gallery.onContextItemSelected(menuItem(3, 2)));
        // The started intent is a chooser, and the actual ACTION_SEND is inside its EXTRA_INTENT.
        Intent send = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        String asset = assetPath(2);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The uri's path must be the asset path, because FileAssetProvider resolves it by
        // stripping only the leading slash.
        assertEquals(Uri.parse("content://" + PACKAGE + ".provider.FileAssetProvider/" + asset), stream);
        // Reads through the content resolver, so the provider runs and must return the asset's
        // exact bytes.
        assertArrayEquals(bytes(app.getAssets().open(asset)), bytes(app.getContentResolver().openInputStream(stream)));
    }

    @Test
    public void setAsWallpaperCopiesThePhotoAndOffersTheSetAsChooser() throws Exception {
        // Granted before the screen starts, so no permission request comes in between.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AndromoActivity gallery = startGallery();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Wallpaper Alqur'an HD");
        // Saving twice checks that the second copy is named wallpaper1.jpg rather than overwriting
        // wallpaper.jpg.
        for (String copy : new String[] {"wallpaper.jpg", "wallpaper1.jpg"}) {
            assertTrue(gallery.onContextItemSelected(menuItem(1, 0)));
            assertSetAsChooser(gallery);
            // Each copy in Pictures must match the asset byte for byte.
            assertArrayEquals(bytes(app.getAssets().open(assetPath(0))), bytes(new FileInputStream(new File(folder, copy))));
        }
    }

    @Test
    public void setAsWallpaperAsksForThePermissionFirst() {
        AndromoActivity gallery = startGallery();
        // Without the grant, the tap asks for permission instead of saving.
        assertTrue(gallery.onContextItemSelected(menuItem(1, 0)));
        ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        // Request code 2 must match the code fed back to onRequestPermissionsResult below.
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Granted first, so the save that resumes inside the result callback can write.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Passing the result back resumes the pending save, which opens the chooser.
        gallery.onRequestPermissionsResult(2, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertSetAsChooser(gallery);

        // With a rationale due, the dialog comes first; only its positive button asks.
        AndromoActivity second = startGallery();
        // With the rationale flag set, the gallery explains itself in a dialog before asking.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // A denied permission sends the second screen down the rationale path.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(second.onContextItemSelected(menuItem(1, 0)));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.file_save_permission_request),
                ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button must close the dialog without making any request.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Button handlers are delivered through the main looper, so it is drained before checking.
        shadowOf(Looper.getMainLooper()).idle();
        // Null proves the second screen made no request at all.
        assertNull(shadowOf(second).getLastRequestedPermission());
        // A new tap shows the dialog again; this time the positive button is pressed on the next
        // line.
        assertTrue(second.onContextItemSelected(menuItem(1, 0)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive answer leads to the same request code 2.
        assertEquals(2, shadowOf(second).getLastRequestedPermission().requestCode);
    }

    @Test
    @Config(shadows = WallpaperService.class)
    public void withoutAChooserTheWallpaperIsSetDirectly() throws Exception {
        // The static field outlives a single test, so it is cleared before use.
        WallpaperService.wallpaper = null;
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With checkActivities on, starting an intent that nothing resolves throws, so the chooser
        // launch fails and the gallery falls back to WallpaperManager.
        shadowOf(app).checkActivities(true);
        AndromoActivity gallery = startGallery();
        assertTrue(gallery.onContextItemSelected(menuItem(1, 0)));
        // setStream received an image with the same pixels as the asset.
        assertTrue(WallpaperService.wallpaper.sameAs(BitmapFactory.decodeStream(app.getAssets().open(assetPath(0)))));
        // No toast yet: success is announced only when the wallpaper-changed broadcast arrives.
        assertEquals(0, ShadowToast.shownToastCount());
        // Two broadcasts, yet the count below expects one toast, so the gallery reacts to the
        // first only.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = FailingWallpaperManager.class)
    public void aWallpaperThatCannotBeSetShowsTheFailureToast() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app).checkActivities(true);
        AndromoActivity gallery = startGallery();
        assertTrue(gallery.onContextItemSelected(menuItem(1, 0)));
        // The failure toast appears straight away, from the refused setStream.
        assertEquals(app.getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());
        // The failed attempt leaves no success toast pending.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // Drained so any registered receiver would have run before the count.
        shadowOf(Looper.getMainLooper()).idle();
        // The single toast is the failure toast.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void cellsFillTheScreenWidth() {
        // Wide: a third of the height, 360, fits 5.33 times, so 6 columns of 320.
        assertGrid("w1920dp-h1080dp", 6, 320);
        // Tall: a third of the width, 360, fits 3 times exactly.
        assertGrid("w1080dp-h1920dp", 3, 360);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aHolderReboundBeforeItsThumbnailArrivesShowsTheNewerPhoto() throws Exception {
        AndromoActivity gallery = startGallery();
        RecyclerView recycler = gallery.findViewById(R.id.recycler);
        RecyclerView.Adapter adapter = recycler.getAdapter();
        // A fresh holder that is not attached to the grid, so only this test binds it.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(recycler, 0);
        ImageView view = holder.itemView.findViewById(R.id.thumbnail);
        // The first photo's thumbnail is cached; the second one's must be loaded again.
        LruCache<String, BitmapDrawable> cache = ReflectionHelpers.getField(ImageCache.getInstance(app), "cache");
        String second = folder() + array("photo_index_files")[1];
        // Evicting forces a real load for the second photo, while the first stays cached from
        // startGallery.
        cache.remove(second);
        // Binding position 1 misses the cache and starts a load that will finish late.
        adapter.onBindViewHolder(holder, 1);
        // Rebinding to position 0 shows the cached first photo, so the late result for position 1
        // must be ignored.
        adapter.onBindViewHolder(holder, 0);
        // Waits until the worker has stored the second thumbnail.
        idleUntil(() -> cache.get(second) != null);
        // The put comes before the post to the main looper, so a short sleep lets the post land
        // before draining.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        // Still the first photo: the late callback found the view no longer waiting for its path
        // and did nothing.
        assertTrue(shows(view, array("photo_index_files")[0]));
        // No path is left pending on the view.
        assertNull(view.getTag());
    }

    /**
     * The qualifiers set the screen size in dp. The span count and the first cell's layout size
     * are then checked.
     */
    private void assertGrid(String qualifiers, int columns, int cellSize) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        AndromoActivity gallery = startGallery();
        RecyclerView recycler = gallery.findViewById(R.id.recycler);
        assertEquals(columns, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        assertEquals(cellSize, thumbnail(recycler, 0).getLayoutParams().width);
        assertEquals(cellSize, thumbnail(recycler, 0).getLayoutParams().height);
    }

    private void assertSetAsChooser(Activity gallery) {
        // Takes the next started intent off the queue, so each call checks a new launch.
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        // The copy is referenced by a MediaStore images uri, not by a file path.
        assertTrue(attach.getData().toString().startsWith("content://media/external/images/media/"));
    }

    /**
     * Builds the activity named Gallery<id> and runs it through setup, then waits until every
     * laid-out thumbnail has a drawable.
     */
    private AndromoActivity startGallery() {
        AndromoActivity gallery = (AndromoActivity) Robolectric.buildActivity(
                activityClass(new Intent().setClassName(app, PACKAGE + ".Gallery" + id))).setup().get();
        // Thumbnails load off the main thread, then show on it.
        RecyclerView recycler = gallery.findViewById(R.id.recycler);
        idleUntil(() -> {
            for (int i = 0; i < recycler.getChildCount(); i++) {
                if (((ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
        return gallery;
    }

    private static void idleUntil(BooleanSupplier done) {
        try {
            // At most 500 rounds of 10 ms, about five seconds, after which it returns without
            // failing and the caller's assertions catch a timeout.
            for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
                Thread.sleep(10);
                // Runs callbacks posted to the main looper, such as ImageCache's, which the test
                // must do itself.
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Turns an intent's component name into a class that Robolectric can build.
     */
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static ImageView thumbnail(RecyclerView recycler, int position) {
        // A cell without a holder, such as one off screen, throws here.
        return recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail);
    }

    /**
     * False for any drawable that is not a bitmap, including no drawable at all.
     */
    private boolean shows(ImageView view, String file) throws IOException {
        Bitmap expected = BitmapFactory.decodeStream(app.getAssets().open(folder() + file));
        return view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(expected);
    }

    /**
     * The item id is the photo position the gallery reads. The group picks the action: 1 is set as
     * wallpaper and 3 is share in these tests.
     */
    private RoboMenuItem menuItem(int group, int position) {
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        return item;
    }

    private String folder() {
        // Must match the folder that Gallery<id>_Content passes to its constructor.
        return "Gallery" + id + "/gallery_839029_707472_" + id + "/";
    }

    private String assetPath(int position) {
        return folder() + array("photo_files")[position];
    }

    private String[] array(String name) {
        // For id 164133 and name photo_files, this reads Gallery164133_photo_files.
        return app.getResources().getStringArray(resource("Gallery" + id + "_" + name, "array"));
    }

    private int resource(String name, String type) {
        // getIdentifier returns 0 for an unknown name, and the lookup that uses it then throws.
        return app.getResources().getIdentifier(name, type, PACKAGE);
    }

    private static byte[] bytes(InputStream input) throws IOException {
        // Naming the argument in the try closes the given stream as well.
        try (InputStream in = input; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /**
     * The wallpaper service: keeps the image set. Robolectric's own WallpaperManager shadow can't
     * load on SDK 35 (it names android.app.wallpaper.WallpaperDescription, a class of SDK 36).
     */
    @Implements(WallpaperManager.class)
    public static class WallpaperService {
        /**
         * Static so the test can read what the shadow instance received.
         */
        static Bitmap wallpaper;

        @Implementation
        protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) throws IOException {
            // Keeps the decoded image the gallery passed, for the sameAs check.
            wallpaper = BitmapFactory.decodeStream(data);
            // Returned as the wallpaper id; the tests ignore it.
            return 1;
        }
    }

    /** A wallpaper service that refuses every image. */
    @Implements(WallpaperManager.class)
    public static class FailingWallpaperManager {
        @Implementation
        protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) throws IOException {
            // This IOException is what leads the gallery to its failure toast.
            throw new IOException("refused");
        }
    }
}
