/*
 * Shows a grid of photo thumbnails bundled as app assets, opens a detail screen when one is
 * tapped, and on long-press offers a context menu to set that photo as wallpaper or to share it.
 * PhotoAdapter builds the cells from a string-array resource and loads the images through
 * ImageCache. Each context-menu item id carries the adapter position, which onContextItemSelected
 * reads back. Setting a wallpaper needs storage write permission, so the position waits in
 * pendingPosition, which survives recreation, until setAsWallpaper can run. A receiver registered
 * for the activity's lifetime clears wallpaperSetPending and confirms success when a
 * wallpaper-changed broadcast arrives.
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

public class Gallery164133 extends AndromoActivity implements PhotoClickListener {
    /**
     * Set once in the static initializer from DeviceChecks. The static view holder reads it too,
     * to decide whether the wallpaper menu item exists.
     */
    private static boolean canSetWallpaper;
    /**
     * Nothing in this class assigns it after initialization, so the share item is always offered.
     */
    private static boolean canShare = true;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;
    /**
     * Static, so one helper is shared by every instance; isParentReachable is its only user here.
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
    /**
     * True only from the start of a direct WallpaperManager write until either that write throws
     * or a wallpaper-changed broadcast arrives.
     */
    private boolean wallpaperSetPending = false;
    private final BroadcastReceiver wallpaperSetReceiver = new WallpaperChangedReceiver();
    /**
     * Square cell size in pixels, computed in onCreate from the display and passed to PhotoAdapter
     * as the thumbnail size.
     */
    private int columnWidth = 0;
    private int spanCount = 0;
    /**
     * 0 picks a list layout, 1 a grid; nothing in this class changes it, so onCreate builds a
     * grid.
     */
    private int layoutMode = 1;
    private int lastSelectedPosition = -1;
    /**
     * -1 means not yet resolved; onCreate fills it in through CategoryResolver.
     */
    int categoryId = -1;
    /**
     * Request code used by the rationale dialog; it is set to 2 so the answer reaches case 2 of
     * onRequestPermissionsResult.
     */
    int permissionRequestCode;
    /**
     * Position of the photo waiting on the permission answer, saved in onSaveInstanceState and
     * restored in onCreate.
     */
    private int pendingPosition;

    /**
     * Copies the photo asset to the shared Pictures folder so that other apps can use it.
     */
    private Uri copyPhotoToPictures(int assetPosition, boolean photoIsWallpaper) {
        Uri selectedUri = null;
        File copyFile = null;

        String assetFile = assetPathFor(assetPosition);

        if (assetFile != "") {
            Uri assetUri = Uri.parse(assetFile);
            if (assetUri != null) {
                String originalFileName = assetUri.getLastPathSegment();
                // Keeps the dot, so "beach.png" gives ".png".
                String fileNameExtension = originalFileName.substring(originalFileName.lastIndexOf("."));
                String copyFileName = "image";
                String copyExtension = ".jpg";
                // A wallpaper copy is named "wallpaper" plus the original extension, e.g.
                // "beach.png" becomes "wallpaper.png"; other copies use the original name as the
                // base.
                if (photoIsWallpaper) {
                    copyFileName = "wallpaper";
                    if (originalFileName != null && !"".equals(originalFileName)) {
                        copyExtension = originalFileName.substring(originalFileName.lastIndexOf("."));
                    }
                } else {
                    if (originalFileName != null && !"".equals(originalFileName)) {
                        copyFileName = originalFileName;
                        copyExtension = fileNameExtension;
                    }
                }

                // Create the base directory if it doesn't exist
                File baseDir;
                // API 8 added the public Pictures directory call; older builds assemble the same
                // path by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    baseDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Wallpaper Alqur'an HD");
                } else {
                    baseDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Wallpaper Alqur'an HD");
                }
                // The result of mkdirs is ignored; if the folder cannot be made, opening the
                // output file later throws an IOException and the method returns null.
                if (!baseDir.exists()) {
                    baseDir.mkdirs();
                }

                // If the file already exists, find a suitable filename to use
                String finalUri = null;
                String baseDirPath = baseDir.getAbsolutePath();
                if (baseDirPath != null) {
                    finalUri = uniqueFileUri(baseDirPath, copyFileName, copyExtension);
                }

                // Convert the URI to a File for the copy operation
                if (finalUri != null) {
                    selectedUri = Uri.parse(finalUri);
                    if (selectedUri != null) {
                        copyFile = new File(selectedUri.getPath());
                    }
                }

                if (copyFile != null) {
                    try {
                        // openFd needs the asset to be stored uncompressed in the package;
                        // otherwise it throws an IOException, which ends in a null return.
                        AssetFileDescriptor assetFileDescriptor = getResources().getAssets().openFd(assetFile);
                        copyStream(assetFileDescriptor, copyFile);
                        // Asks the media scanner to index the new file so gallery apps and
                        // MediaStore can see it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, selectedUri));
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                        selectedUri = null;
                    }
                }
            }
        }

        return selectedUri;
    }

    private static String uniqueFileUri(String baseDirPath, String copyFileName, String copyExtension) {
        int append = 0;
        String uniqueFileName = copyFileName + copyExtension;
        File checkFile = new File(baseDirPath, uniqueFileName);
        while (checkFile.exists()) {
            append += 1;
            uniqueFileName = copyFileName + append + copyExtension;
            checkFile = new File(baseDirPath, uniqueFileName);
        }
        return "file://" + baseDirPath + File.separator + uniqueFileName;
    }

    /**
     * Copies in 8 KB chunks; errors are logged and rethrown so the caller can return null.
     */
    private static void copyStream(AssetFileDescriptor assetFileDescriptor, File outputFile) throws IOException {
        InputStream input = null;
        OutputStream output = null;
        try {
            byte[] buffer = new byte[8192];
            input = new BufferedInputStream(assetFileDescriptor.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(outputFile));

            int size;
            while ((size = input.read(buffer)) != -1) {
                output.write(buffer, 0, size);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw ioe;
        } finally {
            // Input is closed before output; closing the buffered output flushes its last bytes,
            // so a failure there is also rethrown.
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                throw ioe;
            }
        }
    }

    /**
     * Maps a grid position to an asset path through the photo_files array; an empty entry gives ""
     * and a position outside the array throws. The adapter shows photo_index_files at the same
     * positions, so both arrays must keep the same order and length.
     */
    private String assetPathFor(int assetPosition) {
        String assetFile = "";
        String assetList[] = this.getResources().getStringArray(R.array.Gallery164133_photo_files);
        if (!"".equals(assetList[assetPosition])) {
            assetFile = "Gallery164133/gallery_839029_707472_164133/" + assetList[assetPosition];
        }
        return assetFile;
    }

    /**
     * Does nothing when the device blocks wallpapers. Otherwise it either writes the asset
     * straight to WallpaperManager or copies it to Pictures and offers it to "Set as" apps.
     */
    private void setAsWallpaper(int position) {
        if (canSetWallpaper) {
            // Only pre-API 9 devices that need no "Set as" chooser write the asset straight to
            // WallpaperManager, then return.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserRequired()) {
                // Older devices set the wallpaper directly from the asset
                String assetFile = assetPathFor(position);
                if (assetFile != "") {
                    try {
                        // Raised before the write, because a successful setStream triggers the
                        // wallpaper-changed broadcast that the receiver answers with the success
                        // toast.
                        wallpaperSetPending = true;
                        InputStream assetInputStream = this.getResources().getAssets().open(assetFile);
                        try {
                            WallpaperManager.getInstance(this).setStream(assetInputStream);
                        } finally {
                            assetInputStream.close();
                        }

                        getActivityTitleForAnalytics();
                    } catch (IOException ioe) {
                        // Lowered on failure so a later wallpaper change from elsewhere does not
                        // show the success toast.
                        wallpaperSetPending = false;

                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }

            // Copy the photo to the Pictures folder and offer it to "Set as" apps
            if (canSetWallpaper) {
                String assetFile = assetPathFor(position);
                if (assetFile != "") {

                    // canSetWallpaper is true here, so the copy is named "wallpaper" plus the
                    // extension.
                    Uri copyUri = copyPhotoToPictures(position, canSetWallpaper);
                    if (copyUri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                    File copyFile = new File(copyUri.getPath());
                    String photoPath = copyFile.getAbsolutePath();

                    Uri pathUri = null;
                    ContentResolver contentResolver = getContentResolver();
                    // Looks up an existing MediaStore row by the file's path so its id is reused
                    // instead of inserting a second row.
                    Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{photoPath}, null);

                    if (cursor != null && cursor.moveToFirst()) {

                        int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        // Builds the row's content Uri, e.g. id 42 gives the images content Uri
                        // with "/42" appended.
                        pathUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + imageId);

                    } else if (copyFile.exists()) {

                        // If the scanner has not indexed the file yet, a row holding only the path
                        // is inserted to get a content Uri now.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, photoPath);

                        pathUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    // When no row was found or inserted, the method ends without any message.
                    if (pathUri != null) {

                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(pathUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // The grant flags let the chosen app open the content Uri.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        String chooserTitle = getString(R.string.set_as_chooser_title);
                        Intent chooserIntent = Intent.createChooser(intent, chooserTitle);
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();

                        try {
                            // The chooser lists apps handling ATTACH_DATA. If none exist, the
                            // helper's wallpaper picker is opened where it has one, or else the
                            // wallpaper is set directly from the asset.
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException e) {
                            if (WallpaperHelper.hasWallpaperPicker()) {
                                WallpaperHelper.openWallpaperPicker(this);
                            } else {
                                try {
                                    if (assetFile != "") {
                                        try {
                                            wallpaperSetPending = true;
                                            InputStream assetInputStream = this.getResources().getAssets().open(assetFile);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(assetInputStream);
                                            } finally {
                                                assetInputStream.close();
                                            }

                                            getActivityTitleForAnalytics();
                                        } catch (IOException ioe) {
                                            wallpaperSetPending = false;

                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException npe) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads the detail class by name and passes the tapped position as "index_position"; CLEAR_TOP
     * reuses an existing detail instance. If the class cannot be found, the tap does nothing.
     */
    @Override
    public void openPhotoDetail(int position) {
        try {
            String detailClassName = "com.lorsavel.wallpaperalquranhd.Gallery164133_Content";
            Class<?> detailClass = Class.forName(detailClassName);
            Intent detailIntent = new Intent(this, detailClass);

            detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            detailIntent.putExtra("index_position", position);

            ActivityNavigator.start(this, detailIntent);
        } catch (ClassNotFoundException ex) {

        }
    }

    /**
     * The next overrides return fixed answers that the base activity reads for analytics, window
     * colour, toolbar and navigation.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery164133_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Parent screen class names come from a string-array resource.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Reachability of the parent is decided by the shared helper with the "material" key.
     */
    @Override
    protected boolean isParentReachable() {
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

    /**
     * Group 1 is set-as-wallpaper and group 3 is share, as added in onCreateContextMenu; returning
     * true marks the item as handled.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int positionID = item.getItemId();
        // The item id carries the adapter position set in onCreateContextMenu. At NO_POSITION
        // there is no photo to act on.
        if (positionID == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1:
                if (canSetWallpaper) {
                    // Both values are stored before the permission check because a permission
                    // request answers later, in onRequestPermissionsResult.
                    permissionRequestCode = 2;
                    pendingPosition = positionID;
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // Explains why storage access is needed first; only the OK button goes on
                        // to request permission.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String message = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener rationaleListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which != DialogInterface.BUTTON_POSITIVE) {
                                        return;
                                    }
                                    ActivityCompat.requestPermissions(Gallery164133.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                }
                            };
                            new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, rationaleListener).setNegativeButton(android.R.string.cancel, rationaleListener).create().show();
                            // The action is deferred until the permission answer, so the item
                            // counts as handled now.
                            return true;
                        }
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        return true;
                    }
                    // Permission is already granted, so the wallpaper is set right away.
                    setAsWallpaper(pendingPosition);
                }
                break;
            case 2:
                break;
            case 3:
                if (canShare) {
                    Intent photoIntent;
                    if (canShare) {
                        photoIntent = new Intent(Intent.ACTION_SEND);
                        photoIntent.setType("image/jpeg");

                        String assetFile = assetPathFor(positionID);
                        if (assetFile != "") {
                            // Shares through a content provider path that points at the asset
                            // itself, so no copy in Pictures is needed.
                            String photoPath = "content://com.lorsavel.wallpaperalquranhd.provider.FileAssetProvider/" + assetFile;
                            photoIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(photoPath));

                            String chooserTitle = getString(R.string.share_using);
                            photoIntent = Intent.createChooser(photoIntent, chooserTitle);
                        } else {
                            photoIntent = null;
                        }
                    } else {
                        photoIntent = null;
                    }
                    if (photoIntent != null) {
                        startActivity(photoIntent);
                        return true;
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A permission answer can reach a recreated screen, which must still know the photo.
        outState.putInt("pendingPosition", pendingPosition);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the photo a permission answer may still be waiting on after the activity
            // was recreated.
            pendingPosition = savedInstanceState.getInt("pendingPosition");
        }

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered for the activity's lifetime; onDestroy unregisters it.
        registerReceiver(wallpaperSetReceiver, filter);

        if (categoryId == -1) {
            categoryId = CategoryResolver.resolve(this);
        }

        // Setup the toolbar
        setToolbarTitle(R.string.Gallery164133_activity_title);

        // Setup the recycler view
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            // The cell is at most a third of the shorter side, then widened so whole cells fill
            // the width. For 1000x1600: min(333, 533) = 333; 1000/333 = 3 but 3.003 > 3, so 4
            // columns of 250 px. For 1080x1920: 360, exactly 3 columns of 360.
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / columnWidth;
            if (spanCount < (double) display.getWidth() / columnWidth) {
                spanCount++;
            }
            columnWidth = display.getWidth() / spanCount;

            recyclerView.setHasFixedSize(true);

            // 0 = list, 1 = grid
            switch (layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);


            // columnWidth becomes each thumbnail's width and height.
            adapter = new PhotoAdapter(this, columnWidth, this);

            if (layoutMode == 1) {
                // Spacing is added only in grid mode.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(adapter);
        }

        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Reloads the ad into the same layout used in onCreate.
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        unregisterReceiver(wallpaperSetReceiver);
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
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2:
                // Wallpaper setting is the only action that completes a permission request by executing
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Uses pendingPosition, which may have been restored in onCreate if the
                    // activity was recreated while the request was open.
                    setAsWallpaper(pendingPosition);
                }
                break;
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
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }



    static {
        // Runs once when the class loads, before any instance or view holder reads the flag.
        canSetWallpaper = !DeviceChecks.isWallpaperBlocked();
    }


    /**
     * A simple RecyclerView Adapter that creates the grid item View objects and loads thumbnail bitmaps.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        /**
         * Names the thumbnails shown; positions here are the positions assetPathFor resolves.
         */
        int photoIndexArrayId = R.array.Gallery164133_photo_index_files;
        String[] photoNames;
        Resources resources;
        private int thumbnailSize;
        private ImageCache imageCache = null;
        private PhotoClickListener clickListener;

        /**
         * Create an adapter for the photo thumbnails
         *
         * @param context       activity context, used to access resources
         * @param thumbnailSize size (width and height) of the square thumbnail cells
         * @param listener      click listener for photo thumbnails
         */
        public PhotoAdapter(Context context, int thumbnailSize, PhotoClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            photoNames = resources.getStringArray(photoIndexArrayId);
            this.thumbnailSize = thumbnailSize;
            clickListener = listener;
        }

        @Override
        public int getItemCount() {
            // One cell per entry in the index array, empty entries included.
            return photoNames.length;
        }

        /**
         * The primary responsibility of the onBindViewHolder(ViewHolder, int) method is to update the view to 
         * reflect the item at the given position.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
            if (photoHolder != null) {
                if (photoHolder.thumbnail != null) {
                    String assetFile = "Gallery164133/gallery_839029_707472_164133/" + photoNames[position];
                    ImageLoadCallback loadCallback = new ImageLoadCallback(photoHolder.thumbnail, assetFile);
                    // The tag records which asset the view is waiting for; on a cache hit the
                    // drawable is set at once and the tag cleared.
                    photoHolder.thumbnail.setTag(assetFile);
                    BitmapDrawable cachedBitmap = imageCache.getThumbnail(assetFile, loadCallback);
                    if (cachedBitmap != null) {
                        photoHolder.thumbnail.setImageDrawable(cachedBitmap);
                        photoHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Create a new view.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_grid_entry, viewGroup, false);
            // thumbnailSize is fixed for the adapter, so every cell is the same square.
            return new PhotoViewHolder(view, thumbnailSize, clickListener);
        }

        /**
         * ViewHolder for photo thumbnails
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

            public PhotoViewHolder(View view, int thumbnailSize, PhotoClickListener listener) {
                super(view);

                clickListener = listener;
                view.setOnClickListener(this);
                // The context menu is attached only when at least one of its actions can appear.
                if (canSetWallpaper || canShare) {
                    view.setOnCreateContextMenuListener(this);
                }
                thumbnail = view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces the thumbnail into a square of the computed cell size.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View view) {
                if (clickListener != null) {
                    // The current adapter position, which can be RecyclerView.NO_POSITION while
                    // the layout is changing; it is passed on unchanged.
                    final int position = getAdapterPosition();
                    clickListener.openPhotoDetail(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
                // The position becomes each item's id, so onContextItemSelected can tell which
                // photo was pressed; NO_POSITION is filtered out there.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    // Group ids 1 and 3 select the branches in onContextItemSelected.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Any wallpaper change while a direct write is pending shows one success toast; clearing the
     * flag keeps later changes silent.
     */
    private final class WallpaperChangedReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }
}
