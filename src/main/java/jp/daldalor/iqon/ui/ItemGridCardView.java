/*
 * Item card for grids. The caller sets the item, session, origin tag, image width, ranking and
 * listeners, then calls build. build sizes and loads the square image, shows the brand or title,
 * picks the price display, wires the like button, and installs the tap and long-press handlers. A
 * tap opens item detail, and with a session a long press on an unliked item likes it. Both like
 * paths finish in publishLikeEvent, which notifies the listener and posts an add-to-collection
 * event carrying the item id.
 */
package jp.daldalor.iqon.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.commons.IntentController;
import jp.daldalor.iqon.commons.LogEventPublishController;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.events.AddCollectionEvent;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.RankingUtil;
import jp.daldalor.iqon.libs.RxBusProvider;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.Item;

public class ItemGridCardView extends CardView {
    @BindView(R.id.item_image)
    ImageView itemImage;
    @BindView(R.id.like_button)
    ImageView likeButton;
    @BindView(R.id.like_count)
    AppCompatTextView likeCount;
    @BindView(R.id.brand_name)
    AppCompatTextView brandName;
    @BindView(R.id.price_text)
    AppCompatTextView priceText;
    @BindView(R.id.discount_rate)
    AppCompatTextView discountRate;
    @BindView(R.id.ranking_image)
    ImageView rankingImage;

    /**
     * Read at build time, and again inside the tap and long-press handlers when an event happens.
     */
    private Item item;
    private UserSession userSession;
    private String where;
    private int imageWidth;

    private OnClickItemListener onClickItemListener;
    /**
     * Created by buildLikeLayout only when a session is present; the long-press handler depends on
     * it.
     */
    private LikeButton likeButtonAnimation;
    private OnClickItemLikeListener onClickItemLikeListener;

    public ItemGridCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemGridCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // 画像幅のデフォルトを入れる
        this.imageWidth = (int) (152 * context.getResources().getDisplayMetrics().density);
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

    /**
     * 画像の幅（タテヨコ）を指定.
     * 呼ばれていない場合は規定値が入る.
     *
     * @param imageWidth 画像幅（タテとヨコ）
     */
    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setItem(@NonNull Item item) {
        this.item = item;
    }

    /**
     * Ranks of zero or below hide the ranking image, so a recycled card can drop a badge it showed
     * before.
     */
    public void setRanking(@NonNull Integer ranking) {
        if (ranking > 0) {
            rankingImage.setVisibility(View.VISIBLE);

            rankingImage.setImageResource(RankingUtil.getRankingImageResource(ranking));
        } else {
            rankingImage.setVisibility(View.GONE);
        }
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    public void setOnClickItemLikeListener(OnClickItemLikeListener onClickItemLikeListener) {
        this.onClickItemLikeListener = onClickItemLikeListener;
    }

    /**
     * ビューを組み立てる.
     */
    public void build() {
        // Setters must come first, because each step reads the current fields. Without an item
        // nothing is built.
        if (item == null) {
            return;
        }

        buildItemImageView();
        buildBrandLayout();
        buildPriceLayout();
        buildLikeLayout();
        buildClickEvent();
    }

    /**
     * 画像を表示
     */
    private void buildItemImageView() {
        itemImage.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth, imageWidth));
        String imageUrl = Util.getItemImageUrl(item.getItemId(), "_l.jpg");

