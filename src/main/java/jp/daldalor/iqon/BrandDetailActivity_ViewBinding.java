/*
 * Wires the views of the brand detail screen into fields of BrandDetailActivity and later clears
 * them. The two-argument constructor looks up each view by resource id under a root view, checks
 * its type and assigns it to the matching field. Three of those views also get debounced click
 * listeners that call back into the activity, and they are kept here so unbind can detach the
 * listeners. unbind may run only once per binding; it nulls every field the constructor set and
 * removes the three listeners.
 */
package jp.daldalor.iqon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.daldalor.iqon.ui.KenBurnsView;
import jp.daldalor.iqon.ui.NotifyingScrollView;

public class BrandDetailActivity_ViewBinding implements Unbinder {
  /**
   * Activity that receives the views; unbind sets this to null and then treats null as the mark
   * that bindings are already cleared.
   */
  private BrandDetailActivity target;

  /**
   * Kept only so unbind can remove the click listener it attached to each of these views.
   */
  private View brandClippingMoreSeeButtonView;
  private View brandLikeButtonTopView;
  private View brandLikeButtonBottomView;

  @UiThread
  public BrandDetailActivity_ViewBinding(BrandDetailActivity target) {
    // Binds against the whole window's view tree, so setContentView must already have run or the
    // required lookups below will fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BrandDetailActivity_ViewBinding(final BrandDetailActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view is not of the given class, and
    // the quoted text names the field in that error. A layout that drops or retypes any of these
    // views therefore fails here, at binding time, rather than later on first use.
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.notifyingScrollView = Utils.findRequiredViewAsType(source, R.id.notifying_scroll_view, "field 'notifyingScrollView'", NotifyingScrollView.class);
    target.headerContents = Utils.findRequiredViewAsType(source, R.id.header_contents, "field 'headerContents'", LinearLayout.class);
    target.brandNameLayout = Utils.findRequiredViewAsType(source, R.id.brand_name_layout, "field 'brandNameLayout'", LinearLayout.class);
    target.descriptionCard = Utils.findRequiredViewAsType(source, R.id.description_card, "field 'descriptionCard'", RelativeLayout.class);
    target.brandDescription = Utils.findRequiredViewAsType(source, R.id.brand_description, "field 'brandDescription'", TextView.class);
    target.brandDescription1 = Utils.findRequiredViewAsType(source, R.id.brand_description1, "field 'brandDescription1'", TextView.class);
    target.brandDescription2 = Utils.findRequiredViewAsType(source, R.id.brand_description2, "field 'brandDescription2'", TextView.class);
    target.brandDescriptionSeeMore = Utils.findRequiredViewAsType(source, R.id.brand_description_see_more, "field 'brandDescriptionSeeMore'", TextView.class);
    target.brandClippingLayout = Utils.findRequiredViewAsType(source, R.id.brand_clipping_layout, "field 'brandClippingLayout'", RelativeLayout.class);
    // The id and the field name differ here: the view with id content_label_layout is stored in
    // brandClippingLabelLayout.
    target.brandClippingLabelLayout = Utils.findRequiredViewAsType(source, R.id.content_label_layout, "field 'brandClippingLabelLayout'", RelativeLayout.class);
    // A view that needs both a field and a click method is first fetched as a plain View, so the
    // listener can be set on it and it can be saved for unbind. castView then checks its type for
    // the field, and the error text names both the field and the method.
    view = Utils.findRequiredView(source, R.id.label_action_button, "field 'brandClippingMoreSeeButton' and method 'onClickArticleMoreSeeButton'");
    target.brandClippingMoreSeeButton = Utils.castView(view, R.id.label_action_button, "field 'brandClippingMoreSeeButton'", TextView.class);
    brandClippingMoreSeeButtonView = view;
    // ButterKnife's debouncing listener ignores clicks that follow each other too closely, so a
    // rapid double tap runs the activity method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickArticleMoreSeeButton();
      }
    });
    target.clippingLabelCaption = Utils.findRequiredViewAsType(source, R.id.label_caption, "field 'clippingLabelCaption'", TextView.class);
    target.clippingContainer = Utils.findRequiredViewAsType(source, R.id.clipping_container, "field 'clippingContainer'", LinearLayout.class);
    target.newItemLayout = Utils.findRequiredViewAsType(source, R.id.new_item_layout, "field 'newItemLayout'", RelativeLayout.class);
    target.publishSetsLayout = Utils.findRequiredViewAsType(source, R.id.publish_sets_layout, "field 'publishSetsLayout'", RelativeLayout.class);
    target.shopListLayout = Utils.findRequiredViewAsType(source, R.id.shop_list_layout, "field 'shopListLayout'", RelativeLayout.class);
    target.inputSpotLayout = Utils.findRequiredViewAsType(source, R.id.input_spot_layout, "field 'inputSpotLayout'", RelativeLayout.class);
    target.brandName = Utils.findRequiredViewAsType(source, R.id.brand_name, "field 'brandName'", TextView.class);
    target.brandNameJa = Utils.findRequiredViewAsType(source, R.id.brand_name_ja, "field 'brandNameJa'", TextView.class);
    target.brandDetailFooter = Utils.findRequiredViewAsType(source, R.id.brand_detail_footer, "field 'brandDetailFooter'", LinearLayout.class);
    target.headerAlphaParts = Utils.findRequiredViewAsType(source, R.id.header_alpha_parts, "field 'headerAlphaParts'", RelativeLayout.class);
    // The top and bottom like buttons both call onClickBrandLike, so the activity cannot tell from
    // the call which one was tapped. Each still keeps its own field and saved view.
    view = Utils.findRequiredView(source, R.id.brand_like_button_top, "field 'brandLikeButtonTop' and method 'onClickBrandLike'");
    target.brandLikeButtonTop = Utils.castView(view, R.id.brand_like_button_top, "field 'brandLikeButtonTop'", ImageView.class);
    brandLikeButtonTopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBrandLike();
      }
    });
    view = Utils.findRequiredView(source, R.id.brand_like_button_bottom, "field 'brandLikeButtonBottom' and method 'onClickBrandLike'");
    target.brandLikeButtonBottom = Utils.castView(view, R.id.brand_like_button_bottom, "field 'brandLikeButtonBottom'", ImageView.class);
    brandLikeButtonBottomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBrandLike();
      }
    });
    target.brandLikeCounterTop = Utils.findRequiredViewAsType(source, R.id.brand_like_counter_top, "field 'brandLikeCounterTop'", TextView.class);
    target.brandLikeCounterBottom = Utils.findRequiredViewAsType(source, R.id.brand_like_counter_bottom, "field 'brandLikeCounterBottom'", TextView.class);
    target.brandLikeNoteTop = Utils.findRequiredViewAsType(source, R.id.brand_like_note_top, "field 'brandLikeNoteTop'", TextView.class);
    target.brandLikeNoteBottom = Utils.findRequiredViewAsType(source, R.id.brand_like_note_bottom, "field 'brandLikeNoteBottom'", TextView.class);
    // The cast is checked against the app's KenBurnsView class, so the layout must use that exact
    // view type for this id.
    target.kenBurnsEffect = Utils.findRequiredViewAsType(source, R.id.ken_burns_effect, "field 'kenBurnsEffect'", KenBurnsView.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loadingLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BrandDetailActivity target = this.target;
    // A second unbind call throws rather than doing nothing, because the first call left target
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before any field is touched, so a repeat call is rejected even if the steps below
    // did not finish.
    this.target = null;

    // After this point the activity holds none of the bound views, and any of its code that reads
    // these fields gets null.
    target.drawerLayout = null;
    target.toolbar = null;
    target.notifyingScrollView = null;
    target.headerContents = null;
    target.brandNameLayout = null;
    target.descriptionCard = null;
    target.brandDescription = null;
    target.brandDescription1 = null;
    target.brandDescription2 = null;
    target.brandDescriptionSeeMore = null;
    target.brandClippingLayout = null;
    target.brandClippingLabelLayout = null;
    target.brandClippingMoreSeeButton = null;
    target.clippingLabelCaption = null;
    target.clippingContainer = null;
    target.newItemLayout = null;
    target.publishSetsLayout = null;
    target.shopListLayout = null;
    target.inputSpotLayout = null;
    target.brandName = null;
    target.brandNameJa = null;
    target.brandDetailFooter = null;
    target.headerAlphaParts = null;
    target.brandLikeButtonTop = null;
    target.brandLikeButtonBottom = null;
    target.brandLikeCounterTop = null;
    target.brandLikeCounterBottom = null;
    target.brandLikeNoteTop = null;
    target.brandLikeNoteBottom = null;
    target.kenBurnsEffect = null;
    target.loadingLayout = null;

    // The anonymous listeners capture target, so detaching them keeps these views from reaching
    // the activity after unbind.
    brandClippingMoreSeeButtonView.setOnClickListener(null);
    brandClippingMoreSeeButtonView = null;
    brandLikeButtonTopView.setOnClickListener(null);
    brandLikeButtonTopView = null;
    brandLikeButtonBottomView.setOnClickListener(null);
    brandLikeButtonBottomView = null;
  }
}
