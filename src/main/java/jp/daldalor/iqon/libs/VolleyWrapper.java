package jp.daldalor.iqon.libs;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue (with Volley's disc cache, keyed by URL) and its two image
 * loaders: one that also keeps decoded bitmaps in memory, one that doesn't.
 */
public class VolleyWrapper {

    private static RequestQueue requestQueue;
    private static ImageLoader imageLoader;
    private static ImageLoader imageLoaderWithoutMemory;

    /**
     * The shared queue, started on first use.
     */
    public static synchronized RequestQueue newRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public static synchronized ImageLoader getImageLoader(Context context) {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(newRequestQueue(context), new BitmapMemoryCache());
        }
        return imageLoader;
    }

    public static synchronized ImageLoader getImageLoaderWithoutMemory(Context context) {
        if (imageLoaderWithoutMemory == null) {
            imageLoaderWithoutMemory = new ImageLoader(newRequestQueue(context), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return null;
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                }
            });
        }
        return imageLoaderWithoutMemory;
    }

    /**
     * Up to an eighth of the heap, counted in bytes.
     */
    private static class BitmapMemoryCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

        BitmapMemoryCache() {
            super((int) (Runtime.getRuntime().maxMemory() / 8));
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight();
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }
}
