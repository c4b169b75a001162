/*
 * Binds one Set to a grid card view. It sizes and loads the image, makes the whole card open the
 * set detail screen, and reveals one of three sub-layouts chosen by the layout type. The setters
 * hold configuration that getCardLayout reads, so they must be called before it. An unset
 * imageSize fails when it is unboxed into the layout params. The where value and the session are
 * only used when a like is sent. The three optional listeners run after the card's own action for
 * image, user and like taps.
 */
package jp.daldalor.iqon.cards;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.UserDetailActivity;
import jp.daldalor.iqon.commons.IntentController;
import jp.daldalor.iqon.commons.LogEventPublishController;
import jp.daldalor.iqon.commons.PopupUpdateAuthController;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.enums.SetsGridLayoutType;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.Set;
import jp.daldalor.iqon.ui.LikeButton;

@SuppressWarnings("WeakerAccess")
public class SetsGridCardUpdater implements CardUpdater {

    /**
     * The caller's view; getCardLayout fills this same view and returns it.
     */
    private View setsGridCardLayout;
    private Set set;
    private Context context;
    /**
     * Boxed so it can stay unset; the value is pixels and is used as both the image side and the
     * width of the info area.
     */
    private Integer imageSize;
    /**
     * Converts the 5 dp vertical margins to pixels: at density 2.0 each margin is 10 px. The cast
     * truncates, so at 1.5 the 7.5 becomes 7.
     */
    private float density;

    /**
     * A null type falls through to the my-published-sets branch in getCardLayout.
     */
    private SetsGridLayoutType layoutType;

    /**
     * Passed both to the set detail intent and to the like event log.
     */
    private String where;
    /**
     * Handed to set.like; stays null unless setUserSession was called.
     */
    private UserSession userSession;
    private OnClickImageListener onClickImageListener;
    private OnClickUserListener onClickUserListener;
    private OnClickLikeListener onClickLikeListener;

    public SetsGridCardUpdater(Context context, View setsGridCardLayout, Set set) {
        this.context = context;
        this.setsGridCardLayout = setsGridCardLayout;
        this.set = set;
        this.density = context.getResources().getDisplayMetrics().density;
    }

    public void setLayoutType(@NonNull SetsGridLayoutType layoutType) {
        this.layoutType = layoutType;
    }

    public void setOnClickImageListener(@NonNull OnClickImageListener onClickImageListener) {
        this.onClickImageListener = onClickImageListener;
    }

    public void setOnClickUserListener(OnClickUserListener onClickUserListener) {
        this.onClickUserListener = onClickUserListener;
    }

    public void setOnClickLikeListener(OnClickLikeListener onClickLikeListener) {
        this.onClickLikeListener = onClickLikeListener;
    }

    public void setWhere(@NonNull String where) {
        this.where = where;
    }

    public void setImageSize(@NonNull Integer imageSize) {
        this.imageSize = imageSize;
    }

    public void setUserSession(@NonNull UserSession userSession) {
        this.userSession = userSession;
    }

