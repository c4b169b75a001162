/*
 * Click handler shared by the follow and unfollow image views of one user. The clicked view's tag
 * chooses the action; the listener then swaps the two views, flips the optional User model, logs
 * when a where label is set, sends the request and calls an optional extra listener. Views, model
 * and label are supplied through setters after construction, and both image views must be set
 * before the first click. Each background task undoes the view swap and the model flip when its
 * request fails.
 */
package jp.daldalor.iqon.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import jp.daldalor.iqon.commons.ApiControllerChecker;
import jp.daldalor.iqon.commons.LogEventPublishController;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.ApiRequest;
import jp.daldalor.iqon.models.User;

public class UserFollowButtonClickListener implements View.OnClickListener {

    private Context context;
    private UserSession userSession;
    private LogEventPublishController logEventPublishController;
    private String userId;
    private ImageView followButtonImageView;
    private ImageView unFollowButtonImageView;
    private TextView followerCountTextView;
    /**
     * Called after the listener's own work, with the same clicked view.
     */
    private View.OnClickListener onClickListener;
    private User user;
    /**
     * When null, clicks are not logged, but the requests are still sent.
     */
    private String where;

    public UserFollowButtonClickListener(Context context, UserSession userSession, String userId) {
        this.context = context;
        this.userSession = userSession;
        this.userId = userId;
        logEventPublishController = new LogEventPublishController(context);
    }

    public void setUserListData(User user) {
        this.user = user;
    }

    public void setFollowButtonImageView(ImageView followButtonImageView) {
        this.followButtonImageView = followButtonImageView;
    }

    public void setUnFollowButtonImageView(ImageView unFollowButtonImageView) {
        this.unFollowButtonImageView = unFollowButtonImageView;
    }

    public void setFollowerCountTextView(TextView followerCountTextView) {
        this.followerCountTextView = followerCountTextView;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    @Override
    public void onClick(View v) {
        // The tag must hold a Boolean, where true means follow and false means unfollow; the
        // action comes from the clicked view, not from the model.
        Boolean isFollow = (Boolean) v.getTag();
        if (user != null) {
            // The model is flipped regardless of the tag, so the tag and the model must agree for
            // them to stay in step. For example, a user with isFollow false clicked with tag true
            // becomes true.
            user.setIsFollow(!user.isFollow());
        }
        // Following hides the follow view and shows the unfollow one, so the visible view offers
        // the opposite action.
        if (isFollow) {
            followButtonImageView.setVisibility(View.GONE);
            unFollowButtonImageView.setVisibility(View.VISIBLE);
            new UserFollowTask().execute();
            if (where != null) {
                logEventPublishController.publishUserFollowEvent(userId, where);
            }
        } else {
            followButtonImageView.setVisibility(View.VISIBLE);
            unFollowButtonImageView.setVisibility(View.GONE);
            new UserUnFollowTask().execute();
            if (where != null) {
                logEventPublishController.publishUserUnFollowEvent(userId, where);
            }
        }

        if (onClickListener != null) {
            onClickListener.onClick(v);
        }
    }

    /**
     * An inner class, not static, so it reads userId, userSession, the views and the user from the
     * enclosing listener.
     */
    class UserFollowTask extends AsyncTask<Void, Void, ApiRequest> {

        @Override
        protected ApiRequest doInBackground(Void... v) {
            // Any exception in the request or the validation becomes a null result; this task does
            // not print it.
            ApiRequest iqonApi = null;
            try {
                iqonApi = new ApiRequest("www.fashion-app.example");
                iqonApi.setSchema("https");
                iqonApi.setPath("/api/v2/follow/" + userId);
                iqonApi.setCookie(userSession.getSessionCookie());
                iqonApi.execute();

                ApiControllerChecker apiControllerChecker = new ApiControllerChecker(iqonApi, userSession);
                apiControllerChecker.setHttpMethod("GET");
                apiControllerChecker.executeValidation();
            } catch (Exception e) {
                iqonApi = null;
            }
            return iqonApi;
        }

        @Override
        protected void onPostExecute(ApiRequest iqonApi) {
            try {
                if (iqonApi == null || iqonApi.getResponseCode() != 200) {
                    // A failed request or a non-200 reply shows the follow view again.
                    followButtonImageView.setVisibility(View.VISIBLE);
                    unFollowButtonImageView.setVisibility(View.GONE);
                    // This second flip cancels the one made in onClick, so a model turned from
                    // false to true by the click returns to false.
                    if (user != null) {
                        user.setIsFollow(!user.isFollow());
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    class UserUnFollowTask extends AsyncTask<Void, Void, ApiRequest> {

        @Override
        protected ApiRequest doInBackground(Void... v) {
            ApiRequest iqonApi = null;
            try {
                iqonApi = new ApiRequest("www.fashion-app.example");
                iqonApi.setSchema("https");
                iqonApi.setPath("/api/v2/unfollow/" + userId);
                iqonApi.setCookie(userSession.getSessionCookie());
                iqonApi.execute();
                ApiControllerChecker apiControllerChecker = new ApiControllerChecker(iqonApi, userSession);
                apiControllerChecker.setHttpMethod("GET");
                apiControllerChecker.executeValidation();
            } catch (Exception e) {
                // The exception is printed before the result is set to null.
                ThrowableExtension.printStackTrace(e);
                iqonApi = null;
            }
            return iqonApi;
        }


        @Override
        protected void onPostExecute(ApiRequest iqonApi) {
            try {
                if (iqonApi == null || iqonApi.getResponseCode() != 200) {
                    // A failed request or a non-200 reply shows the unfollow view again.
                    followButtonImageView.setVisibility(View.GONE);
                    unFollowButtonImageView.setVisibility(View.VISIBLE);
                    // This second flip cancels the one made in onClick, so a model turned from
                    // true to false by the click returns to true.
                    if (user != null) {
                        user.setIsFollow(!user.isFollow());
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }
}
