package jp.daldalor.iqon.commons;

import android.content.Context;

import jp.daldalor.iqon.libs.LaunchCounter;
import jp.daldalor.iqon.tasks.UserSessionFetchDataTask;

/**
 * Decides, on the first launch of the installed version, whether an existing user is asked to
 * pick favourite brands or to register an email address. StartActivity counts the launches.
 */
public class PopupUobController {

    /**
     * Loads the user's data and then reports to the listener on the main thread. Nothing is
     * reported when the data can't be loaded.
     */
    public PopupUobController(Context context, UserSession userSession, OnPopupUobListener listener) {
        final LaunchCounter launchCounter = new LaunchCounter(context);
        new UserSessionFetchDataTask(userSession, session -> {
            // account is set only by a successful fetch.
            if (session.getAccount() == null) {
                return;
            }
            boolean popupBrandSelect = !session.isInputBrand();
            boolean popupRegisterEmail = !session.hasEmail();
            if (launchCounter.getLaunchCount() == 1 && (popupBrandSelect || popupRegisterEmail)) {
                listener.onPopupUob(popupBrandSelect, popupRegisterEmail);
            } else {
                listener.onNoTargetVersion();
            }
        }).execute();
    }

    public interface OnPopupUobListener {
        void onPopupUob(boolean popupBrandSelect, boolean popupRegisterEmail);

        void onNoTargetVersion();
    }
}