        // 画像の読み込み
        ImageViewUpdater.updateImageView(getContext(), itemImage, imageUrl, imageWidth, imageWidth);
    }

    /**
     * ブランド名を表示
     */
    private void buildBrandLayout() {
        if (!item.isDecoItem()) {
            brandName.setText(item.getBrandName());
        } else {
            brandName.setText(item.getTitle());
        }
    }

    /**
     * 値段を表示.
     */
    private void buildPriceLayout() {
        String price = item.getPriceString();
        String discountPrice = item.getDiscountPriceString();
        // A discount price counts only when it is non-empty and not "0" or "-". It is then shown
        // in the brand color, with a rate badge whenever the rate is above zero (25 gives
        // "25%OFF"). Otherwise deco items hide the price, a regular price is shown in black, and
        // when there is no price a dash is shown.
        if (!TextUtils.isEmpty(discountPrice) && !discountPrice.equals("0") && !discountPrice.equals("-")) {
            priceText.setTextColor(ContextCompat.getColor(getContext(), R.color.iqon));
            priceText.setText("¥" + discountPrice);
            priceText.setVisibility(View.VISIBLE);

            // ％OFF表記
            discountRate.setVisibility(View.GONE);
            int discountPricePercent = item.getDiscountPriceRate();
            if (discountPricePercent > 0) {
                discountRate.setVisibility(View.VISIBLE);
                discountRate.setText(String.valueOf(discountPricePercent) + "%OFF");
            }
        } else if (item.isDecoItem()) {
            // デコアイテムの場合は、値段を非表示
            priceText.setVisibility(View.GONE);
            discountRate.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(price)) {
            priceText.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
            priceText.setText("¥" + price);
            priceText.setVisibility(View.VISIBLE);

            discountRate.setVisibility(View.GONE);
        } else {
            priceText.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
            priceText.setText("-");
            priceText.setVisibility(View.VISIBLE);

            discountRate.setVisibility(View.GONE);
        }
    }

    /**
     * いいねボタンを表示.
     */
    private void buildLikeLayout() {
        // Without a session the like button and count keep their inflated visibility and get no
        // click listener.
        if (userSession != null) {
            likeCount.setText(String.valueOf(item.getLikeCount()));

            likeButtonAnimation = new LikeButton(likeButton);
            // A null isLike is treated as not liked.
            if (!Boolean.TRUE.equals(item.isLike)) {
                likeButtonAnimation.setStartState();
            } else {
                likeButtonAnimation.setEndState();
            }

            // The listener updates the count and the animation itself, and calls publishLikeEvent
            // back, so a button like and a long-press like post the same events.
            ItemLikeButtonClickListener likeButtonClickListener = new ItemLikeButtonClickListener(likeCount, likeButtonAnimation, null, item, userSession);
            likeButtonClickListener.setWhere(this.where);
            likeButtonClickListener.setOnClickItemLikeListener(ItemGridCardView.this::publishLikeEvent);
            likeButton.setOnClickListener(likeButtonClickListener);
        }
    }

    /**
     * 画像タップ/長押し
     */
    private void buildClickEvent() {
        this.setOnClickListener((View tappedView) -> {
            if (item != null) {
                IntentController intentController = new IntentController(getContext());
                intentController.intentToItemDetail(item.getItemId(), where);

                if (onClickItemListener != null) {
                    onClickItemListener.onClick();
                }
            }
        });

        if (userSession != null) {
            this.setOnLongClickListener((View view) -> {
                if (item != null && item.isLike != null) {
                    // Acts only on an item whose like state is known and false; for an item that
                    // is already liked, the long press is simply consumed.
                    if (!item.isLike) {

                        // アニメーションが動作中の場合は無視する
                        if (likeButtonAnimation.isAnimationExecuting()) {
                            // Leaving the press unconsumed while the animation runs avoids a
                            // second like.
                            return false;
                        }

                        int currentLikeCount = item.getLikeCount();

                        // いいねボタンのアニメーション
                        likeButtonAnimation.executeAnimation();

                        // The shown count is worked out before item.like runs; for example, 12
                        // becomes 13.
                        currentLikeCount++;

                        // ログ
                        LogEventPublishController eventPublishController = new LogEventPublishController(getContext());
                        eventPublishController.publishItemLikeEvent(item.getItemId(), where);

                        // いいね件数の増加
                        likeCount.setText(String.valueOf(currentLikeCount));

                        // いいね実行
                        item.like(userSession);

                        publishLikeEvent();
                    }
                }

                return true;
            });
        } else {
            // Clears any long-press handler left from an earlier build that had a session.
            this.setOnLongClickListener(null);
        }
    }

    /**
     * Shared by both like paths; item must already be set, since its id goes into the event.
     */
    private void publishLikeEvent() {
        // いいねイベント
        if (onClickItemLikeListener != null) {
            onClickItemLikeListener.onClick();
        }

        // コレクションに追加イベント
        AddCollectionEvent addCollectionEvent = new AddCollectionEvent();
        addCollectionEvent.setId(item.getItemId());
        RxBusProvider.getInstance().send(addCollectionEvent);
    }

    public interface OnClickItemListener {
        void onClick();
    }

    public interface OnClickItemLikeListener {
        void onClick();
    }
}
