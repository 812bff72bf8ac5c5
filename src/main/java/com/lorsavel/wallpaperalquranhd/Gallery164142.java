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

/**
 * Photo index screen that shows the gallery assets as a thumbnail grid and offers "set as
 * wallpaper" and share actions through a long-press context menu.
 */
public class Gallery164142 extends AndromoActivity implements PhotoClickListener {

    // request code for file save permission rationale dialog
    int permissionRequestCode = 0;
    private int pendingPosition;

    // the gallery's category
    int categoryId = -1;
    private int lastSelectedPosition = -1;

    // flag for tracking system wallpaper change
    private boolean wallpaperPending = false;

    static private boolean shareEnabled = true;
    /**
     * Static, so it is evaluated once when the class is loaded and is shared by every instance and
     * by the adapter's holders.
     */
    static private boolean wallpaperEnabled = ! DeviceChecks.isWallpaperBlocked();
    protected RecyclerView recyclerView;
    GalleryAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    private int thumbnailSize = 0;
    private int spanCount = 0;
    private int layoutType = 1;

    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    /**
     * Handles the file save permission request result. When granted, the pending photo is applied as
     * wallpaper.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Code 2 is the value set in onContextItemSelected before asking for storage permission,
        // so both places must use the same number.
        switch (requestCode) {
            case 2: {
                // Request for copying file to external storage
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted
                    applyWallpaper(pendingPosition);
                }
            } break;
            default: {
                // Codes this screen does not own are passed on so the base activity still receives
                // its own permission results.
                super.onRequestPermissionsResult(requestCode,permissions,grantResults);
            } break;
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Ensure that visible ads are loaded
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    /**
     * Keeps the pending photo, since a permission answer can reach a recreated screen.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("pendingPosition", pendingPosition);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            pendingPosition = savedInstanceState.getInt("pendingPosition");
        }

        // register receiver
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy; the two calls must stay paired, or
        // unregistering a receiver that was never registered throws.
        registerReceiver(wallpaperReceiver, filter);

        // resolve the category if it is not yet set
        if (categoryId == -1) {
            // Resolved only while still at the -1 default, so a value set before creation is kept.
            categoryId = CategoryResolver.resolve(this);
        }

        // Set activity title
        setToolbarTitle(R.string.Gallery164142_activity_title);

        // Get the RecyclerView
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            // calculate layout and thumbnail size
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // thumbnail size is a third of the smaller screen dimension
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            // Worked example for a 1920x1080 landscape screen: thumbnailSize = min(640, 360) = 360
            // and spanCount = 1920 / 360 = 5.
            spanCount = display.getWidth() / (thumbnailSize);
            // correct for rounding errors when thumbnails would not fill the screen width
            if (spanCount < (display.getWidth() / (double)thumbnailSize)) {
                ++spanCount;
            }
            // Shrinks the cell so the columns fill the width: 1920 / 6 = 320. At most spanCount -
            // 1 pixels are left over.
            thumbnailSize = display.getWidth() / spanCount;

            // Use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            recyclerView.setHasFixedSize(true);
            // layoutType is fixed at 1, so the grid branch is the one that runs.
            switch (layoutType) {
                case 0: {
                    layoutManager = new LinearLayoutManager(this);
                } break;
                case 1: {
                    layoutManager = new GridLayoutManager(this, spanCount);
                } break;
                default: {
                    layoutManager = new LinearLayoutManager(this);
                } break;
            }
            // apply the chosen layout manager
            recyclerView.setLayoutManager(layoutManager);
            // create an adapter for holding the photos and registers the on click listener
            adapter = new GalleryAdapter(this, thumbnailSize, this);
            // add a cell spacing decorator for grid layout
            if (layoutType == 1) {
                // The spacing decoration is only added for the grid, matching the layout manager
                // chosen above.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }


        // Load index ad
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adapter that maps each name in the index array to a square thumbnail cell. The list is read
     * once when the adapter is built.
     */
    public static final class GalleryAdapter extends RecyclerView.Adapter {

