/*
 * Loads remote images into ImageViews through a Volley ImageLoader taken from VolleyWrapper, and
 * also fetches bitmaps synchronously. Most overloads wrap a listener that puts the response bitmap
 * into the view and pass it to the five-argument updateImageView, which picks getImageLoader or
 * getImageLoaderWithoutMemory. The two sized overloads repeat that flow with a maximum width and
 * height. Every asynchronous path keeps the in-flight ImageContainer in the view's tag, so a
 * reused view cancels its old request before starting a new one. Load errors leave the view as it
 * is.
 */
package jp.daldalor.iqon.libs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.io.InputStream;
import java.net.URL;

import jp.daldalor.iqon.image.RoundCornerImageListener;
import jp.daldalor.iqon.image.RoundImageListener;

public class ImageViewUpdater {

    /**
     * Called from the response callback of the overloads that take it; those overloads accept null
     * and then skip the call.
     */
    public interface OnLoadedImageListener {
        void onLoaded();
    }

    public static void updateImageView(final Context context, final ImageView imageView, String url) {
        updateImageView(context, imageView, url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley also calls onResponse at once from get, with a null bitmap when the image
                // is not cached, so the view is cleared while the request runs.
                Bitmap bitmap = response.getBitmap();
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, true);
    }

    public static void updateImageView(final Context context, final ImageView imageView, String url, final OnLoadedImageListener listener) {
        updateImageView(context, imageView, url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                Bitmap bitmap = response.getBitmap();
                imageView.setImageBitmap(bitmap);
                // Runs on every onResponse, including the immediate one that may carry a null
                // bitmap, so it can fire twice for one load.
                if (listener != null) {
                    listener.onLoaded();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, true);
    }

    /**
     * Same as the default overload, but the loader comes from
     * VolleyWrapper.getImageLoaderWithoutMemory.
     */
    public static void updateImageViewWithoutMemory(final Context context, final ImageView imageView, String url) {
        updateImageView(context, imageView, url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                Bitmap bitmap = response.getBitmap();
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, false);
    }

    public static void updateImageView(final Context context, final ImageView imageView, String url, boolean enableMemoryCache) {
        updateImageView(context, imageView, url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                Bitmap bitmap = response.getBitmap();
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, enableMemoryCache);
    }

    /**
     * Core path: choose the loader, cancel the request the view still tracks, start the new one
     * and keep its container in the tag. Any exception, including a tag that fails the
     * ImageContainer cast, is logged with the URL, and then no load starts.
     */
    public static void updateImageView(Context context, final ImageView imageView, String url, ImageLoader.ImageListener listener, boolean enableMemCache) {
        try {
            ImageLoader imageLoader;
            if (enableMemCache) {
                imageLoader = VolleyWrapper.getImageLoader(context);
            } else {
                imageLoader = VolleyWrapper.getImageLoaderWithoutMemory(context);
            }
            ImageLoader.ImageContainer imageContainer = (ImageLoader.ImageContainer) imageView.getTag();
            if (imageContainer != null) {
                // Without this cancel, a slower response for an earlier URL could arrive after
                // this one and overwrite the view, as happens when list rows are recycled.
                imageContainer.cancelRequest();
            }
            imageContainer = imageLoader.get(url, listener);
            // The tag is the only record of the pending request, and the next call on this view
            // reads it back.
            imageView.setTag(imageContainer);
        } catch (Exception e) {
            Log.v("ERROR_URL", String.valueOf(url));
            e.printStackTrace();
        }
    }

    /**
     * Memory-cached load whose decode is bounded by x as maximum width and y as maximum height, in
     * the order Volley's four-argument get takes them.
     */
    public static void updateImageView(final Context context, final ImageView imageView, String url, final int x, int y) {
        try {
            ImageLoader imageLoader = VolleyWrapper.getImageLoader(context);
            ImageLoader.ImageContainer imageContainer = (ImageLoader.ImageContainer) imageView.getTag();
            if (imageContainer != null) {
                imageContainer.cancelRequest();
            }
            imageContainer = imageLoader.get(url, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    Bitmap bitmap = response.getBitmap();
                    imageView.setImageBitmap(bitmap);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }, x, y);
            imageView.setTag(imageContainer);
        } catch (Exception e) {
            Log.v("ERROR_URL", String.valueOf(url));
            e.printStackTrace();
        }
    }

    public static void updateImageView(final Context context, final ImageView imageView, String url, final int x, final int y, final OnLoadedImageListener listener) {
        try {
            ImageLoader imageLoader = VolleyWrapper.getImageLoader(context);
            ImageLoader.ImageContainer imageContainer = (ImageLoader.ImageContainer) imageView.getTag();
            if (imageContainer != null) {
                imageContainer.cancelRequest();
            }
            imageContainer = imageLoader.get(url, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Here onLoaded runs before the bitmap is set, and on each response, including
                    // the immediate one.
                    if (listener != null) {
                        listener.onLoaded();
                    }
                    Bitmap bitmap = response.getBitmap();
                    imageView.setImageBitmap(bitmap);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }, x, y);
            imageView.setTag(imageContainer);
        } catch (Exception e) {
            Log.v("ERROR_URL", String.valueOf(url));
            e.printStackTrace();
        }
    }

    public static void updateImageViewWithRoundMask(Context context, ImageView imageView, String url) {
        // The listener is given the view and receives the response directly, so the plain
        // setImageBitmap wrapper is not used.
        RoundImageListener roundImageListener = new RoundImageListener();
        roundImageListener.setImageView(imageView);
        updateImageView(context, imageView, url, roundImageListener, true);
    }

    public static void updateImageViewWithRoundCorner(Context context, ImageView imageView, String url) {
        RoundCornerImageListener roundImageListener = new RoundCornerImageListener();
        roundImageListener.setImageView(imageView);
        updateImageView(context, imageView, url, roundImageListener, true);
    }

    /**
     * Blocking download with no cache, and errors go to the caller. decodeStream yields null for
     * data it cannot decode, and the stream is closed even when decoding throws.
     */
    public static Bitmap getBitmapFromUrl(String mUrl) throws Exception {
        URL URL = new URL(mUrl);
        InputStream bmpInputStream = URL.openStream();
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(bmpInputStream);
        } finally {
            bmpInputStream.close();
        }
        return bitmap;
    }

    /**
     * 指定したURLからビットマップ画像データを取得する
     */
    public static Bitmap getBitmapFromURL(Context context, String src) {
        // Network I/O runs on the calling thread, so this belongs off the main thread. Returns
        // null on any failure, including running out of memory while decoding.
        Bitmap bitmap = null;
        try {
            DiscCache discCache = new DiscCache(context);
            bitmap = discCache.fetchCachedBitmap(src);

            // The disc cache is checked first, and a hit returns without touching the network.
            if (bitmap == null) {
                long start = System.nanoTime();
                Log.d("iQON_URL_IMAGE", src);
                URL url = new URL(src);
                InputStream input = url.openStream();
                try {
                    bitmap = BitmapFactory.decodeStream(input);
                } finally {
                    input.close();
                }

                long elapsed = System.nanoTime() - start;
                // Nanoseconds times 1e-6 gives milliseconds, e.g. 2500000 ns logs 2.5.
                Log.d("iQON_URL_IMAGE", "Time: " + elapsed * 1e-6 + " milliseconds");

                // A null decode is not cached, so a later call retries the download.
                if (bitmap != null) {
                    discCache.saveCache(src, bitmap);
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            bitmap = null;
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }
}
