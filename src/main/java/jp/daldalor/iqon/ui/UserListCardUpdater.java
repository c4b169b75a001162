package jp.daldalor.iqon.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.commons.IntentController;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.User;

/**
 * Binds one User into a reused list card view. Call setUser, setUserSession and setWhere before
 * getCardLayout, because bindEvents reads the user, the session's user id and where.
 */
public class UserListCardUpdater {

    User user;
    int width;
    int imageSize;
    float density;
    int paddingSize;
    private String where;
    UserSession userSession;
    Activity activity;
    View convertView;
    ImageView userThumbnailImageView;
    TextView nicknameTextView;
    TextView setCountTextView;
    TextView awardCountTextView;
    TextView followerCountTextView;
    TextView followingCountTextView;
    TextView commentTextView;
    TextView setsLikeTime;
    ImageView followButton;
    ImageView unFollowButton;

    public UserListCardUpdater(Activity activity, View convertView) {
        this.activity  = activity;
        this.convertView = convertView;
        this.density = this.activity.getResources().getDisplayMetrics().density;
        this.paddingSize = (int)(5*this.density);
        this.loadView();
    }

    public void setUserSession(UserSession userSession) {
        this.userSession = userSession;
    }

    public void setWidth(int width) {
        this.width = width;
        // The image size is a third of the width, using integer division. A width of 1080 gives
        // 360; a width of 100 gives 33.
        this.imageSize = this.width/3;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    public void setUser(User user) {
        this.user = user;
    }

    private void loadView() {
        this.userThumbnailImageView = (ImageView) convertView.findViewById(R.id.user_image);
        this.setCountTextView = (TextView) convertView.findViewById(R.id.sets_count);
        this.awardCountTextView = (TextView) convertView.findViewById(R.id.award_count);
        this.followerCountTextView = (TextView) convertView.findViewById(R.id.follower_count);
        this.followingCountTextView = (TextView) convertView.findViewById(R.id.following_count);
        this.followButton = (ImageView) convertView.findViewById(R.id.follow_button);
        this.unFollowButton = (ImageView) this.convertView.findViewById(R.id.unfollow_button);
        this.nicknameTextView = (TextView) this.convertView.findViewById(R.id.nickname);
        this.commentTextView = (TextView) this.convertView.findViewById(R.id.comment);
        this.setsLikeTime = (TextView) this.convertView.findViewById(R.id.set_like_time);
    }

    private void bindEvents() {
        // The old drawable is cleared first, so a reused card does not keep showing the previous
        // user's picture while the new one loads.
        userThumbnailImageView.setImageDrawable(null);
        ImageViewUpdater.updateImageViewWithRoundMask(activity.getApplicationContext(), this.userThumbnailImageView, this.user.getProfileImageUrl());
        this.convertView.setOnClickListener(view -> {
            this.intentToUserDetail();
        });

        // On the user's own card both buttons become INVISIBLE rather than GONE, so they still
        // take up their space in the layout.
        if (userSession.getUserId().equals(user.getUserId())) {
            this.followButton.setVisibility(View.INVISIBLE);
            this.unFollowButton.setVisibility(View.INVISIBLE);
        } else if (user.isFollow()) {
            this.followButton.setVisibility(View.GONE);
            this.unFollowButton.setVisibility(View.VISIBLE);
        } else {
            this.followButton.setVisibility(View.VISIBLE);
            this.unFollowButton.setVisibility(View.GONE);
        }

        // A new listener is built on every bind, so it always holds the current user and its
        // follower count view, not those from an earlier bind of this card.
        UserFollowButtonClickListener userFollowButtonClickListener = new UserFollowButtonClickListener(activity, userSession, user.getUserId());
        userFollowButtonClickListener.setWhere(where);
        userFollowButtonClickListener.setFollowButtonImageView(followButton);
        userFollowButtonClickListener.setUnFollowButtonImageView(unFollowButton);
        userFollowButtonClickListener.setFollowerCountTextView(followerCountTextView);
        userFollowButtonClickListener.setUserListData(user);

        // Both buttons share one listener. The tags tell them apart: true for follow, false for
        // unfollow.
        followButton.setTag(true);
        followButton.setOnClickListener(userFollowButtonClickListener);
        unFollowButton.setTag(false);
        unFollowButton.setOnClickListener(userFollowButtonClickListener);
    }

    private void intentToUserDetail() {
        IntentController intentController = new IntentController(activity);
        intentController.intentToUserDetail(this.user.getUserId(), this.where);
    }

    /**
     * Fills the texts and visibilities, then binds the events. It returns the same convertView it
     * was given.
     */
    public View getCardLayout() {
        nicknameTextView.setText(this.user.getName());

        String setsCount = Util.getFormattedNumber(user.getSetsCount());
        String awardCount = Util.getFormattedNumber(user.getAwardCount());
        String followerCount = Util.getFormattedNumber(user.getFollowerCount());
        String followingCount = Util.getFormattedNumber(user.getFollowingCount());

        setCountTextView.setText(this.activity.getString(R.string.user_list_sets_count) + setsCount);
        awardCountTextView.setText(this.activity.getString(R.string.user_list_award_count) + awardCount);
        followerCountTextView.setText(this.activity.getString(R.string.user_list_follower_count) + followerCount);
        followingCountTextView.setText(this.activity.getString(R.string.user_list_following_count) + followingCount);

        String comment = user.getComment();
        // A null or empty comment hides the view, so no blank line is left behind.
        if (TextUtils.isEmpty(comment)) {
            this.commentTextView.setVisibility(View.GONE);
        } else {
            // Newlines are removed so the comment reads as one run of text.
            comment = comment.replaceAll("\n","");
            this.commentTextView.setText(comment);
            this.commentTextView.setVisibility(View.VISIBLE);
        }
        // An award count of zero or less hides the award line.
        if (this.user.getAwardCount() <= 0) {
            this.awardCountTextView.setVisibility(View.GONE);
        } else {
            this.awardCountTextView.setVisibility(View.VISIBLE);
        }

        if(TextUtils.isEmpty(user.getSetsLikeTime())) {
            this.setsLikeTime.setVisibility(View.GONE);
        } else {
            this.setsLikeTime.setVisibility(View.VISIBLE);
            this.setsLikeTime.setText(user.getSetsLikeTime());
        }

        this.bindEvents();
        return this.convertView;
    }
}
