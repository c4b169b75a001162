package jp.daldalor.iqon.libs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Disc cache in the app's cache folder, one file per key (a URL). Bitmaps are kept as PNG, so
 * transparent item images stay transparent; ApiRequest keeps its GET responses here as text.
 */
public class DiscCache {

    private final File cacheDir;

    public DiscCache(Context context) {
        this.cacheDir = new File(context.getCacheDir(), "disc_cache");
    }

    /**
     * Deletes every cached file.
     */
    public void clearCache() {
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public void deleteCache(String key) {
        getFile(key).delete();
    }

    /**
     * null when nothing is cached under url, or the file is not a decodable image.
     */
    public Bitmap fetchCachedBitmap(String url) {
        File file = getFile(url);
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    public void saveCache(String url, Bitmap bitmap) {
        try (OutputStream os = openForWrite(url)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * null when nothing is cached under key.
     */
    String fetchCachedString(String key) {
        File file = getFile(key);
        if (!file.exists()) {
            return null;
        }
        try (InputStream is = new FileInputStream(file)) {
            return new String(ApiRequest.readAll(is), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    void saveCache(String key, String data) {
        try (OutputStream os = openForWrite(key)) {
            os.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private OutputStream openForWrite(String key) throws IOException {
        cacheDir.mkdirs();
        return new FileOutputStream(getFile(key));
    }

    /**
     * The file name is the MD5 of the key, so any URL maps to a safe name.
     */
    private File getFile(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            return new File(cacheDir, String.format("%032x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
