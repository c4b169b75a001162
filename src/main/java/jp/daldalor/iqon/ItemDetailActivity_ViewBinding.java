/*
 * Binds the views of an item detail screen to fields of an ItemDetailActivity and sends their
 * clicks to the activity's handler methods. The constructor looks up each view by resource ID
 * under a source view, casts it where the field has a specific type, and gives each clickable view
 * a debouncing listener that calls back into the activity. It also copies two dimension resources
 * into the activity. unbind undoes the view part: it nulls the activity's view fields and detaches
 * every listener, and it may run only once per binding.
 */
package jp.daldalor.iqon;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.Space;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.daldalor.iqon.ui.NotifyingScrollView;

/**
 * Holds the activity being filled plus one field per clickable view, so that unbind can later
 * reach each view whose listener it must remove.
 */
public class ItemDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled at the start of unbind; a null here is how unbind detects
   * that the bindings were already cleared.
   */
  private ItemDetailActivity target;

  /**
   * Each of these fields keeps a view that got a click listener, in the order the constructor
   * assigns them; for the editor button this is the only stored reference, since the activity has
   * no field for it.
   */
  private View view2131624029;

  private View view2131624087;

  private View view2131624112;

  private View view2131624114;

  private View view2131624015;

  private View view2131624118;

  private View view2131624026;

  private View view2131624103;

  private View view2131624106;

  private View view2131624107;

  private View view2131624108;

  private View view2131624120;

  @UiThread
  public ItemDetailActivity_ViewBinding(ItemDetailActivity target) {
    // Searches the activity's whole window from its decor view, so the content layout must already
    // be set, or the first required lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ItemDetailActivity_ViewBinding(final ItemDetailActivity target, View source) {
    this.target = target;

    // Scratch variable reused for each clickable view: found once, cast for the activity field,
    // kept in a binding field, then given a listener.
    View view;
    // findRequiredViewAsType throws if the ID is absent or the view is not of the given class; the
    // quoted text names the field in that error.
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // toolbarShadow and collectionModuleSeparate stay plain View, so no cast and no type check are
    // done for them.
    target.toolbarShadow = Utils.findRequiredView(source, R.id.toolbar_shadow, "field 'toolbarShadow'");
    target.itemDetailLayout = Utils.findRequiredViewAsType(source, R.id.item_detail_layout, "field 'itemDetailLayout'", RelativeLayout.class);
    // The description names both the field and the handler, so an error for a missing view points
    // at both bindings that depend on it.
    view = Utils.findRequiredView(source, R.id.main_item_image_view, "field 'mainItemImageView' and method 'onClickOtherSite'");
    target.mainItemImageView = Utils.castView(view, R.id.main_item_image_view, "field 'mainItemImageView'", ImageView.class);
    view2131624029 = view;
    // DebouncingOnClickListener drops a second click that arrives before its reset runs on the
    // main thread, so a fast double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on because three views share onClickOtherSite: the main
        // image, the shop-site button and the no-stock button.
        target.onClickOtherSite(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.brand_name, "field 'brandNameTextView' and method 'onClickBrandName'");
    target.brandNameTextView = Utils.castView(view, R.id.brand_name, "field 'brandNameTextView'", AppCompatTextView.class);
    view2131624087 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // onClickBrandName takes no argument, so the clicked view is dropped here.
        target.onClickBrandName();
      }
    });
    target.priceTextView = Utils.findRequiredViewAsType(source, R.id.price_text, "field 'priceTextView'", AppCompatTextView.class);
    target.priceDiscountTextView = Utils.findRequiredViewAsType(source, R.id.discount_price, "field 'priceDiscountTextView'", AppCompatTextView.class);
    target.priceAtDiscountTextView = Utils.findRequiredViewAsType(source, R.id.price_at_discount, "field 'priceAtDiscountTextView'", AppCompatTextView.class);
    target.priceDiscountRate = Utils.findRequiredViewAsType(source, R.id.price_discount_rate, "field 'priceDiscountRate'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.like_button, "field 'itemLikeButton' and method 'onClickLikeButton'");
    target.itemLikeButton = Utils.castView(view, R.id.like_button, "field 'itemLikeButton'", ImageView.class);
    view2131624114 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // onClickLikeButton is shared by three views (the top like button, the bottom one and the
        // decoration one), and the passed view tells them apart.
        target.onClickLikeButton(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_ec_site_button, "field 'itemEcSiteButton' and method 'onClickOtherSite'");
    target.itemEcSiteButton = Utils.castView(view, R.id.item_ec_site_button, "field 'itemEcSiteButton'", TextView.class);
    view2131624112 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOtherSite(p0);
      }
    });
    // Same handler as the main image, so a click on the no-stock button goes through the same
    // onClickOtherSite path.
    view = Utils.findRequiredView(source, R.id.item_no_stock_button, "field 'itemNoStockButton' and method 'onClickOtherSite'");
    target.itemNoStockButton = Utils.castView(view, R.id.item_no_stock_button, "field 'itemNoStockButton'", TextView.class);
    view2131624118 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOtherSite(p0);
      }
    });
    target.itemLikeCountTop = Utils.findRequiredViewAsType(source, R.id.like_count, "field 'itemLikeCountTop'", AppCompatTextView.class);
    target.itemDetailFooter = Utils.findRequiredViewAsType(source, R.id.item_detail_footer, "field 'itemDetailFooter'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.item_like_button_bottom, "field 'itemLikeButtonBottom' and method 'onClickLikeButton'");
    target.itemLikeButtonBottom = Utils.castView(view, R.id.item_like_button_bottom, "field 'itemLikeButtonBottom'", ImageView.class);
    view2131624026 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLikeButton(p0);
      }
    });
    target.itemLikeCountBottom = Utils.findRequiredViewAsType(source, R.id.item_like_counter_bottom, "field 'itemLikeCountBottom'", AppCompatTextView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleTextView'", AppCompatTextView.class);
    target.loadingImage = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loadingImage'", RelativeLayout.class);
    target.nearlyStoreLayout = Utils.findRequiredViewAsType(source, R.id.nearly_store_layout, "field 'nearlyStoreLayout'", CardView.class);
    target.inputSpotLayout = Utils.findRequiredViewAsType(source, R.id.input_spot_layout, "field 'inputSpotLayout'", CardView.class);
    target.addedCollectionLayout = Utils.findRequiredViewAsType(source, R.id.added_collection_layout, "field 'addedCollectionLayout'", LinearLayout.class);
    target.usedPhotoLayout = Utils.findRequiredViewAsType(source, R.id.used_photo_layout, "field 'usedPhotoLayout'", CardView.class);
    target.usedAskLayout = Utils.findRequiredViewAsType(source, R.id.used_ask_layout, "field 'usedAskLayout'", CardView.class);
    target.similarItemLayout = Utils.findRequiredViewAsType(source, R.id.similar_item_layout, "field 'similarItemLayout'", LinearLayout.class);
    target.usedSetsLayout = Utils.findRequiredViewAsType(source, R.id.used_sets_layout, "field 'usedSetsLayout'", LinearLayout.class);
    target.adLayout = Utils.findRequiredViewAsType(source, R.id.item_detail_ad_position, "field 'adLayout'", FrameLayout.class);
    // The scroll container is cast to the app's NotifyingScrollView, so the layout must use that
    // class for this ID or the cast check throws.
    target.containerScrollView = Utils.findRequiredViewAsType(source, R.id.container_scroll_view, "field 'containerScrollView'", NotifyingScrollView.class);
    view = Utils.findRequiredView(source, R.id.add_collection_button, "field 'addCollectionButton' and method 'onClickAddCollectionButton'");
    target.addCollectionButton = Utils.castView(view, R.id.add_collection_button, "field 'addCollectionButton'", AppCompatTextView.class);
    view2131624015 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // onClickAddCollectionButton takes no view, unlike the like handlers.
        target.onClickAddCollectionButton();
      }
    });
    target.itemDetailDecorationLayout = Utils.findRequiredViewAsType(source, R.id.item_detail_decoration_layout, "field 'itemDetailDecorationLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.decoration_like_button, "field 'decorationLikeButton' and method 'onClickLikeButton'");
    target.decorationLikeButton = Utils.castView(view, R.id.decoration_like_button, "field 'decorationLikeButton'", ImageView.class);
    view2131624103 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLikeButton(p0);
      }
    });
    target.decorationItemTitleTextView = Utils.findRequiredViewAsType(source, R.id.decoration_item_title, "field 'decorationItemTitleTextView'", AppCompatTextView.class);
    target.decorationItemLikeCountTextView = Utils.findRequiredViewAsType(source, R.id.decoration_item_like_count, "field 'decorationItemLikeCountTextView'", AppCompatTextView.class);
    // Space here is the support-library widget imported above, so the layout must use that class,
    // not the framework one.
    target.itemDetailUserPhotoSpace = Utils.findRequiredViewAsType(source, R.id.item_detail_user_photo_space, "field 'itemDetailUserPhotoSpace'", Space.class);
    target.collectionModuleSeparate = Utils.findRequiredView(source, R.id.collection_module_separate, "field 'collectionModuleSeparate'");
    view = Utils.findRequiredView(source, R.id.simple_collection_select_button, "field 'simpleCollectionSelectButton' and method 'onClickCollectionSelectButton'");
    target.simpleCollectionSelectButton = Utils.castView(view, R.id.simple_collection_select_button, "field 'simpleCollectionSelectButton'", AppCompatTextView.class);
    view2131624106 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // This button and collectionSelectedButton below both call onClickCollectionSelectButton
        // with no argument, so the handler cannot tell which was tapped.
        target.onClickCollectionSelectButton();
      }
    });
    target.selectedCollectionLayout = Utils.findRequiredViewAsType(source, R.id.selected_collection_layout, "field 'selectedCollectionLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.collection_selected_button, "field 'collectionSelectedButton' and method 'onClickCollectionSelectButton'");
    target.collectionSelectedButton = Utils.castView(view, R.id.collection_selected_button, "field 'collectionSelectedButton'", AppCompatTextView.class);
    view2131624107 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCollectionSelectButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.collection_selected_see_more, "field 'collectionSelectedSeeMore' and method 'onClickCollectionSelectedSeeMore'");
    target.collectionSelectedSeeMore = Utils.castView(view, R.id.collection_selected_see_more, "field 'collectionSelectedSeeMore'", AppCompatTextView.class);
    view2131624108 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCollectionSelectedSeeMore();
      }
    });
    target.collectionSelectedListContainer = Utils.findRequiredViewAsType(source, R.id.collection_selected_list_container, "field 'collectionSelectedListContainer'", LinearLayout.class);
    // The editor button has only a method binding and no activity field, so unbind only removes
    // its listener.
    view = Utils.findRequiredView(source, R.id.item_detail_editor_button, "method 'onClickEditorButton'");
    view2131624120 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The view is passed on, though only one view calls onClickEditorButton.
        target.onClickEditorButton(p0);
      }
    });

    // Dimensions come from the source view's context, which for the first constructor is the
    // activity's window.
    Context context = source.getContext();
    Resources res = context.getResources();
    // getDimensionPixelSize converts to whole pixels, rounding; for example a dimension of 8dp on
    // a density 2.625 screen gives 21 pixels. These are plain numbers, so unbind leaves them in
    // place.
    target.unitMargin = res.getDimensionPixelSize(R.dimen.unit_margin);
    target.cardElevation = res.getDimensionPixelSize(R.dimen.card_elevation);
  }

  @Override
  @CallSuper
  public void unbind() {
    ItemDetailActivity target = this.target;
    // A second call throws instead of silently passing, because the target was nulled by the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that even if a later step throws, another call still hits the
    // guard above.
    this.target = null;

    // Nulling the activity's view fields lets the views be freed while the activity object lives
    // on; reading any of them after unbind gives null.
    target.drawerLayout = null;
    target.toolbar = null;
    target.toolbarShadow = null;
    target.itemDetailLayout = null;
    target.mainItemImageView = null;
    target.brandNameTextView = null;
    target.priceTextView = null;
    target.priceDiscountTextView = null;
    target.priceAtDiscountTextView = null;
    target.priceDiscountRate = null;
    target.itemLikeButton = null;
    target.itemEcSiteButton = null;
    target.itemNoStockButton = null;
    target.itemLikeCountTop = null;
    target.itemDetailFooter = null;
    target.itemLikeButtonBottom = null;
    target.itemLikeCountBottom = null;
    target.titleTextView = null;
    target.loadingImage = null;
    target.nearlyStoreLayout = null;
    target.inputSpotLayout = null;
    target.addedCollectionLayout = null;
    target.usedPhotoLayout = null;
    target.usedAskLayout = null;
    target.similarItemLayout = null;
    target.usedSetsLayout = null;
    target.adLayout = null;
    target.containerScrollView = null;
    target.addCollectionButton = null;
    target.itemDetailDecorationLayout = null;
    target.decorationLikeButton = null;
    target.decorationItemTitleTextView = null;
    target.decorationItemLikeCountTextView = null;
    target.itemDetailUserPhotoSpace = null;
    target.collectionModuleSeparate = null;
    target.simpleCollectionSelectButton = null;
    target.selectedCollectionLayout = null;
    target.collectionSelectedButton = null;
    target.collectionSelectedSeeMore = null;
    target.collectionSelectedListContainer = null;

    // Every stored view is non-null here, because the constructor throws if any lookup fails;
    // removing the listener drops the anonymous class that refers to the activity, and then the
    // binding's own reference is cleared.
    view2131624029.setOnClickListener(null);
    view2131624029 = null;
    view2131624087.setOnClickListener(null);
    view2131624087 = null;
    view2131624114.setOnClickListener(null);
    view2131624114 = null;
    view2131624112.setOnClickListener(null);
    view2131624112 = null;
    view2131624118.setOnClickListener(null);
    view2131624118 = null;
    view2131624026.setOnClickListener(null);
    view2131624026 = null;
    view2131624015.setOnClickListener(null);
    view2131624015 = null;
    view2131624103.setOnClickListener(null);
    view2131624103 = null;
    view2131624106.setOnClickListener(null);
    view2131624106 = null;
    view2131624107.setOnClickListener(null);
    view2131624107 = null;
    view2131624108.setOnClickListener(null);
    view2131624108 = null;
    // The editor button is released only here, since the activity never held it.
    view2131624120.setOnClickListener(null);
    view2131624120 = null;
  }
}
