/*
 * Volley image cache backed by one static LruCache, so every BitmapCache instance and both static
 * clear methods share the same entries.
 */
package jp.daldalor.iqon.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapCache implements ImageLoader.ImageCache {
    // 1/16 of the max heap (in KB); half of it is used for the cache
    private static int useMemory = (int) (Runtime.getRuntime().maxMemory() / 1024) / 16;
    /**
     * Cache budget in KB: with a 256 MB heap, 262144 / 16 = 16384, halved to 8192 KB.
     */
    private static int cacheSize = useMemory / 2;
    private static LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(cacheSize) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Entry cost in KB, matching the budget's unit; integer division counts a bitmap under
            // 1 KB as 0.
            return (value.getRowBytes() * value.getHeight())/1024;
        }
    };

    private boolean enableCache;

    public BitmapCache() {
        enableCache = true;
    }

    public BitmapCache(boolean enableCache) {
        this.enableCache = enableCache;
    }

    @Override
    public Bitmap getBitmap(String url) {
        // A disabled instance misses on every read, but putBitmap still stores into the shared
        // cache.
        return enableCache ? mCache.get(url) : null;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        mCache.put(url, bitmap);
    }

    public static void clear() {
        mCache.evictAll();
    }

    public static void clear(String url) {
        mCache.remove(url);
    }
}
