// Stand-in support: what the service stand-ins under stubs/java share (their data files under stubs/, main-thread callbacks).
package stubs;

import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the stand-ins' data files from the folder given by the system property stubs.dir
 * (default: stubs, relative to the working directory) and runs their callbacks on the main thread.
 */
public final class StandIn {

    private StandIn() {
    }

    /**
     * @return the file's settings; none when the file is missing
     */
    public static Properties load(final String fileName) {
        final Properties properties = new Properties();
        try (InputStream in = new FileInputStream(System.getProperty("stubs.dir", "stubs") + "/" + fileName)) {
            properties.load(in);
        } catch (final IOException e) {
            // no file: no settings
        }
        return properties;
    }

    /**
     * The account the sign-in stand-ins sign in (keys id, name, screen_name, picture_url, email).
     *
     * @return null when signin.properties names no account, and sign-ins are then cancelled
     */
    public static Properties signInAccount() {
        final Properties account = load("signin.properties");
        return account.getProperty("id", "").isEmpty() ? null : account;
    }

    public static void post(final Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
