/*
 * Fills StoreListByIdsActivity's five view fields by id and clears them again on unbind.
 * ButterKnife.bind(this) in the activity's onCreate creates this binding with the window's decor
 * view as the search root. Each lookup throws if the id is missing or the view has a different
 * type, and the error message names the field.
 */
package jp.daldalor.iqon;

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

public class StoreListByIdsActivity_ViewBinding implements Unbinder {
  private StoreListByIdsActivity target;

  @UiThread
  public StoreListByIdsActivity_ViewBinding(StoreListByIdsActivity target) {
    // The decor view is used as the root, so the lookups search the whole window content set by
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StoreListByIdsActivity_ViewBinding(StoreListByIdsActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType checks both that the view exists and that it has the given class, so
    // a layout change that breaks either fails at bind time, not on first use.
    target.storeListLayout = Utils.findRequiredViewAsType(source, R.id.store_list_layout, "field 'storeListLayout'", ScrollView.class);
    target.storeListContainer = Utils.findRequiredViewAsType(source, R.id.store_list_container, "field 'storeListContainer'", LinearLayout.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", RelativeLayout.class);
    target.storeEmptyMessage = Utils.findRequiredViewAsType(source, R.id.store_empty_message, "field 'storeEmptyMessage'", AppCompatTextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoreListByIdsActivity target = this.target;
    // Each binding can be unbound only once; a second call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before the fields are nulled, so this binding no longer
    // holds the activity once unbind returns.
    this.target = null;

    target.storeListLayout = null;
    target.storeListContainer = null;
    target.loading = null;
    target.storeEmptyMessage = null;
    target.toolbar = null;
  }
}
