/*
 * Sets up app-wide services once per process start, in the fixed order of onCreate: the Puree log
 * pipeline, Flurry, Fabric with Twitter and Crashlytics, the LINE SDK, the default Realm file,
 * OemFiveAd, an activity lifecycle observer and, on API 26 and above, the notification channel.
 * The observer counts started activities to tell a first launch from a return to the foreground.
 * It publishes /launch/ or /resume/ through Logger, with the user ID when the session has one.
 */
package jp.daldalor.iqon;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.cookpad.puree.Puree;
import com.cookpad.puree.PureeConfiguration;
import com.crashlytics.android.Crashlytics;
import com.elvovia.oemad.OemFiveAd;
import com.elvovia.oemad.OemFiveAdConfig;
import com.elvovia.oemad.OemFiveAdFormat;
import com.flurry.android.FlurryAgent;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.EnumSet;

import jp.line.android.sdk.LineSdkContextManager;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.logs.AddPropertyFilter;
import jp.daldalor.iqon.logs.IQonLog;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.logs.OutSendLog;

public class IQonApplication extends MultiDexApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * The lifecycle callbacks are registered after every SDK above is set up, so their first
     * launch event is published only after that setup.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        initPuree();
        initFlurry();
        initFabric();
        initLineSdk();
        initRealm();
        initFiveAd();
        initActivityLifecycleCallbacks();
        createNotificationChannel();
    }

    /**
     * IQonLog records go to OutSendLog, each passing through AddPropertyFilter first;
     * Puree.initialize must run before any log is posted.
     */
    private void initPuree() {
        final PureeConfiguration configuration = new PureeConfiguration.Builder(getApplicationContext())
                .register(IQonLog.class, new OutSendLog().withFilters(new AddPropertyFilter(getApplicationContext())))
                .build();
        Puree.initialize(configuration);
    }

    private void initFlurry() {
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(this, getString(R.string.flurry_api_key));
    }

    private void initFabric() {
        final TwitterAuthConfig authConfig = new TwitterAuthConfig(getString(R.string.twitter_consumer_key), getString(R.string.twitter_consumer_key_secret));
        Fabric.with(this, new Twitter(authConfig), new Crashlytics());
    }

    private void initLineSdk() {
        LineSdkContextManager.initialize(getApplicationContext());
    }

    /**
     * Makes iqon.realm at schema version 0 the default, so Realm.getDefaultInstance() elsewhere
     * opens this file; changing a Realm model class needs a higher schemaVersion and a migration.
     */
    private void initRealm() {
        RealmConfiguration config = new RealmConfiguration.Builder(getApplicationContext())
                .name("iqon.realm")
                .schemaVersion(0)
                .build();
        Realm.setDefaultConfiguration(config);
    }

    /**
     * getSingleton() is called only after initialize(), so the order of these calls matters.
     */
    private void initFiveAd() {
        OemFiveAdConfig config = new OemFiveAdConfig("FIVE_APP_ID");
        config.formats = EnumSet.of(OemFiveAdFormat.CUSTOM_LAYOUT);
        OemFiveAd.initialize(getApplicationContext(), config);
        OemFiveAd.getSingleton().enableLoading(true);
    }

    private void initActivityLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new MeasurementCallbacks());
    }

    /**
     * The channel ID read here must match the one the messaging service passes to
     * NotificationCompat.Builder, or its notifications are not shown on API 26 and above.
     */
    @TargetApi(26)
    @SuppressLint("WrongConstant")
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        final NotificationChannel notificationChannel = new NotificationChannel(getString(R.string.iqon_notification_channel_id),
                getString(R.string.iqon_notification_channel_name), NotificationManager.IMPORTANCE_MAX);
        notificationChannel.setDescription(getString(R.string.iqon_notification_channel_description));
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Counts activities that are started but not stopped, to separate a cold launch from a return
     * to the foreground.
     */
    private static class MeasurementCallbacks implements Application.ActivityLifecycleCallbacks {

        /**
         * Set on the first start this instance sees; the instance lives as long as the process, so
         * a new process logs /launch/ again.
         */
        private boolean isLaunched;
        /**
         * Activities between onStart and onStop; 0 means none is visible.
         */
        private int running = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        /**
         * Example: the first activity starts, running becomes 1 and /launch/ is published. Opening
         * a second activity starts it before the first stops, so running goes to 2 then 1 and
         * nothing is published. Home stops it (0); coming back starts it (1) and /resume/ is
         * published.
         */
        @Override
        public void onActivityStarted(Activity activity) {
            running++;
            if (isLaunched) {
                if (running == 1) {
                    publishEvent("/resume/", activity.getApplicationContext());
                }
            } else {
                publishEvent("/launch/", activity.getApplicationContext());
                isLaunched = true;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            running--;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        /**
         * A fresh UserSession is read for each event; the overload taking a user ID is used only
         * when one is set, otherwise the event is published without it.
         */
        private void publishEvent(@NonNull String path, @NonNull Context context) {
            final UserSession userSession = new UserSession(context);
            if (userSession.getUserId() != null) Logger.publishEvent(path, userSession.getUserId());
            else Logger.publishEvent(path);
        }
    }
}