    @Override
    public View getCardLayout() {
        // sets image
        ImageView setsImage = (ImageView) setsGridCardLayout.findViewById(R.id.sets_image);
        // Square image of imageSize by imageSize pixels inside a LinearLayout parent.
        LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(imageSize, imageSize);
        setsImage.setLayoutParams(imageLp);
        // The image URL is built from the set id with the "_m.jpg" suffix, and the same pixel size
        // is requested for width and height.
        ImageViewUpdater.updateImageView(context, setsImage, Util.getSetsImageUrl(set.getSetId(), "_m.jpg"), imageSize, imageSize);

        // A tap anywhere on the card opens the set detail screen first and then notifies the
        // optional image listener.
        setsGridCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // セットを表示
                IntentController intentController = new IntentController(context);
                intentController.intentToSetDetail(set.getSetId(), where);
                if (onClickImageListener != null) {
                    onClickImageListener.onClick();
                }
            }
        });

        // Each branch only makes its own sub-layout VISIBLE and does not change the other two.
        if (layoutType == SetsGridLayoutType.NEW_SETS) {
            // 公開日, タイトルを表示
            RelativeLayout newSetsLayout = (RelativeLayout) setsGridCardLayout.findViewById(R.id.new_sets_layout);
            newSetsLayout.setVisibility(View.VISIBLE);
            // The info area gets the image's width so its text lines up under the image.
            LinearLayout.LayoutParams contentsLp = new LinearLayout.LayoutParams(imageSize, ViewGroup.LayoutParams.WRAP_CONTENT);
            contentsLp.setMargins(0, (int) (5 * density), 0, (int) (5 * density));
            newSetsLayout.setLayoutParams(contentsLp);

            // like
            ImageView likeButtonView = (ImageView) newSetsLayout.findViewById(R.id.like_button);
            final LikeButton likeButton = new LikeButton(likeButtonView);
            // The button's starting look follows the set's current like flag.
            if (!set.isLike()) {
                likeButton.setStartState();
            } else {
                likeButton.setEndState();
            }
            likeButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The like is applied before the optional listener is told.
                    like(likeButton, set);
                    if (onClickLikeListener != null) {
                        onClickLikeListener.onClick();
                    }
                }
            });

            TextView setsTitle = (TextView) newSetsLayout.findViewById(R.id.sets_title);
            // Util.roundString is given a limit of 8 here and 10 in the my-published branch.
            setsTitle.setText(Util.roundString(set.getTitle(), 8));
            String formatDate = Util.getContentTimeString(set.getPublishTime());
            TextView setsPublishTime = (TextView) newSetsLayout.findViewById(R.id.sets_publish_time);
            setsPublishTime.setText(formatDate);
            showStaffRecommend(R.id.set_grid_staff_recommend_new_sets);
        } else if (layoutType == SetsGridLayoutType.LIKE_SETS) {
            RelativeLayout likeSetsLayout = (RelativeLayout) setsGridCardLayout.findViewById(R.id.like_sets_layout);
            likeSetsLayout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams contentsLp = new LinearLayout.LayoutParams(imageSize, ViewGroup.LayoutParams.WRAP_CONTENT);
            contentsLp.setMargins(0, (int) (5 * density), 0, (int) (5 * density));
            likeSetsLayout.setLayoutParams(contentsLp);

            // In the liked-sets layout, tapping the info area opens the poster's user detail
            // screen. FLAG_ACTIVITY_NEW_TASK lets this start from a Context that is not an
            // Activity.
            likeSetsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserDetailActivity.class);
                    intent.putExtra("USER_ID", set.getUserId());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    if (onClickUserListener != null) {
                        onClickUserListener.onClick();
                    }
                }
            });

            ImageView profileImage = (ImageView) likeSetsLayout.findViewById(R.id.profile_image);
            // The poster's avatar is loaded with a round mask.
            ImageViewUpdater.updateImageViewWithRoundMask(context, profileImage, set.getUserProfileImageUrl());

            TextView userName = (TextView) likeSetsLayout.findViewById(R.id.user_name);
            userName.setText(set.getUserNickname());
            showStaffRecommend(R.id.set_grid_staff_recommend_like_sets);
        } else {
            // 自分が投稿したセットグリッド
            RelativeLayout myPublishSetsLayout = (RelativeLayout) setsGridCardLayout.findViewById(R.id.my_publish_sets_layout);
            myPublishSetsLayout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams contentsLp = new LinearLayout.LayoutParams(imageSize, ViewGroup.LayoutParams.WRAP_CONTENT);
            contentsLp.setMargins(0, (int) (5 * density), 0, (int) (5 * density));
            myPublishSetsLayout.setLayoutParams(contentsLp);

            TextView setsText = (TextView) myPublishSetsLayout.findViewById(R.id.my_publish_sets_name);
            setsText.setText(Util.roundString(set.getTitle(), 10));
            TextView likeCount = (TextView) myPublishSetsLayout.findViewById(R.id.my_publish_sets_like_count);
            // Like and comment counts are shown as plain decimal numbers.
            likeCount.setText(String.valueOf(set.getLikeCount()));
            TextView commentCount = (TextView) myPublishSetsLayout.findViewById(R.id.my_publish_sets_comment_count);
            commentCount.setText(String.valueOf(set.getCommentCount()));
            showStaffRecommend(R.id.set_grid_staff_recommend_my_publish_sets);
        }

        return setsGridCardLayout;
    }

    /**
     * Taps are ignored while the button animation runs, so a double tap does not fire twice.
     * isLike is read before set.like is called, so the branch follows the state before this tap. A
     * liked set resets the button to its start look. An unliked set plays the animation and
     * increments the popup like counter. In both cases set.like runs and a like event is logged
     * with the set id and the where value.
     */
    private void like(LikeButton likeButton, Set set) {
        if (!likeButton.isAnimationExecuting()) {
            if (set.isLike()) {
                likeButton.setStartState();
            } else {
                likeButton.executeAnimation();
                PopupUpdateAuthController popupUpdateAuthController = new PopupUpdateAuthController(context);
                popupUpdateAuthController.incrementLikeCount();
            }
            set.like(userSession);
            LogEventPublishController publishController = new LogEventPublishController(context);
            publishController.publishSetLikeEvent(set.getSetId(), where);
        }
    }

    /**
     * Shows the staff-recommend badge when the set's hot flag is set, and otherwise uses GONE so
     * it takes no space; each branch passes its own badge id.
     */
    private void showStaffRecommend(int layoutId) {
        LinearLayout staffRecommend = (LinearLayout) setsGridCardLayout.findViewById(layoutId);
        if (set.isHotFlag()) {
            staffRecommend.setVisibility(View.VISIBLE);
        } else {
            staffRecommend.setVisibility(View.GONE);
        }
    }

    /**
     * No-argument callbacks, each run after the card's own handling of that tap.
     */
    public interface OnClickImageListener {
        void onClick();
    }

    public interface OnClickUserListener {
        void onClick();
    }

    public interface OnClickLikeListener {
        void onClick();
    }

}
