/*
 * Shows the app's bundled image assets as a scrollable grid of thumbnails, opens a detail screen
 * on tap, and offers a long-press menu to set a photo as wallpaper or share it. onCreate sizes
 * square tiles from the display and hands the size and this activity, as click listener, to
 * PhotoIndexAdapter, whose PhotoViewHolder builds the menu items with the adapter position as item
 * id. onContextItemSelected turns a wallpaper choice into a storage-permission check, keeping the
 * photo in pendingPhotoPosition, which survives recreation through the saved state, and then calls
 * setAsWallpaper. That method either streams the asset straight into WallpaperManager or exports a
 * copy to the public Pictures folder and opens an ATTACH_DATA chooser. The wallpaperPending flag
 * is shared with a receiver, registered in onCreate and unregistered in onDestroy, that shows a
 * success toast when the system reports a wallpaper change.
 */
package com.lorsavel.wallpaperalquranhd;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The activity passes itself as the PhotoClickListener to the adapter, so a tap on any view holder
 * ends up in openPhotoDetail below.
 */
public class Gallery164140 extends AndromoActivity implements PhotoClickListener {
    /**
     * Flag indicating that the activity provides wallpaper-setting functionality.
     */
    private static boolean wallpaperEnabled = !DeviceChecks.isWallpaperBlocked();

    /**
     * Flag indicating that the activity provides sharing functionality for photos.
     */
    private static boolean shareEnabled = true;

    /**
     * Created in onCreate only when the layout contains the recycler view; otherwise it stays
     * null.
     */
    PhotoIndexAdapter adapter;

    /**
     * Request code used when asking for the storage permission.
     */
    int permissionRequestCode;

    /**
     * Tells whether the parent screen can be reached.
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    /**
     * The gallery's category, resolved when the activity is created.
     */
    int categoryId = -1;

    /**
     * References to key UI components.
     */
    protected RecyclerView recyclerView;
    /**
     * Chosen in onCreate from layoutStyle: a grid with columnCount columns for style 1, a vertical
     * list otherwise.
     */
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Carries the photo index from the context-menu tap to the permission result, which may arrive
     * much later and on a recreated activity.
     */
    private int pendingPhotoPosition;

    /**
     * State variables.
     */
    private int selectedIndex = -1;
    /**
     * True only while a direct WallpaperManager.setStream call is in progress or awaiting the
     * change broadcast; the chooser path never sets it, so a wallpaper applied through another app
     * shows no success toast here.
     */
    private boolean wallpaperPending = false;
    /**
     * An inner-class instance, so onReceive reads and clears this activity's own wallpaperPending
     * flag.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Square tile edge in pixels and the number of grid columns, both derived from the display
     * size in onCreate.
     */
    private int itemSize = 0;
    private int columnCount = 0;
    /**
     * Fixed at 1, so onCreate builds a grid and adds spacing; 0 or any other value gives a plain
     * list with no spacing.
     */
    private int layoutStyle = 1;

