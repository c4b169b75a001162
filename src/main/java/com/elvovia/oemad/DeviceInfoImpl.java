/*
 * Reports device, app and environment values from an Android Context through the DeviceInfo
 * methods, reading each one fresh except the advertising info. The advertising info comes from
 * Google Play services' AdvertisingIdClient with up to three attempts. When that yields nothing,
 * an id kept in the app's default shared preferences is used, or is created and stored there. The
 * first result is cached in an atomic reference and reused from then on. The other methods read
 * Build fields, the app's package info, the telephony, audio, window and connectivity services,
 * and the resource configuration and display metrics.
 */
package com.elvovia.oemad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

class DeviceInfoImpl implements DeviceInfo {
    private static final String TAG = DeviceInfoImpl.class.toString();
    /**
     * Holds the first advertising info computed. It is set only through compareAndSet from null,
     * so once filled it never changes for this instance.
     */
    private final AtomicReference<AdvertisingInfo> cachedAdvertisingInfo = new AtomicReference<>(null);
    private final Context context;

    DeviceInfoImpl(Context context) {
        this.context = context;
    }

    @Override
    public final String getUserAgent() {
        // Returns the Android OS release string from Build.VERSION.
        return Build.VERSION.RELEASE;
    }

    @Override
    public final AdvertisingInfo getMediaFormat() {
        // The fallback never returns null, so the cache is always filled after the first call, and
        // the blocking lookup happens at most once per winning thread. Two threads that both see
        // null may both fetch, but compareAndSet keeps the first result and both return that same
        // object.
        if (cachedAdvertisingInfo.get() == null) {
            AdvertisingInfo advertisingInfo = fetchAdvertisingInfo();

            if (advertisingInfo == null) {
                advertisingInfo = loadFallbackInfo();
            }
            cachedAdvertisingInfo.compareAndSet(null, advertisingInfo);
        }
        return cachedAdvertisingInfo.get();
    }

    @Nullable
    private AdvertisingInfo fetchAdvertisingInfo() {
        try {
            // The reflective lookup throws ClassNotFoundException when the Play services ads
            // library is absent. That exception is caught below and null is returned, so the
            // caller falls back to the stored id.
            if (Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient") != null) {
                int failCount = 1;

                // failCount starts at 1 and each caught failure adds one, so at most three
                // attempts are made before the loop exits and null is returned. Exceptions of
                // other types are not caught here and propagate.
                while (failCount <= 3) {
                    try {
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                        String adId = adInfo.getId();
                        boolean adTracking = adInfo.isLimitAdTrackingEnabled();

                        // The id and the limit-ad-tracking flag are returned exactly as Play
                        // services reports them. Caching is done by getMediaFormat.
                        return new AdvertisingInfo(adId, adTracking);
                    } catch (GooglePlayServicesRepairableException
                             | GooglePlayServicesNotAvailableException
                             | IOException | NullPointerException e) {
                        failCount++;
                    }
                }
            }
        } catch (ClassNotFoundException e) {
        }
        return null;
    }

    @NonNull
    private AdvertisingInfo loadFallbackInfo() {
        // The key under which the fallback id is stored in the app's default shared preferences.
        final String UUID_KEY = "com.elvovia.oemad.uuid";
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String storedUUID = null;

        // If a value of another type is stored under this key, getString throws
        // ClassCastException. That case is treated as no stored id, and the newly generated id
        // then overwrites it.
        try {
            storedUUID = preferences.getString(UUID_KEY, null);
        } catch (ClassCastException e) {
        }
        if (storedUUID != null) {
            // Fallback ids always report limit-ad-tracking as false, whether stored or freshly
            // made.
            return new AdvertisingInfo(storedUUID, false);
        } else {
            String rawUUID = UUID.randomUUID().toString();
            // "e" marks generic (emulator) builds, "r" real devices
            String prefix = Build.FINGERPRINT.startsWith("generic") ? "e" : "r";
            // For example, on a device whose fingerprint does not start with "generic", the id is
            // "r" followed by the 36-character UUID, 37 characters in all.
            String adId = prefix + rawUUID;
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString(UUID_KEY, adId);
            // commit writes synchronously before returning, so any later instance reads this same
            // id from preferences instead of generating another.
            editor.commit();
            return new AdvertisingInfo(adId, false);
        }
    }

    @Override
    public final String getLocale() {
        // Returns the app's own versionName from its PackageInfo. The value is "0" when the lookup
        // throws anything, since every Throwable is caught.
        String versionName = "0";

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            //noop
        } catch (Throwable t) {
            //noop
        }
        return versionName;
    }

    @Override
    public final String getAppId() {
        PackageManager pm = context.getPackageManager();

        // The SIM operator name is returned only when the app holds READ_PHONE_STATE and the
        // telephony service exists. Otherwise the result is the empty string.
        if (pm.checkPermission("android.permission.READ_PHONE_STATE", context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (tm != null) {
                return tm.getSimOperatorName();
            }
        }
        return "";
    }

    @Override
    public final String getAppVersion() {
        // Returns the device model name from Build.MODEL.
        return android.os.Build.MODEL;
    }

    @Override
    public final int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public final int getScreenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public final double getDensity() {
        // Computes the current volume as a fraction of the maximum for one audio stream, starting
        // with the music stream.
        AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // When the context is an Activity, the stream bound to its window's volume controls
        // replaces the music stream. If the AudioManager rejects that stream with
        // IllegalArgumentException, the catch keeps the values already read.
        if (this.context instanceof Activity) {
            try {
                int occupiedStreamType = ((Activity) this.context).getWindow().getVolumeControlStream();

                volume = audioManager.getStreamVolume(occupiedStreamType);
                maxVolume = audioManager.getStreamMaxVolume(occupiedStreamType);
            } catch (IllegalArgumentException e) {
            }
        }
        // Example: a volume of 5 on a stream with a maximum of 15 gives about 0.333.
        return (double) volume / maxVolume;
    }

    @Override
    @Nullable
    public final int getOrientation() {
        Configuration config = this.context.getResources().getConfiguration();
        // Portrait and landscape map to the OrientationConstants values. Any other configuration
        // value, including undefined, leaves the result at 0.
        int orientation = 0;

        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = OrientationConstants.PORTRAIT;
        } else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = OrientationConstants.LANDSCAPE;
        } else if (config.orientation == Configuration.ORIENTATION_UNDEFINED) {
            orientation = 0;
        }
        return orientation;
    }

    @Override
    public final float getFontScale() {
        WindowManager windowService = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        // Returns the display density factor from the default display's metrics, for example 2.0
        // on a 320 dpi screen.
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = windowService.getDefaultDisplay();

        display.getMetrics(metrics);
        return metrics.density;
    }

    @Override
    public final int scaleDp(int dp) {
        // Converts dp to pixels with the display density and truncates toward zero. For example,
        // 10 dp at density 1.5 gives 15, and 3 dp at 1.5 gives 4.5, truncated to 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    @Override
    public final boolean isSupported(Context context) {
        // Uses the context passed in, not the stored one. The result is true only when an active
        // network exists and reports itself connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
    }
}