        /** {@link android.content.res.Resources} used to access icons and strings */
        Resources resources;

        /** Cache loading the thumbnail images for individual photos */
        private ImageCache imageLoader = null;

        /** Array of photo file names */
        String[] photoFiles;

        /** Photo array resource identifier */
        int photoArrayResId = R.array.Gallery164142_photo_index_files;

        /** Width and height of a square thumbnail image */
        private int thumbnailSize;

        /** Layout inflater of the context */
        private final LayoutInflater inflater;

        /** Used to dispatch click events to the activity that is to handle them */
        private PhotoClickListener clickListener;

        public GalleryAdapter(Context context, int thumbnailSize, PhotoClickListener clickListener) {
            this.inflater = LayoutInflater.from(context);
            imageLoader = ImageCache.getInstance(context);
            resources = context.getResources();
            // Positions are indexes into this array, and the context menu and detail screen reuse
            // them as indexes into other arrays.
            this.photoFiles = resources.getStringArray(this.photoArrayResId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // set work task to display the thumbnail
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder)holder;
            if ((thumbnailHolder != null) && (thumbnailHolder.thumbnail != null)) {
                // This path is both the cache key and the tag that marks which image the view is
                // waiting for.
                String assetFileName = "Gallery164142/gallery_839029_707472_164142/" + photoFiles[position];
                ImageLoadCallback imageLoadCallback = new ImageLoadCallback(thumbnailHolder.thumbnail, assetFileName);
                // get the bitmap or register notification callback to be called if the thumbnail would have to be loaded from storage
                thumbnailHolder.thumbnail.setTag(assetFileName);
                BitmapDrawable bmDrawable = imageLoader.getThumbnail(assetFileName, imageLoadCallback);
                if (bmDrawable != null) {
                    // thumbnail bitmap was already present - set and reset the tag
                    thumbnailHolder.thumbnail.setImageDrawable(bmDrawable);
                    // On a cache hit nothing is pending, so the tag is cleared at once.
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parentViewGroup, int viewType) {
            // Create a new view.
            View galleryEntryLayout = LayoutInflater.from(parentViewGroup.getContext())
                    .inflate(R.layout.index_grid_entry, parentViewGroup, false);
            // return the View holder for passing it to binder
            return new ThumbnailHolder(galleryEntryLayout, thumbnailSize, clickListener);

        }

        /**
         * Holder that forwards clicks to the listener and builds the per-item context menu.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

            public ThumbnailHolder(View itemView, int thumbSize, PhotoClickListener clickListener) {
                super(itemView);
                this.clickListener = clickListener;
                itemView.setOnClickListener(this);
                // Without either action there would be nothing to show, so no context menu is
                // attached.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // set image view size to the square thumbnail size
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize,thumbSize));
                }
            }

            @Override
            public final void onClick(View v) {
                if (clickListener != null) {
                    // This can be RecyclerView.NO_POSITION (-1) while the item is not bound, and
                    // it is passed on unchanged.
                    int position = getAdapterPosition();
                    clickListener.openPhotoDetail(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int position = getAdapterPosition();

                // The item id carries the adapter position and the group id selects the action.
                // onContextItemSelected relies on both.
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    // Group 1 is the wallpaper action.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    // Group 3 is the share action. Group 2 is never added.
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregister receiver
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * Retrieve the correct position from the context menu data.
     *
     * @param item provides menu entry details
     * @return flag indicating whether menu processing should proceed
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        int selectedIndex = item.getItemId();
        // NO_POSITION means the holder had no adapter position, so the item goes to the base class
        // instead.
        if (selectedIndex != RecyclerView.NO_POSITION) {
            // Group ids must match those passed to menu.add in ThumbnailHolder.
            switch(item.getGroupId()) {
                case 1: {
                    if (wallpaperEnabled) {
                        // User has selected the Wallpaper option from context menu
                        this.permissionRequestCode = 2;
                        // Stored because the permission result callback only receives the request
                        // code, not the photo position.
                        pendingPosition = selectedIndex;
                        int permissionCheck = ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener alertClickListener =
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                switch (id) {
                                                    case DialogInterface.BUTTON_POSITIVE: {
                                                        // Uses the field, which was set to 2 above, so the
                                                        // result reaches the case 2 handler.
                                                        ActivityCompat.requestPermissions(Gallery164142.this,
                                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                                permissionRequestCode);
                                                    }
                                                    break;
                                                }
                                            }
                                        };
                                new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, alertClickListener).setNegativeButton(android.R.string.cancel, alertClickListener).create().show();
                            } else {
                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);
                            }
                            // Returns before applying: the wallpaper is set later from
                            // onRequestPermissionsResult, and only if the permission is granted.
                            return true;
                        }
                        // Permission exists - copy source file to external storage and perform the wallpaper setting
                        applyWallpaper(pendingPosition);
                    }
                } break;
                case 2: {
                    // not used
                } break;
                case 3: {
                    if (shareEnabled) {
                        // User has selected Share menu option
                        Intent shareChooser = null;
                        if (shareEnabled) {
                            Intent share = new Intent(Intent.ACTION_SEND);
                            // The JPEG type is declared for every photo, whatever its file
                            // extension.
                            share.setType("image/jpeg");
                            String assetFileName = getAssetPath(selectedIndex);
                            if (assetFileName != "") {
                                // The asset path is appended to the app's own provider authority,
                                // so the receiving app reads the image through that provider.
                                share.putExtra(Intent.EXTRA_STREAM, Uri.parse(
                                        "content://com.lorsavel.wallpaperalquranhd.provider.FileAssetProvider/"
                                        + assetFileName));
                                shareChooser = Intent.createChooser(share, getString(R.string.share_using));
                            }
                        }
                        if (shareChooser != null) {
                            startActivity(shareChooser);
                            return true;
                        }
                    }
                } break;
                default: {
                    return super.onContextItemSelected(item);
                }
            }
            // Groups 1, 2 and 3 report the item as handled even when no action was started.
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Opens the photo detail activity.
     *
     * @param index position of the item in the list
     */
    @Override
    public final void openPhotoDetail(int index) {
        // open the detail
        try {
            // The detail class is looked up by name. If it is missing, the click does nothing.
            Class detail = Class.forName("com.lorsavel.wallpaperalquranhd.Gallery164142_Content");
            Intent intent = new Intent(this, detail);
            // CLEAR_TOP reuses an existing detail instance below this one instead of stacking
            // another.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", index);
            ActivityNavigator.start(this, intent);
        }
        catch (ClassNotFoundException cnfe) {
            // not found
        }
    }

    /**
     * Applies the selected photo as a wallpaper, either directly from the asset or through a
     * "set as" chooser for a copy of the photo in the external storage.
     *
     * @param index position of the photo in the list
     */
    private void applyWallpaper(int index) {
        if (wallpaperEnabled) {
            // The asset is streamed straight into WallpaperManager only below API 9, and only when
            // no chooser is required. Otherwise the file is copied and passed to a "set as"
            // chooser.
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && (!WallpaperHelper.isChooserRequired())) {
                // Asset-based code is used on old API levels
                String assetFileName = getAssetPath(index);
                if (assetFileName != "") {
                    try {
                        // Raised before the call so the WALLPAPER_CHANGED broadcast caused by
                        // setStream finds it set and shows the success toast. It is cleared again
                        // on failure.
                        wallpaperPending = true;
                        InputStream inputStream = getResources().getAssets().open(assetFileName);
                        try {
                            WallpaperManager.getInstance(this).setStream(inputStream);
                        } finally {
                            inputStream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        // Communicate the failure
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else {
                if (wallpaperEnabled) {
                    String assetFileName = getAssetPath(index);
                    if (assetFileName != "") {
                        Uri path = prepareImageUri(index, wallpaperEnabled);
                        if (path == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                        // look up the copied file in the media store or register it there
                        File file = new File(path.getPath());
                        String filePath = file.getAbsolutePath();
                        ContentResolver cr = getContentResolver();
                        // Reuses an existing MediaStore row for this exact path. Otherwise a row
                        // is inserted, but only if the copy really exists.
                        Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[] { MediaStore.Images.ImageColumns._ID },
                                MediaStore.Images.ImageColumns.DATA + "=? ",
                                new String[] {filePath}, null);
                        Uri contentUri = null;
                        if (cur != null && cur.moveToFirst()) {
                            int id = cur.getInt(cur.getColumnIndex(MediaStore.MediaColumns._ID));
                            contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
                        } else if (file.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);
                            contentUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cur != null) {
                            cur.close();
                        }
                        if (contentUri != null) {
                            // code using callback intent approach
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(contentUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // The grant flags let the chosen app open the content URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK is added to the chooser intent itself, the one passed to
                            // startActivity.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getActivityTitleForAnalytics();
                            // let the user pick the activity that sets the image
                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException ex) {
                                // "Set as" chooser failed, fall back accordingly
                                if (WallpaperHelper.hasWallpaperPicker()) {
                                    WallpaperHelper.openWallpaperPicker(this);
                                } else {
                                    // use asset-based approach for setting the wallpaper
                                    try {
                                        if (assetFileName != "") {
                                            try {
                                                wallpaperPending = true;
                                                InputStream inputStream = getResources().getAssets().open(assetFileName);
                                                try {
                                                    WallpaperManager.getInstance(this).setStream(inputStream);
                                                } finally {
                                                    inputStream.close();
                                                }
                                                getActivityTitleForAnalytics();
                                            } catch (IOException e) {
                                                // Communicate the failure
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException npe) {
                                        // ignored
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
     * Returns an asset path that can be passed into the "put extra" call of an intent.
     *
     * @param index position of the asset in the list
     * @return the asset path, or an empty string if the photo has no file name
     */
    private String getAssetPath(int index) {
        // Get the resources of the application
        Resources resources = getResources();
        // Load the arrays
        String[] photoFiles = resources.getStringArray(R.array.Gallery164142_photo_files);
        // Index positions come from the adapter's index array but are looked up in
        // Gallery164142_photo_files, so this array needs at least as many entries.
        String assetFileName = "";
        if (!"".equals(photoFiles[index])) {
            assetFileName = "Gallery164142/gallery_839029_707472_164142/" + photoFiles[index];
        }
        return assetFileName;
    }

    private Uri prepareImageUri(int index, boolean wallpaper) {

        // get source asset path for a particular photo
        String assetFilePath = getAssetPath(index);
        if (assetFilePath != "") {

            // parse the asset path to get its file name
            Uri assetUri = Uri.parse(assetFilePath);
            if (assetUri != null) {
                String source = assetUri.getLastPathSegment();
                // extension of the source file
                String extension = source.substring(source.lastIndexOf("."));
                String filename = source;
                if (wallpaper) {
                    // application-specific filename
                    if ((source != null) && (!"".equals(source))) {
                        extension = source.substring(source.lastIndexOf("."));
                        // Every copy shares the base name "wallpaper". uniqueFileName then appends
                        // a counter so earlier copies are not overwritten.
                        filename = "wallpaper";
                    } else {
                        filename = "wallpaper";
                        extension = ".jpg";
                    }
                } else if ((source == null) || ("".equals(source))) {
                    filename = "image";
                    extension = ".jpg";
                }

                // get the external public pictures directory if API level is greater than 7, otherwise fall back on
                // the Pictures folder of the external storage
                File wallpaperDirectory;
                // getExternalStoragePublicDirectory exists only from API 8, so older levels build
                // the Pictures path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    // store in Wallpaper directory under standard Pictures directory
                    wallpaperDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Wallpaper Alqur'an HD");
                }
                else {

                    // store in Wallpaper directory under standard Pictures directory
                    wallpaperDirectory = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures" + File.separator + "Wallpaper Alqur'an HD");
                }
                // mkdirs creates any missing parent folders too.
                if (!wallpaperDirectory.exists()) {
                    wallpaperDirectory.mkdirs();
                }
                // get absolute pictures dir path
                String path = wallpaperDirectory.getAbsolutePath();
                String wallpaperPath = null;
                if (path != null) {
                    // add unique file name
                    wallpaperPath = uniqueFileName(path, filename, extension);
                }

                Uri wallpaperUri = null;
                if (wallpaperPath != null) {
                    wallpaperUri = Uri.parse(wallpaperPath);
                }
                File outputFile = null;
                if (wallpaperUri != null) {
                    outputFile = new File(wallpaperUri.getPath());
                }
                if (outputFile != null) {
                    try {
                        // AssetManager.openFd only works for assets stored uncompressed in the
                        // package. If the copy fails, the error is logged and no URI is returned.
                        copyAsset(getResources().getAssets().openFd(assetFilePath), outputFile);
                        // trigger a system media scan
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        mediaScanIntent.setData(wallpaperUri);
                        sendBroadcast(mediaScanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        wallpaperUri = null;
                    }
                }
                return wallpaperUri;
            }
        }
        return null;
    }

    /**
     * Copies the file descriptor into the specified file.
     *
     * @param fd file descriptor to be copied (asset file)
     * @param outputFile output file
     * @throws IOException if reading, writing or closing the streams fails
     */
    private static void copyAsset(AssetFileDescriptor fd, File outputFile) throws IOException {
        InputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        try {
            // Copies in 8 KiB chunks.
            byte[] buffer = new byte[8 * 1024];
            inputStream = new BufferedInputStream(fd.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
            int bytesRead;
            while ((bytesRead = (inputStream.read(buffer))) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown after logging so prepareImageUri skips the media scan.
            throw e;

        } finally {
            try {
                // flush and close the streams
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    // Closing the buffered output stream also flushes its remaining bytes to the
                    // file.
                    outputStream.close();
                }
            } catch (IOException ioe) {
                // error when closing the streams
                ioe.printStackTrace();
                throw ioe;
            }
        }
    }

    /**
     * Creates a unique file name by appending a sequence number to a specified base name.
     *
     * @param basePath is the base directory path
     * @param baseName the base name prefix of the files to be saved (unique identifier will be appended)
     * @param extension is the desired extension, must start with a dot
     * @return a well formatted URI containing the unique file name
     */
    private static String uniqueFileName(final String basePath, final String baseName, final String extension) {
        String fileName = baseName + extension;
        File targetFile = new File(basePath, fileName);

        int sequenceNumber = 0;
        while (targetFile.exists()) {
            sequenceNumber++;
            fileName = baseName + sequenceNumber + extension;
            targetFile = new File(basePath, fileName);
        }
        // The result is a URI string, not a plain path. prepareImageUri parses it back with
        // Uri.parse.
        return "file://" + basePath + File.separator + fileName;
    }

    /**
     * Returns the title for the actual activity. Used to identify the activity in analytics and log views.
     *
     * @return title text
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery164142_activity_title);
    }

    /**
     * Returns the type for the actual activity. Used to identify the activity in analytics and log views.
     *
     * @return type text
     */
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    /**
     * Receives the intent-based notification that system wallpaper has been changed.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {

        private WallpaperChangeReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Any wallpaper change triggers this receiver, but the toast only appears when this
            // screen set the flag, and the flag is cleared so only one toast is shown.
            if (wallpaperPending) {
                // Wallpaper has been set and the flag can be cleared
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
