/*
 * Shows one outfit set as a grid card with a square set image, the author's round-masked icon,
 * name and publish time, a badge when the set is flagged hot, and a like button with its count.
 * Callers pass the set, session, where value, width and listeners through setters and then call
 * build. build does nothing without a set; otherwise it fills the children in a fixed order and
 * installs the click handlers. Taps on the icon or the card open user or set detail through
 * IntentController. With a session, like taps update the count on screen, log likes and call
 * set.like.
 */
package jp.daldalor.iqon.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.commons.IntentController;
import jp.daldalor.iqon.commons.LogEventPublishController;
import jp.daldalor.iqon.commons.PopupUpdateAuthController;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.Set;

/**
 * コーデ
 * - 画像
 * - ユーザ名
 * - 経過時間
 * - いいね数
 * 　（いいね部分を押すと動きをつける）
 */
public class SetGridCardView extends CardView {
  @BindView(R.id.set_image)
  ImageView setImage;
  @BindView(R.id.set_user_icon)
  ImageView setUserIcon;
  @BindView(R.id.like_button)
  ImageView likeButton;
  @BindView(R.id.like_count)
  AppCompatTextView likeCount;
  @BindView(R.id.user_name)
  AppCompatTextView userName;
  @BindView(R.id.time_text)
  AppCompatTextView timeText;
  @BindView(R.id.staff_recommend_badge)
  ImageView staffRecommendBadge;

  private int imageWidth;
  private LikeButton likeButtonAnimation;
  private UserSession userSession;
  private Set set;
  private String where;

  public interface OnClickUserListener {
    void onClick();
  }

  private OnClickUserListener onClickUserListener;

  public interface OnClickSetLikeListener {
    void onClick();
  }

  private OnClickSetLikeListener onClickSetLikeListener;

  public interface OnClickSetListener {
    void onClick();
  }

  private OnClickSetListener onClickSetListener;

  public SetGridCardView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SetGridCardView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // The default side length is 152 dp in pixels, e.g. 456 px at density 3.0. setImageWidth
    // replaces it and takes effect at the next build.
    imageWidth = (int) (152 * context.getResources().getDisplayMetrics().density);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    ButterKnife.bind(this);
  }

  public void setWhere(String where) {
    this.where = where;
  }

  public void setUserSession(@Nullable UserSession userSession) {
    this.userSession = userSession;
  }

  public void setImageWidth(int imageWidth) {
    this.imageWidth = imageWidth;
  }

  public void setSet(@NonNull Set set) {
    this.set = set;
  }

  public void setOnClickSetListener(OnClickSetListener onClickSetListener) {
    this.onClickSetListener = onClickSetListener;
  }

  public void setOnClickUserListener(OnClickUserListener onClickUserListener) {
    this.onClickUserListener = onClickUserListener;
  }

  public void setOnClickSetLikeListener(OnClickSetLikeListener onClickSetLikeListener) {
    this.onClickSetLikeListener = onClickSetLikeListener;
  }

  /**
   * Reads every field at call time, so the setters must come first. Calling build again on a
   * reused card replaces the image, texts and click listeners with those of the current set.
   */
  public void build() {
    if (set == null) {
      return;
    }

    buildSetImageView();
    buildUserInfoLayout();
    buildLikeLayout();
    buildClickEvent();
  }

  private void buildSetImageView() {
    // 幅と高さを設定する
    RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(
        imageWidth, //  幅
        imageWidth  //  高さ
    );
    setImage.setLayoutParams(imageLayoutParams);

    String path = Util.getSetsImageUrl(set.getSetId(), "_org.webp");
    ImageViewUpdater.updateImageView(getContext(), setImage, path, imageWidth, imageWidth);
  }

  private void buildUserInfoLayout() {
    // Clears any icon left from an earlier build before the new profile image is requested.
    setUserIcon.setImageResource(0);
    ImageViewUpdater.updateImageViewWithRoundMask(getContext(), setUserIcon, set.getUserProfileImageUrl());
    // The optional listener runs first; navigation to the set's author follows whether or not a
    // listener is set.
    setUserIcon.setOnClickListener(view -> {
      if (onClickUserListener != null) {
        onClickUserListener.onClick();
      }

      // ユーザアイコンクリック時にコーデをつくったユーザの詳細へ遷移します
      IntentController intentController = new IntentController(getContext());
      intentController.intentToUserDetail(set.getUserId(), where);
    });

    userName.setText(set.getAuthorName());
    timeText.setText(set.getPublishTimeJa());
    if (set.isHotFlag()) {
      staffRecommendBadge.setVisibility(View.VISIBLE);
    } else {
      staffRecommendBadge.setVisibility(View.GONE);
    }
  }

  private void buildLikeLayout() {
    // Without a session the like count is cleared and the like button's click handler is removed.
    if (userSession != null) {
      likeCount.setText(String.valueOf(set.getLikeCount()));
      // Each build wraps the same ImageView in a new LikeButton, and its start or end state
      // follows set.isLike.
      likeButtonAnimation = new LikeButton(likeButton);
      if (!set.isLike()) {
        likeButtonAnimation.setStartState();
      } else {
        likeButtonAnimation.setEndState();
      }

      // いいねを押した時のアニメーション
      likeButton.setOnClickListener(view -> {
        if (likeButtonAnimation.isAnimationExecuting()) {
          // アニメーションの最中は何もしない
          return;
        }

        // The shown count is computed from the set's count before set.like is called. Unliking 5
        // shows 4, liking 5 shows 6, and unliking at 0 stays at 0.
        int likeCount = set.getLikeCount();

        // Only liking plays the animation, increments the popup like counter and publishes the
        // like event; unliking just resets the button to its start state.
        if (set.isLike()) {
          likeButtonAnimation.setStartState();
          if (likeCount > 0) {
            likeCount--;
          }
        } else {
          likeButtonAnimation.executeAnimation();
          likeCount++;
          // いいね数をインクリメントする
          PopupUpdateAuthController popupUpdateAuthController = new PopupUpdateAuthController(getContext());
          popupUpdateAuthController.incrementLikeCount();

          // コーデにいいねをした時
          LogEventPublishController logEventPublishController = new LogEventPublishController(getContext());
          logEventPublishController.publishSetLikeEvent(set.getSetId(), where);
        }

        this.likeCount.setText(String.valueOf(likeCount));
        // set.like receives the session checked non-null above, after the text is updated; the
        // optional listener is notified last.
        set.like(userSession);
        if (onClickSetLikeListener != null) {
          onClickSetLikeListener.onClick();
        }
      });
    } else {
      likeCount.setText("");
      likeButton.setOnClickListener(null);
    }
  }

  private void buildClickEvent() {
    // 大きい画像を含めたタッチ分はこのレイアウト
    setOnClickListener(view -> {
      // The set is checked again at tap time, and navigation to set detail starts before the
      // optional listener runs.
      if (set == null) {
        return;
      }
      IntentController intentController = new IntentController(getContext());
      intentController.intentToSetDetail(set.getSetId(), where);
      if (onClickSetListener != null) {
        onClickSetListener.onClick();
      }
    });
  }
}
