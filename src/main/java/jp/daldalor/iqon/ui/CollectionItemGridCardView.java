/*
 * Displays one collection item as a grid card: a square image, the brand name or title, a price
 * with an optional discount rate, a like count and button, and either tap-to-open or checkbox
 * behaviour. Callers first call the setters (item, session, where, grid type, width, listeners),
 * then call build(), which reads those fields in one pass. Setters called afterwards take effect
 * only on the next build. The child views are bound in onFinishInflate, so build must run after
 * inflation. Likes made through the button or a long press both end in publishLikeEvent, which
 * calls the optional listener and posts an AddCollectionEvent with the item id on the shared
 * RxBus.
 */
package jp.daldalor.iqon.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.adapters.CollectionItemGridAdapter;
import jp.daldalor.iqon.commons.IntentController;
import jp.daldalor.iqon.commons.LogEventPublishController;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.events.AddCollectionEvent;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.RxBusProvider;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.CollectionItem;

/**
 * コレクションのアイテム一覧セルを表現するUIクラス
 */
public class CollectionItemGridCardView extends CardView {
    /**
     * The annotated view fields are filled by ButterKnife.bind in onFinishInflate, so they stay
     * null until inflation has finished.
     */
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
    @BindView(R.id.check_box)
    AppCompatImageView checkBox;

    /**
     * UserSession
     */
    @Nullable
    private UserSession userSession;
    // アイテム
    private CollectionItem item;

    /**
     * アイテムViewの幅
     * デフォルトのwidthがdp単位の大きさで設定しておく
     */
    private int imageWidth;

    /**
     * Created only by buildLikeLayout when a session is set; the long-press like handler depends
     * on it and is installed only under the same session check.
     */
    private LikeButton likeButtonAnimation;
    private OnClickItemListener onClickItemListener;
    private OnClickItemLikeListener onClickItemLikeListener;
    /**
     * Passed unchanged to the item detail intent, the like click listener and the like log event;
     * it stays null if setWhere is never called.
     */
    private String where;
    /**
     * Only NORMAL selects tap-to-open mode; any other value, including null, selects checkbox mode
     * in buildClickEvent.
     */
    private CollectionItemGridAdapter.GridType gridType;

    public CollectionItemGridCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollectionItemGridCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Default image size is 152dp converted to pixels and truncated, e.g. density 2.0 gives
        // 304px; setImageWidth overrides it.
        this.imageWidth = (int) (152.0F * context.getResources().getDisplayMetrics().density);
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
     * アイテム画像のwidthをセットする
     * @param imageWidth 画像のwidth
     */
    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    /**
     * 表示するアイテムをセット
     * @param item {@link CollectionItem}
     */
    public void setItem(@NonNull CollectionItem item) {
        this.item = item;
    }

    public void setGridType(CollectionItemGridAdapter.GridType gridType) {
        this.gridType = gridType;
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    public void setOnClickItemLikeListener(OnClickItemLikeListener onClickItemLikeListener) {
        this.onClickItemLikeListener = onClickItemLikeListener;
    }

    /**
     * Does nothing when no item has been set. buildLikeLayout runs before buildClickEvent because
     * the long-press handler uses the likeButtonAnimation it creates.
     */
    public void build() {
        if (item != null) {
            buildItemImageView();
            buildBrandLayout();
            buildPriceLayout();
            buildLikeLayout();
            buildClickEvent();
        }
    }

    /**
     * アイテム画像のビルド
     */
    private void buildItemImageView() {
        // Replaces the image's layout size from XML with a square imageWidth pixels on each side,
        // and the same size is requested from the image loader.
        itemImage.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth, imageWidth));

        String imageUrl = Util.getItemImageUrl(item.getItemId(), "_l.jpg");

