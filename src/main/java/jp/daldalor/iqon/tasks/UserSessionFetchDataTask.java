/*
 * Runs UserSession.fetchUserData off the main thread, then passes the same session to the callback
 * on the main thread. Errors from either step are printed and swallowed, so the callback still
 * runs when fetching failed and cannot assume the data is fresh.
 */
package jp.daldalor.iqon.tasks;

import android.os.AsyncTask;

import jp.daldalor.iqon.commons.UserSession;

public class UserSessionFetchDataTask extends AsyncTask<Void, Void, Void> {
    private UserSession userSession;
    private AsyncTaskCallback callback;

    public UserSessionFetchDataTask(UserSession userSession, AsyncTaskCallback callback){
        this.userSession = userSession;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            userSession.fetchUserData();
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        try {
            callback.onResponse(userSession);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * This interface is separate from UserSessionRefreshTask's interface of the same shape, so one
     * callback cannot be passed to both tasks.
     */
    public interface AsyncTaskCallback {
        void onResponse(UserSession userSession);
    }
}
