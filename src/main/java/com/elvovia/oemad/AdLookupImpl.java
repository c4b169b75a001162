package com.elvovia.oemad;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a URL with GET. The result is inline with the HTTP status and the body as
 * its data; a request that fails before any status arrives gives a non-inline resource.
 */
final class AdLookupImpl implements AdLookup {
    AdLookupImpl(Context context) {
    }

    @Override
    public final AdResource fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            final int status = connection.getResponseCode();
            final InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            final ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                final byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            return new AdResource(url, status, connection.getContentType(), body.toByteArray());
        } catch (IOException e) {
            return new AdResource(url);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