        ImageViewUpdater.updateImageView(getContext(), itemImage, imageUrl, imageWidth, imageWidth);
    }

    /**
     * ブランド名／タイトルのビルド
     */
    private void buildBrandLayout() {
        // Deco items show their title in the brand slot; all other items show the brand name.
        if (!item.isDecoItem()) {
            brandName.setText(item.getBrandName());
        } else {
            brandName.setText(item.getTitle());
        }
    }

    /**
     * 値段レイアウトのビルド
     */
    private void buildPriceLayout() {
        String price = item.getPriceString();
        String discountPrice = item.getDiscountPriceString();
        // The discount branch needs a discount string that is non-empty and is neither "0" nor
        // "-". For example, "2,990" is shown as "¥2,990" in the R.color.iqon colour, while "0"
        // falls through to the regular price.
        if (!TextUtils.isEmpty(discountPrice) && !discountPrice.equals("0") && !discountPrice.equals("-")) {
            priceText.setTextColor(ContextCompat.getColor(getContext(), R.color.iqon));
            priceText.setText("\u00a5" + discountPrice);
            priceText.setVisibility(VISIBLE);
            // The rate view is hidden first and shown again only for a positive rate, so a rate
            // from an earlier build on this view is not left on screen.
            discountRate.setVisibility(GONE);

            int discountPricePercent = item.getDiscountPriceRate();
            if (discountPricePercent > 0) {
                discountRate.setVisibility(VISIBLE);
                // For example, a rate of 30 is shown as "30%OFF".
                discountRate.setText(String.valueOf(discountPricePercent) + "%OFF");
            }

        } else {
            // A deco item with no usable discount price hides both price views.
            if (item.isDecoItem()) {
                priceText.setVisibility(GONE);
                discountRate.setVisibility(GONE);
            } else {
                if (!TextUtils.isEmpty(price)) {
                    priceText.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
                    priceText.setText("\u00a5" + price);
                    priceText.setVisibility(VISIBLE);
                    discountRate.setVisibility(GONE);
                } else {
                    // An empty regular price is shown as "-" in black, so the price slot is never
                    // blank for non-deco items.
                    priceText.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
                    priceText.setText("-");
                    priceText.setVisibility(VISIBLE);
                    discountRate.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * いいねボタンのビルド
     */
    private void buildLikeLayout() {
        // Without a session, the like count text and the button's click listener are left as they
        // were.
        if (userSession != null) {
            likeCount.setText(String.valueOf(item.getLikeCount()));
            likeButtonAnimation = new LikeButton(likeButton);

            // isLike is a Boolean, so null counts as not liked and shows the start state.
            if (!Boolean.TRUE.equals(item.isLike)) {
                likeButtonAnimation.setStartState();
            } else {
                likeButtonAnimation.setEndState();
            }

            // The listener is given the count view, the animation and the session; its like
            // callback is routed to publishLikeEvent so that button likes are announced the same
            // way as long-press likes.
            ItemLikeButtonClickListener likeButtonClickListener = new ItemLikeButtonClickListener(likeCount,
                    likeButtonAnimation, null, item, userSession);
            likeButtonClickListener.setWhere(where);
            likeButtonClickListener.setOnClickItemLikeListener(this::publishLikeEvent);
            likeButton.setOnClickListener(likeButtonClickListener);
        }
    }

    /**
     * クリックイベントのビルド
     */
    private void buildClickEvent() {
        // Tap-to-open mode: the checkbox is hidden, and a tap requests the item detail screen
        // before calling onClickItemListener.
        if (gridType == CollectionItemGridAdapter.GridType.NORMAL) {
            checkBox.setVisibility(GONE);

            setOnClickListener(view -> {
                if (item != null) {
                    IntentController intentController = new IntentController(getContext());
                    intentController.intentToItemDetail(item.getItemId(), where);

                    if (onClickItemListener != null) {
                        onClickItemListener.onClick();
                    }
                }
            });

            if (userSession != null) {
                // A long press likes the item only when isLike is exactly false. While the
                // animation is running it returns false, so the press is not consumed. Otherwise
                // it shows getLikeCount plus one (e.g. 12 becomes 13), logs the like, calls
                // item.like(session) and publishes. An item that is already liked, or one with a
                // null isLike, still consumes the press and does nothing.
                setOnLongClickListener(view -> {
                    if (item != null && item.isLike != null) {
                        if (!item.isLike) {
                            if (likeButtonAnimation.isAnimationExecuting()) {
                                return false;
                            }

                            int count = item.getLikeCount();
                            likeButtonAnimation.executeAnimation();
                            ++count;

                            // Item Log いいね
                            LogEventPublishController eventPublishController = new LogEventPublishController(getContext());
                            eventPublishController.publishItemLikeEvent(item.getItemId(), where);

                            likeCount.setText(String.valueOf(count));
                            item.like(userSession);
                            publishLikeEvent();
                        }
                    }

                    return true;
                });
            } else {
                // Clears any long-press handler set by an earlier build on this view.
                setOnLongClickListener(null);
            }
        } else {
            // Checkbox mode: the icon first reflects isDeleteFromCollection. Tap and long press
            // both pick the icon from the old flag and then flip the flag, so the icon and the
            // flag stay in step.
            checkBox.setVisibility(VISIBLE);

            if (item.isDeleteFromCollection) {
                checkBox.setImageResource(R.drawable.ic_checkbox_on_vector);
            } else {
                checkBox.setImageResource(R.drawable.ic_checkbox_off_vector);
            }

            setOnClickListener(view -> {
                if (item != null) {
                    if (!item.isDeleteFromCollection) {
                        checkBox.setImageResource(R.drawable.ic_checkbox_on_vector);
                    } else {
                        checkBox.setImageResource(R.drawable.ic_checkbox_off_vector);
                    }

                    item.isDeleteFromCollection = !item.isDeleteFromCollection;
                }
            });

            setOnLongClickListener(view -> {
                if (item != null) {
                    if (!item.isDeleteFromCollection) {
                        checkBox.setImageResource(R.drawable.ic_checkbox_on_vector);
                    } else {
                        checkBox.setImageResource(R.drawable.ic_checkbox_off_vector);
                    }

                    item.isDeleteFromCollection = !item.isDeleteFromCollection;
                    return true;
                }
                // Returns false, leaving the press unconsumed, when no item is set.
                return false;
            });
        }
    }

    /**
     * いいねのクリックイベントを実行
     * いいねしたことをイベントで通知する
     */
    private void publishLikeEvent() {
        // The optional listener runs first; then an AddCollectionEvent carrying the item id is
        // sent through the RxBusProvider singleton.
        if (onClickItemLikeListener != null) {
            onClickItemLikeListener.onClick();
        }

        AddCollectionEvent events = new AddCollectionEvent();
        events.setId(item.getItemId());
        RxBusProvider.getInstance().send(events);
    }

    /**
     * アイテムのクリック事項
     */
    public interface OnClickItemListener {
        /**
         * Called after a tap in tap-to-open mode has requested the item detail screen.
         */
        void onClick();
    }

    /**
     * アイテムのいいねイベントのクリック事項
     */
    public interface OnClickItemLikeListener {
        /**
         * Called from publishLikeEvent, before the AddCollectionEvent is posted.
         */
        void onClick();
    }
}
