/*
 * Keeps decoded thumbnails in one process-wide LruCache keyed by asset path. Its capacity is an
 * eighth of the heap, counted in kilobytes. getThumbnail returns a hit at once. On a miss it
 * queues a decode on a single background thread, stores the result, then posts the callback to the
 * main looper. Callers must read null as "pending" and wait for the callback. An asset that cannot
 * be opened or decoded is dropped, and its callback is never called.
 */
package com.lorsavel.wallpaperalquranhd;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the galleries' thumbnails in memory and loads missing ones from the assets off the main
 * thread.
 */
public final class ImageCache {
    /**
     * Created lazily by getInstance and shared by every caller until the process ends.
     */
    private static ImageCache instance;

    private final AssetManager assets;
    private final Resources resources;
    private final LruCache<String, BitmapDrawable> cache;
    /**
     * One worker thread, so decodes run one at a time in the order they were requested.
     */
    private final ExecutorService loader = Executors.newSingleThreadExecutor();
    /**
     * Carries callbacks back to the UI thread, where views may be touched.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageCache(Context context) {
        assets = context.getAssets();
        resources = context.getResources();
        // An eighth of the heap, counted in kilobytes.
        cache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                // Weighs each entry in kilobytes to match the capacity's unit: a 512×512 ARGB
                // bitmap of 1,048,576 bytes counts as 1024.
                return value.getBitmap().getByteCount() / 1024;
            }
        };
    }

    /**
     * Synchronized so two threads can't each build an instance. Only the application context's
     * assets and resources are kept, so the calling activity is not held by the singleton.
     */
    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the cached thumbnail of the asset, or null after starting to load it; the callback
     * is then called on the main thread once it is loaded.
     */
    public BitmapDrawable getThumbnail(final String assetPath, final ImageLoadCallback callback) {
        BitmapDrawable cached = cache.get(assetPath);
        if (cached != null) {
            return cached;
        }
        // Two misses for the same path before the first load finishes queue two decodes; the later
        // put replaces the earlier entry.
        loader.execute(new Runnable() {
            @Override
            public void run() {
                final BitmapDrawable drawable = decode(assetPath);
                if (drawable == null) {
                    // No callback in this case, so the view keeps whatever it showed while
                    // waiting.
                    return;
                }
                // Stored on the worker thread; LruCache locks internally, so the main thread can
                // read the entry right away.
                cache.put(assetPath, drawable);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onImageLoaded(drawable);
                    }
                });
            }
        });
        // Null means the load has started, not that the asset is missing.
        return null;
    }

    private BitmapDrawable decode(String assetPath) {
        try (InputStream input = assets.open(assetPath)) {
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            // decodeStream returns null for data it cannot decode, and that null is passed on.
            return bitmap != null ? new BitmapDrawable(resources, bitmap) : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
