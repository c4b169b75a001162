/*
 * Fills one user row from a User model: the round-masked profile image, the name, a one-line
 * comment, four formatted counts and a follow button, and makes the whole cell open that user's
 * detail screen. onFinishInflate binds the child views, so build can only be called after
 * inflation. build may be called again on the same view to show another user, because each
 * visibility it changes is set in both branches.
 */
package jp.daldalor.iqon.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.commons.IntentController;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.v2.User;

public class UserCellView extends FrameLayout {

    @BindView(R.id.user_image)
    AppCompatImageView userImage;
    @BindView(R.id.follow_button)
    UserFollowButton followButton;
    @BindView(R.id.nickname)
    AppCompatTextView nickname;
    @BindView(R.id.comment)
    AppCompatTextView comment;
    @BindView(R.id.sets_count)
    AppCompatTextView setsCount;
    @BindView(R.id.award_count)
    AppCompatTextView awardCount;
    @BindView(R.id.follower_count)
    AppCompatTextView followerCount;
    @BindView(R.id.following_count)
    AppCompatTextView followingCount;

    /**
     * Kept from the constructor so that build can resolve format strings and start the detail
     * screen.
     */
    private Context context;

    public UserCellView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserCellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    /**
     * The from string is passed unchanged both to the follow button and to the detail intent, so
     * both report the same origin.
     */
    public void build(@NonNull User user, @NonNull String from) {
        ImageViewUpdater.updateImageViewWithRoundMask(context, userImage, user.getProfileImageUrl());
        nickname.setText(user.getName());

        followButton.build(user, from);

        String commentText = user.getComment();
        // A null or empty comment hides the view. Setting VISIBLE in the other branch matters when
        // a reused cell still has the comment hidden.
        if (TextUtils.isEmpty(commentText)) {
            comment.setVisibility(View.GONE);
        } else {
            // Line feeds are removed rather than replaced with spaces, so "a\nb" shows as "ab";
            // carriage returns are kept.
            commentText = commentText.replaceAll("\n", "");
            comment.setText(commentText);
            comment.setVisibility(View.VISIBLE);
        }

        setsCount.setText(context.getString(R.string.user_list_sets_count, Util.getFormattedNumber(user.getSetsCount())));
        awardCount.setText(context.getString(R.string.user_list_award_count, Util.getFormattedNumber(user.getAwardCount())));
        followerCount.setText(context.getString(R.string.user_list_follower_count, Util.getFormattedNumber(user.getFollowerCount())));
        followingCount.setText(context.getString(R.string.user_list_following_count, Util.getFormattedNumber(user.getFollowingCount())));

        // A zero or negative award count hides that label, even though its text was set above.
        if (user.getAwardCount() <= 0) {
            awardCount.setVisibility(View.GONE);
        } else {
            awardCount.setVisibility(View.VISIBLE);
        }

        // Each build replaces the listener, and the lambda captures this user and from, so a
        // reused cell opens the latest user.
        this.setOnClickListener(v -> {
            IntentController intentController = new IntentController(context);
            intentController.intentToUserDetail(user.getUserId(), from);
        });
    }
}
