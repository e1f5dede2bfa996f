/*
 * Makes one LruCache sized from the context and installs it as the memory cache of the
 * process-wide Picasso instance. It keeps the reference so clearMemory() can empty the cache
 * later.
 */
package com;

import android.content.Context;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

/**
 * The memory cache of decoded images that the image loader (Picasso) uses.
 */
public class ImageCache {
    private static ImageCache instance;
    private final LruCache memoryCache;

    private ImageCache(Context context) {
        memoryCache = new LruCache(context);
    }

    /**
     * Sets up the cache and hands it to the image loader. The loader is set up once a process, so
     * a later call keeps the first cache.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new ImageCache(context);
            // Picasso accepts a singleton only once and only before Picasso.with first builds its
            // default, so init must run before any image loads. The application context keeps no
            // activity alive.
            Picasso.setSingletonInstance(new Picasso.Builder(context.getApplicationContext())
                    .memoryCache(instance.memoryCache).build());
        }
    }

    /**
     * Null until init has run.
     */
    public static ImageCache getInstance() {
        return instance;
    }

    public void clearMemory() {
        memoryCache.clear();
    }
}
