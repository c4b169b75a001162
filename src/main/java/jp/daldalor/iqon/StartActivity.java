/*
 * Launch screen that records the launch, prepares ad and user state, then routes to the next
 * screen. A separate thread stores the advertising id in the ad config. StartTask refreshes user
 * data and app state in the background, then picks the destination on the UI thread. A VIEW intent
 * goes to the URL dispatcher. Otherwise the maintenance screen wins, and after that a user id
 * decides between registration and home. The activity finishes itself once it has routed or
 * failed.
 */
package jp.daldalor.iqon;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.ref.WeakReference;

import jp.daldalor.iqon.ad.Config;
import jp.daldalor.iqon.commons.AdFrequency;
import jp.daldalor.iqon.commons.AppStateChecker;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.LaunchCounter;
import jp.daldalor.iqon.libs.UrlIntentDispatcher;
import jp.daldalor.iqon.libs.Util;

public class StartActivity extends AppCompatActivity {
    UserSession userSession;
    SharedPreferences sharedPreferences;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.start);

        // Lifts all StrictMode thread checks for this thread, so disk or network work on it is not
        // flagged.
        final StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        final LaunchCounter launchCounter = new LaunchCounter(this.getApplicationContext());
        launchCounter.increment();

        this.userSession = new UserSession(this.getApplicationContext());

        // Ad frequency is loaded for the stored user id before routing starts; that id may be null
        // for a user who has not registered.
        AdFrequency.getInstance().loadFrequency(this.userSession.getUserId());

        // initialize AdvertisingId asynchronously
        new Thread(() -> {
            try {
                final AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(StartActivity.this.getApplicationContext());
                Config.getInstance(StartActivity.this.getApplicationContext()).setAdvertisingId(adInfo.getId());
            } catch (final Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }).start();

        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

        try {
            final StartTask task = new StartTask(this);
            task.execute();

            final SharedPreferences.Editor ed = this.sharedPreferences.edit();

            // The "is_shown_update" flag is reset to false on every launch.
            ed.putBoolean("is_shown_update", false);
            ed.apply();

        } catch (final Exception e) {
            // If starting the task fails, the app closes without routing anywhere.
            this.finish();
        }
    }

    @Override
    public void onDestroy() {
        this.userSession = null;
        this.sharedPreferences = null;

        Util.cleanupViewFromActivity(this);

        System.gc();
        super.onDestroy();
    }

    private static class StartTask extends AsyncTask<Void, Void, Void> {
        /**
         * Held weakly so the background task does not keep a finished activity alive.
         */
        private WeakReference<StartActivity> reference;
        private AppStateChecker appStateChecker;

        private StartTask(final StartActivity activity) {
            this.reference = new WeakReference<>(activity);
            this.appStateChecker = new AppStateChecker(activity.getApplicationContext());
        }

        @Override
        protected Void doInBackground(final Void... params) {
            try {
                // 起動時に必要なユーザの更新情報を取得する
                if (this.reference.get().userSession.getUserId() != null) {
                    this.reference.get().userSession.fetchUserData();
                }
                // 同期でアプリケーション状態を取得する
                this.appStateChecker.fetchState();

            } catch (final Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            try {
                final Intent filterIntent = this.reference.get().getIntent();
                // Links opened from outside the app bypass the maintenance and login checks and go
                // straight to the dispatcher.
                if (Intent.ACTION_VIEW.equals(filterIntent.getAction())) {
                    final Uri uri = filterIntent.getData();

                    final UrlIntentDispatcher dispatcher = new UrlIntentDispatcher(this.reference.get(), this.reference.get().userSession, uri);
                    dispatcher.startIntent();
                } else {
                    final AppStateChecker.AppState appState = this.appStateChecker.check();

                    if (this.reference.get().userSession.getUserId() == null) {
                        final Intent i;

                        if (appState.isMaintenance()) {
                            i = new Intent(this.reference.get().getApplicationContext(), MaintenanceActivity.class);
                        } else {
                            i = new Intent(this.reference.get().getApplicationContext(), RegisterActivity.class);
                            i.putExtra("appState", appState);
                        }

                        // Only the logged-out route clears the task stack; the home and
                        // maintenance routes for a logged-in user start normally.
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.reference.get().startActivity(i);
                    } else {
                        final Intent i;

                        if (appState.isMaintenance()) {
                            i = new Intent(this.reference.get().getApplicationContext(), MaintenanceActivity.class);
                        } else {
                            i = new Intent(this.reference.get().getApplicationContext(), HomeActivity.class);
                            i.putExtra("appState", appState);
                        }

                        // Push registration runs only for users with an id, even when maintenance
                        // is shown.
                        Util.registerPushDeviceId(this.reference.get());

                        this.reference.get().startActivity(i);
                    }
                }

                // The fade transition and finish apply to every successful route, so the launch
                // screen never stays on the back stack.
                this.reference.get().overridePendingTransition(R.anim.home_fade_in, R.anim.start_fade_out);
                this.reference.get().finish();

            } catch (final Exception e) {
                ThrowableExtension.printStackTrace(e);
                final StartActivity activity = this.reference.get();
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }
}
