/*
 * Shows the bundled gallery photos as a grid of square thumbnails, opens a detail screen when one
 * is tapped, and offers "set as wallpaper" and "share" from a long-press menu. onCreate sizes the
 * thumbnails from the display and attaches PhotoAdapter, whose ThumbnailHolder sends taps to
 * openPhotoDetail and builds the menu with the adapter position as each item id.
 * onContextItemSelected reads the menu group to pick the action; the wallpaper action first needs
 * WRITE_EXTERNAL_STORAGE, so the position is kept in selectedPosition and resumed in
 * onRequestPermissionsResult. The wallpaperPending flag is shared with WallpaperChangeReceiver,
 * which is registered in onCreate and unregistered in onDestroy.
 */
package com.lorsavel.wallpaperalquranhd;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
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
import android.provider.MediaStore.Images;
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

public class Gallery164145 
 extends AndromoActivity
 implements PhotoClickListener {	
	protected RecyclerView.LayoutManager layoutManager;	
	protected RecyclerView recyclerView;    
	/**
	 * Set to 2 before a storage permission request; onRequestPermissionsResult only acts on that
	 * code.
	 */
	int permissionRequestCode;
	/**
	 * Photo chosen for the wallpaper action, kept across the permission request and saved in the
	 * instance state.
	 */
	private int selectedPosition;	
    /**
     * -1 means not yet resolved; onCreate fills it in once through CategoryResolver.
     */
    int categoryId = -1;	
	private int pendingPosition = -1;
	/**
	 * Raised just before a direct WallpaperManager write and lowered on failure or by the
	 * receiver, so the success toast appears only for a wallpaper change this screen started.
	 */
	private boolean wallpaperPending = false;	
	
	PhotoAdapter photoAdapter;
	
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();	

	/**
	 * Static so the static nested ThumbnailHolder can read it when it builds the long-press menu.
	 */
	private static boolean shareEnabled = true;	
	/**
	 * Worked out once, when the class loads; when false, no wallpaper menu item is added and
	 * setAsWallpaper does nothing.
	 */
	private static boolean wallpaperEnabled = !DeviceChecks.isWallpaperBlocked() ;	
	private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();	
	/**
	 * Edge length in pixels of each square thumbnail and the number of grid columns; both stay 0
	 * until onCreate computes them.
	 */
	private int thumbnailSize = 0;
	private int spanCount = 0;	
	/**
	 * 0 selects a vertical list and 1 a grid; onCreate reads it to choose the layout manager and
	 * whether to add grid spacing.
	 */
	private int layoutType = 1;
		
	private Uri copyPhotoToPictures(int position, boolean wallpaper) {
    	String fileName,ext;
    	File dstFile = null;
    	Uri targetUri = null;
    	
    	String filePath = photoAssetPath(position);
    	if (filePath != "") {    	
	    	Uri srcUri = Uri.parse(filePath);
	    	if (srcUri != null) {	    
	    		
	    		fileName = srcUri.getLastPathSegment();
	    		// The extension runs from the last dot onwards, for example ".jpg" for
	    		// "photo_12.jpg".
	    		ext = fileName.substring(fileName.lastIndexOf(".")); 
	    		
	    		// A wallpaper copy is renamed "wallpaper" but keeps the asset's extension, so
	    		// repeated uses give wallpaper.jpg, wallpaper1.jpg and so on.
	    		if (wallpaper) {
		    		if (fileName != null && !fileName.equals("")) {
		    			ext = fileName.substring(fileName.lastIndexOf("."));
		    			fileName = "wallpaper";
		    		} else {
		    			fileName = "wallpaper";
		    			ext = ".jpg";
		    		}
	    		} else if (fileName == null || fileName.equals("")) {
	    			fileName = "image";
	    			ext = ".jpg";
	    		} 
	    		
	    		File dir;
	    		// Before Froyo there is no getExternalStoragePublicDirectory, so the Pictures path
	    		// is built by hand under the storage root.
	    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
	    			dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
	    						File.separator + "Wallpaper Alqur'an HD");
	    		} else {
	    			dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" +
	                               File.separator + "Wallpaper Alqur'an HD");
	    		}
	    		
                if (!dir.exists())
                   dir.mkdirs();
                
               String dstDir = dir.getAbsolutePath();
               if (dstDir != null) {
                  // Picks a name not already on disk, so earlier copies are never overwritten.
                  String dstUri = uniqueFileUri(dstDir, fileName, ext);
                  if (dstUri != null) {
                     targetUri = Uri.parse(dstUri);
                    if (targetUri != null) {
                        dstFile = new File(targetUri.getPath());
                      }  
                  }
                }
               
               if (dstFile != null) {
                  try {
                	 
                     // openFd needs an asset stored uncompressed in the APK; an IOException here
                     // makes the method return null.
                     AssetFileDescriptor src = getResources().getAssets().openFd(filePath);
                     copyStream(src, dstFile);
                     // Asks the media scanner to index the new file so that MediaStore and gallery
                     // apps can find it.
                     sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri));
                     
                  } catch (IOException e) {
                     e.printStackTrace();
                     // Returning null tells setAsWallpaper that the copy failed, and it shows the
                     // failure toast.
                     targetUri = null;
                  } 
	    	   } 	                			           	
	    	}	    	
    	}
    	
		return targetUri;
	}

	private static String uniqueFileUri(String dstDir, String baseName, String ext) {
		String fileName = baseName + ext;
		int count = 0;
		 
		File file = new File(dstDir, fileName);
		while (file.exists()) {
			fileName = baseName + ++count + ext;
		    file = new File(dstDir, fileName);
		}
		
		return "file://" + dstDir + File.separator + fileName;
	}

	/**
	 * Copies the asset bytes into dstFile in 8 KB chunks; read and write errors are logged and
	 * then rethrown to the caller.
	 */
	private static void copyStream(AssetFileDescriptor src, File dstFile) throws IOException {
		InputStream is = null;
		OutputStream os = null;
		try {
		    byte[] buf = new byte[8192];
		    is = new BufferedInputStream(src.createInputStream());
		    os = new BufferedOutputStream(new FileOutputStream(dstFile));
		    int count;
		    while ((count = is.read(buf)) != -1) {
		        os.write(buf, 0, count);
		    }
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
		    try {
		    	if (is != null)
		    		is.close();
		    	if (os != null)
		    		os.close();
		    } catch (IOException e) {
		        e.printStackTrace();
		        throw e;
		    }
		} 
	}

	
	/**
	 * Builds the asset path of the full-size photo from R.array.Gallery164145_photo_files, or
	 * returns "" for an empty entry, which callers read as "no photo". position must lie inside
	 * the array; it comes from the adapter, which counts the thumbnail array, so the two arrays
	 * must list the photos in the same order.
	 */
	private String photoAssetPath(int position) {
		String assetPath = null;
		
		Resources resources = this.getResources();
		String[] photoFiles = resources.getStringArray(R.array.Gallery164145_photo_files);
		if (!"".equals(photoFiles[position])) {
      	  assetPath = "Gallery164145/gallery_839029_707472_164145/" + photoFiles[position];
        } else {
      	  assetPath = "";
        }	
		
		return assetPath;
	}
	
	/**
	 * Two routes. Before Gingerbread, when the helper requires no chooser, the asset is
	 * written straight to WallpaperManager. Otherwise the photo is copied to Pictures, given a
	 * MediaStore URI, and offered to a "Set as" chooser.
	 */
	private void setAsWallpaper(final int position) {	
    	if (wallpaperEnabled) {
		   if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserRequired()) {
	        	String photoPath = photoAssetPath(position);
	        	if (photoPath != "") {
			        try {			            
			            // Raised before the write because the system broadcasts
			            // ACTION_WALLPAPER_CHANGED once the wallpaper changes, and the receiver
			            // checks this flag.
			            wallpaperPending = true;
			            InputStream stream = getResources().getAssets().open(photoPath);
			            try {
			                WallpaperManager.getInstance(this).setStream(stream);
			            } finally {
			                stream.close();
			            }
			            
			            getActivityTitleForAnalytics();
			                     
			        } catch (IOException e) {
			            wallpaperPending = false;
			            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			        }			        
	        	}            	
	        } else if (wallpaperEnabled) {    	
	       	  	String photoPath = photoAssetPath(position);
	        	if (photoPath != "") {
	        		// wallpaperEnabled is true on this branch, so the copy is always named after
	        		// "wallpaper".
	        		Uri copyUri = copyPhotoToPictures(position, wallpaperEnabled);
	        		if (copyUri == null) {
	        			Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
	        			return;
	        		}
	        		 
					File copyFile = new File(copyUri.getPath());
		        	Uri mediaUri = null;
		        	String copyPath = copyFile.getAbsolutePath();
		        	// Looks for a MediaStore row whose file path matches the copy, so its existing
		        	// content URI is reused instead of adding a duplicate row.
		        	Cursor cursor = getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI,
		               					new String[] { Images.Media._ID }, Images.Media.DATA + "=? ",
		               					new String[] { copyPath }, null);
		        	 
					 if (cursor != null && cursor.moveToFirst()) {
						 int idColumnIndex = cursor.getColumnIndex(Images.Media._ID);
						 int id = cursor.getInt(idColumnIndex);
						 mediaUri = Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					 } else if (copyFile.exists()) {
						 ContentValues values = new ContentValues();
						 values.put(Images.Media.DATA, copyPath);
						 mediaUri = getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
					 }
					 if (cursor != null) {
						 cursor.close();
					 }
					 
					 if (mediaUri != null) {
						 // ACTION_ATTACH_DATA is the system "Set as" action; the URI grants let
						 // the receiving app read the MediaStore entry.
						 Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						 intent.setDataAndType(mediaUri, "image/*");		         
						 intent.putExtra("mimeType", "image/*");
						 intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						 
						 Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
						 // The chooser is started as a new task.
						 chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						 
						 getActivityTitleForAnalytics();			  
						 
						 try {
						     startActivity(chooser);
						 } catch (ActivityNotFoundException e1) {
							 // With no activity to handle ACTION_ATTACH_DATA, the wallpaper is set
							 // directly from the asset unless the helper has a wallpaper picker.
							 // In that case the picker is opened.
							 if (WallpaperHelper.hasWallpaperPicker()) {
								 WallpaperHelper.openWallpaperPicker(this);
							 } else try {
								   String helperPhotoPath = photoAssetPath(position);
								   if (helperPhotoPath != "") {
									   try {			            
								           wallpaperPending = true;
								           InputStream stream = getResources().getAssets().open(helperPhotoPath);
								           try {
								               WallpaperManager.getInstance(this).setStream(stream);
								           } finally {
								               stream.close();
								           }
								            
								           getActivityTitleForAnalytics();
								                         
								       }  catch (IOException e2) {
								           wallpaperPending = false;
								           Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
								       }	
								   }  
							 } catch (NullPointerException e3) {
								 
							 }
						 }
					 }
		        }        	
	        }
        }
	}
	
	@Override
	public final void openPhotoDetail(int position) {
        try {
        	// The detail screen is found by class name; if it cannot be loaded, the tap does
        	// nothing.
        	Class<?> clazz = Class.forName("com.lorsavel.wallpaperalquranhd.Gallery164145_Content");
       		Intent intent = new Intent(this, clazz);       
       		// CLEAR_TOP reuses a detail screen already in the back stack rather than stacking
       		// another one; index_position tells it which photo to show.
       		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
       		intent.putExtra("index_position", position);        
       		ActivityNavigator.start(this, intent);
        } catch (ClassNotFoundException e) {
        }
	}

	/**
	 * Supplies one square thumbnail per entry of R.array.Gallery164145_photo_index_files, read
	 * once in the constructor, and wires each row to the activity's click listener.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter {
		private final LayoutInflater inflater;
		private ImageCache imageLoader = null;
        int photoIndexArrayId = R.array.Gallery164145_photo_index_files; 
        Resources resources;
        String[] photoFiles; 
        private int thumbnailSize;        
        private PhotoClickListener clickListener;
               
        
       public PhotoAdapter(Context context, int thumbSize, PhotoClickListener listener) {  
           inflater = LayoutInflater.from(context);
           imageLoader = ImageCache.getInstance(context);
           resources = context.getResources();
           photoFiles = resources.getStringArray(photoIndexArrayId);  
           thumbnailSize = thumbSize;
           clickListener = listener;
       }
       
	  @Override
	  public final int getItemCount() {
        // The item count is the length of the thumbnail array, so adapter positions index that
        // array.
        return photoFiles.length;
      }

	  /**
	   * Holds one grid cell: a tap opens the detail screen, and a long press builds the action
	   * menu for the cell's current adapter position.
	   */
	  public final static class ThumbnailHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnCreateContextMenuListener {
           ImageView thumbnail = null;      
           private PhotoClickListener listener;
                      
           public ThumbnailHolder(View view, int thumbSize, PhotoClickListener itemListener) {
        	   super(view);
        	   listener  = itemListener;
        	   view.setOnClickListener(this);
        	   // The long-press menu is only registered when at least one of its two actions is
        	   // enabled.
        	   if (wallpaperEnabled || shareEnabled)    
        	      view.setOnCreateContextMenuListener(this);	 
        	   
        	   thumbnail = view.findViewById(R.id.thumbnail);
              if (thumbnail != null) {
            	  // Forces each thumbnail to a thumbSize × thumbSize square.
            	  thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
              }          
           }

           @Override
		   public final void onClick(View view) {
        	   if (listener != null) {
		    	   int position = getAdapterPosition();
		    	   listener.openPhotoDetail(position);
        	   } 
	       }

        	@Override
        	public final void onCreateContextMenu(ContextMenu menu, View v,
        	ContextMenu.ContextMenuInfo menuInfo) {
        		int position = getAdapterPosition();
        		
    			menu.setHeaderTitle(R.string.photo_context_menu_title);
    			
    			if (wallpaperEnabled) {
    				// The group id picks the action in onContextItemSelected (1 = wallpaper, 3 =
    				// share), and the item id carries the photo position.
    				menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
    			}
    			if (shareEnabled) {
    				menu.add(3, position, 0, R.string.photo_context_menu_share);    			
    			}
		    }
		}
	  
	  @Override
      public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		  ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
          
		  if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
                    
        	 // Thumbnail assets share the folder of the full-size photos but come from the index
        	 // array.
        	 String path = "Gallery164145/gallery_839029_707472_164145/" + photoFiles[position];
             ImageLoadCallback callback = new ImageLoadCallback(thumbnailHolder.thumbnail, path);
             // The tag records which path this view is waiting for while the callback loads it; it
             // is cleared at once when the cache already holds the drawable.
             thumbnailHolder.thumbnail.setTag(path);
             BitmapDrawable thumbnail = imageLoader.getThumbnail(path, callback);

	         if (thumbnail != null) {
	        	 thumbnailHolder.thumbnail.setImageDrawable(thumbnail);
	             thumbnailHolder.thumbnail.setTag(null);
	         }
         } 	     
      }

	  @Override
	  public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View item = LayoutInflater.from(parent.getContext())
           .inflate(R.layout.index_grid_entry, parent, false);
      // The computed thumbnailSize is passed into each holder so every cell gets the same square
      // size.
      return new ThumbnailHolder(item, thumbnailSize, clickListener);
	  }
	}
	
	@Override
	public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
	
	
	@Override
	protected boolean getHandleCustomWindowColor() { 
		return false; 
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
	    return "Photo Index";
	}
	
	@Override
	protected boolean isParentReachable() {
		// Whether the parent screen can be reached is left to the shared navigation helper, keyed
		// with "material".
		return navigationHelper.isReachable(this, "material");
	} 
	
	@Override
	protected String getActivityTitleForAnalytics() { 
		return getString(R.string.Gallery164145_activity_title); 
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
	protected boolean isDetailActivity() {
		return false;
	}
						
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A permission answer can reach a recreated screen, which must still know the photo.
		outState.putInt("selectedPosition", selectedPosition);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {					
	    super.onCreate(savedInstanceState);
	    // Restores the photo chosen before recreation so that a later permission result still sets
	    // the right wallpaper.
	    if (savedInstanceState != null) {
	    	selectedPosition = savedInstanceState.getInt("selectedPosition");
	    }
	    
	    IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
	    // Listens for wallpaper changes for as long as the activity exists; onDestroy unregisters
	    // it.
	    registerReceiver(wallpaperReceiver, filter);
	    	
	    if (categoryId == -1)
	    	categoryId = CategoryResolver.resolve(this);

	    setToolbarTitle(R.string.Gallery164145_activity_title);
	    
	    recyclerView = findViewById(R.id.recycler);
	    if (recyclerView != null) {	    	
	    	WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	    	Display display = wm.getDefaultDisplay();
	        // Thumbnails start at a third of the shorter screen side; the column count is then
	        // rounded up and the width shared out evenly. Example: 1000×1920 gives min(333, 640) =
	        // 333, 1000/333 = 3 but 3 < 3.003, so 4 columns and thumbnails of 1000/4 = 250 px. For
	        // 1080×1920 the division is exact: 3 columns of 360 px.
	        thumbnailSize = Math.min(display.getWidth()/3, display.getHeight()/3);
	        spanCount = display.getWidth()/thumbnailSize;
	        if (spanCount < (double) display.getWidth()/thumbnailSize) {
	        	spanCount = spanCount+1;
	        }	        
	        // Dividing the width by the rounded-up column count makes the cells fill the row,
	        // leaving at most spanCount − 1 spare pixels from integer division.
	        thumbnailSize = display.getWidth()/spanCount;

	        recyclerView.setHasFixedSize(true);
	        // layoutType is 1, so the grid with spanCount columns is built; any other value falls
	        // back to a vertical list.
	        switch(layoutType) {
		         case 0:
		        	 layoutManager = new LinearLayoutManager(this);
		        	 break;
		         case 1: 
		        	 layoutManager =  new GridLayoutManager(this, spanCount);
		        	 break;
		         default: 
		        	 layoutManager = new LinearLayoutManager(this);
		        	 break;
	        }
	        recyclerView.setLayoutManager(layoutManager);    
	        
	        photoAdapter = new PhotoAdapter(this, thumbnailSize, this);
	        
	        if (layoutType == 1) {
	        	// Spacing is only added between grid cells, not in list mode.
	        	recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
	        }
	        
	        recyclerView.setAdapter(photoAdapter);
	    }
	    
	    LinearLayout bannerTopContainer = findViewById(R.id.contentAdLayout);	      
	    // Loads the banner into the top container; onDelayedAdLoad repeats this later.
	    AdLoader.loadAd(this, bannerTopContainer);	   	    
	}
	
	/**
	 * Shows a success toast only for a wallpaper change this screen started, then clears the flag
	 * so later changes stay quiet.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
	    public final void onReceive(Context context, Intent intent) {	        
			if (wallpaperPending) {			
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();			
				wallpaperPending = false;
			}
	    }
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id is the photo position that ThumbnailHolder put in when it built the menu.
		int position = item.getItemId();
		// getAdapterPosition gives NO_POSITION when the holder had no bound position at menu time.
		// Such items fall through to the superclass.
		if (position != RecyclerView.NO_POSITION) {		 	
		    switch (item.getGroupId()) 
		    {
		        case 1:
		        	if (wallpaperEnabled) {
			        	selectedPosition = position;
			        	// This request code sends the grant back to case 2 of
			        	// onRequestPermissionsResult, which finishes the job.
			        	permissionRequestCode = 2;
			        	
			        	int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
				        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
				        	// After an earlier refusal, the reason is shown first; OK sends the
				        	// request and Cancel drops the action.
				        	if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {					        					        		
				        			String message = getString(R.string.file_save_permission_request);
				        			DialogInterface.OnClickListener onClickListener =
				        					new DialogInterface.OnClickListener() {
										
										@Override
										public final void onClick(DialogInterface dialog, int which) {
											switch (which){	
												case DialogInterface.BUTTON_POSITIVE:
													ActivityCompat.requestPermissions(Gallery164145.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);									    					                   
													break;
												case DialogInterface.BUTTON_NEGATIVE:
													break;
											}
										}
									};
				        			   				        				                
					  		        new AlertDialog.Builder(this).setMessage(message)
					  		        		.setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();					    					                
				        	} else {
				        		ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
				        	}
				            
				            // The wallpaper is not set yet; it is set when the permission result
				            // arrives.
				            return true;
				        } else {						             
			        		// Permission is already held, so the wallpaper is set at once.
			        		setAsWallpaper(selectedPosition);
				        }	        		
		        	}  	
		            break;
		        // Group 2 is never added to the menu; it is consumed without any action.
		        case 2:		        	
		            break;
		        case 3:		    
		        	if (shareEnabled) {
			        	boolean shareable = false;
			        	Intent shareIntent = null;
			        	if (shareEnabled) {
			            	shareIntent = new Intent(Intent.ACTION_SEND);     
			            	
			                shareIntent.setType("image/jpeg");
			    	        String photoPath = photoAssetPath(position);
			    	        if (photoPath != "") {		    	       			        
			    	           // The photo is shared through the app's FileAssetProvider authority
			    	           // with the asset path appended, so other apps get a content URI
			    	           // rather than a file path.
			    	           shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.lorsavel.wallpaperalquranhd.provider.FileAssetProvider/" + photoPath));
			    	           shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using)); 
			    	           
			    	           shareable = true;
			                }         					
		        		}
		            	
		            	if (shareable && shareEnabled && shareIntent != null) {                      	
		                    startActivity(shareIntent);
				            
		                    return true;				                    
		            	}
		        	}
		            break;
		        default:		        	
		            return super.onContextItemSelected(item);
		    }	    
		    
		    // Groups 1 to 3 count as handled even when nothing was started, for example when the
		    // asset entry is empty.
		    return true;
		} else {
			return super.onContextItemSelected(item);		
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();		
	}
	
	@Override
	protected void onResume() {
		super.onResume();		
	}

	@Override
	protected void onPause() {						
		super.onPause();		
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
	public void onDestroy() {
		super.onDestroy();
		
		// Pairs with the registration in onCreate; the receiver does not outlive the activity.
		unregisterReceiver(wallpaperReceiver);
	}
		
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
	  
		// Loads the banner into the same container that onCreate used.
		LinearLayout bannerTopContainer = findViewById(R.id.contentAdLayout);
	  
		AdLoader.loadAd(this, bannerTopContainer);
  	}
	
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {              
                // An empty result array means the request was interrupted; only a grant to the
                // first permission resumes the wallpaper action for the saved position.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                	setAsWallpaper(selectedPosition);                	
                }
            } break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
	}					
}
