/*
 * Links the fields of StoreDetailActivity to the views in a layout, looked up by resource id, and
 * reads the card elevation as a pixel size. The one-argument constructor uses the window's decor
 * view as the layout root. unbind clears every bound field so the activity no longer holds its
 * views, and it may be called only once.
 */
package jp.daldalor.iqon;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.Space;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.daldalor.iqon.ui.NotifyingScrollView;

public class StoreDetailActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; the null value is how a second unbind is detected.
     */
    private StoreDetailActivity target;

    @UiThread
    public StoreDetailActivity_ViewBinding(final StoreDetailActivity target) {
        // Uses the whole window's view tree, so the content view must be set before this binding
        // is created.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public StoreDetailActivity_ViewBinding(final StoreDetailActivity target, final View source) {
        this.target = target;

        target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.storeDetailLayout = Utils.findRequiredViewAsType(source, R.id.store_detail_layout, "field 'storeDetailLayout'", RelativeLayout.class);
        target.containerScrollView = Utils.findRequiredViewAsType(source, R.id.container_scroll_view, "field 'containerScrollView'", NotifyingScrollView.class);
        target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loadingLayout'", RelativeLayout.class);
        // These three views are bound as plain View, so no cast to a subclass is made.
        target.appealTextBackground = Utils.findRequiredView(source, R.id.store_detail_header_background, "field 'appealTextBackground'");
        target.appealText = Utils.findRequiredViewAsType(source, R.id.store_detail_like_appeal_text, "field 'appealText'", AppCompatTextView.class);
        target.brandName = Utils.findRequiredViewAsType(source, R.id.store_detail_header_brand_name, "field 'brandName'", AppCompatTextView.class);
        target.likeButtonImageView = Utils.findRequiredViewAsType(source, R.id.store_detail_like_button, "field 'likeButtonImageView'", ImageView.class);
        target.likeCountTextView = Utils.findRequiredViewAsType(source, R.id.store_detail_like_count, "field 'likeCountTextView'", AppCompatTextView.class);
        // The like button is bound twice, once here and once as likeButtonImageView; the two ids
        // point to two different image views.
        target.likeButtonImageViewBottom = Utils.findRequiredViewAsType(source, R.id.store_detail_like_button_bottom, "field 'likeButtonImageViewBottom'", ImageView.class);
        target.storeName = Utils.findRequiredViewAsType(source, R.id.store_detail_header_store_name, "field 'storeName'", AppCompatTextView.class);
        target.addressTextView = Utils.findRequiredViewAsType(source, R.id.address, "field 'addressTextView'", AppCompatTextView.class);
        target.telTextView = Utils.findRequiredViewAsType(source, R.id.tel, "field 'telTextView'", AppCompatTextView.class);
        target.openHourTextView = Utils.findRequiredViewAsType(source, R.id.open_hour, "field 'openHourTextView'", AppCompatTextView.class);
        target.addressLayout = Utils.findRequiredViewAsType(source, R.id.address_layout, "field 'addressLayout'", RelativeLayout.class);
        target.telLayout = Utils.findRequiredViewAsType(source, R.id.tel_layout, "field 'telLayout'", RelativeLayout.class);
        target.openHourLayout = Utils.findRequiredViewAsType(source, R.id.open_hour_layout, "field 'openHourLayout'", RelativeLayout.class);
        target.telLayoutBorderAbove = Utils.findRequiredView(source, R.id.tel_layout_border_above, "field 'telLayoutBorderAbove'");
        target.openHourLayoutBorderAbove = Utils.findRequiredView(source, R.id.open_hour_layout_border_above, "field 'openHourLayoutBorderAbove'");
        target.noteLayoutBorder = Utils.findRequiredView(source, R.id.note_layout_border_above, "field 'noteLayoutBorder'");
        target.noteLayout = Utils.findRequiredViewAsType(source, R.id.note_layout, "field 'noteLayout'", RelativeLayout.class);
        target.container = Utils.findRequiredViewAsType(source, R.id.store_detail_contents_container, "field 'container'", LinearLayout.class);
        // Both store cards are bound as CardView; each has its own label text and container bound
        // further down.
        target.sameSpotStoreCard = Utils.findRequiredViewAsType(source, R.id.store_detail_card_same_spot_store, "field 'sameSpotStoreCard'", CardView.class);
        target.similarStoreCard = Utils.findRequiredViewAsType(source, R.id.store_detail_card_similar_store, "field 'similarStoreCard'", CardView.class);
        target.sameSpotStoreContainer = Utils.findRequiredViewAsType(source, R.id.store_detail_same_spot_store_container, "field 'sameSpotStoreContainer'", LinearLayout.class);
        target.cardLabelSameSpotStore = Utils.findRequiredViewAsType(source, R.id.store_detail_card_label_same_spot_store, "field 'cardLabelSameSpotStore'", AppCompatTextView.class);
        target.similarStoreContainer = Utils.findRequiredViewAsType(source, R.id.store_detail_similar_store_container, "field 'similarStoreContainer'", LinearLayout.class);
        target.cardLabelSimilarStore = Utils.findRequiredViewAsType(source, R.id.store_detail_card_label_similar_store, "field 'cardLabelSimilarStore'", AppCompatTextView.class);
        target.footerSpace = Utils.findRequiredViewAsType(source, R.id.store_detail_footer_space, "field 'footerSpace'", Space.class);
        target.storeDetailBottomLayout = Utils.findRequiredViewAsType(source, R.id.store_detail_bottom_layout, "field 'storeDetailBottomLayout'", RelativeLayout.class);
        target.bottomLayoutText = Utils.findRequiredViewAsType(source, R.id.store_detail_bottom_layout_text, "field 'bottomLayoutText'", AppCompatTextView.class);

        // The elevation is read from the context of the source view, so it follows that view's
        // resources and display density.
        final Context context = source.getContext();
        // getDimensionPixelSize rounds the dimension to whole pixels, at least 1 when the
        // dimension is non-zero.
        target.cardElevation = context.getResources().getDimensionPixelSize(R.dimen.card_elevation);
    }

    @Override
    @CallSuper
    public void unbind() {
        final StoreDetailActivity target = this.target;
        if (target == null) {
            // A second call throws instead of clearing the fields again.
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The reference is dropped before the fields are cleared, so the binding itself no longer
        // keeps the activity reachable.
        this.target = null;

        // Every field set in the constructor is cleared except cardElevation, which is a plain int
        // and holds no view.
        target.drawerLayout = null;
        target.toolbar = null;
        target.storeDetailLayout = null;
        target.containerScrollView = null;
        target.loadingLayout = null;
        target.appealTextBackground = null;
        target.appealText = null;
        target.brandName = null;
        target.likeButtonImageView = null;
        target.likeCountTextView = null;
        target.likeButtonImageViewBottom = null;
        target.storeName = null;
        target.addressTextView = null;
        target.telTextView = null;
        target.openHourTextView = null;
        target.addressLayout = null;
        target.telLayout = null;
        target.openHourLayout = null;
        target.telLayoutBorderAbove = null;
        target.openHourLayoutBorderAbove = null;
        target.noteLayoutBorder = null;
        target.noteLayout = null;
        target.container = null;
        target.sameSpotStoreCard = null;
        target.similarStoreCard = null;
        target.sameSpotStoreContainer = null;
        target.cardLabelSameSpotStore = null;
        target.similarStoreContainer = null;
        target.cardLabelSimilarStore = null;
        target.footerSpace = null;
        target.storeDetailBottomLayout = null;
        target.bottomLayoutText = null;
    }
}
