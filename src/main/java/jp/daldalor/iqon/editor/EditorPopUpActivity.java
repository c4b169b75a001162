/*
 * Shows one of two popup layouts picked by the "POPUP_TYPE" intent extra, logs a page view for it
 * and records in the default shared preferences that this popup has been shown. An unrecognised
 * type closes the activity at once, before any binding, logging or preference write. Both close
 * buttons finish the activity, and onDestroy releases the views before the platform teardown.
 */
package jp.daldalor.iqon.editor;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.OnClick;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;

public class EditorPopUpActivity extends AppCompatActivity {

    /**
     * ButterKnife wires both the close image and the close button here, and only after bind has
     * run in onCreate.
     */
    @OnClick({R.id.close_image_button, R.id.close_button})
    public void onClick() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String popupType = getIntent().getStringExtra("POPUP_TYPE");

        // The layout has to be set before ButterKnife.bind so the click targets exist. The default
        // case finishes and returns, so an unknown type is neither bound, logged nor recorded.
        switch (popupType) {
            case "template_list":
                setContentView(R.layout.editor_popup);
                break;

            case "theme":
                setContentView(R.layout.editor_popup_theme);
                break;

            default:
                finish();
                return;
        }

        ButterKnife.bind(this);

        UserSession userSession = new UserSession(getApplicationContext());
        // The default case has already returned, so popupType is one of the two known values here
        // and exactly one page view is logged.
        if (popupType.equals("template_list")) {
            Logger.publishPv("/editor_popup/template_list/", userSession.getUserId());
        } else if (popupType.equals("theme")) {
            Logger.publishPv("/editor_popup/theme/", userSession.getUserId());
        }

        // Record that this popup type has now been displayed.
        savingDisplayState(popupType);
    }

    @Override
    protected void onDestroy() {
        // Views are cleaned up before super.onDestroy, and then a garbage collection is requested.
        Util.cleanupViewFromActivity(this);
        System.gc();
        super.onDestroy();
    }

    /**
     * Each screen type has its own boolean key, and the key strings must stay exactly as written.
     * The flag is written only while it is still false, so showing the popup again makes no
     * further write. apply() persists the change asynchronously.
     */
    private void savingDisplayState(String screen) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        switch (screen) {
            case "template_list":
                if (!sharedPreferences.getBoolean("editor_template_list__popup_done", false)) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("editor_template_list__popup_done", true);
                    editor.apply();
                }
                break;

            case "theme":
                if (!sharedPreferences.getBoolean("editor_theme_popup_done", false)) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("editor_theme_popup_done", true);
                    editor.apply();
                }
                break;
        }
    }
}
