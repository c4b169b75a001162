/*
 * Follow toggle for one user. build records the user, and it hides the button when that user is
 * the signed-in one; otherwise it shows the icon for the current follow flag. A click flips the
 * flag and the icon at once, logs the event and starts a background request, and the request's
 * result either keeps that state or puts both back. isExecuting blocks further clicks from the
 * click until the request finishes, and both task classes reach the button through a weak
 * reference.
 */
package jp.daldalor.iqon.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.ref.WeakReference;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.commons.ApiControllerChecker;
import jp.daldalor.iqon.commons.LogEventPublishController;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.ApiRequest;
import jp.daldalor.iqon.models.v2.User;

public class UserFollowButton extends FrameLayout {

    private UserSession userSession;
    private LogEventPublishController logEventPublishController;
    private User user;

    @BindView(R.id.follow_image_button)
    AppCompatImageButton followButton;

    /**
     * Set to true by onClick and reset only in the tasks' onPostExecute, so a click while a
     * request is running does nothing.
     */
    private boolean isExecuting = false;

    /**
     * The origin label sent to the event log on each click.
     */
    private String from;
    private String userId;


    public UserFollowButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UserFollowButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflating with this as root attaches the layout and returns this, so the binding finds
        // follow_image_button among the new children.
        ButterKnife.bind(LayoutInflater.from(getContext()).inflate(R.layout.user_follow_button, this));
        // Created here so that build can compare user ids, which means build must come after
        // inflation.
        userSession = new UserSession(getContext());
    }

    public void build(@NonNull User user, @NonNull String from) {
        this.user = user;
        this.from = from;
        this.userId = user.getUserId();
        // onClick needs this controller and the user field, so build must run before the first
        // click.
        logEventPublishController = new LogEventPublishController(getContext());
        // A match between the signed-in id and the shown user's id hides the whole button.
        if (userSession.getUserId().equals(user.getUserId())) {
            setVisibility(View.GONE);
        } else {
            changeFollowButtonState(user.getFollowFlag());
            setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.follow_image_button)
    public void onClick() {
        if (!isExecuting) {
            isExecuting = true;
            // The state is updated before the request. For example, a follow flag of false becomes
            // true, the icon switches to checked and the follow request is sent; the task reverses
            // this only if the request fails.
            Boolean isFollow = !user.getFollowFlag();
            user.setFollow(isFollow);
            changeFollowButtonState(isFollow);
            if (isFollow) {
                new UserFollowTask(this).execute();
                logEventPublishController.publishUserFollowEvent(userId, from);
            } else {
                new UserUnFollowTask(this).execute();
                logEventPublishController.publishUserUnFollowEvent(userId, from);
            }
        }
    }

    private void changeFollowButtonState(boolean isFollow) {
        if (isFollow) {
            followButton.setImageResource(R.drawable.follow_checked);
        } else {
            followButton.setImageResource(R.drawable.follow_normal);
        }
    }

    /**
     * Static with a weak reference, so a pending request does not hold a strong reference to the
     * view.
     */
    private static class UserFollowTask extends AsyncTask<Void, Void, ApiRequest> {

        private WeakReference<UserFollowButton> reference;

        private UserFollowTask(UserFollowButton userFollowButton) {
            reference = new WeakReference<>(userFollowButton);
        }

        @Override
        protected ApiRequest doInBackground(Void... v) {
            ApiRequest iqonApi = null;
            try {
                UserSession userSession = reference.get().userSession;
                iqonApi = new ApiRequest("www.fashion-app.example");
                iqonApi.setSchema("https");
                iqonApi.setPath("/api/v2/follow/" + reference.get().userId);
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
                // Cleared first, so the button accepts clicks again whatever the result.
                reference.get().isExecuting = false;
                if (iqonApi == null) {
                    // A null result puts the model and icon back, then is thrown only to reach
                    // the log.
                    reference.get().user.setFollow(false);
                    reference.get().changeFollowButtonState(false);
                    throw new Exception();
                } else if (iqonApi.getResponseCode() != 200) {
                    reference.get().user.setFollow(false);
                    reference.get().changeFollowButtonState(false);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    private static class UserUnFollowTask extends AsyncTask<Void, Void, ApiRequest> {

        private WeakReference<UserFollowButton> reference;

        private UserUnFollowTask(UserFollowButton userFollowButton) {
            reference = new WeakReference<>(userFollowButton);
        }

        @Override
        protected ApiRequest doInBackground(Void... v) {
            ApiRequest iqonApi = null;
            try {
                UserSession userSession = reference.get().userSession;
                iqonApi = new ApiRequest("www.fashion-app.example");
                iqonApi.setSchema("https");
                iqonApi.setPath("/api/v2/unfollow/" + reference.get().userId);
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
                reference.get().isExecuting = false;
                // The same as the follow task with the values reversed: a failure puts the flag
                // and the icon back to followed.
                if (iqonApi == null) {
                    reference.get().user.setFollow(true);
                    reference.get().changeFollowButtonState(true);
                    throw new Exception();
                } else if (iqonApi.getResponseCode() != 200) {
                    reference.get().user.setFollow(true);
                    reference.get().changeFollowButtonState(true);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

}
