/*
 * Builds the screen with its toolbar and logs a page view, then routes each button tap to
 * IabSubscriptionActivity.startForResult and waits for the result in onActivityResult. The toolbar
 * field is shared with onConfigurationChanged.
 */
package jp.daldalor.iqon;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import butterknife.ButterKnife;
import butterknife.OnClick;

import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;

/**
 * Premium membership in the settings: register it, or restore one bought before on this Google
 * account. Both go through IabSubscriptionActivity, and this screen closes once either succeeds.
 */
public class UserPreferencePremiumActivity extends AppCompatActivity {

    /**
     * Sent with both purchase flows as this screen's tag.
     */
    private static final String WHERE = "user_preference_premium";

    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_preference_premium);
        // Binding here attaches the two @OnClick handlers. The toolbar has no binding annotation,
        // so it is looked up by hand below.
        ButterKnife.bind(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.iab_lp_common_title);
        }

        UserSession userSession = new UserSession(getApplicationContext());
        Logger.publishPv("/user_preference_premium/", userSession.getUserId());
    }

    @OnClick(R.id.register_premium_button)
    public void onClickRegisterPremiumButton() {
        // Passes false, while the restore handler passes true; that flag is the only difference
        // between the two calls.
        IabSubscriptionActivity.startForResult(this, WHERE, false);
    }

    @OnClick(R.id.restore_premium_button)
    public void onClickRestorePremiumButton() {
        IabSubscriptionActivity.startForResult(this, WHERE, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and RESULT_OK must match, so a cancelled purchase or any other
        // request's result leaves the screen open.
        if (requestCode == IabSubscriptionActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (toolbar != null) {
            Util.configurationChangedToolbar(getApplicationContext(), toolbar);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow finishes this screen directly, and every other item goes to the
            // superclass.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
