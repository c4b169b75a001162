/*
 * Connects BrandStoreListBySpotActivity's view fields to views in its layout and reads its card
 * elevation dimension. The one-argument constructor uses the activity window's decor view as the
 * root, so it has to run after setContentView. The two-argument constructor looks up each view by
 * ID, requires it to be present with the stated type, and names the field in the failure message.
 * unbind clears the view fields and the stored target, so a second call throws.
 */
package jp.daldalor.iqon;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class BrandStoreListBySpotActivity_ViewBinding implements Unbinder {
  private BrandStoreListBySpotActivity target;

  @UiThread
  public BrandStoreListBySpotActivity_ViewBinding(BrandStoreListBySpotActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BrandStoreListBySpotActivity_ViewBinding(BrandStoreListBySpotActivity target,
      View source) {
    this.target = target;

    target.storeListLayout = Utils.findRequiredViewAsType(source, R.id.store_list_layout, "field 'storeListLayout'", ScrollView.class);
    target.storeListContainer = Utils.findRequiredViewAsType(source, R.id.store_list_container, "field 'storeListContainer'", LinearLayout.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", RelativeLayout.class);
    target.storeEmptyMessage = Utils.findRequiredViewAsType(source, R.id.store_empty_message, "field 'storeEmptyMessage'", AppCompatTextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);

    Context context = source.getContext();
    // Read as whole pixels with getDimensionPixelSize; unbind leaves this int unchanged.
    target.cardElevation = context.getResources().getDimensionPixelSize(R.dimen.card_elevation);
  }

  @Override
  @CallSuper
  public void unbind() {
    BrandStoreListBySpotActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes any later unbind fail the null check above.
    this.target = null;

    target.storeListLayout = null;
    target.storeListContainer = null;
    target.loading = null;
    target.storeEmptyMessage = null;
    target.toolbar = null;
  }
}