    /**
     * Export a photo to the public pictures folder and create a URI for it.
     *
     * @param photoIndex index of the photo to use
     * @param wallpaper true for wallpaper functionality, false for general image functionality
     * @return Uri reference to the exported image, or null if the copy failed
     */
    private Uri createWallpaperUri(int photoIndex, boolean wallpaper) {
        // An empty string means the array entry for this index is blank, and nothing is exported.
        String assetPath = getPhotoPath(photoIndex);
        if (assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                String assetName = assetUri.getLastPathSegment();
                // The extension keeps its dot: an asset named "sura1.jpg" gives ".jpg".
                String extension = assetName.substring(assetName.lastIndexOf("."));
                String prefix;
                // setAsWallpaper passes true here, so exports are named wallpaper.jpg,
                // wallpaper1.jpg and so on, keeping the asset's own extension.
                if (wallpaper) {
                    if (assetName == null || "".equals(assetName)) {
                        prefix = "wallpaper";
                        extension = ".jpg";
                    } else {
                        prefix = "wallpaper";
                        extension = assetName.substring(assetName.lastIndexOf("."));
                    }
                } else {
                    if (assetName == null || "".equals(assetName)) {
                        prefix = "image";
                        extension = ".jpg";
                    } else {
                        prefix = assetName;
                    }
                }
                File exportDirectory;
                // getExternalStoragePublicDirectory exists from API 8; older devices build the
                // same Pictures subfolder by hand under the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    exportDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Wallpaper Alqur'an HD");
                } else {
                    exportDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Wallpaper Alqur'an HD");
                }
                // Creates the folder and any missing parents on the first export.
                if (!exportDirectory.exists()) {
                    exportDirectory.mkdirs();
                }
                String outputFileName = exportDirectory.getAbsolutePath();
                if (outputFileName != null) {
                    outputFileName = buildUniqueFilePath(outputFileName, prefix, extension);
                }
                Uri exportedImageUri = null;
                File exportedFile = null;
                if (outputFileName != null) {
                    exportedImageUri = Uri.parse(outputFileName);
                    if (exportedImageUri != null) {
                        exportedFile = new File(exportedImageUri.getPath());
                    }
                }
                if (exportedFile != null) {
                    try {
                        // openFd fails with an IOException for an asset stored compressed in the
                        // package, and that failure lands in the catch below.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(assetPath);
                        copyAssetToFile(afd, exportedFile);
                        // Asks the media scanner to index the new file; setAsWallpaper later looks
                        // the file up in MediaStore by this path.
                        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportedImageUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed copy gives no URI, so nothing offers a missing or partial file.
                        exportedImageUri = null;
                    }
                }
                return exportedImageUri;
            }
        }
        return null;
    }

    /**
     * Build a file path that can be used as a unique destination for export of a wallpaper
     * image.
     *
     * @param parentDir the parent directory for the new file
     * @param prefix filename to prepend to the unique id
     * @param extension extension to append to the file
     * @return a string file path
     */
    private static String buildUniqueFilePath(String parentDir, String prefix, String extension) {
        // The first candidate has no number: with prefix "wallpaper" and ".jpg", wallpaper.jpg is
        // tried first.
        String uniqueFileName = prefix + extension;
        File candidateFile = new File(parentDir, uniqueFileName);
        int i = 0;
        // Counts up until a free name appears: if wallpaper.jpg and wallpaper1.jpg exist, the loop
        // stops at wallpaper2.jpg.
        while (candidateFile.exists()) {
            uniqueFileName = prefix + ++i + extension;
            candidateFile = new File(parentDir, uniqueFileName);
        }
        return "file://" + parentDir + File.separator + uniqueFileName;
    }

    /**
     * Copy an asset from the APK bundle to the specified file.
     *
     * @param afd AssetFileDescriptor pointing to the asset
     * @param exportedImage target file
     * @throws IOException if reading or writing fails
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File exportedImage) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            // Copies in 8 KiB chunks rather than loading the whole image into memory.
            byte[] buf = new byte[8192];
            int len;
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(exportedImage));
            // read returns -1 at the end of the asset; a final chunk can be shorter than the
            // buffer, so only len bytes are written.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        }catch (IOException ioex) {
            ioex.printStackTrace();
            // Rethrown after logging so createWallpaperUri clears its URI and reports the failure.
            throw ioex;
        }finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    // Closing the buffered output stream flushes its last bytes to the file.
                    out.close();
                }
            } catch (IOException ioex) {
                ioex.printStackTrace();
                throw ioex;
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // Supplies the gallery's title string as the screen name for analytics.
        return getString(R.string.Gallery164140_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    /**
     * Get the relative asset path for a photo by index.
     *
     * @param n index of the photo in the gallery
     * @return path to the image asset, or an empty string if no image exists at that index
     */
    private String getPhotoPath(int n) {
        // The array is read again on each call; n must be a valid index into it, or the lookup
        // throws.
        String[] photos = getResources().getStringArray(R.array.Gallery164140_photo_files);
        // A non-blank entry such as "x.jpg" becomes the asset path
        // "Gallery164140/gallery_839029_707472_164140/x.jpg"; a blank entry becomes "", which
        // every caller checks for.
        return (!"".equals(photos[n]) ? "Gallery164140/gallery_839029_707472_164140/" + photos[n] : "");
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared helper with this activity and the "material" key.
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // PhotoViewHolder stores the adapter position as the menu item id, so the id is the photo
        // index.
        int photoIndex = item.getItemId();
        // NO_POSITION is returned when the holder was not bound to an item.
        if (photoIndex != RecyclerView.NO_POSITION) {
            // Group 1 is the wallpaper entry and group 3 the share entry, as PhotoViewHolder adds
            // them; group 2 is consumed without action.
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        permissionRequestCode = 2;
                        // Stored before the permission check, because both the rationale dialog
                        // and the permission callback finish the job later using this field.
                        pendingPhotoPosition = photoIndex;
                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // True when the user has already declined once, so an explanation is
                            // shown before asking again.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener rationaleListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The same listener serves both buttons; only OK goes on
                                        // to request the permission, and cancel simply closes the
                                        // dialog.
                                        if (which != DialogInterface.BUTTON_POSITIVE) {
                                            return;
                                        }
                                        ActivityCompat.requestPermissions(Gallery164140.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                    }
                                };
                                new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, rationaleListener).setNegativeButton(android.R.string.cancel, rationaleListener).create().show();
                                return true;
                            }
                            // The literal 2 matches the case handled in
                            // onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            return true;
                        }
                        // Permission is already granted, so the wallpaper is set at once without
                        // waiting for a callback.
                        setAsWallpaper(pendingPhotoPosition);
                    }
                    return true;
                case 2:
                    return true;
                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (shareEnabled) {
                            // The MIME type is image/jpeg whatever the asset's actual extension
                            // is.
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            String assetPath = getPhotoPath(photoIndex);
                            if (assetPath != "") {
                                // The asset is served through the app's own content provider, with
                                // the relative asset path appended to the provider's authority
                                // URI.
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(
                                        "content://com.lorsavel.wallpaperalquranhd.provider.FileAssetProvider/" + assetPath));
                                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            } else {
                                shareIntent = null;
                            }
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    return true;
            }
        }
        // Items from any other group, or with no position, go to the base class.
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A permission answer can reach a recreated screen, which must still know the photo.
        outState.putInt("pendingPhotoPosition", pendingPhotoPosition);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the photo that a pending permission request refers to.
            pendingPhotoPosition = savedInstanceState.getInt("pendingPhotoPosition");
        }
        final IntentFilter wallpaperChangeFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered once per instance; onDestroy unregisters the same receiver, and the two calls
        // must stay paired.
        registerReceiver(wallpaperReceiver, wallpaperChangeFilter);
        // -1 means not yet resolved. The category is resolved once per instance.
        if (categoryId == -1) {
            categoryId = CategoryResolver.resolve(this);
        }
        setToolbarTitle(R.string.Gallery164140_activity_title);
        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Tiles start at a third of the shorter screen side: on 1920x1080 the candidates are
            // 640 and 360, so 360.
            itemSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / itemSize;
            // Rounds the column count up when the width is not an exact multiple: 1920 / 360 gives
            // 5 in integer division but 5.33 as a double, so 6 columns.
            if (columnCount < ((double) display.getWidth() / itemSize)) {
                columnCount++;
            }
            // Shrinks the tiles so the columns fill the width exactly: 1920 / 6 = 320 pixels; on
            // 1080x1920 the same steps give 3 columns of 360.
            itemSize = display.getWidth() / columnCount;
            // Tile sizes are fixed, so adapter changes never alter the recycler view's own size.
            recyclerView.setHasFixedSize(true);
            switch (layoutStyle) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }
            recyclerView.setLayoutManager(layoutManager);
            adapter = new PhotoIndexAdapter(this, itemSize, this);
            if (layoutStyle == 1) {
                // Spacing applies only to the grid layout.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }


        final LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        // Loads an ad into the content layout's ad container; onDelayedAdLoad repeats the same
        // call.
        AdLoader.loadAd(this, adLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        final LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 2 is the storage request made for the wallpaper action.
            case 2: {
                // An empty result array counts as a refusal, so nothing happens.
                if ((grantResults.length > 0) &&
                        (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsWallpaper(pendingPhotoPosition);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void openPhotoDetail(int position) {
        try {
            // The detail screen is looked up by name; if the class cannot be found, the tap does
            // nothing.
            Class detailClass = Class.forName("com.lorsavel.wallpaperalquranhd.Gallery164140_Content");
            Intent intent = new Intent(this, detailClass);
            // CLEAR_TOP reuses a detail screen already in the back stack and closes anything above
            // it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail screen receives the tapped adapter position under "index_position".
            intent.putExtra("index_position", position);
            ActivityNavigator.start(this, intent);

        } catch (ClassNotFoundException cnfex) {
        }
    }

    @Override
    protected void setContentView() {
        // Uses the layout that holds the recycler and the ad container.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Set the photo at the given position as the new wallpaper image. Devices below API level 9
     * set it directly through the WallpaperManager; other devices export a copy of the image and
     * offer a chooser to apply it.
     *
     * @param position the position of the photo in the gallery
     */
    private void setAsWallpaper(int position) {
        if (wallpaperEnabled) {
            // Below API 9, the stream is handed to WallpaperManager directly unless the helper
            // requires the chooser path.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserRequired()) {
                String assetPath = getPhotoPath(position);
                if (assetPath != "") {
                    try {
                        // Set before setStream so the change broadcast that follows is reported as
                        // a success by the receiver.
                        wallpaperPending = true;
                        InputStream is = getResources().getAssets().open(assetPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(is);
                        } finally {
                            // The asset stream is closed even when setStream throws.
                            is.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException ioex) {
                        // Cleared on failure so a later unrelated wallpaper change does not show a
                        // success toast.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (wallpaperEnabled) {
                    String assetPath = getPhotoPath(position);
                    if (assetPath != "") {
                        // Exports a copy of the asset to the Pictures folder; null means the copy
                        // failed, which the user sees as a toast.
                        Uri wallpaperUri = createWallpaperUri(position, wallpaperEnabled);
                        if (wallpaperUri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The absolute path of the export is the key used to find it in
                        // MediaStore.
                        File photoFile = new File(wallpaperUri.getPath());
                        String wallpaperPath = photoFile.getAbsolutePath();

                        ContentResolver cr = getContentResolver();
                        Cursor cursor;
                        // Looks for the MediaStore row whose DATA column equals the exported
                        // file's path and reads its _ID.
                        cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[] {MediaStore.Images.ImageColumns._ID},
                                MediaStore.Images.ImageColumns.DATA + "=? ",
                                new String[] {wallpaperPath}, null);
                        Uri dataUri = null;
                        if (cursor != null && cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                            int imageId = cursor.getInt(columnIndex);
                            // Builds a content URI such as .../images/media/42 from the row id.
                            dataUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
                        } else if (photoFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.ImageColumns.DATA, wallpaperPath);
                            dataUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null) {
                            // The cursor is closed whether or not a row was found.
                            cursor.close();
                        }
                        if (dataUri != null) {
                            // ATTACH_DATA with an image type lets installed apps that accept an
                            // image offer to use it, including as wallpaper; the grant flags give
                            // the chosen app access to the content URI.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(dataUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // No activity can handle the chooser, so the helper's wallpaper
                                // picker opens where it has one, or else the wallpaper is set
                                // directly from the asset.
                                if (WallpaperHelper.hasWallpaperPicker()) {
                                    WallpaperHelper.openWallpaperPicker(this);
                                } else {
                                    // No chooser available: set the wallpaper directly.
                                    try {
                                        // Same direct WallpaperManager path as the old-device
                                        // branch above, including the pending flag and failure
                                        // toast.
                                        if (assetPath != "") {
                                            try {
                                                wallpaperPending = true;
                                                InputStream is = getResources().getAssets().open(assetPath);
                                                try {
                                                    WallpaperManager.getInstance(this).setStream(is);
                                                } finally {
                                                    is.close();
                                                }
                                                getActivityTitleForAnalytics();
                                            } catch (IOException ioex) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException npex) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Inner class implementing a BroadcastReceiver for wallpaper-change intents, so we can report
     * success when the request is fulfilled.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {

        private WallpaperChangeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The system sends this broadcast for any wallpaper change, so a toast appears only
            // when this activity started a direct set.
            if (Gallery164140.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                // Cleared so one request yields one toast.
                Gallery164140.this.wallpaperPending = false;
            }
        }
    };

    /**
     * RecyclerView.Adapter for the list of available photos in the photo index.
     */
    public static final class PhotoIndexAdapter extends RecyclerView.Adapter {

        /**
         * Listener for user-initiated photo-click events.
         */
        private PhotoClickListener listener;

        /**
         * Layout inflater used to create item views.
         */
        private final LayoutInflater inflater;

        /**
         * Image cache instance used to load thumbnails.
         */
        private ImageCache imageCache = null;

        /**
         * Resources instance and index information.
         */
        Resources resources;
        /**
         * Thumbnails come from this array, while the activity reads full images from
         * Gallery164140_photo_files; both arrays must list photos in the same order, since one
         * position indexes both.
         */
        int photoArrayId = R.array.Gallery164140_photo_index_files;
        String[] photoFiles;

        /**
         * Size to use for thumbnail dimensions.
         */
        private int itemSize = 0;

        /**
         * Create a new PhotoIndexAdapter instance that uses the specified context, item size,
         * and click listener.
         *
         * @param context context used for resources and inflation
         * @param size thumbnail size in pixels
         * @param listener listener notified of photo clicks
         */
        public PhotoIndexAdapter(Context context, int size, PhotoClickListener listener) {
            inflater = LayoutInflater.from(context);
            // The shared image cache loads the thumbnails.
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoArrayId);
            itemSize = size;
            this.listener = listener;

        }

        @Override
        public int getItemCount() {
            // The item count, and so the range of positions that reach the context menu, comes
            // from the thumbnail array.
            return photoFiles.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder target = (PhotoViewHolder) holder;
            if (target != null && target.thumbnail != null) {
                String asset = "Gallery164140/gallery_839029_707472_164140/" + photoFiles[position];
                ImageLoadCallback callback = new ImageLoadCallback(target.thumbnail, asset);
                // The tag records which asset the view is waiting for while a thumbnail load is
                // outstanding.
                target.thumbnail.setTag(asset);
                // Returns a drawable at once when the thumbnail is cached; otherwise the callback
                // is handed the view and asset name for a later result.
                BitmapDrawable cachedDrawable = imageCache.getThumbnail(asset, callback);
                if (cachedDrawable != null) {
                    target.thumbnail.setImageDrawable(cachedDrawable);
                    // A cached hit is applied immediately, so the view is no longer waiting and
                    // its tag is cleared.
                    target.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false, since the recycler view attaches item views
            // itself.
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .index_grid_entry, parent, false);
            return new PhotoViewHolder(view, itemSize, this.listener);
        }

        /**
         * Inner static class for photo index entry items.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements
                View.OnClickListener, View.OnCreateContextMenuListener {

            /**
             * ImageView for the thumbnail
             */
            ImageView thumbnail = null;

            /**
             * PhotoClickListener to notify of user interaction.
             */
            private PhotoClickListener listener;

            /**
             * Construct a new PhotoViewHolder instance.
             * @param view the item view
             * @param size thumbnail size in pixels
             * @param listener listener notified of photo clicks
             */
            public PhotoViewHolder(View view, int size, PhotoClickListener listener) {
                super(view);
                this.listener = listener;
                view.setOnClickListener(this);

                // A long press shows a menu only when at least one of its two actions is enabled.
                if(wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }

                this.thumbnail = view.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    // Makes every thumbnail a square of the tile size; the LinearLayout params
                    // require the thumbnail's parent in index_grid_entry to be a LinearLayout.
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                }
            }

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The position is read at click time, so it reflects the holder's current
                    // binding.
                    int position = getAdapterPosition();
                    listener.openPhotoDetail(position);
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each item's id, which onContextItemSelected reads back as
                // the photo index.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    // Group 1 marks the wallpaper entry and group 3 the share entry;
                    // onContextItemSelected switches on these ids.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
}
