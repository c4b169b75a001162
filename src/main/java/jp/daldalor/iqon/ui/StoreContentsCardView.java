/*
 * A card showing one kind of store content: a SinkLabelView header, then up to contentsNum post
 * cells laid out in a row or a column, depending on the content type. Callers set the count, store
 * id and feed data, then call build(). build() configures the header and an optional "see more"
 * action, then inflates one cell view per post into a new LinearLayout placed below the header.
 * The guest flag is read once when the view is built and is used in the click handler.
 */
package jp.daldalor.iqon.ui;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.HashMap;
import java.util.Locale;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.WebViewActivity;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.enums.StoreDetailContentType;
import jp.daldalor.iqon.fragments.GuestUserDialogFragment;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.StoreData;

public class StoreContentsCardView extends CardView {

    /**
     * The maximum number of cells shown. It also sets cell widths and decides when the "see more"
     * action is offered.
     */
    private int contentsNum;
    private int imageWidth;
    private int cellWidth;
    private String storeId;
    private StoreData.ContentsPosts contentsPosts;

    @BindView(R.id.content_container)
    RelativeLayout container;
    @BindView(R.id.content_feed_label)
    SinkLabelView label;

    /**
     * Field initializers run right after the CardView constructor, once the context is set, so all
     * four are fixed for this instance. isGuestUser is true when the session has no user id.
     */
    private LayoutInflater inflater = LayoutInflater.from(getContext());
    private float density = getResources().getDisplayMetrics().density;
    private UserSession userSession = new UserSession(getContext());
    private boolean isGuestUser = userSession.getUserId() == null;

    public StoreContentsCardView(@NonNull Context context) {
        this(context, null);
    }

    public StoreContentsCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoreContentsCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must be called before build(). Splits the screen width, minus 24dp of margins, evenly among
     * cells, and leaves 8dp of gap per image. For example, 1080px at density 3 with 4 cells gives
     * (1080 - 72) / 4 = 252px per cell and 228px per image. A count of zero throws
     * ArithmeticException.
     */
    public void setContentsNum(int contentsNum) {
        this.contentsNum = contentsNum;
        final int screenWidth = Util.getDisplayMetrics(getContext()).widthPixels;

        this.cellWidth = (screenWidth - (int)(24 * density)) / contentsNum;
        this.imageWidth = cellWidth - (int)(8 * density);
    }

    public void setStoreId(@NonNull String storeId) {
        this.storeId = storeId;
    }

    public void setFeedData(@NonNull StoreData.ContentsPosts contentsPosts) {
        this.contentsPosts = contentsPosts;
    }

