package jp.daldalor.iqon.commons;

import android.app.Activity;
import android.content.Intent;

import jp.daldalor.iqon.UobBrandSelectActivity;

/**
 * Opens the brand select screen for an existing user who has no favourite brand yet, e.g. when a
 * favourite brand push opens the home screen. The user's data must already be loaded.
 */
public class PopupUobBrandSelectController {

    public PopupUobBrandSelectController(Activity activity, UserSession userSession) {
        if (!userSession.isInputBrand()) {
            Intent intent = new Intent(activity, UobBrandSelectActivity.class);
            intent.putExtra(UobBrandSelectActivity.KEY_TARGET_EXISTING_USER, true);
            activity.startActivity(intent);
        }
    }
}
