/*
 * Keeps the user on a maintenance screen until a background check finds that maintenance has
 * ended, then moves on. Each onResume starts an AppMaintenanceCheckTask: doInBackground fetches
 * state through AppStateChecker, and onPostExecute checks that state. When maintenance is over, it
 * opens registration if no user id is stored, or the home screen with the app state attached
 * otherwise, and finishes this activity. The back key is consumed, so pressing back does not leave
 * the screen.
 */
package jp.daldalor.iqon;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import jp.daldalor.iqon.commons.AppStateChecker;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.Util;

public class MaintenanceActivity extends AppCompatActivity {

    private UserSession userSession;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.maintenance);

        ImageView imgView = (ImageView) findViewById(R.id.imageView1);

        // force to try display image at 4 inch
        ImageViewUpdater.updateImageView(
                getApplicationContext(),
                imgView,
                "http://img.example/static/app/maintenance4inch.png");

        userSession = new UserSession(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // メンテフラグチェック
        AppMaintenanceCheckTask task = new AppMaintenanceCheckTask(this);
        task.execute();
    }

    @Override
    protected void onDestroy() {
        Util.cleanupViewFromActivity(this);
        super.onDestroy();
    }

    /**
     * As an inner class it reaches getApplicationContext and userSession of the enclosing
     * activity. It also keeps that activity in a weak reference, which it uses only to call
     * finish.
     */
    class AppMaintenanceCheckTask extends AsyncTask<Void, Void, String> {
        private WeakReference<MaintenanceActivity> parent;
        private AppStateChecker appStateChecker;

        public AppMaintenanceCheckTask(MaintenanceActivity parent)
        {
            this.parent = new WeakReference<MaintenanceActivity>(parent);
            this.appStateChecker = new AppStateChecker(getApplicationContext());
        }

        @Override
        protected String doInBackground(Void... v) {
            // A fetch error is only printed; onPostExecute still runs and calls check() anyway.
            try {
                appStateChecker.fetchState();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                AppStateChecker.AppState appState = appStateChecker.check();
                // メンテナンス中じゃなければ次の画面に遷移する
                if (!appState.isMaintenance()) {
                    Intent i;
                    if (userSession.getUserId() == null) {
                        i = new Intent(getApplicationContext(), RegisterActivity.class);
                    } else {
                        i = new Intent(getApplicationContext(), HomeActivity.class);
                        i.putExtra("appState", appState);
                    }
                    MaintenanceActivity.this.startActivity(i);
                    parent.get().finish();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key; all other keys keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
