package jp.daldalor.iqon.commons;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import jp.daldalor.iqon.PopupUpdateAuthActivity;
import jp.daldalor.iqon.tasks.UserSessionFetchDataTask;

/**
 * Counts the user's likes and, every LIKE_COUNT_TO_POPUP likes, asks a user who can't log in
 * again (no email, Facebook or Twitter) to add a login method, until the popup is ignored.
 */
public class PopupUpdateAuthController {

    private static final int LIKE_COUNT_TO_POPUP = 10;
    private static final String KEY_LIKE_COUNT = "popup_update_auth_like_count";
    private static final String KEY_IGNORE = "popup_update_auth_ignore";

    private Context context;
    private SharedPreferences sharedPreferences;

    public PopupUpdateAuthController(Context context) {
        this.context = context;
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void incrementLikeCount() {
        if (sharedPreferences.getBoolean(KEY_IGNORE, false)) {
            return;
        }
        int likeCount = sharedPreferences.getInt(KEY_LIKE_COUNT, 0) + 1;
        sharedPreferences.edit().putInt(KEY_LIKE_COUNT, likeCount).apply();
        if (likeCount % LIKE_COUNT_TO_POPUP == 0) {
            new UserSessionFetchDataTask(new UserSession(context), userSession -> {
                // account is set only by a successful fetch.
                if (userSession.getAccount() != null && !userSession.hasEmail() && !userSession.hasFbId()
                        && !userSession.hasTwId()) {
                    Intent intent = new Intent(context, PopupUpdateAuthActivity.class);
                    // The context may be the application context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }).execute();
        }
    }

    /**
     * The popup is not shown again.
     */
    public void ignorePopupUpdateAuth() {
        sharedPreferences.edit().putBoolean(KEY_IGNORE, true).apply();
    }
}