    /**
     * Needs setContentsNum, setStoreId and setFeedData first. Any exception is printed and stops
     * the build where it happened, so a card can be left half-filled. Each call adds another
     * container under the header.
     */
    public void build() {
        try {
            final StoreDetailContentType type = contentsPosts.type;
            final String lastUpdateTime = contentsPosts.lastUpdateTIme;

            label.setVisibility(View.VISIBLE);
            label.setUseInternalCard();
            label.setLabelIconImage(type.getLabelIconImageResourceId());
            label.setLabelString(getContext().getString(type.getLabelStringResourceId()));
            // The timestamp becomes the header's parenthesised suffix only when it is non-empty;
            // otherwise the header shows the label alone in bold.
            if (!TextUtils.isEmpty(lastUpdateTime)) {
                label.setSubString(lastUpdateTime);
            }
            // "See more" is offered only when the feed holds more posts than the card shows. For
            // example, count 7 with contentsNum 4 offers it, while count 4 does not.
            if (contentsPosts.count > contentsNum) {
                label.setOnClickListener(v -> {
                    if (isGuestUser) {
                        // This cast needs the card to be hosted in an AppCompatActivity; the click
                        // runs outside build()'s try, so a failure here is not caught.
                        AppCompatActivity activity = (AppCompatActivity)this.getContext();
                        GuestUserDialogFragment dialogFragment = new GuestUserDialogFragment();
                        dialogFragment.show(activity.getSupportFragmentManager(), "dialog_guest_user");
                    } else {
                        final Intent intent = new Intent(getContext(), WebViewActivity.class);
                        // Locale.ROOT keeps the lowercased type name the same on every device
                        // locale, so SNAP always becomes "snap".
                        intent.putExtra("URL", String.format("http://www.app.example/store/%s/%s/", this.storeId, type.toString().toLowerCase(Locale.ROOT)));
                        getContext().startActivity(intent);
                        // The logged event carries the store id as its only attribute, under the
                        // path built from the same lowercased type.
                        final HashMap<String, String> attrs = new HashMap<>();
                        attrs.put("store_id", this.storeId);
                        Logger.publishEvent(String.format("/more/store_detail/%s/", type.toString().toLowerCase(Locale.ROOT)), userSession.getUserId(), attrs);
                    }
                });
            }

            label.build();

            // The container is created here rather than in the layout, so each build() call adds a
            // new one.
            final LinearLayout containerLayout = new LinearLayout(getContext());
            final RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            );

            // Places the cells under the header inside the RelativeLayout content_container.
            containerLayoutParams.addRule(RelativeLayout.BELOW, R.id.content_feed_label);
            containerLayout.setLayoutParams(containerLayoutParams);

            // The two thumbnail types form a horizontal row with 12dp side padding, and the three
            // article types form a vertical list. Any other type keeps default padding and
            // orientation and gets no cells below.
            if (type == StoreDetailContentType.SNAP || type == StoreDetailContentType.INSTAGRAM) {
                containerLayout.setPadding(
                        (int) (12 * density), 0, (int) (12 * density), (int) (8 * density)
                );
                containerLayout.setOrientation(LinearLayout.HORIZONTAL);
            } else if (type == StoreDetailContentType.NEWS || type == StoreDetailContentType.TWITTER || type == StoreDetailContentType.FACEBOOK) {
                containerLayout.setPadding(0, 0, 0, (int) (16 * density));
                containerLayout.setOrientation(LinearLayout.VERTICAL);
            }
            container.addView(containerLayout);

            // Stops at contentsNum even when the list is longer, so at most contentsNum cells are
            // added.
            for (int i = 0; i < contentsPosts.postDataList.size(); i++) {
                if (i == this.contentsNum) {
                    break;
                }

                final StoreData.PostData post = contentsPosts.postDataList.get(i);

                if (type == StoreDetailContentType.SNAP || type == StoreDetailContentType.INSTAGRAM) {
                    // The cast assumes thumbnail types carry ContentsFeedThumbnail posts; a
                    // mismatch throws and ends the build at this cell.
                    final StoreData.ContentsFeedThumbnail thumbnailPost = (StoreData.ContentsFeedThumbnail) post;
                    // Inflating with a null root drops the layout's own root params, so the width
                    // is supplied explicitly just below.
                    final StoreContentsFeedCellView cellView = (StoreContentsFeedCellView) this.inflater.inflate(R.layout.store_contents_feed_cell_view, null);
                    cellView.setImageWidth(imageWidth);
                    cellView.setType(type);
                    cellView.setPost(thumbnailPost);
                    cellView.build();

                    // Every thumbnail cell gets the same fixed cellWidth from setContentsNum, so
                    // the row fills the padded screen width.
                    final LinearLayout.LayoutParams cellViewLayoutParams = new LinearLayout.LayoutParams(
                            cellWidth, ViewGroup.LayoutParams.WRAP_CONTENT
                    );

                    containerLayout.addView(cellView, cellViewLayoutParams);
                } else if (type == StoreDetailContentType.NEWS || type == StoreDetailContentType.TWITTER || type == StoreDetailContentType.FACEBOOK) {
                    final StoreData.ContentsFeedArticle articlePost = (StoreData.ContentsFeedArticle) post;
                    final StoreContentsFeedCellArticleView cellView = (StoreContentsFeedCellArticleView) this.inflater.inflate(R.layout.store_contents_feed_cell_article_view, null);
                    cellView.setType(type);
                    cellView.setPost(articlePost);
                    cellView.build();

                    // Without params, a vertical LinearLayout gives the child match-parent width
                    // and wrap-content height.
                    containerLayout.addView(cellView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds container and label after inflation; build() depends on both being set.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }
}
